/*
 * Listens for the ringtone service's success and error broadcasts while Radio93698 is started, and
 * changes nothing on the screen for either.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93698$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio93698 radio;
	
	public Radio93698$SetRingtoneReceiver(Radio93698 _radio) {
		radio = _radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
