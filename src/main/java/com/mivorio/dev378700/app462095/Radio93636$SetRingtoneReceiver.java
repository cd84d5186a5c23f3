/*
 * Receives the ringtone service's "set" and "error" broadcasts for the activity that registers it
 * in onStart; both actions are matched, but neither branch changes any state or UI.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93636$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio93636 activity;
	
	/**
	 * Creates a receiver bound to the given activity.
	 */
	public Radio93636$SetRingtoneReceiver(Radio93636 activity) {
		this.activity = activity;
	}
	
	/**
	 * Handles ringtone service broadcasts.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // The constant is compared against the action, not the other way round, so an intent with
        // a null action falls through both branches without an exception.
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
