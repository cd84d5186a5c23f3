/*
 * Connects Radio93683 to the audio cache service. On connect it keeps the service taken from the
 * binder, sets hasPendingAction and loads the cache file named for this activity. On disconnect it
 * clears the flag and the pending task.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
   final Radio93683 radio;

   CacheConnection(Radio93683 radio) {
      this.radio = radio;
   }

   @Override
   public final void onServiceConnected(ComponentName component, IBinder binder) {
      // The binder must be a ServiceBinder; any other type throws ClassCastException.
      this.radio.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.radio.hasPendingAction = true;
      this.radio.audioCacheService.loadFile("Radio93683_cache.dat");
      boolean currentPlaylistMode = Radio93683.usesAudioCache();
   }

   @Override
   public final void onServiceDisconnected(ComponentName service) {
      this.radio.hasPendingAction = false;
      Radio93683.clearPendingTask(this.radio);
      boolean currentPlaylistMode = Radio93683.usesAudioCache();
   }
}
