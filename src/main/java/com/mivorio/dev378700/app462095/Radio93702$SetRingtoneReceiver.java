/*
 * Receives the ringtone service's broadcasts and tells the ringtone-set action apart from the
 * error action by its action string.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for SetRingtoneService
 */
public class Radio93702$SetRingtoneReceiver extends BroadcastReceiver {

	final Radio93702 radio;
	
	/**
	 * The activity registers this receiver in onStart and unregisters it in onStop.
	 */
	public Radio93702$SetRingtoneReceiver(Radio93702 aRadio) {
		super();
		radio = aRadio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
