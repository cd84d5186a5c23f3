/*
 * When the cache service binds, stores it on the Radio93682, sets starting and loads the cache
 * file. On disconnect, clears starting and loader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioCacheConnection implements ServiceConnection {

	final Radio93682 radio;

	RadioCacheConnection(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
		// The binder must be a ServiceBinder wrapping an AudioCacheService, or these casts throw.
		radio.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
		radio.starting = true;

		radio.audioCacheService.loadFile("Radio93682_cache.dat");
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
		radio.starting = false;

		radio.loader = null;
	}
}
