/*
 * Service connection that stores the bound cache service on the parent, marks it bound and loads
 * the parent's cache file; a disconnect clears the bound flag and the parent's playlistTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection2 implements ServiceConnection {
	final Radio93701 radio;
	CacheConnection2(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void onServiceConnected(ComponentName cn, IBinder svc) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder)svc).getService();
		radio.cacheServiceBound = true;
		// Runs on every connect, including a reconnect after a disconnect.
		radio.audioCacheService.loadFile("Radio93701_cache.dat");
	}
	@Override
	public void onServiceDisconnected(ComponentName cn) {
		radio.cacheServiceBound = false;
		radio.playlistTask = null;
	}
}
