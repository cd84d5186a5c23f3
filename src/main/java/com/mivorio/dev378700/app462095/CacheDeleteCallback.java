/*
 * Completion callback for deleting one cached file: it holds the cache service, key and url so the
 * result can update cache state and be broadcast for that item.
 */
package com.mivorio.dev378700.app462095;

final class CacheDeleteCallback implements FileDeleteCallback {
   final AudioCacheService service;
   final String key;
   final String url;

   CacheDeleteCallback(final AudioCacheService cacheService, final String key, final String url) {
      this.service = cacheService;
      this.key = key;
      this.url = url;
   }

   @Override
   public final void onDeleteResult(final boolean deleted) {
      // On success the key's boolean entry is set to false and its state returns to READY before
      // the deletion is broadcast; on failure only an error message naming the url is broadcast.
      if (deleted) {
         service.cache.putBoolean(key, false);
         service.cache.putItem(key, CacheState.READY);
         service.broadcastDeleted(key, url);
      } else service.broadcastErrorMessage(key, service.getString(R.string.unable_to_delete_file, url));
   }
}
