/*
 * Stores the cache service for Radio93704 when the bind completes, marks it bound and loads its
 * saved data file. On disconnect it clears the bound flag and the activity's loadTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9
implements ServiceConnection
{
    final Radio93704 radio;

    CacheServiceConnection9(Radio93704 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.audioCacheBound = true;
        // The file is read right after the service reference is stored, so each new connection
        // loads it again.
        radio.audioCacheService.loadFile("Radio93704_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.audioCacheBound = false;
        radio.loadTask = null;
    }
}
