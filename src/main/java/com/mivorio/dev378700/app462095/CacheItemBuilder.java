/*
 * Mutable builder for CacheItem; fields are set directly and build() hands the builder to
 * CacheItem's constructor.
 */
package com.mivorio.dev378700.app462095;

public final class CacheItemBuilder {
   CacheState state;
   int size;
   boolean pinned;
   String path;

   /**
    * Only path gets a non-null default; state stays null, size 0 and pinned false.
    */
   public CacheItemBuilder() {
      this.path = "";
   }

   public CacheItemBuilder(final CacheItem item) {
      this.size = item.size;
      this.state = item.state;
      this.pinned = item.pinned;
      this.path = item.path;
   }

   public final CacheItem build() {
      return new CacheItem(this);
   }
}
