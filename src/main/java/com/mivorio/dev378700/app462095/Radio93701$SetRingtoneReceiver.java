/*
 * Receives the ringtone service's result broadcasts for the activity passed to its constructor and
 * tells the set and error cases apart by action; neither case touches the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93701$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93701 radio;
	
	public Radio93701$SetRingtoneReceiver(Radio93701 param) {
		radio = param;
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
