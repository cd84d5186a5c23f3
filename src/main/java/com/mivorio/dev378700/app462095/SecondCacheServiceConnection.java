/*
 * Tracks Radio93649's connection to the audio cache service. On connect it stores the service,
 * sets serviceRunning and loads that radio's own cache file.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class SecondCacheServiceConnection    implements ServiceConnection{
  final Radio93649 radio;

  SecondCacheServiceConnection(Radio93649 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    radio.audioCacheService = (AudioCacheService)((ServiceBinder) binder).getService();
    radio.serviceRunning = true;
    radio.audioCacheService.loadFile("Radio93649_cache.dat");
    Radio93649 connectedRadio = radio;
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    radio.serviceRunning = false;
    // Disconnect also drops pendingLoader but keeps the audioCacheService reference.
    radio.pendingLoader = null;
    Radio93649 disconnectedRadio = radio;
  }
}
