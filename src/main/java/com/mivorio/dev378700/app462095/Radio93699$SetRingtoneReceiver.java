package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives messages from SetRingtoneService about whether or not the ringtone
 * setting was successful.
 */
public class Radio93699$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Kept to reach the owner activity, though neither result currently needs it.
     */
    final Radio93699 radio;

    public Radio93699$SetRingtoneReceiver(Radio93699 owner) {
        super();
        this.radio = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both results are received but need no action.
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET"
                        .equals(action)) {
            // Nothing to do when the ringtone was set

        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR"
                        .equals(action)) {
            // Nothing to do on error
        }
    }
}
