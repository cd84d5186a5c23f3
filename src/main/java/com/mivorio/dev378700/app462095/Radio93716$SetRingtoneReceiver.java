/*
 * Broadcast receiver that Radio93716 registers for SetRingtoneService's RINGTONE_SET and ERROR
 * actions; it holds the activity, and onReceive only compares the action with those two names.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93716$SetRingtoneReceiver
  extends BroadcastReceiver
{
  final Radio93716 activity;

  public Radio93716$SetRingtoneReceiver(Radio93716 a) {
    this.activity = a;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if (!"com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action);
    }
  }
}
