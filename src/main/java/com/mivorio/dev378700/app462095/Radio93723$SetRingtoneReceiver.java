/*
 * Receives the ringtone service's success and error broadcasts for the activity, matching each
 * action but changing no state for either one.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93723$SetRingtoneReceiver extends BroadcastReceiver {
	/**
	 * Activity passed in at construction; neither branch reads it.
	 */
	final Radio93723 activity;

	public Radio93723$SetRingtoneReceiver(Radio93723 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String serviceAction = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(serviceAction) == true) {
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(serviceAction) == true) {
		}
	}
}
