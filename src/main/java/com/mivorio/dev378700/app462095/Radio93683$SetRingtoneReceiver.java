/*
 * Matches broadcasts from the ringtone-setting service against its two result actions,
 * RINGTONE_SET and ERROR, holding the activity passed to its constructor.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93683$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93683 activity;
	public Radio93683$SetRingtoneReceiver(Radio93683 activity) {
		super();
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
