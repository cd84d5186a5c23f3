/*
 * Receives broadcasts on the activity's behalf, but its handler only copies the activity field
 * into a local and takes no other action.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93704$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio93704 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Radio93704 activity = this.activity;
    }
}
