/*
 * Binds to the audio cache service, stores it on the activity, sets ready and loads the cache file
 * named for this activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection
{

    final Radio93690 radio;

    CacheServiceConnection4(Radio93690 radio1)
    {
        super();
        this.radio = radio1;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        this.radio.cacheService = (AudioCacheService)((ServiceBinder) ibinder).getService();
        // ready is set before the load starts, so it means the service is bound, not that the file
        // has finished loading.
        this.radio.ready = true;
        this.radio.cacheService.loadFile("Radio93690_cache.dat");
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Disconnect clears ready and drops the loader reference; cacheService keeps its last
        // value.
        this.radio.ready = false;
        this.radio.loader = null;
    }
}
