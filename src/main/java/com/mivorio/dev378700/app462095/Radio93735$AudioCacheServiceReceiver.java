/*
 * Broadcast receiver that keeps a reference to the Radio93735 activity; its onReceive copies that
 * reference into a local and changes nothing else.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93735$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93735 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93735 activity = this.activity;
	}
}
