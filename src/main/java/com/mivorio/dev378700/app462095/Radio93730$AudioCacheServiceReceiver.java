/*
 * Broadcast receiver that holds a Radio93730 in a package-visible field, which no constructor
 * sets; onReceive reads that field and does nothing more.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives updates from the {@link AudioCacheService}.
 */
public class Radio93730$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93730 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93730 radio93730 = this.activity;
	}
}
