/*
 * Broadcast receiver holding the Radio93716 activity in a package-visible field; onReceive reads
 * that field and updates nothing else.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93716$AudioCacheServiceReceiver
  extends BroadcastReceiver
{
  Radio93716 activity;

  @Override
  public void onReceive(Context context, Intent intent) {
    Radio93716 radio = this.activity;
  }
}
