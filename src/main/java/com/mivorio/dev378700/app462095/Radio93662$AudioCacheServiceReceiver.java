/*
 * Receiver holding a Radio93662 activity reference; onReceive reads that reference and changes
 * nothing in the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93662$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio93662 activity;

    public void onReceive(Context context, Intent intent)
    {
        Radio93662 current = this.activity;
    }
}
