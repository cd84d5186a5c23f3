/*
 * Receives the ringtone service's success and error broadcasts for Radio93713; both actions are
 * matched, but neither changes the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93713$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93713 radio;

    public Radio93713$SetRingtoneReceiver(final Radio93713 aRadio)
    {
        super();
        radio = aRadio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
