/*
 * Receives the ringtone service's result broadcasts for the Radio93635 activity, which registers
 * it in onStart and unregisters it in onStop. It tells the RINGTONE_SET and ERROR actions apart
 * but takes no action for either one.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93635$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93635 activity;

public Radio93635$SetRingtoneReceiver(Radio93635 context) {
super();
        activity = context;
}

/* (non-Javadoc)
 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
 */
@Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
