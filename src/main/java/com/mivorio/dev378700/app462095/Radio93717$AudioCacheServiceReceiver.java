/*
 * Broadcast receiver that holds a reference to the playlist activity; onReceive only copies that
 * reference into a local and changes no state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93717$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio93717 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93717 current = activity;
	}

}
