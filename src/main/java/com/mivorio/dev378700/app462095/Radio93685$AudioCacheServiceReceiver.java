/*
 * Broadcast receiver that holds a Radio93685 reference in its activity field; onReceive only
 * copies that reference into a local.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93685$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93685 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio93685 activity = this.activity;
	}
}
