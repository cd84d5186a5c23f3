/*
 * Connects Radio93689 to the audio cache service. On connect it stores the service, sets
 * forceRefresh and loads this screen's cache file. On disconnect it clears forceRefresh and the
 * playlist task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection27 implements ServiceConnection {
    final Radio93689 radio;

    CacheServiceConnection27(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.forceRefresh = true;
        // The cache file name carries this screen's class name.
        radio.audioCacheService.loadFile("Radio93689_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.forceRefresh = false;
        Radio93689.clearPlaylistTask(radio);
    }
}
