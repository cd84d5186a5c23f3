/*
 * Broadcast receiver for audio cache events that, on each broadcast, only reads the activity held
 * in its radio field.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93701$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93701 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93701 activity = radio;
	}
}
