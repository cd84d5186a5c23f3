/*
 * Tracks the AudioCacheService connection for Radio93716. Connecting stores the service, sets
 * trackCacheWanted and asks it to load "Radio93716_cache.dat". Disconnecting clears
 * trackCacheWanted and loadingPlaylistTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection22
    implements ServiceConnection
{

    CacheServiceConnection22(Radio93716 radio93716)
    {
        radio = radio93716;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.trackCacheWanted = true;
        // The load starts only once the service reference is in place.
        radio.audioCacheService.loadFile("Radio93716_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.trackCacheWanted = false;
        radio.loadingPlaylistTask = null;
    }

    final Radio93716 radio;
}
