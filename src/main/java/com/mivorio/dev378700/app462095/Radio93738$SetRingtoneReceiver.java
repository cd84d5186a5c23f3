/*
 * Receiver for the set-ringtone service's result broadcasts. It holds the radio activity and tells
 * RINGTONE_SET from ERROR, and both branches are empty.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93738$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93738 activity;

	/**
	 * The activity passed in here is stored; onStart registers the receiver and onStop unregisters
	 * it.
	 */
	public Radio93738$SetRingtoneReceiver(final Radio93738 radio93738) {
		activity = radio93738;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {

		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {

		}
	}

}
