/*
 * Listens for the ringtone service's set and error broadcasts for a Radio93691 activity; both
 * actions are only compared, and no outcome changes any state or view.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93691$SetRingtoneReceiver extends BroadcastReceiver {
	final Radio93691 activity;

	public Radio93691$SetRingtoneReceiver(Radio93691 radio93691)
	{
		activity = radio93691;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
		}
	}
}
