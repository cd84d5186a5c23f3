/*
 * Walks Radio93683's playlist in the background and brings the audio cache service's entries in
 * line with the cache settings and the playback state. It returns whether any entry was written,
 * and onPostExecute turns a true result into notifyDataSetChanged on the list adapter. The radio
 * field has no constructor, so it must be set before execute, because doInBackground dereferences
 * it at once.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask {
   Radio93683 radio;

   @Override
   protected final Object doInBackground(Object[] params) {
      int i = 0;
      boolean dirty = false;
      // With no playlist or no cache service, nothing is scanned and false is returned.
      if (this.radio.playlist != null && this.radio.audioCacheService != null) {
         boolean downloadEnabled = Settings.isCacheEnabled();
         boolean canDownload = Settings.isAutoCacheEnabled();
         if (this.radio.audioService != null) {
            String id;
            // If the activity's playlist is not the service's, current is the empty item and no
            // item counts as active.
            boolean recognized = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            AudioItem current = recognized ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            boolean isActiveTrack;
            for(; i < count; ++i) {
               // Cancellation is checked before each item. A break still returns the changes made
               // so far, but AsyncTask does not call onPostExecute for a cancelled task.
               if (isCancelled()) {
                  break;
               }

               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
                  id = item.getUrl();
                  isActiveTrack = item.isSameAs(current);
                  if (this.radio.audioCacheService.hasKey(id)) {
                     CacheItem cached = this.radio.audioCacheService.getItem(id);
                     if (cached.isCached()) {
                        boolean lock;
                        // A cached flag survives only when caching is enabled and
                        // Radio93683.isCached holds for the URL. With caching disabled, every
                        // cached entry is cleared.
                        if (downloadEnabled && Radio93683.isCached(this.radio, id)) {
                           lock = true;
                        } else {
                           lock = false;
                        }

                        if (!lock) {
                           this.radio.audioCacheService.putBoolean(id, false);
                           dirty = true;
                        }
                     }

                     CacheState itemState = cached.getState();
                     // A queued entry starts a download only when auto-caching is on and the item
                     // is cacheable and remote. Otherwise, a PLAYING or STREAMING entry that is
                     // not the active track becomes STOPPED. Example: the service plays item 2, so
                     // item 5 still marked PLAYING is set to STOPPED.
                     if (canDownload && itemState == CacheState.QUEUED) {
                        if (item.isCacheable() && item.getTrackType().isRemote()) {
                           this.radio.audioCacheService.startDownload(item.getUrl(), false, false);
                        }
                     } else if ((itemState == CacheState.PLAYING || itemState == CacheState.STREAMING) && (!recognized || !isActiveTrack)) {
                        this.radio.audioCacheService.putItem(id, CacheState.STOPPED);
                        dirty = true;
                     }
                  }

                  // The active track's state is written even without an existing entry, and it
                  // marks the run dirty every pass. A track that is neither playing nor paused is
                  // left unchanged.
                  if (recognized && isActiveTrack) {
                     if (this.radio.audioService.isPlaying()) {
                        if (this.radio.audioService.isStreaming()) {
                           this.radio.audioCacheService.putItem(id, CacheState.STREAMING);
                           dirty = true;
                        } else {
                           this.radio.audioCacheService.putItem(id, CacheState.PLAYING);
                           dirty = true;
                        }
                     } else if (this.radio.audioService.isPaused()) {
                        this.radio.audioCacheService.putItem(id, CacheState.PAUSED);
                        dirty = true;
                     }
                  }
               }
            }
         } else {
            // Without a playback service, only the cached-flag cleanup runs.
            String id;
            int count = this.radio.playlist.size();
            for(; i < count; ++i) {
               if (isCancelled()) {
                  break;
               }

               AudioItem item = this.radio.playlist.getItem(i);
               if (item != null) {
                  id = item.getUrl();
                  if (this.radio.audioCacheService.hasKey(id)) {
                     CacheItem cached = this.radio.audioCacheService.getItem(id);
                     if (cached.isCached()) {
                        boolean lock;
                        if (downloadEnabled && Radio93683.isCached(this.radio, id)) {
                           lock = true;
                        } else {
                           lock = false;
                        }

                        if (!lock) {
                           this.radio.audioCacheService.putBoolean(id, false);
                           dirty = true;
                        }
                     }
                  }
               }
            }
         }
      }

      return new Boolean(dirty);
   }

   @Override
   protected final void onCancelled() {
   }

   @Override
   protected final void onPostExecute(Object result) {
      Boolean canNotify = (Boolean)result;
      if (!isCancelled() && canNotify) {
         BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }

   }
}
