/*
 * Receives the ringtone service's success and error broadcasts for the playlist activity. Both
 * actions are matched, but neither branch changes any state or shows anything.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from SetRingtoneService
public class Radio93717$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * Set by the constructor. The activity registers this receiver in onStart and unregisters it
     * in onStop.
     */
    final Radio93717 activity;

    public Radio93717$SetRingtoneReceiver(Radio93717 activity) {
        this.activity = activity; // Remember the activity instance
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Do nothing for now
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {

        }
    }
}
