/*
 * Broadcast receiver that keeps a reference to the player activity but takes no action on any
 * intent it receives.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93690$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio93690 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
