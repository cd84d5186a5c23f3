/*
 * Receiver the radio activity registers for the ringtone service's two outcome actions, success
 * and error; it compares the broadcast action with each and keeps the activity given to its
 * constructor in a final field.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93646$SetRingtoneReceiver extends BroadcastReceiver {

    public Radio93646$SetRingtoneReceiver(Radio93646 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }

    final Radio93646 radio;
}
