/*
 * Attaches the activity to the audio cache service. On connect it stores the service, marks
 * caching available and loads the named cache file. On disconnect it marks caching unavailable and
 * drops any pending operation.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection93700 implements ServiceConnection {
    final Radio93700 radio;

    CacheServiceConnection93700(Radio93700 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService, or these casts
        // throw.
        this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.radio.cachingAvailable = true;
        this.radio.audioCacheService.loadFile("Radio93700_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cachingAvailable = false;
        this.radio.pendingOperation = null;
    }
}
