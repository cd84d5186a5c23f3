/*
 * Receiver for audio cache service broadcasts, linked to the Radio93657 activity; it accepts every
 * broadcast it gets and does nothing with it.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93657$AudioCacheServiceReceiver extends BroadcastReceiver
	{
		Radio93657 activity;

        @Override
		public void onReceive(Context context, Intent intent)
		{
			// Cache service broadcasts need no handling here.
		}
	}
