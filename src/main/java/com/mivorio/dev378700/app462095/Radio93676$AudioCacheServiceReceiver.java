package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio cache broadcasts; onReceive deliberately ignores them on this screen.
 */
public class Radio93676$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93676 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
