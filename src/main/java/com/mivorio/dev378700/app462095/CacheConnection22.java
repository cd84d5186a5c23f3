/*
 * Service connection that stores the bound cache service on the parent, marks it bound and loads
 * the parent's cache file; a disconnect clears the bound flag and the parent's backgroundLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection22 implements ServiceConnection {
	final Radio93702 radio;
	CacheConnection22(Radio93702 parent) {
		radio = parent;
	}
	@Override
	public void onServiceConnected(ComponentName cn, IBinder svc) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder)svc).getService();
		radio.cacheServiceBound = true;
		// Runs on every connect, including a reconnect after a disconnect.
		radio.audioCacheService.loadFile("Radio93702_cache.dat");
	}
	@Override
	public void onServiceDisconnected(ComponentName cn) {
		radio.cacheServiceBound = false;
		radio.backgroundLoader = null;
	}
}
