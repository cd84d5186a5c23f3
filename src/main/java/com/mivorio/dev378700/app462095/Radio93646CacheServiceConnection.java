package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Takes the bound cache service and loads this station's cache file. */
final class Radio93646CacheServiceConnection implements ServiceConnection {
    private final Radio93646 radio;

    Radio93646CacheServiceConnection(Radio93646 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        radio.unusedFlag = true;
        radio.audioCacheService.loadFile("Radio93646_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.unusedFlag = false;
        radio.artworkLoader = null;
    }
}
