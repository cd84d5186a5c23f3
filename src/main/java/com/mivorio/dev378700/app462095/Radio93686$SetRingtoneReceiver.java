/*
 * Handles the ringtone-set and ringtone-error broadcasts that Radio93686 registers it for in
 * onStart and unregisters in onStop; both action branches are empty, so neither result changes the
 * activity.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93686$SetRingtoneReceiver extends BroadcastReceiver {
    
    final Radio93686 activity;
    
    public Radio93686$SetRingtoneReceiver(Radio93686 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        }
        else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
  
}
