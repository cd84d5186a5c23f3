/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio93735 activity;
 * both branches match the action and do nothing further. It is registered in onStart and
 * unregistered in onStop.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93735$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93735 activity;

	public Radio93735$SetRingtoneReceiver(Radio93735 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
