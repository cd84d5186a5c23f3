/*
 * Forwards each broadcast it receives to Radio93653.showsCacheStatus, which returns a fixed value;
 * neither the context nor the intent is read.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives new results from the cache service.
 */
public class Radio93653$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93653 radioActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Radio93653.showsCacheStatus();
    }

}
