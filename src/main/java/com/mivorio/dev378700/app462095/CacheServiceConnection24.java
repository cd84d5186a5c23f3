/*
 * Tracks the cache service binding for a Radio93644 screen. On connect it stores the service, sets
 * cacheBound and loads the named cache file. On disconnect it clears cacheBound and the pending
 * request.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection24 implements ServiceConnection
{
  final Radio93644 radio;

  CacheServiceConnection24(Radio93644 radio)
  {
    this.radio = radio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    // The binder must be a ServiceBinder wrapping an AudioCacheService, or the casts throw.
    this.radio.audioCacheService = ((AudioCacheService) ((ServiceBinder)service).getService());
    this.radio.cacheBound = true;

    this.radio.audioCacheService.loadFile("Radio93644_cache.dat");

    Radio93644.isCachingEnabled();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    this.radio.cacheBound = false;

    Radio93644.clearPendingRequest(this.radio);

    Radio93644.isCachingEnabled();
  }
}
