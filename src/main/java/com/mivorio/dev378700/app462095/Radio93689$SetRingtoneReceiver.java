/*
 * Receives the ringtone service's result broadcasts for the activity. onReceive compares the
 * action with RINGTONE_SET and ERROR but changes no state and shows nothing in either case.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93689$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93689 activity;

    public Radio93689$SetRingtoneReceiver(Radio93689 paramAudioActivity) {
        super();
        this.activity = paramAudioActivity;
    }

    @Override public void onReceive(Context paramContext, Intent paramIntent) {
        String action = paramIntent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
