/*
 * Listens for the ringtone service's success and error broadcasts. Both actions are matched but
 * neither has a handler, so receiving either one changes nothing in the activity or on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93642$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93642 activity;

    public Radio93642$SetRingtoneReceiver(Radio93642 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
