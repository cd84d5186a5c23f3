/*
 * A broadcast receiver whose onReceive handles no action, so any intent delivered to it has no
 * effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93638$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93638 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
