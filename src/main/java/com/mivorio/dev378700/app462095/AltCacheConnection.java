/*
 * Connects Radio93684 to the audio cache service. On connect it keeps the service taken from the
 * binder, sets playRequested and loads the cache file named for this activity. On disconnect it
 * clears playRequested and pendingTask.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltCacheConnection implements ServiceConnection {
   final Radio93684 radio;

   AltCacheConnection(Radio93684 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName component, IBinder binder) {
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.playRequested = true;
      this.radio.audioCacheService.loadFile("Radio93684_cache.dat");
   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      this.radio.playRequested = false;
      this.radio.pendingTask = null;
   }
}
