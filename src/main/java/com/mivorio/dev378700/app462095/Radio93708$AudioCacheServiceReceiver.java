/*
 * Broadcast receiver that keeps a Radio93708 activity reference but does nothing with any intent
 * it receives.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93708$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93708 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache events are not handled here.
    }
}
