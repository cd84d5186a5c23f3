package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; it keeps an activity reference and does nothing with what
 * it receives.
 */
public class Radio93636$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Radio93636 activity;
	
	/**
	 * Receives audio cache broadcasts; they are currently ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
    }

}
