/*
 * Connects Radio93652 to its audio cache service by storing the bound service and a bound flag on
 * the activity; connecting also loads the cache file named after the activity, and disconnecting
 * clears the flag and the pending loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection28
    implements ServiceConnection
{

    CacheServiceConnection28(Radio93652 radio93652)
    {
        radio = radio93652;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // The cast assumes the binder is a ServiceBinder whose service is an AudioCacheService;
        // any other binder throws ClassCastException.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.audioCacheBound = true;
        // This has to run after the assignment above, because it calls through the field that was
        // just set.
        radio.audioCacheService.loadFile("Radio93652_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.audioCacheBound = false;
        radio.pendingLoader = null;
    }

    final Radio93652 radio;
}
