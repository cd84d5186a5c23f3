package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered nowhere in the activity; broadcasts reaching it are ignored.
 */
public class Radio93713$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93713 radio;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity.
    }
}
