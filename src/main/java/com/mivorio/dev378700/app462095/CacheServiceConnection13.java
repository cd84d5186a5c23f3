/*
 * On connect, stores the cache service, sets audioReady and loads a cache file by its fixed name;
 * on disconnect, clears audioReady and counterView.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection13
  implements ServiceConnection
{
  final Radio93717 radio;

  CacheServiceConnection13(Radio93717 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.audioReady = true;
    // The file name is a constant, so every connection loads the same cache data.
    this.radio.audioCacheService.loadFile("Radio93717_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.audioReady = false;
    this.radio.counterView = null;
  }
}
