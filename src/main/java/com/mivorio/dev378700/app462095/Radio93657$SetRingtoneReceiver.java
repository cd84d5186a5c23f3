/*
 * Receives the ringtone service's success and error broadcasts for the Radio93657 activity and
 * ignores both, so this receiver gives no feedback about setting a ringtone.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93657$SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio93657 activity;

        public Radio93657$SetRingtoneReceiver(Radio93657 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Neither broadcast needs any handling here
            if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }
