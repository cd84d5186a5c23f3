/*
 * Receives the AudioCacheService when Radio93677 binds to it, marks it bound and asks the service
 * to load this screen's cache file. On disconnect it clears the flag and drops the expand task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection34 implements ServiceConnection {

  @Override
  public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
    // The binder is cast to ServiceBinder, so a binder of any other type throws ClassCastException
    // here.
    radio.cacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
    radio.cacheBound = true;
    radio.cacheService.loadFile("Radio93677_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    radio.cacheBound = false;
    radio.expandTask = null;
  }

  CacheServiceConnection34(Radio93677 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93677 radio;
}
