/*
 * Stores the bound cache service on Radio93685, marks its state dirty and loads the saved cache
 * file. On disconnect it clears the dirty flag and the pending task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2
  implements ServiceConnection
{
  final Radio93685 radio;

  CacheServiceConnection2(Radio93685 paramRadio93685)
  {
    this.radio = paramRadio93685;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.radio.audioCacheService = ((AudioCacheService)((ServiceBinder)paramIBinder).getService());
    this.radio.stateDirty = true;
    // The file name is fixed, so every connection reads the same cache file.
    this.radio.audioCacheService.loadFile("Radio93685_cache.dat");
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName)
  {
    this.radio.stateDirty = false;
    this.radio.pendingTask = null;
  }
}
