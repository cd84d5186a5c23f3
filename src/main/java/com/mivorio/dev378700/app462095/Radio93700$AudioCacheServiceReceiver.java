/*
 * Receives audio cache broadcasts and takes no action on any of them, so registering it changes
 * nothing on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93700$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93700 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts are not acted upon.
    }
}
