/*
 * Listens for the ringtone service's result broadcasts for the activity; both the success and the
 * error action are recognised, but neither changes any state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93704$SetRingtoneReceiver extends BroadcastReceiver
{
    final Radio93704 activity;

    public Radio93704$SetRingtoneReceiver(Radio93704 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // RINGTONE_SET skips the inner test entirely; only other actions are compared against
        // ERROR.
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
        {
            if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action))
            {
                // The background service was unable to set the sound.
            }
        }
    }
}
