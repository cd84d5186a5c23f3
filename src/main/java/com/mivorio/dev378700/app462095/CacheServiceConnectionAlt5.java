package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and loads its saved state file on connect.
 */
final class CacheServiceConnectionAlt5 implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.loadFile("Radio93654_cache.dat");
        Radio93654.getSavedRepeatMode();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        // Losing the cache service lets the activity drop dependent state.
        Radio93654.onCacheServiceLost(radio);
        Radio93654.getSavedRepeatMode();
    }

    final Radio93654 radio;

    CacheServiceConnectionAlt5(Radio93654 activity)
    {
        radio = activity;
    }
}
