package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Receives the cache service binding for this screen.
 */
final class CacheServiceConnection35 implements ServiceConnection {

  CacheServiceConnection35(Radio93679 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(final ComponentName name,
                                       final IBinder binder) {
    final ServiceBinder serverBinder = (ServiceBinder)binder;
    radio.audioCacheService = (AudioCacheService)serverBinder.getService();
    radio.cacheReady = true;

    // The cache file is loaded on every connect, not only the first.
    radio.audioCacheService.loadFile("Radio93679_cache.dat");

    Radio93679.getCurrentTrackIndex();
  }

  public final void onServiceDisconnected(final ComponentName name) {
    // Readiness is cleared before the disconnect handler runs.
    radio.cacheReady = false;
    Radio93679.handleCacheDisconnect(radio);
    Radio93679.getCurrentTrackIndex();
  }

  final Radio93679 radio;
}
