/*
 * Receiver for ringtone-service broadcasts whose onReceive does nothing, so set-ringtone results
 * never change the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93633$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Radio93633 activity;
	
	public Radio93633$SetRingtoneReceiver(Radio93633 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Ringtone results cause no changes in the activity
	}
}
