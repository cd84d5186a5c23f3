/*
 * Broadcast receiver that holds a reference to the radio activity; its onReceive reads that
 * reference and takes no action on any broadcast.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93659$AudioCacheServiceReceiver extends
        BroadcastReceiver {
    Radio93659 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        @SuppressWarnings("unused")
        Radio93659 activity = this.activity;
        // Nothing to do
    }
}
