/*
 * Receiver tied to the radio activity only through a package-visible field that callers assign,
 * since it declares no constructor taking the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives notifications from audio cache service
 */
public class Radio93646$AudioCacheServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93646 r = radio;
    }

    Radio93646 radio;
}
