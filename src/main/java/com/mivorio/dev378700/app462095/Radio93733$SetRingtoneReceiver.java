/*
 * Listens for the result broadcasts of SetRingtoneService, which the activity's setAsRingtone
 * starts; both the success and the error action are received, and neither changes anything on
 * screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93733$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio93733 radio;

	public Radio93733$SetRingtoneReceiver(Radio93733 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// nothing to show when the ringtone is set
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {

		}
	}

}
