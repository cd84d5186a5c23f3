/*
 * Receives the ringtone service's result broadcasts for a Radio93656 activity, which registers it
 * in onStart and unregisters it in onStop. onReceive tells the RINGTONE_SET and ERROR actions
 * apart but does nothing for either.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93656$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93656 activity;

    public Radio93656$SetRingtoneReceiver(Radio93656 radioActivity) {
        super();

        activity = radioActivity;
    }   // End SetRingtoneReceiver(Radio93656)


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }   // End onReceive(Context, Intent)

}   // End SetRingtoneReceiver class
