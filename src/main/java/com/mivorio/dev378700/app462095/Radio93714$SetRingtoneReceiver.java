/*
 * Receiver the activity registers for the ringtone service's RINGTONE_SET and ERROR broadcasts;
 * its onReceive compares the action with both names without changing any state, and the activity
 * reference is only stored by the constructor.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93714$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio93714 activity;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }

    public Radio93714$SetRingtoneReceiver(Radio93714 radio)
    {
        super();
        activity = radio;
    }
}
