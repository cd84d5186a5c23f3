/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts on behalf of Radio93676,
 * which registers it in onStart and unregisters it in onStop; onReceive reads the action but
 * changes nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93676$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93676 activity;

    public Radio93676$SetRingtoneReceiver(Radio93676 radio) {
        this.activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
