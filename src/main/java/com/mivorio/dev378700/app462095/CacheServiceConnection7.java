/*
 * Connects Radio93698 to the audio cache service. On connect, it stores the service, sets
 * connected and loads that screen's own cache file. On disconnect, it clears connected and drops
 * pendingTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection7 implements ServiceConnection {
    final Radio93698 activity;
    CacheServiceConnection7(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, which throws for any other binder type.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.connected = true;
        this.activity.cacheService.loadFile("Radio93698_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.connected = false;
        this.activity.pendingTask = null;
    }

}
