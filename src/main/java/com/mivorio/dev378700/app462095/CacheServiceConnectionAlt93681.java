/*
 * Binds Radio93681 to its AudioCacheService. On connect it stores the service, marks it bound and
 * loads the saved cache file; on disconnect it clears the bound flag and the playlist loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt93681 implements ServiceConnection {
	final Radio93681 activity;

	CacheServiceConnectionAlt93681(Radio93681 parent) {
		this.activity = parent;
	}

	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
		
		// Load the previous cache data
		activity.serviceBound = true;
		// This runs after serviceBound is set, so the flag is already true while the cache file
		// loads.
		activity.cacheService.loadFile("Radio93681_cache.dat");					
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// serviceBound is cleared before playlistLoader on disconnect.
		activity.serviceBound = false;
		activity.playlistLoader = null;
	}

}
