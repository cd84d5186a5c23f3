/*
 * Tracks the activity's binding to the audio cache service: connecting stores the service, sets
 * cacheBound and loads the activity's cache file, and disconnecting clears cacheBound and
 * expandTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93639CacheConnection implements ServiceConnection {
	Radio93639CacheConnection(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void onServiceConnected(
		final ComponentName className,
		final IBinder service
	) {
		// The binder must be a ServiceBinder; any other IBinder throws ClassCastException here.
		radio.audioCacheService =
			(AudioCacheService)((ServiceBinder)service).getService();
		radio.cacheBound = true;
		radio.audioCacheService.loadFile("Radio93639_cache.dat");

	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		radio.cacheBound = false;
		radio.expandTask = null;

	}

	private final Radio93639 radio;
}
