/*
 * Receives the cache service binding for a Radio93712 activity. On connect it stores the service,
 * marks it bound and loads the cache file; on disconnect it clears the bound flag and the
 * activity's trackListTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection2 implements ServiceConnection
{
    final Radio93712 radio;

    RadioCacheConnection2(final Radio93712 rd)
    {
        radio=rd;
    }
    public final void onServiceConnected(final ComponentName name, final IBinder service)
    {
        final ServiceBinder binder=(ServiceBinder)service;
        radio.audioCacheService=(AudioCacheService)binder.getService();
        radio.cacheServiceBound=true;
        // The file name is fixed, so every new connection reloads the same cache file.
        radio.audioCacheService.loadFile("Radio93712_cache.dat");
    }
    public final void onServiceDisconnected(final ComponentName name)
    {
        radio.cacheServiceBound=false;
        radio.trackListTask = null;
    }
}
