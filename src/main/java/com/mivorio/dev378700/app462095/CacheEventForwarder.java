/*
 * Relays cache state changes from the cache to the service: it always broadcasts the change, then
 * notifies the service's listener if one is set.
 */
package com.mivorio.dev378700.app462095;

final class CacheEventForwarder implements CacheListener {
   final AudioCacheService service;

   CacheEventForwarder(final AudioCacheService cacheService) {
      this.service = cacheService;
   }

   @Override
   public final void onItemChanged(final String key, final CacheState state) {
      service.broadcastStatusChange(key, state);
      if (service.listener != null) service.listener.onItemChanged(key, state);
   }
}
