/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it bound
 * and loads the file Radio93676_cache.dat into it. On disconnect it clears the bound flag and
 * drops playlistLoadTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection33 implements ServiceConnection {
	
	final Radio93676 radio;
	
	CacheServiceConnection33(final Radio93676 radio) {
		this.radio = radio;
	}
	
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// Set up communication with the service. 
		AudioCacheService player = (AudioCacheService) ((ServiceBinder) service).getService();
		radio.audioCacheService = player;
		radio.cacheServiceBound = true;
		
		// Restore saved values. 
		radio.audioCacheService.loadFile("Radio93676_cache.dat");
	}
	
	@Override
	public void onServiceDisconnected(ComponentName className) {
		radio.cacheServiceBound = false;
		radio.playlistLoadTask = null;
	}
}
