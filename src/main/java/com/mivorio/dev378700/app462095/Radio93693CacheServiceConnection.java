package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound cache service and loads this station's cache file. */
final class Radio93693CacheServiceConnection implements ServiceConnection {
    private final Radio93693 radio;

    Radio93693CacheServiceConnection(Radio93693 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.cacheBound = true;
        radio.audioCacheService.loadFile("Radio93693_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.pendingTask = null;
    }
}
