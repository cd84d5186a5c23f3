/*
 * Binds the cache service for a Radio93653 activity: on connection it stores the service, marks it
 * bound and loads the cache file named for this activity; on disconnection it clears the flag and
 * the playlist loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection29
    implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.cacheService.loadFile("Radio93653_cache.dat");
        Radio93653.showsCacheStatus();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheServiceBound = false;
        Radio93653.clearPlaylistLoader(radio);
        Radio93653.showsCacheStatus();
    }

    final Radio93653 radio;

    CacheServiceConnection29(Radio93653 activity)
    {
        radio = activity;
    }
}
