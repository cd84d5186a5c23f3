/*
 * Tracks the activity's binding to the audio cache service: connecting stores the service, sets
 * cacheReady and loads the activity's cache file, and disconnecting clears cacheReady and
 * ringtoneTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio93640CacheConnection implements ServiceConnection {
	Radio93640CacheConnection(final Radio93640 radio) {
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
		radio.cacheReady = true;
		radio.audioCacheService.loadFile("Radio93640_cache.dat");

	}

	@Override
	public void onServiceDisconnected(final ComponentName className) {
		radio.cacheReady = false;
		radio.ringtoneTask = null;

	}

	private final Radio93640 radio;
}
