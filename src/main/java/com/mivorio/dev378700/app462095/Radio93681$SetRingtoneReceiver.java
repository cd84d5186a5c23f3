/*
 * Broadcast receiver that the radio activity registers for the ringtone service's set and error
 * actions, holding the activity it was created for.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93681$SetRingtoneReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(s))
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(s);
    }

    final Radio93681 activity;

    /**
     * The activity creates this in onStart and unregisters it in onStop.
     */
    public Radio93681$SetRingtoneReceiver(Radio93681 radio)
    {
        super();
        activity = radio;
    }
}
