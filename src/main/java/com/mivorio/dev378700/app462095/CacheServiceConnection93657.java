/*
 * Receives the binding to the audio cache service for Radio93657. On connect it stores the
 * service, sets audioCacheBound and loads this screen's own cache file. On disconnect it clears
 * the flag and drops playlistLoadTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Bind to cache service
final class CacheServiceConnection93657 implements ServiceConnection {
	final Radio93657 radio;
	CacheServiceConnection93657(final Radio93657 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name, final IBinder binder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
		radio.audioCacheBound = true;
		radio.audioCacheService.loadFile("Radio93657_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.audioCacheBound = false;
		radio.playlistLoadTask = null;
	}
}
