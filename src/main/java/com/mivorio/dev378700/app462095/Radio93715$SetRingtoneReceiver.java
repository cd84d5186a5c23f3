package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ringtone service results are received but cause no visible change.
 */
public class Radio93715$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93715 radio;

    public Radio93715$SetRingtoneReceiver(Radio93715 radio) {
        super();
        this.radio = radio;
    }

    //
    //  Called when the broadcast is received
    //
    @Override
    public void onReceive(Context context, Intent intent) {
        //  Get action
        String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            //  Nothing to do when the sound was set
        } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            //  Errors are not reported
        }
    }

}
