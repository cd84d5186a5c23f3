/*
 * Receives broadcasts and does nothing with any of them, so registering it has no visible effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93694$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio93694 activity;

	@Override
	public void onReceive(Context context, Intent broadcastIntent)
	{
	}
}
