/*
 * Stores the bound AudioCacheService on Radio93730, marks the cache ready, and loads this
 * activity's cache file. On disconnect it clears the ready flag and drops playlistLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* 
 * ServiceConnection for communicating with cache service
 */
final class CacheServiceConnection15 implements ServiceConnection {
	final Radio93730 radio;
	
	CacheServiceConnection15(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The cast requires a ServiceBinder binder. loadFile runs right after, so a service
		// returned as null would throw there.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.audioCacheReady = true;
		// The file name carries the activity's name, keeping its cache data apart from other
		// activities'.
		radio.audioCacheService.loadFile("Radio93730_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.audioCacheReady = false;
		radio.playlistLoader = null;
	}
}
