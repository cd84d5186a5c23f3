/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for a Radio93730, which passes
 * itself in and registers this receiver in onStart; onReceive compares the action with both names,
 * and neither branch does anything further.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the {@link SetRingtoneService}.
 */
public class Radio93730$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93730 activity;

	public Radio93730$SetRingtoneReceiver(Radio93730 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
	}
}
