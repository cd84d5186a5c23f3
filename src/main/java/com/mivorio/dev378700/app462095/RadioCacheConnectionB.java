/*
 * Binding callbacks that give a Radio93727 its AudioCacheService when the service connects, mark
 * the cache as ready and load the container's cache file; a disconnect clears the ready flag and
 * drops the track task reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnectionB implements ServiceConnection {

	final Radio93727 radio;
	
    RadioCacheConnectionB(Radio93727 container) {
		radio = container;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder)service;
        radio.cacheService = (AudioCacheService)binder.getService();
        radio.cacheReady = true;
        
        // The file is loaded only after the reference and flag are stored.
        radio.cacheService.loadFile("Radio93727_cache.dat");
    }

	@Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheReady = false;
        radio.trackTask = null;
    }

}
