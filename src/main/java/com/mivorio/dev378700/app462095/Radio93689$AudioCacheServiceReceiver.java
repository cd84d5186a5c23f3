/*
 * A broadcast receiver that keeps a reference to the activity but whose onReceive does nothing
 * with any broadcast.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93689$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93689 activity;

    @Override public void onReceive(Context paramContext, Intent paramIntent) {
    }
}
