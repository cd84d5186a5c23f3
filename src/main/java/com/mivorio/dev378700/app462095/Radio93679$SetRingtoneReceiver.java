/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for Radio93679, which registers
 * it in onStart and unregisters it in onStop. onReceive compares the action with those two names
 * and leaves the activity unchanged in either case.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
* Broadcast receiver for ringtones
*
*/
public class Radio93679$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93679 activity;

    public Radio93679$SetRingtoneReceiver(Radio93679 activity) {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
