package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for broadcasts from the audio cache service.
 */
public class Radio93699$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Never assigned here.
     */
    Radio93699 radio;

    /**
     * Cache broadcasts are received but ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling in this activity
    }
}
