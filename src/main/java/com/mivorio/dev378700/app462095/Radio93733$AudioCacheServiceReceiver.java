package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Not registered by the activity.
 */
public class Radio93733$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio93733 radio;

	@Override
	public void onReceive(Context c, Intent intent) {
		// cache broadcasts need no handling in this activity
	}
}
