/*
 * Receives the outcome broadcasts of SetRingtoneService, telling success from error by action, but
 * takes no action on either.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93700$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93700 activity;

    /**
     * Holds the activity that registered it in onStart; onStop unregisters the receiver and
     * discards it.
     */
    public Radio93700$SetRingtoneReceiver(Radio93700 anActivity) {
        super();
        activity = anActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
                
        }
    }
}
