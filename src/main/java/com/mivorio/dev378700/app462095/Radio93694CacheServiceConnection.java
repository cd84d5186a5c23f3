package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound cache service and loads this station's cache file. */
final class Radio93694CacheServiceConnection implements ServiceConnection {
    private final Radio93694 radio;

    Radio93694CacheServiceConnection(Radio93694 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.resumeFlag = true;
        radio.audioCacheService.loadFile("Radio93694_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.resumeFlag = false;
        radio.infoLoader = null;
    }
}
