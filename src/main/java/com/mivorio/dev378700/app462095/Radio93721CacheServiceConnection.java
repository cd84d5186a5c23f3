/*
 * Tracks the binding of Radio93693 to its AudioCacheService: on connect it stores the service,
 * sets cacheBound and has the service load the named cache file; on disconnect it clears the flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93721CacheServiceConnection implements ServiceConnection {
	
	private final Radio93693 radio;
	
	Radio93721CacheServiceConnection(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void onServiceConnected(ComponentName className, IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder<?>) binder).getService();
		radio.cacheBound = true;
		
		// The load runs on every connect, so a rebind reads the file again.
		radio.audioCacheService.loadFile("Radio93693_cache.dat");
	}
	
	public final void onServiceDisconnected(ComponentName componentName) {
		radio.cacheBound = false;
		// On disconnect the pending task is dropped and the flag cleared.
		radio.pendingTask = null;
	}
}
