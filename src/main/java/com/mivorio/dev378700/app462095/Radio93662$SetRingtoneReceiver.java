/*
 * Listens, once Radio93662 registers it in onStart, for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts; onReceive compares the action against both names and changes no activity
 * state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93662$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio93662 activity;

    public Radio93662$SetRingtoneReceiver(Radio93662 radio)
    {
        this.activity = radio;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
