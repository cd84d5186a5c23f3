/*
 * Receives the results of a background cache load and applies them to the owning
 * AudioCacheService. A LOADED, CANCELLED or ERROR broadcast is acted on only when its FILENAME
 * extra equals service.loadingFileName, so results for any other file are dropped. Each accepted
 * result clears loading and loadingFileName. A LOADED result also installs the parcelled map as
 * the service's cache, records it as the loaded file and relays the event.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
			if ((file != null) && (file.equals(service.loadingFileName))) {
				service.loadedFileName = file;
				service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev378700.app462095.extra.AUDIO_CACHE");
				// If this file was also waiting as the pending file, the wait is cleared so the
				// saver receiver does not start loading it again.
				if (file.equals(service.pendingFileName)) {
					service.pendingFileName = "";
				}
				// The listener is attached to the newly received map before the LOADED broadcast
				// goes out.
				service.cache.addListener(new CacheLoaderForwarder(this));
				service.broadcastLoaded(file);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
			if ((file != null) && (file.equals(service.loadingFileName))) {
				service.broadcastCancelled(file);
				service.loading = false;
				service.loadingFileName = "";
			}
		} else if ("com.mivorio.dev378700.app462095.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
			if ((file != null) && (file.equals(service.loadingFileName))) {
				service.broadcastError();
				service.loading = false;
				service.loadingFileName = "";
			}
		}
	}

}
