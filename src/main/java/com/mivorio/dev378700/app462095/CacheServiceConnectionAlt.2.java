package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the cache service and restores its saved cache file.
 */
final class CacheServiceConnectionAlt implements ServiceConnection {
	final Radio93663 activity;

	CacheServiceConnectionAlt(Radio93663 parent) {
		this.activity = parent;
	}

	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		// Load the previous cache data
		activity.autoPlay = true;
		activity.audioCacheService.loadFile("Radio93663_cache.dat");					
		Radio93663.access$4400();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// autoPlay is cleared before access$7100 runs on disconnect.
		activity.autoPlay = false;
		Radio93663.access$7100(activity);
		Radio93663.access$4400();
	}

}
