package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles broadcasts from the audio cache service
 */
public class Radio93633$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	/**
	 * Activity to receive broadcasts
	 */
	Radio93633 activity;

	/**
	 * Cache broadcasts are received but change nothing; the activity field is not read here.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts cause no changes in the activity
	}
}
