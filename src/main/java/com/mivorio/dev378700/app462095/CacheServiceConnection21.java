/*
 * Stores the audio cache service when it binds, sets shouldRebind and loads the cache data file;
 * on disconnection it clears shouldRebind and drops pendingTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection21 implements ServiceConnection {
    final Radio93641 owner;

    CacheServiceConnection21(final Radio93641 context_p) {
        owner = context_p;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        owner.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.shouldRebind = true;

        // The file name is fixed, so every binding through this connection loads the same cache
        // file.
        owner.audioCacheService.loadFile("Radio93641_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        owner.shouldRebind = false;
        owner.pendingTask = null;
    }
}
