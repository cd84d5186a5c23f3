/*
 * Tracks the binding to the audio cache service. On connect it stores the service, enables caching
 * and loads the records from Radio93728_cache.dat. On disconnect it disables caching and drops
 * playlistLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93728CacheConnection implements ServiceConnection {

    final Radio93728 radio;

    Radio93728CacheConnection ( Radio93728 r ) {
        radio = r;
    }

    @Override
    public final void onServiceConnected ( ComponentName name, IBinder binder ) {
        radio.audioCacheService = ( AudioCacheService ) ( ( ServiceBinder ) binder ).getService ();
        radio.cacheEnabled = true;
        radio.audioCacheService.loadFile ( "Radio93728_cache.dat" );

    }

    @Override
    public final void onServiceDisconnected ( ComponentName name ) {
        radio.cacheEnabled = false;
        radio.playlistLoader = null;

    }

}
