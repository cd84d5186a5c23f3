/*
 * Registered by the Radio93649 activity for the set-ringtone service's RINGTONE_SET and ERROR
 * broadcasts; onReceive compares the action with both names but changes no state and shows nothing
 * either way.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93649$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93649 radio;

    public Radio93649$SetRingtoneReceiver(Radio93649 radio) {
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
