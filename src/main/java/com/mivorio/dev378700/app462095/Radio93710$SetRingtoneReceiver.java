/*
 * Receives the SetRingtoneService RINGTONE_SET and ERROR broadcasts that Radio93710.onStart
 * registers it for. onReceive only compares the action with these two names and changes no state
 * in the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93710$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93710 radio;
    public Radio93710$SetRingtoneReceiver(Radio93710 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
