/*
 * On connect, this stores the cache service, sets shouldRebind and loads the cache file
 * Radio93692_cache.dat. On disconnect it clears shouldRebind and drops any pendingRequest.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection {
	final Radio93692 radio;
	
	CacheServiceConnection5(Radio93692 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName name, IBinder service) {
		this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		this.radio.shouldRebind = true;
		this.radio.audioCacheService.loadFile("Radio93692_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName name) {
		this.radio.shouldRebind = false;
		this.radio.pendingRequest = null;
	}
};
