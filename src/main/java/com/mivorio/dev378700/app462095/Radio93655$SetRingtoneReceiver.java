/*
 * Receives the ringtone service's success and error broadcasts for the Radio93655 activity; both
 * actions are matched, but neither branch does anything, so receiving them has no effect.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93655$SetRingtoneReceiver extends BroadcastReceiver {

    public Radio93655$SetRingtoneReceiver(Radio93655 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    } // onReceive()

    final Radio93655 activity;

}
