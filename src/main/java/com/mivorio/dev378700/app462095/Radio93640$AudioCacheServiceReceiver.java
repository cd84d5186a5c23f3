package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered by Radio93640.onStart, which registers only the other three receivers.
 */
public class Radio93640$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio93640 activity;
    
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts are not acted upon by this activity.
	}

}
