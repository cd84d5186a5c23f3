/*
 * Stores the bound AudioCacheService on Radio93732, sets cacheBound, and loads this activity's
 * cache file. On disconnect it clears cacheBound and drops backgroundTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/* 
 * ServiceConnection for communicating with cache service
 */
final class CacheServiceConnectionB2 implements ServiceConnection {
	final Radio93732 radio;
	
	CacheServiceConnectionB2(Radio93732 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// The binder must be a ServiceBinder. loadFile is called at once on the returned service.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheBound = true;
		// A per-activity file name keeps this activity's cache file separate from Radio93730's.
		radio.audioCacheService.loadFile("Radio93732_cache.dat");
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		radio.cacheBound = false;
		radio.backgroundTask = null;
	}
}
