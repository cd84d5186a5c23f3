package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for results from SetRingtoneService; neither success nor error changes the screen.
 */
public class Radio93677$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio93677 activity;

	public Radio93677$SetRingtoneReceiver(final Radio93677 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// No feedback is shown once the sound has been set.
		}
		else if("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action))
		{
			// Errors are not reported here.
		}
	}
}
