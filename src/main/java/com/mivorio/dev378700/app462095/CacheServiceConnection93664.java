/*
 * Keeps Radio93664's link to the audio cache service. Connecting stores the service, sets
 * cacheServiceBound and starts loading the saved cache file; disconnecting clears the flag and
 * pendingAction.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to the audio cache service.
 */
final class CacheServiceConnection93664 implements ServiceConnection {
    final Radio93664 radio;

    CacheServiceConnection93664(Radio93664 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast holds only when the service runs in this process and returns a ServiceBinder.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;

        radio.audioCacheService.loadFile("Radio93664_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheServiceBound = false;
        radio.pendingAction = null;
    }
}
