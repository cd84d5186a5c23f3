/*
 * Tracks the binding to the audio cache service. On connect it stores the service, sets
 * cacheStarted and loads the records from Radio93713_cache.dat. On disconnect it clears the flag
 * and refreshes the list view, but keeps the service reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93713CacheConnection implements ServiceConnection {

    final Radio93713 radio;

    Radio93713CacheConnection(Radio93713 r) {
        radio = r;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder must be a ServiceBinder, or the cast throws.
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheStarted = true;
        radio.audioCacheService.loadFile("Radio93713_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.cacheStarted = false;
        radio.refreshListView(radio.getListView());
    }
}
