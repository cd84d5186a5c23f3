/*
 * Broadcast receiver type that keeps a package-visible reference to the radio activity; its
 * receive callback takes no action.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93681$AudioCacheServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    Radio93681 activity;
}
