/*
 * Receives the RINGTONE_SET and ERROR results from the ringtone service for a Radio93685 activity,
 * which registers it in onStart; neither action changes any state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93685$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93685 activity;

	public Radio93685$SetRingtoneReceiver(Radio93685 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
