package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 */
final class CacheServiceConnection implements ServiceConnection {
    final Radio93664 radio;

    CacheServiceConnection(Radio93664 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheBound = true;

        // The cache file is loaded each time the cache service connects.
        radio.audioCacheService.loadFile("Radio93664_cache.dat");

        Radio93664.getRequestedMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        // Cache state is reset on disconnect so no entries of the lost service are used.
        Radio93664.resetCacheState(radio);
        Radio93664.getRequestedMode();
    }
}
