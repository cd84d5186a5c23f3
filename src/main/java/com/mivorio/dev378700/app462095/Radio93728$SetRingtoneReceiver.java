/*
 * Receives the ringtone service's result broadcasts and discards them; the screen passed in is
 * stored but never read.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93728$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93728 activity;

    public Radio93728$SetRingtoneReceiver(Radio93728 radio) {
        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Ringtone results are not shown in this screen.
    }
}
