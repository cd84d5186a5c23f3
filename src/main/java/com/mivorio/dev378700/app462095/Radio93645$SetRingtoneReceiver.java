/*
 * Receives the ringtone service's result broadcasts; the RINGTONE_SET and ERROR actions are told
 * apart, but neither outcome changes the activity or shows anything.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93645$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93645 activity;

    public Radio93645$SetRingtoneReceiver(Radio93645 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
