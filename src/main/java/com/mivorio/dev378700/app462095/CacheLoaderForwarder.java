/*
 * Relays cache state changes in the same way as CacheEventForwarder, but reaches the cache service
 * through the loader receiver's service field, so that receiver must already hold a service.
 */
package com.mivorio.dev378700.app462095;

final class CacheLoaderForwarder implements CacheListener {
   final AudioCacheService$AudioCacheLoaderReceiver receiver;

   CacheLoaderForwarder(final AudioCacheService$AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void onItemChanged(final String key, final CacheState state) {
      receiver.service.broadcastStatusChange(key, state);
      if (receiver.service.listener != null) receiver.service.listener.onItemChanged(key, state);
   }
}
