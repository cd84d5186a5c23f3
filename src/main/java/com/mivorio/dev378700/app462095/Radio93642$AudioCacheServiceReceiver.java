/*
 * Declares a broadcast receiver that holds an activity reference, but its onReceive body is empty,
 * so every intent it receives is ignored.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93642$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93642 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
