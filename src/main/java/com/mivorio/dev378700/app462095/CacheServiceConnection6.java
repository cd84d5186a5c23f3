/*
 * Tracks the binding of the audio cache service for Radio93697. On connect it stores the service,
 * sets serviceReady and loads the named cache file into it. On disconnect it clears serviceReady
 * and drops the radio's playlist loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {

	final Radio93697 radio;

	CacheServiceConnection6(Radio93697 radio) {
		this.radio = radio;
	}

	@Override
	public final void onServiceConnected(ComponentName componentname,
			IBinder ibinder) {
		radio.audioCacheService = (AudioCacheService) ((ServiceBinder) ibinder)
				.getService();
		radio.serviceReady = true;
		radio.audioCacheService.loadFile("Radio93697_cache.dat");
	}

	@Override
	public final void onServiceDisconnected(final ComponentName name) {
		radio.serviceReady = false;
		radio.playlistLoader = null;
	}
}
