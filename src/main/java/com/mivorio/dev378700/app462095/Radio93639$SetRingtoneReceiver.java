/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; it tells the two actions apart but does nothing for either, so neither result shows
 * anything on screen.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93639$SetRingtoneReceiver extends BroadcastReceiver
{
  final Radio93639 activity;
  
  public Radio93639$SetRingtoneReceiver(Radio93639 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    final String action = intent.getAction();
    if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action))
    {
    }
    else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {}
  }
}
