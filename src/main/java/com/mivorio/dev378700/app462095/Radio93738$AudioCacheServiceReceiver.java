/*
 * Receiver that keeps a reference to the radio activity; its onReceive handler does nothing with
 * any intent.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93738$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93738 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
