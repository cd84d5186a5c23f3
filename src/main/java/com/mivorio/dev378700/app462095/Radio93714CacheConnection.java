/*
 * Holds the binding to the audio cache service. On connect it stores the service, sets
 * cacheServiceBound and loads records from Radio93714_cache.dat. On disconnect it clears the flag
 * and passes the list view to access$2900, but keeps the service reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93714CacheConnection implements ServiceConnection {
    final Radio93714 radio;

    Radio93714CacheConnection(Radio93714 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceBound = true;
        radio.audioCacheService.loadFile("Radio93714_cache.dat");
        boolean flag = Radio93714.access$4400();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.cacheServiceBound = false;
        // The list view is passed on after the flag is cleared, so that step already sees the
        // service as unbound.
        Radio93714.access$2900(radio, radio.getListView());
        boolean flag = Radio93714.access$4400();
    }
}
