package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache broadcasts; it is never registered by this activity and ignores every intent.
 */
public class Radio93698$AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio93698 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts do not change this screen
	}
	
}
