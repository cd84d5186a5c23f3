/*
 * Receives the outcome of a background cache save and then starts any load that loadFile queued
 * behind it. A SAVED, CANCELLED or ERROR broadcast is acted on only when its FILENAME equals
 * service.savingFileName. Each of these clears saving and savingFileName and relays the matching
 * event. All three then pass a non-empty pendingFileName to startLoad, so a queued load goes ahead
 * even when the save failed or was cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;

	public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
		super();
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
			if ((file != null) && (file.equals(service.savingFileName))) {
				service.broadcastSaved(file);
				service.saving = false;
				service.savingFileName = "";
				// Example: with "a.dat" loaded, loadFile("b.dat") sets pendingFileName to "b.dat"
				// and saves "a.dat". The SAVED broadcast for "a.dat" lands here and calls
				// startLoad("b.dat").
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					service.startLoad(service.pendingFileName);
					// startLoad clears the pending name itself when it starts the file. This line
					// also clears it when startLoad skipped the file because that same file is
					// already loading.
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
			if ((file != null) && (file.equals(service.savingFileName))) {
				service.broadcastCancelled(file);
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					service.startLoad(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		} else if ("com.mivorio.dev378700.app462095.AudioCacheSaver.broadcast.ERROR".equals(action)) {
			String file = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.FILENAME");
			if ((file != null) && (file.equals(service.savingFileName))) {
				service.broadcastError();
				service.saving = false;
				service.savingFileName = "";
				if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					service.startLoad(service.pendingFileName);
					service.pendingFileName = "";
				}
			}
		}
	}

}
