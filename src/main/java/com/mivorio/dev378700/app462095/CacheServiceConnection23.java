/*
 * Connects Radio93738 to the audio cache service. On connect it stores the service, sets
 * serviceReady and loads that screen's own cache file. On disconnect it clears serviceReady and
 * forgets the playlist load task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection23 implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
    	this.radio.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.serviceReady = true;
        
        radio.audioCacheService.loadFile("Radio93738_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.serviceReady = false;
        this.radio.playlistLoadTask = null;

    }

    final Radio93738 radio;

    CacheServiceConnection23(final Radio93738 radio)
    {
    	this.radio = radio;
    }
}
