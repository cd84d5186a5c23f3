/*
 * Service connection linking a Radio93647 activity to its AudioCacheService. On connect it loads
 * the cache file. On disconnect it clears the bound flag and the playlist load task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection25 implements ServiceConnection {
    final Radio93647 radio;

    CacheServiceConnection25(Radio93647 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast requires the binder to be a ServiceBinder holding an AudioCacheService; any
        // other binder throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadFile("Radio93647_cache.dat");
        Radio93647.usesAudioCache();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;
        Radio93647.clearPlaylistLoadTask(radio);
        Radio93647.usesAudioCache();
    }
}
