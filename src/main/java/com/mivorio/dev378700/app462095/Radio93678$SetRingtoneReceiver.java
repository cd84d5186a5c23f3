/*
 * Registered by the activity in onStart for the ringtone service's set and error broadcasts and
 * unregistered in onStop. onReceive compares the action names and changes no state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93678$SetRingtoneReceiver
		extends BroadcastReceiver

{

	final Radio93678 activity;

	public Radio93678$SetRingtoneReceiver(Radio93678 activity) {
		super();
		
        this.activity = activity;
	}	

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
		}

	}
}
