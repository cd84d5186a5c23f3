/*
 * Broadcast receiver whose onReceive only calls the activity's static access$4400 helper, which
 * returns false and changes no state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93714$AudioCacheServiceReceiver extends BroadcastReceiver
{

    Radio93714 activity;

    public void onReceive(Context context, Intent intent)
    {
        Radio93714.access$4400();
    }
}
