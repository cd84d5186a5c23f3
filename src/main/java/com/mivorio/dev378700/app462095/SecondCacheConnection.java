/*
 * Binds the second activity to the audio cache service. On connect it stores the service, sets
 * serviceReady and loads that activity's own cache file. On disconnect it clears the flag and
 * drops the pending loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheConnection
    implements ServiceConnection {

    SecondCacheConnection(Radio93637 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.serviceReady = true;
        // The load follows the field assignment, so it runs on the service that was just bound.
        radio.audioCacheService.loadFile("Radio93637_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.serviceReady = false;
        radio.pendingLoader = null;
    }

    final Radio93637 radio;
}
