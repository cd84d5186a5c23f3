/*
 * Connects Radio93735 to the audio cache service. On connect it stores the service, sets ready and
 * loads that screen's cache file. On disconnect it clears ready and drops the playlist task
 * reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection16 implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName className, IBinder iBinder) {
    	this.radio.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
        this.radio.ready = true;
        
        radio.cacheService.loadFile("Radio93735_cache.dat");

    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        this.radio.ready = false;
        this.radio.playlistTask = null;

    }

    final Radio93735 radio;

    CacheServiceConnection16(final Radio93735 radio)
    {
    	this.radio = radio;
    }
}
