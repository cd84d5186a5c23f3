/*
 * Tracks the cache service binding. On connect it stores the service, sets cacheFlag and loads
 * Radio93655_cache.dat into the service; on disconnect it clears cacheFlag and drops any pending
 * operation.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection30 implements ServiceConnection {
    CacheServiceConnection30(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.cacheFlag = true;

        radio.audioCacheService.loadFile("Radio93655_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheFlag = false;
        radio.pendingOperation = null;
    }

    private final Radio93655 radio;
}
