/*
 * Tracks the cache service connection for a Radio93646 activity, storing the service and setting
 * unusedFlag on connect before loading the activity's cache file, and clearing unusedFlag and
 * artworkLoader on disconnect.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt5 implements ServiceConnection
{

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.unusedFlag = true;
        radio.audioCacheService.loadFile("Radio93646_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.unusedFlag = false;
        radio.artworkLoader = null;
    }

    final Radio93646 radio;

    CacheServiceConnectionAlt5(Radio93646 activity)
    {
        radio = activity;
    }
}
