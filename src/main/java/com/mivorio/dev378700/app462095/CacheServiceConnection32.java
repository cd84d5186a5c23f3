/*
 * Connects Radio93666 to the audio cache service. On connection it stores the service, sets
 * cacheServiceConnected and loads this activity's own cache file.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection32
  implements ServiceConnection
{
  final Radio93666 radio;
  
  CacheServiceConnection32(Radio93666 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    this.radio.cacheServiceConnected = true;
    this.radio.audioCacheService.loadFile("Radio93666_cache.dat");
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheServiceConnected = false;
    // Losing the cache service also drops the reference held in trackLoader.
    this.radio.trackLoader = null;
  }
}
