/*
 * Binds Radio93691 to the audio cache service, records the bound state and loads that activity's
 * own cache file.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{

    final Radio93691 radio;

    CacheServiceConnectionAlt(Radio93691 radio)
    {
        super();
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        this.radio.audioCacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        // The bound flag is set before the load, so it tells only that the service is connected,
        // not that the file has been read.
        this.radio.cacheServiceBound = true;
        this.radio.audioCacheService.loadFile("Radio93691_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnect clears the bound flag and drops backgroundTask; audioCacheService keeps its
        // last value.
        this.radio.cacheServiceBound = false;
        this.radio.backgroundTask = null;
    }
}
