/*
 * Walks every item of a Radio93677 playlist on a background thread. It clears stale cache flags,
 * starts queued downloads and writes the play state of the item the AudioService holds. Back on
 * the UI thread it refreshes the list if anything changed. The radio field must be assigned before
 * execute, because doInBackground reads it at once. Without an AudioService, only the cache flags
 * are checked.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache flags and play states of the playlist's items in line with the player.
final class CacheSyncTask17 extends AsyncTask {
  @Override
  protected final Object doInBackground(Object[] params) {
    AudioItem nowPlaying = null;
    boolean dirty = false;

    if (radio.playlist == null || radio.cacheService == null) {
      return dirty;
    }

    boolean keepCached = Settings.isCacheEnabled();
    boolean backgroundCaching = Settings.isAutoCacheEnabled();

    if (radio.audioService != null) {
      boolean isCurrentPlaylist = radio.playlist.matches(
          radio.audioService.getPlaylist());

      // When the service holds another playlist, nowPlaying is a placeholder. Every use of
      // isCurrentItem below is paired with isCurrentPlaylist, so the placeholder has no effect.
      if (isCurrentPlaylist) {
        nowPlaying = radio.audioService.getCurrentItem();
      } else {
        nowPlaying = AudioItem.empty();
      }

      int totalItems = radio.playlist.size();

      // isCancelled is checked before each item, so a cancel stops the loop between items and
      // keeps the changes already made.
      for (int position = 0; position < totalItems && !isCancelled(); ++position) {
        AudioItem item = radio.playlist.getItem(position);

        if (item != null) {
          String key = item.getUrl();
          boolean isCurrentItem = item.isSameAs(nowPlaying);

          if (radio.cacheService.hasKey(key)) {
            CacheItem info = radio.cacheService.getItem(key);

            if (info.isCached()) {
              // A cached flag is cleared when caching is switched off or when radio.isCached does
              // not report the key.
              if (!keepCached
                  || !radio.isCached(key)) {
                radio.cacheService.putBoolean(key, false);
                dirty = true;
              }
            }

            // state is read from info before the updates below, so it reflects the entry as it
            // stood when this item was reached.
            CacheState state = info.getState();

            // Starting a queued download does not set dirty, so on its own it triggers no list
            // refresh.
            if (backgroundCaching && state == CacheState.QUEUED) {
              if (item.isCacheable() && item.getTrackType().isRemote()) {
                radio.cacheService.startDownload(item.getUrl(), false, false);
              }
            } else if (state == CacheState.PLAYING
                || state == CacheState.STREAMING) {
              // Example: an item stored as PLAYING while the service plays a different playlist
              // becomes STOPPED and sets dirty; the block at the next check is then skipped.
              if (!isCurrentPlaylist || !isCurrentItem) {
                radio.cacheService.putItem(key, CacheState.STOPPED);
                dirty = true;
              }
            }
          }

          // The item the service holds gets STREAMING or PLAYING while playback runs and PAUSED
          // while paused. In any other state it is left as it was.
          if (isCurrentPlaylist && isCurrentItem) {
            if (radio.audioService.isPlaying()) {
              if (radio.audioService.isStreaming()) {
                radio.cacheService.putItem(key, CacheState.STREAMING);
                dirty = true;
              } else {
                radio.cacheService.putItem(key, CacheState.PLAYING);
                dirty = true;
              }
            } else if (radio.audioService.isPaused()) {
              radio.cacheService.putItem(key, CacheState.PAUSED);
              dirty = true;
            }
          }
        }
      }
    } else {
      // With no AudioService, play states are never touched; only stale cache flags are cleared.
      int totalItems = radio.playlist.size();

      for (int position = 0; position < totalItems && !isCancelled(); ++position) {
        AudioItem item = radio.playlist.getItem(position);

        if (item != null) {
          String key = item.getUrl();

          if (radio.cacheService.hasKey(key)) {
            CacheItem info = radio.cacheService.getItem(key);

            if (info.isCached()) {
              if (!keepCached
                  || !radio.isCached(key)) {
                radio.cacheService.putBoolean(key, false);
                dirty = true;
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
    // Both return paths in doInBackground yield a Boolean, so this cast and the unboxing below
    // hold.
    Boolean dirty = (Boolean) result;

    // A task cancelled after its work finished still skips the refresh.
    if (isCancelled()) {
      return;
    }

    // The adapter is notified only when some entry changed, so a pass with no changes causes no
    // redraw.
    if (dirty) {
      BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  CacheSyncTask17() {
    super(); 
  }

  /**
   * Assigned by the caller after construction; it is neither final nor checked for null.
   */
  com.mivorio.dev378700.app462095.Radio93677 radio;
}
