/*
 * Receives broadcasts for a Radio93691 activity; onReceive takes no action for any intent, so
 * delivery changes nothing on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93691$AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio93691 activity;

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
	}
}
