/*
 * Receives the ringtone service's result broadcasts for the player activity and holds the activity
 * given at construction. onStart registers it for the RINGTONE_SET and ERROR actions, and
 * onReceive compares the action against both.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93719$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93719 activity;

    public Radio93719$SetRingtoneReceiver(Radio93719 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
