/*
 * Links a Radio93680 to the audio cache service. On connect it stores the service, sets
 * bindingPending and loads that activity's own cache file. On disconnect it clears bindingPending
 * and playlistLoader.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection211 implements ServiceConnection {

  CacheServiceConnection211(Radio93680 radio) {
    this.radio = radio;
  }

  public final void onServiceConnected(final ComponentName name,
                                       final IBinder binder) {
    // The cast assumes the bound service returns a ServiceBinder; any other binder throws
    // ClassCastException.
    final ServiceBinder serverBinder = (ServiceBinder)binder;
    radio.audioCacheService = (AudioCacheService)serverBinder.getService();
    radio.bindingPending = true;

    radio.audioCacheService.loadFile("Radio93680_cache.dat");

  }

  public final void onServiceDisconnected(final ComponentName name) {
    radio.bindingPending = false;
    radio.playlistLoader = null;
  }

  final Radio93680 radio;
}
