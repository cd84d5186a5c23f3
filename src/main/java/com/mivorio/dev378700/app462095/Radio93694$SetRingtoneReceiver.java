/*
 * Receives the ringtone service's success and error broadcasts and takes no action on either, so
 * setting a sound gives no feedback through this receiver.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93694$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio93694 activity;
	
	public Radio93694$SetRingtoneReceiver(Radio93694 context) {
		super();
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent broadcastIntent)
	{
		String intentAction = broadcastIntent.getAction();

		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(intentAction)) {
			// nothing to do
		}
		else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(intentAction)) {
			// nothing to do
		}
	}
}
