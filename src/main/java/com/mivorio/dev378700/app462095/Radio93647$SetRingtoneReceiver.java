/*
 * Receives the ringtone service's success and error broadcasts while the radio screen is between
 * onStart and onStop; it holds the activity it was built with but changes nothing on either
 * broadcast.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93647$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93647 radio;

	public Radio93647$SetRingtoneReceiver(Radio93647 activity) {
		radio = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Neither broadcast needs any handling on this screen.
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
