/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Radio93739, which
 * registers it in onStart and unregisters it in onStop; onReceive compares the action with those
 * two names without changing the activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93739$SetRingtoneReceiver
    extends BroadcastReceiver
{
    final Radio93739 radio;
    
    public Radio93739$SetRingtoneReceiver(Radio93739 radio)
    {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
