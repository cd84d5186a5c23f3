package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Links Radio93699 to the audio cache service. Connecting stores the service, sets cacheBound and
 * loads Radio93699_cache.dat. Disconnecting clears cacheBound and nulls cacheStore.
 */
final class CacheServiceConnectionTwo implements ServiceConnection {
    final Radio93699 activity;
    CacheServiceConnectionTwo(Radio93699 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Casting assumes a ServiceBinder. loadFile is called right after, so the service must be
        // non-null here.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        this.activity.audioCacheService.loadFile("Radio93699_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        this.activity.cacheStore = null;
    }

}
