/*
 * Broadcast receiver holding a Radio93707 reference; onReceive copies that field into a local and
 * changes no state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93707$AudioCacheServiceReceiver extends
		BroadcastReceiver {
	Radio93707 activity;

	public void onReceive(Context context, Intent intent) {
		Radio93707 activity = this.activity;
	}
}
