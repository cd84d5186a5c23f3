/*
 * On connect, stores the cache service on the activity, sets isCacheBound and has the service load
 * Radio93710_cache.dat. On disconnect, clears isCacheBound and passes the activity to access$7100.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection11 implements ServiceConnection
{
    final Radio93710 radio;

    CacheServiceConnection11(Radio93710 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw.
        radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        radio.isCacheBound = true;
        radio.cacheService.loadFile("Radio93710_cache.dat");
        Radio93710.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        radio.isCacheBound = false;
        Radio93710.access$7100(radio);
        Radio93710.access$4400();
    }
}
