/*
 * Declares the receiver Radio93680 registers for the ringtone service's RINGTONE_SET and ERROR
 * actions. onReceive compares the action against both, but neither branch has a body, so delivered
 * broadcasts change nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from SetRingtoneService.
 */
public class Radio93680$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93680 activity;

    public Radio93680$SetRingtoneReceiver(Radio93680 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // Now check the broadcast
        String action = intent.getAction();

        // Neither broadcast triggers any action here
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
