package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Class to receive SetRingtoneService broadcasts */
public class Radio93644$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio93644 activity;
	
    /** Constructor */
	public Radio93644$SetRingtoneReceiver(Radio93644 activity) {
		this.activity = activity;
	}
	
    /** Handle an incoming SetRingtoneService broadcast */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Both results are received and ignored, so setting a sound gives no feedback in this
		// activity.
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
