/*
 * Binds AudioService to AudioCacheService: on connect it stores the bound service and sets
 * cacheBound, and on disconnect it clears both, so AudioService reads these two fields to know
 * whether the cache can be used.
 */
package com.mivorio.dev378700.app462095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
   final AudioService audioService;

   AudioCacheServiceConnection(final AudioService audioService) {
      this.audioService = audioService;
   }

   @Override
   public final void onServiceConnected(final ComponentName name, final IBinder binder) {
      // The cast requires the bound service's binder to be a ServiceBinder; any other binder type
      // throws ClassCastException here.
      audioService.cacheService =
            (AudioCacheService) ((ServiceBinder) binder).getService();
      audioService.cacheBound = true;
   }

   @Override
   public final void onServiceDisconnected(final ComponentName name) {
      // The flag is cleared before the reference is nulled, so code that checks cacheBound first
      // does not go on to use a null service.
      audioService.cacheBound = false;
      audioService.cacheService = null;
   }
}
