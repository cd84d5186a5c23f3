/*
 * Binding callback for the cache service on Radio93642. On connect it stores the service, sets
 * cacheReady and loads the cache file. On disconnect it clears cacheReady and drops pendingLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93642CacheConnection implements ServiceConnection {
    final Radio93642 radio;

    Radio93642CacheConnection(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder, so this works only when the service runs in the
        // same process.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.radio.cacheReady = true;
        this.radio.audioCacheService.loadFile("Radio93642_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheReady = false;
        this.radio.pendingLoader = null;
    }
}
