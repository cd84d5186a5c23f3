/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Radio93666 activity,
 * which registers it in onStart and unregisters it in onStop; neither branch changes anything.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93666$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93666 activity;
	
	public Radio93666$SetRingtoneReceiver(Radio93666 activity) {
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
