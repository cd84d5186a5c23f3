/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets
 * cacheServiceConnected and loads the activity's cache file. On disconnect it clears that flag and
 * drops the playlist loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection3
    implements ServiceConnection {

    CacheConnection3(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        radio.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
        radio.cacheServiceConnected = true;
        // The file is loaded only after the field is assigned, so this call runs on the service
        // that was just bound.
        radio.audioCacheService.loadFile("Radio93636_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        radio.cacheServiceConnected = false;
        radio.playlistLoader = null;
    }

    final Radio93636 radio;
}
