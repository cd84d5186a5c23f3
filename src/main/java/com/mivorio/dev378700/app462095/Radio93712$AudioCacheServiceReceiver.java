/*
 * Broadcast receiver keeping a field for the owning activity; receiving a broadcast changes
 * nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93712$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93712 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
