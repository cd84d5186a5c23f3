/*
 * Background pass that brings each item of a Radio93679 playlist in line with the cache service
 * and the audio service. doInBackground clears stale cached flags and starts queued downloads. It
 * sets the current row to STREAMING, PLAYING or PAUSED and marks rows that stopped playing as
 * STOPPED. It returns whether it wrote anything. onPostExecute then redraws the list adapter only
 * when something changed. The caller must assign radio before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheSyncTask extends AsyncTask {

  protected final Object doInBackground(final Object[] params) {
    boolean changed = false;
    // Without a playlist or a cache service the pass does nothing and returns false.
    if ((radio.m_playlist != null) && (radio.m_audioCacheService != null)) {
      // Both flags read Settings.isAutoCacheEnabled. When it is false, every cached flag found is
      // cleared and no queued download starts.
      final boolean recacheExpired = Settings.isAutoCacheEnabled();
      final boolean cacheQueued = Settings.isAutoCacheEnabled();
      if (radio.m_audioService != null) {
        // When the service plays another playlist, AudioItem.empty() is compared against each row
        // instead of the service's current item.
        final boolean playingThisPlaylist =
          radio.m_playlist.matches(radio.m_audioService.getPlaylist());
        final AudioItem currentItem =
          (playingThisPlaylist) ? radio.m_audioService.getCurrentItem()
                                : AudioItem.empty();

        final int count = radio.m_playlist.size();
        // The loop checks isCancelled on every item so that a cancel stops the pass early.
        for (int i = 0; (i < count) && !isCancelled(); i++) {
          final AudioItem item = radio.m_playlist.getItem(i);
          if (item != null) {
            final String id = item.getUrl();
            final boolean isCurrentItem = item.isSameAs(currentItem);
            if (radio.m_audioCacheService.hasKey(id)) {
              final CacheItem cacheItem = radio.m_audioCacheService.getItem(id);

              if (cacheItem.isCached()) {
                // Radio93679.isCached checks whether the file for this URL is still cached; if it
                // is not, the cached flag is cleared.
                if (!recacheExpired ||
                    !Radio93679.isCached(radio, id)) {
                  radio.m_audioCacheService.putBoolean(id, false);
                  changed = true;
                }
              }

              final CacheState state = cacheItem.getState();
              if (cacheQueued && (state == CacheState.QUEUED)) {
                // Live streams and items that are not cacheable stay queued without starting a
                // download.
                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                  radio.m_audioCacheService.startDownload(item.getUrl(),
                                                              false,
                                                              false);
                }
              }
              else if (((state == CacheState.PLAYING) ||
                                  (state == CacheState.STREAMING)) &&
                      (!playingThisPlaylist || !isCurrentItem)) {
                //? the item was playing but is no longer
                radio.m_audioCacheService.putItem(id, CacheState.STOPPED);
                changed = true;
              }
            }

            //? show appropriate play icon for current item
            if (playingThisPlaylist && isCurrentItem) {
              // This runs for the current row even when hasKey was false; a service that is
              // neither playing nor paused leaves the row unchanged.
              if (radio.m_audioService.isPlaying()) {
                if (radio.m_audioService.isStreaming()) {
                  radio.m_audioCacheService.putItem(id, CacheState.STREAMING);
                  changed = true;
                }
                else {
                  radio.m_audioCacheService.putItem(id, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (radio.m_audioService.isPaused()) {
                radio.m_audioCacheService.putItem(id, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      //-- no audio service --
      else {
        // Without an audio service only cached flags are checked, and play states stay as they
        // were.
        final int count = radio.m_playlist.size();
        for (int i = 0; (i < count) && !isCancelled(); i++) {
          final AudioItem item = radio.m_playlist.getItem(i);
          if (item != null) {
            final String id = item.getUrl();
            if ((radio.m_audioCacheService.hasKey(id)) &&
                (radio.m_audioCacheService.getItem(id).isCached())) {
              if (!recacheExpired ||
                  !Radio93679.isCached(radio, id)) {
                radio.m_audioCacheService.putBoolean(id, false);
                changed = true;
              }
            }
          }
        }
      }
    }
    // The value is true when at least one record was written; onPostExecute unboxes it.
    return (new Boolean(changed));
  }

  protected final void onCancelled() {
  }

  protected final void onPostExecute(final Object result) {
    final boolean changed = ((Boolean)result).booleanValue();
    // The list is only redrawn when the pass changed something.
    if (!isCancelled() && changed) {
      final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  // assigned by the caller
  Radio93679 radio;
}
