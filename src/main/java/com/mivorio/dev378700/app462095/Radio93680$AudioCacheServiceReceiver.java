/*
 * Declares a broadcast receiver that holds a Radio93680 reference, but its onReceive body is
 * empty, so any broadcast delivered to it has no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the Audio Cache service.
 */
public class Radio93680$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93680 activity;

    @Override
    public void onReceive(Context context, final Intent intent)
    {
    }
}
