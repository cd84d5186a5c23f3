/*
 * Binds the activity to the audio cache service. On connect it stores the service, marks it
 * available and asks it to load this activity's cache file. On disconnect it clears the
 * availability flag and drops playlistTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection10
  implements ServiceConnection
{
  CacheServiceConnection10(Radio93707 activity)
  {
    radio = activity;
  }

  final Radio93707 radio;

  @Override
  public final void onServiceConnected(ComponentName service, IBinder binder) {
    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
    // ClassCastException.
    radio.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    radio.serviceAvailable = true;
    radio.audioCacheService.loadFile("Radio93707_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.serviceAvailable = false;
    radio.playlistTask = null;
  }
}
