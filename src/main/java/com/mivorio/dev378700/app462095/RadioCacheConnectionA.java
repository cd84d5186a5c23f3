/*
 * Binding callbacks that give a Radio93726 its AudioCacheService when the service connects, mark
 * the cache as bound and load the container's cache file; a disconnect clears the bound flag and
 * drops the pending task reference.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnectionA implements ServiceConnection {

	final Radio93726 radio;
	
    RadioCacheConnectionA(Radio93726 container) {
		radio = container;
	}

	@Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The cast expects the service to return a ServiceBinder; any other binder throws
        // ClassCastException.
        ServiceBinder binder = (ServiceBinder)service;
        radio.audioCacheService = (AudioCacheService)binder.getService();
        radio.cacheBound = true;
        
        // The file is loaded only after the reference and flag are stored.
        radio.audioCacheService.loadFile("Radio93726_cache.dat");
    }

	@Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.cacheBound = false;
        radio.pendingTask = null;
    }

}
