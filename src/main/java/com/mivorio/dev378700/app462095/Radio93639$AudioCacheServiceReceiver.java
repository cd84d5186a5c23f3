package com.mivorio.dev378700.app462095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for cache service broadcasts; its onReceive does nothing.
 */
public class Radio93639$AudioCacheServiceReceiver extends BroadcastReceiver
{
  Radio93639 activity;

  @Override
  public void onReceive(final Context context, final Intent intent) {
    // Cache broadcasts need no handling on this screen.
  }
}
