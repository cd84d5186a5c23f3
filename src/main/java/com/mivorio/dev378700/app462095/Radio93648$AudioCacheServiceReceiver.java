/*
 * Receives a broadcast and responds only by calling the activity's static showsCacheStatus, which
 * returns a constant false.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93648$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93648 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93648.showsCacheStatus();
    }
}
