/*
 * Receives the ringtone service's success and error broadcasts; both branches are empty, so
 * neither broadcast changes the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93640$SetRingtoneReceiver extends BroadcastReceiver 
{
	final Radio93640 activity;
    
    public Radio93640$SetRingtoneReceiver(Radio93640 activity2) {
		super();
		this.activity = activity2;
	}

	public void onReceive(Context context, Intent intent) 
    {
		String action = intent.getAction();
		
		// onStart registers for exactly these two actions.
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			
		} else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
			
		}
		
	}
}
