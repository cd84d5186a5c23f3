/*
 * Receives the result broadcasts of the ringtone-setting service for the radio activity; the
 * success and error actions are both matched, and neither one changes what the screen shows.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/*
 * Receives the results of the SetRingtoneService.
 */
public class Radio93727$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93727 activity;

    public Radio93727$SetRingtoneReceiver(Radio93727 radio) {
        super();
        
        activity = radio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the constant string means a null action just matches nothing instead
		// of throwing.
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// No feedback is shown
		}
		else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
			// No feedback is shown
		}
	}
}
