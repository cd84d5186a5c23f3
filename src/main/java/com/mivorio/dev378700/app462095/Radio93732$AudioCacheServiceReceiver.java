/*
 * Broadcast receiver that keeps a Radio93732 activity in a field; onReceive copies that field into
 * a local and takes no further action.
 */
package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio93732$AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio93732 activity;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    final Radio93732 activity = this.activity;
  }
}
