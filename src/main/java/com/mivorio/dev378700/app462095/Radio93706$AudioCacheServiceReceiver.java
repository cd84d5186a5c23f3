/*
 * Handles cache-service broadcasts for Radio93706. Its onReceive copies the activity reference
 * into a local and changes no state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93706$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93706 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93706 activity = this.activity;
    }
}
