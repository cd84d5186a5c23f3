/*
 * Tracks the AudioCacheService connection for Radio93715. Connecting stores the service, sets
 * cacheEnabled and asks the service to load "Radio93715_cache.dat". Disconnecting clears
 * cacheEnabled and cacheStore.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection12
    implements ServiceConnection
{

    CacheServiceConnection12(Radio93715 radio93715)
    {
        radio = radio93715;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheEnabled = true;
        // The load is requested right after the reference is stored, inside the connection
        // callback.
        radio.audioCacheService.loadFile("Radio93715_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        radio.cacheEnabled = false;
        radio.cacheStore = null;
    }

    final Radio93715 radio;
}
