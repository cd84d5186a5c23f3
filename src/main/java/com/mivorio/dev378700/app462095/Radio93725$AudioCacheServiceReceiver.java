package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Kept as an empty receiver; it is never registered in this class.
 */
public class Radio93725$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio93725 owner;

	@Override
	public void onReceive(Context paramContext, Intent paramIntent)
	{
		// Cache broadcasts need no handling on this screen.
	}
}
