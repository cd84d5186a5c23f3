package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads this activity's own cache file.
 */
final class CacheServiceConnectionTwo implements ServiceConnection {
    final Radio93699 activity;
    CacheServiceConnectionTwo(Radio93699 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.connected = true;
        this.activity.cacheService.loadFile("Radio93699_cache.dat");
        Radio93699.getServiceFlags();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.connected = false;
        // Cache state is cleared once the service is gone.
        Radio93699.clearCacheState(this.activity);
        Radio93699.getServiceFlags();
    }

}
