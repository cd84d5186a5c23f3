package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Placeholder receiver for cache broadcasts; it takes no action.
 */
public class Radio93728$AudioCacheServiceReceiver extends BroadcastReceiver {

    Radio93728 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no UI update here.
    }
}
