/*
 * Stores the cache service for Radio93706 on connect, sets activityVisible and loads the
 * activity's saved cache file. On disconnect it clears activityVisible and the saveTask field.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheServiceConnection
implements ServiceConnection
{
    final Radio93706 radio;

    RadioCacheServiceConnection(Radio93706 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        radio.activityVisible = true;
        // The file is loaded on each connection, right after the service reference is stored.
        radio.audioCacheService.loadFile("Radio93706_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        radio.activityVisible = false;
        radio.saveTask = null;
    }
}
