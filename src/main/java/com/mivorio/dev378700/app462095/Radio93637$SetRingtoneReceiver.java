/*
 * Receives the ringtone service's success and error broadcasts for the activity; both branches are
 * empty, so neither outcome changes the screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93637$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio93637 activity;
	
	/**
	 * Keeps the activity passed by onStart, which registers this receiver and unregisters it in
	 * onStop.
	 */
	public Radio93637$SetRingtoneReceiver(Radio93637 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to report when the ringtone is set
			} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
				// Errors are not reported here
			}
	}

}
