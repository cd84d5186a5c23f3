/*
 * Links a Radio93679 to the audio cache service. On connect it stores the service, sets
 * m_cacheReady and loads that activity's own cache file. On disconnect it clears the flag and
 * drops the track info loader through a static helper.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection35 implements ServiceConnection {

  CacheServiceConnection35(Radio93679 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(final ComponentName name,
                                       final IBinder binder) {
    // The cast assumes the bound service returns a ServiceBinder; any other binder throws
    // ClassCastException.
    final ServiceBinder serverBinder = (ServiceBinder)binder;
    radio.m_audioCacheService = (AudioCacheService)serverBinder.getService();
    radio.m_cacheReady = true;

    radio.m_audioCacheService.loadFile("Radio93679_cache.dat");

    Radio93679.isCachingEnabled();
  }

  public final void onServiceDisconnected(final ComponentName name) {
    radio.m_cacheReady = false;
    Radio93679.clearTrackInfoLoader(radio);
    Radio93679.isCachingEnabled();
  }

  final Radio93679 radio;
}
