package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound cache service and loads this station's cache file. */
final class Radio93689CacheServiceConnection implements ServiceConnection {
    private final Radio93689 radio;

    Radio93689CacheServiceConnection(Radio93689 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.forceRefresh = true;
        radio.audioCacheService.loadFile("Radio93689_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.forceRefresh = false;
        Radio93689.clearPlaylistTask(radio);
    }
}
