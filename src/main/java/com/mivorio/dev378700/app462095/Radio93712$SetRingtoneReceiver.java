/*
 * Receives ringtone service results and is registered by the activity in onStart; its handler
 * compares the action with the two result actions and changes no state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93712$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93712 activity;

    public Radio93712$SetRingtoneReceiver(Radio93712 activity) {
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
