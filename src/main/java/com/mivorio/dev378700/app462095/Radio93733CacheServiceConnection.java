/*
 * Stores the bound cache service on the radio and immediately loads the service's data file from a
 * fixed name. On disconnect it clears the bound flag and drops the playlist loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93733CacheServiceConnection implements ServiceConnection {

    final Radio93733 radio;

    Radio93733CacheServiceConnection(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {

        radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        radio.serviceBound = true;
        radio.audioCacheService.loadFile("Radio93733_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        radio.serviceBound = false;
        radio.playlistLoader = null;
    }
}
