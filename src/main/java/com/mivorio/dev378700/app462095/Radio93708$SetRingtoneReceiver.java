/*
 * Receives the ringtone service's success and error broadcasts for Radio93708; both branches are
 * empty, so the activity reference it keeps is not read here.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93708$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93708 activity;

    public Radio93708$SetRingtoneReceiver(Radio93708 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to update when the ringtone was set.
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here.
        }
    }
}
