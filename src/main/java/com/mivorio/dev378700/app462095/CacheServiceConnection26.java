/*
 * Tracks the radio's connection to the audio cache service, storing the service and setting the
 * bound flag on connect, and clearing state on disconnect.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection26 implements ServiceConnection
{
  final Radio93648 radio;

  CacheServiceConnection26(Radio93648 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.cacheService = (AudioCacheService)((ServiceBinder) binder).getService();
    radio.cacheServiceBound = true;
    // The cache records are loaded from this radio's own file as soon as the service is bound.
    radio.cacheService.loadFile("Radio93648_cache.dat");
    Radio93648 connectedRadio = radio;
    Radio93648.showsCacheStatus();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.cacheServiceBound = false;
    // The cacheService reference itself is kept; only the bound flag and the expand task are
    // cleared.
    Radio93648.clearExpandTask(radio);
    Radio93648 disconnectedRadio = radio;
    Radio93648.showsCacheStatus();
  }
}
