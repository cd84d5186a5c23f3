package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The service connection for the cache service.
 */
final class CacheServiceConnection93725 implements ServiceConnection {
	/**
	 * The outer Radio instance.
	 */
	final Radio93725 radio;

	CacheServiceConnection93725(Radio93725 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The bound service is kept before the flag is set and the cache file is loaded, because
		// loading needs the reference.
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service)
				.getService();

		// Flag indicating that the audio cache service is bound.
		radio.pendingStart = true;

		// Load the cached item data.
		radio.audioCacheService.loadFile("Radio93725_cache.dat");

	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Caching downloads stop when the cache service goes away. The audioCacheService reference
		// itself is kept.
		radio.pendingStart = false;

		// Stop audio caching.
		radio.serviceAdapter = null;

	}
}
