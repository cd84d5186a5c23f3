/*
 * Broadcast receiver that keeps a reference to the radio activity in a field assigned from
 * outside.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93726$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93726 radio;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Radio93726 activity = radio;
	}
}
