/*
 * Receives a broadcast and, whatever its action, calls the activity's static usesAudioCache query.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93683$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93683 activity;
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93683.usesAudioCache();
	}
}
