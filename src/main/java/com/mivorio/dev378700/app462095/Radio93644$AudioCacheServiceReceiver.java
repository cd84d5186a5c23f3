/*
 * Broadcast receiver that, on each broadcast, reads its Radio93644 field and calls
 * Radio93644.isCachingEnabled, which returns false.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93644$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93644 activity;


    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93644 activity2 = this.activity;
        Radio93644.isCachingEnabled();
    }
}
