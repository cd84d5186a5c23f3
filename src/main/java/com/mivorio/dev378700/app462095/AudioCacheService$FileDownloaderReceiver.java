/*
 * Copies FileDownloader progress broadcasts into the service's cache entries and re-broadcasts
 * them under AudioCache actions. Each action is ignored unless FROM_URI is non-empty and already a
 * key in service.cache, so only entries the cache already holds change state. DOWNLOADING and
 * DOWNLOADED set the state and forward the paths. CANCELLED only records the state. ERROR records
 * the state and forwards either a plain error or one that carries a message.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				if (service.cache.hasKey(fromUri)) {
					String toPath = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.TO_PATH");
					service.cache.putItem(fromUri, CacheState.DOWNLOADING);
					service.broadcastDownloading(fromUri, toPath);
				}
			}
		}
		// This is a separate if rather than an else-if. A DOWNLOADING action fails this test and
		// every branch below it, so each action still reaches only one branch.
		if ("com.mivorio.dev378700.app462095.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				if (service.cache.hasKey(fromUri)) {
					String toPath = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.TO_PATH");
					// The boolean flag is set to true for a finished download. deleteCachedFile
					// sets it back to false when the stored file is missing.
					service.cache.putBoolean(fromUri, true);
					service.cache.putItem(fromUri, CacheState.DOWNLOADED);
					boolean autoplay = intent.getBooleanExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
					service.broadcastDownloaded(fromUri, toPath, autoplay);
				}
			}
		} else if ("com.mivorio.dev378700.app462095.FileDownloader.broadcast.CANCELLED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				if (service.cache.hasKey(fromUri)) {
					service.cache.putItem(fromUri, CacheState.CANCELLED);
				}
			}
		} else if ("com.mivorio.dev378700.app462095.FileDownloader.broadcast.ERROR".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FROM_URI");
			if ((fromUri != null) && (fromUri.length() > 0)) {
				if (service.cache.hasKey(fromUri)) {
					service.cache.putItem(fromUri, CacheState.ERROR);
					String errMsg = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
					// A null or empty message falls back to the generic error broadcast, which
					// sends an empty FILE extra.
					if ((errMsg == null) || (errMsg.length() <= 0)) {
						service.broadcastError();
					} else {
						service.broadcastErrorFile(errMsg);
					}
				}
			}
		}
	}

}
