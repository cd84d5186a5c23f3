/*
 * Links Radio93662 to the audio cache service. On connect it stores the service from the
 * in-process binder, sets hasPendingStart and then asks the service to load the saved cache file;
 * on disconnect it clears hasPendingStart and pendingLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection493662 implements ServiceConnection {
	final Radio93662 activity;

	CacheServiceConnection493662(Radio93662 parent) {
		this.activity = parent;
	}

	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();

		// Load the previous cache data
		activity.hasPendingStart = true;
		activity.audioCacheService.loadFile("Radio93662_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.hasPendingStart = false;
		activity.pendingLoader = null;
	}
	
}
