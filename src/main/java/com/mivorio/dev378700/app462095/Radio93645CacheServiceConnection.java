package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound cache service and loads this station's cache file. */
final class Radio93645CacheServiceConnection implements ServiceConnection {
    private final Radio93645 radio;

    Radio93645CacheServiceConnection(Radio93645 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.audioCacheBound = true;
        radio.audioCacheService.loadFile("Radio93645_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.audioCacheBound = false;
        Radio93645.clearPendingRequest(radio);
    }
}
