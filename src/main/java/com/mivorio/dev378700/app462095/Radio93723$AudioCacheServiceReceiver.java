/*
 * Broadcast receiver that keeps a reference to the activity but changes no state for any broadcast
 * it receives.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93723$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93723 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93723 activity = this.activity;
	}

}
