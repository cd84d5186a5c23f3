/*
 * Receives the ringtone service's success and error broadcasts for the radio activity; both
 * actions are recognised, but neither changes anything, so the user gets no feedback through this
 * receiver.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93659$SetRingtoneReceiver extends
        BroadcastReceiver {
    final Radio93659 activity;

    public Radio93659$SetRingtoneReceiver(Radio93659 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // No action on success
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            // No action on error
        }
    }
}
