package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93652$AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio93652 activity;

    /**
     * The body is empty, so this receiver ignores every broadcast it gets.
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling on this screen.
    }
}
