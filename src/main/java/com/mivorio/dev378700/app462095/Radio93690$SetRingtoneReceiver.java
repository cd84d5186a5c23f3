/*
 * Receives the ringtone service's result broadcasts for the player activity, which registers it in
 * onStart and unregisters it in onStop. It tells RINGTONE_SET apart from ERROR but does nothing
 * for either.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93690$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio93690 activity;

    public Radio93690$SetRingtoneReceiver(Radio93690 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action))
        {
        }
    }
}
