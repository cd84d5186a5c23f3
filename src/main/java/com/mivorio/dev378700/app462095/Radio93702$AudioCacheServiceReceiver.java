/*
 * Receives audio cache service status broadcasts and, on each one, calls the activity's static
 * audio-cache-enabled check.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for AudioCacheService status
 */
public class Radio93702$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio93702 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93702.isAudioCacheEnabled();
	}

}
