/*
 * Broadcast receiver that holds a back-reference to the activity; its onReceive only reads that
 * field and changes nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93637$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio93637 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final Radio93637 activity = this.activity;
	}
	
}
