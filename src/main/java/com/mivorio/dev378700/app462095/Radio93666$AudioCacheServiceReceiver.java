/*
 * Broadcast receiver that holds a Radio93666 reference, which its onReceive copies into a local
 * without acting on the intent.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93666$AudioCacheServiceReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
		Radio93666 activity = this.activity;
	}
	Radio93666 activity;
}
