/*
 * Receives the AudioCacheService binding for a Radio93659 activity: on connection it stores the
 * service taken from the binder, sets serviceReady and loads the cache file, and on disconnection
 * it clears serviceReady and playlistLoadTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection
  implements ServiceConnection
{
  final Radio93659 radio;

  CacheServiceConnection(Radio93659 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.serviceReady = true;
    this.radio.audioCacheService.loadFile("Radio93659_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.serviceReady = false;
    this.radio.playlistLoadTask = null;
  }
}
