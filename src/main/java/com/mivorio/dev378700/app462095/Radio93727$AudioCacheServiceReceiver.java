package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds an activity reference but reacts to nothing, so receiving a cache broadcast here has no
 * effect on the screen.
 */
public class Radio93727$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93727 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts cause no UI update here
	}

}
