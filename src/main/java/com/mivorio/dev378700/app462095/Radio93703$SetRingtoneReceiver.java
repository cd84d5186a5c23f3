/*
 * Receives the ringtone service's result broadcasts; onReceive compares the action with the
 * RINGTONE_SET and ERROR actions, and neither outcome changes the activity or shows anything.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93703$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93703 radio;

    public Radio93703$SetRingtoneReceiver(Radio93703 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if(!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }

    }
}
