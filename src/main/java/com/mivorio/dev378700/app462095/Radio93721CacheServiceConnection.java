package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes the bound cache service and loads its saved cache file.
 */
final class Radio93721CacheServiceConnection implements ServiceConnection {
	
	private final Radio93721 radio;
	
	Radio93721CacheServiceConnection(Radio93721 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder<?>) binder).getService();
		radio.audioServiceBound = true;
		
		// The cache file name is fixed, so every load uses the same file.
		radio.audioCacheService.loadCache("Radio93721_cache.dat");
		
		Radio93721.access$4400();
	}
	
	public final void onServiceDisconnected(ComponentName componentName) {
		radio.audioServiceBound = false;
		// On disconnect access$7100 is called and the flag cleared.
		Radio93721.access$7100(radio);
		Radio93721.access$4400();
	}
}
