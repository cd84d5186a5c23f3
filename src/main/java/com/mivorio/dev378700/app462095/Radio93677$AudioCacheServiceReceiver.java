package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93677$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio93677 activity;

	/**
	 * Empty, so cache events do not change this screen.
	 */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Cache broadcasts need no handling in this screen.
	}
}
