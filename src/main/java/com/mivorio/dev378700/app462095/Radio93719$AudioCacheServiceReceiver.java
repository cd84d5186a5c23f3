/*
 * Broadcast receiver tied to the player activity through its activity field; onReceive reads that
 * field and queries the activity's cache flag.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93719$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93719 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93719 current = this.activity;
		Radio93719.accessIsCacheEnabled();
	}
}
