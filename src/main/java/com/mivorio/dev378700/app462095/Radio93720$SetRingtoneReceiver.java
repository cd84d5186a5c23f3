/*
 * Receives the ringtone service's result broadcasts for the Radio93720 activity, which registers
 * it in onStart and unregisters it in onStop; both the success and the error action are matched,
 * and neither branch changes any state.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93720$SetRingtoneReceiver extends BroadcastReceiver {
    final Radio93720 activity;

    public Radio93720$SetRingtoneReceiver(final Radio93720 radio) {
        super();
        activity = radio;
    }

    @Override
    public void onReceive(Context svcContext, Intent svcIntent) {
        final String action = svcIntent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
