/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets playerFlag
 * and asks it to load this activity's cache file. On disconnect it clears the flag and drops
 * playlistLoadTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionB
  implements ServiceConnection
{
  CacheServiceConnectionB(Radio93708 activity)
  {
    radio = activity;
  }

  final Radio93708 radio;

  @Override
  public final void onServiceConnected(ComponentName service, IBinder binder) {
    // The binder must be a ServiceBinder holding an AudioCacheService, or the casts throw
    // ClassCastException.
    radio.cacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
    radio.playerFlag = true;
    radio.cacheService.loadFile("Radio93708_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName name) {
    radio.playerFlag = false;
    radio.playlistLoadTask = null;
  }
}
