/*
 * Connects a Radio93633 to the audio cache service. On connect it stores the service, sets
 * playbackFlag and loads the radio's cache file; on disconnect it clears playbackFlag and
 * playlistLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection18 implements ServiceConnection {
    final Radio93633 radio;

    CacheServiceConnection18(Radio93633 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The cast requires the binder to be a ServiceBinder; any other binder type throws
        // ClassCastException.
        ServiceBinder serviceBinder = (ServiceBinder)binder;
        this.radio.audioCacheService = (AudioCacheService)serviceBinder.getService();
        this.radio.playbackFlag = true;
        // This load goes through the field set two lines above, so it must stay after that
        // assignment.
        this.radio.audioCacheService.loadFile("Radio93633_cache.dat");

    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.playbackFlag = false;
        this.radio.playlistLoader = null;

    }
}
