/*
 * Broadcast receiver that the activity registers in onStart for the SetRingtoneService
 * RINGTONE_SET and ERROR actions and unregisters in onStop. It keeps the activity given at
 * construction and reads each broadcast's action.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93732$SetRingtoneReceiver extends BroadcastReceiver {

    final Radio93732 activity;

    public Radio93732$SetRingtoneReceiver(Radio93732 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
      }
    }
  }
