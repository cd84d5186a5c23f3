/*
 * Receives SetRingtoneService results for Radio93693. The activity registers it in onStart for the
 * RINGTONE_SET and ERROR actions and unregisters it in onStop. Both actions are matched, but
 * neither branch takes any action, so a result broadcast changes nothing on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93693 radio;

    public SetRingtoneReceiver(Radio93693 audioActivity) {
        super();
        radio = audioActivity;
    }

    @Override
    public void onReceive(
        Context context,
        Intent intent
    ) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do here
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            // Nothing to do here
        }
    }

}
