/*
 * Receives the AudioCacheService when Radio93678 binds to it, marks the request as made and asks
 * the service to load this screen's cache file. On disconnect it clears that flag and drops the
 * pending load.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection210 implements ServiceConnection {

  @Override
  public final void onServiceConnected(ComponentName className, IBinder serviceBinder) {
    // The binder is cast to ServiceBinder, so a binder of any other type throws ClassCastException
    // here.
    radio.audioCacheService = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
    radio.cacheRequested = true;
    radio.audioCacheService.loadFile("Radio93678_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName className) {
    radio.cacheRequested = false;
    radio.pendingLoad = null;
  }

  CacheServiceConnection210(Radio93678 radio) {
    super(); this.radio = radio;
  }

  private final com.mivorio.dev378700.app462095.Radio93678 radio;
}
