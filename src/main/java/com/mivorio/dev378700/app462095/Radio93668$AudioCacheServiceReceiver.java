package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives intents from the cache service.
 */
public class Radio93668$AudioCacheServiceReceiver extends BroadcastReceiver {
	/**
	 * Never assigned in the code of this class.
	 */
	Radio93668 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio93668 tempActivity = this.activity;
		// The call returns false and changes nothing.
		Radio93668.access$4400();
	}
} // end custom BroadcastReceiver
