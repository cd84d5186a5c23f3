/*
 * Receives the binding to the audio cache service for Radio93656. On connect it stores the
 * service, sets cacheServiceBound and loads this screen's own cache file. On disconnect it clears
 * the flag and drops resolveTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Bind to cache service
final class CacheServiceConnection31 implements ServiceConnection {
	final Radio93656 radio;
	CacheServiceConnection31(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.cacheServiceBound = true;
		radio.audioCacheService.loadFile("Radio93656_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.cacheServiceBound = false;
		radio.resolveTask = null;
	}
}
