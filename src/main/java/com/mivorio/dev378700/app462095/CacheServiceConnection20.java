package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * ServiceConnection implementation used by Radio93638 to bind to
 * AudioCacheService. It loads the player-specific cache file and
 * synchronizes local cache state after connection.
 */
final class CacheServiceConnection20 implements ServiceConnection {

    final Radio93638 radio;

    CacheServiceConnection20(Radio93638 radio) {
        this.radio = radio;
    }

    /**
     * The player-specific cache file is loaded right after binding so the cache reflects this
     * player's entries.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        radio.isOnPause = true;
        radio.audioCacheService.loadFile("Radio93638_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // On disconnect the bound flag is cleared before dependent state is cleared, so later code
        // does not use the lost service.
        radio.isOnPause = false;
        radio.expandTask = null;
    }
}
