/*
 * Broadcast receiver that holds a field for the Radio93720 activity and takes no action on any
 * broadcast it receives.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93720$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93720 activity;

    @Override
    public void onReceive(Context svcContext, Intent svcIntent) {
    }
}
