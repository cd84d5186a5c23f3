package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound cache service and loads this station's cache file. */
final class Radio93681CacheServiceConnection implements ServiceConnection {
    private final Radio93681 radio;

    Radio93681CacheServiceConnection(Radio93681 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.serviceBound = true;
        radio.cacheService.loadFile("Radio93681_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
        radio.playlistLoader = null;
    }
}
