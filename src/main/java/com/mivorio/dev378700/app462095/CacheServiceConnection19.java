/*
 * Binds Radio93635 to its AudioCacheService. Connecting stores the service, sets ready and loads
 * the cache file. Disconnecting clears ready and drops pendingTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection19 implements ServiceConnection {

    final Radio93635 radio;

    CacheServiceConnection19(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.ready = true;

        radio.cacheService.loadFile("Radio93635_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.ready = false;
        radio.pendingTask = null;
    }
}
