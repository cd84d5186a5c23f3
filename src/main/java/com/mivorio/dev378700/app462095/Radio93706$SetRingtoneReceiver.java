/*
 * Listens for the ringtone service's "set" and error broadcasts. Its onReceive compares the action
 * with both names but changes no state in either case.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93706$SetRingtoneReceiver extends BroadcastReceiver {
    /**
     * Activity reference, set once at construction.
     */
    final Radio93706 activity;

    public Radio93706$SetRingtoneReceiver(Radio93706 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
        }
    }
}
