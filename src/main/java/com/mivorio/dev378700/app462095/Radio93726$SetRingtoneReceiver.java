/*
 * Broadcast receiver for the ringtone service's success and error actions. The activity registers
 * it in onStart and unregisters it in onStop. Both actions are matched and then ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93726$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93726 radio;
	public Radio93726$SetRingtoneReceiver(Radio93726 radio) {
		super();
		this.radio = radio;
	}
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
			// Nothing to do
		}
	}
}
