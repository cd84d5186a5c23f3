/*
 * Accepts any broadcast delivered to it and does nothing; onReceive leaves the stored activity
 * reference unused.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93682$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93682 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
