/*
 * Receives the ringtone service's success and error broadcasts for the activity. The activity
 * registers it in onStart and unregisters it in onStop, and neither action changes any state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93652$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93652 activity;

    public Radio93652$SetRingtoneReceiver(final Radio93652 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
