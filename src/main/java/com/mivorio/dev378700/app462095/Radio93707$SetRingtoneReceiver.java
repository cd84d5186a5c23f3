/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * onReceive compares the action with those names and changes no state or screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93707$SetRingtoneReceiver extends
		BroadcastReceiver {
	final Radio93707 activity;

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
		}
	}

	public Radio93707$SetRingtoneReceiver(Radio93707 activity) {
		this.activity = activity;
	}
}
