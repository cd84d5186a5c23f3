/*
 * Runs off the UI thread to bring the cache service's record for each playlist item in line with
 * what storage holds and what the audio service is playing. doInBackground returns the Boolean
 * from refreshCacheStates, and onPostExecute reads it back on the UI thread. The list is redrawn
 * only when that pass reported a change and the task was not cancelled. The radio field must be
 * assigned before execute, since every step dereferences it.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask8 extends AsyncTask
{
  /**
   * Assigned from outside, since there is no constructor; every method dereferences it.
   */
  Radio93648 radio;

  // Brings the cache states of the playlist items in line with storage and playback; returns whether anything changed
  private Boolean refreshCacheStates(){
      // With no playlist or no cache service there is nothing to reconcile, so the pass reports no
      // change.
      if (radio.playlist == null || radio.cacheService == null) {
          if (radio.playlist != null) {
              AudioCacheService service = radio.cacheService;
          }
          return Boolean.valueOf(false);
      }

      // Both settings are read once per pass, so a settings change made mid-pass is seen only on
      // the next run.
      boolean storageAvailable = Settings.isCacheEnabled();
      boolean downloadAllowed = Settings.isAutoCacheEnabled();
      boolean changed = false;
      if (radio.audioService != null) {
          Playlist servicePlaylist = radio.audioService.getPlaylist();
          boolean samePlaylist = radio.playlist.matches(servicePlaylist);
          // When the service holds another playlist, currentItem falls back to AudioItem.empty();
          // isCurrent is in any case only acted on together with samePlaylist.
          AudioItem currentItem;

          if (samePlaylist) {
              currentItem = radio.audioService.getCurrentItem();
          } else {
              currentItem = AudioItem.empty();
          }

          int count = radio.playlist.size();
          // The loop stops early once the task is cancelled; items already written stay written,
          // and changed reflects only those items.
          for (int j = 0; j < count && !isCancelled(); j++) {
              AudioItem playlistItem = radio.playlist.getItem(j);
              if (playlistItem == null) {
                  continue;
              }

              String url = playlistItem.getUrl();
              boolean isCurrent = playlistItem.isSameAs(currentItem);
              if (radio.cacheService.hasKey(url)) {
                  CacheItem cacheItem = radio.cacheService.getItem(url);
                  // A cached flag is cleared unless storage is available and isCached confirms
                  // the url. Unavailable storage therefore uncaches every item.
                  if (cacheItem.isCached() && !(storageAvailable && Radio93648.isCached(radio, url))) {
                      radio.cacheService.putBoolean(url, false);
                      changed = true;
                  }

                  CacheState state = cacheItem.getState();
                  // Queued items start a download only when auto-caching is allowed and the item
                  // is cacheable and not a live stream; otherwise they stay queued. Starting a
                  // download does not set changed.
                  if (downloadAllowed && state == CacheState.QUEUED) {
                      if (playlistItem.isCacheable() && !playlistItem.getTrackType().isLiveStream()) {
                          String downloadUrl = playlistItem.getUrl();
                          radio.cacheService.startDownload(downloadUrl, false, false);
                      }
                  } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                      // An item still marked PLAYING or STREAMING that is no longer the service's
                      // current item is reset to STOPPED, for example once the service's current
                      // item is another entry.
                      if (!samePlaylist || !isCurrent) {
                          radio.cacheService.putItem(url, CacheState.STOPPED);
                          changed = true;
                      }
                  }
              }

              // This runs whether or not the url had a cache record, and it writes the state on
              // every pass. As a result, changed is true on every pass while the current item
              // plays, streams or is paused.
              if (samePlaylist && isCurrent) {
                  if (radio.audioService.isPlaying()) {
                      if (radio.audioService.isStreaming()) {
                          radio.cacheService.putItem(url, CacheState.STREAMING);
                          changed = true;
                      } else {
                          radio.cacheService.putItem(url, CacheState.PLAYING);
                          changed = true;
                      }
                  } else if (radio.audioService.isPaused()) {
                      radio.cacheService.putItem(url, CacheState.PAUSED);
                      changed = true;
                  }
              }
          }

      } else {
        // Without a bound audio service, only the cached flags are checked against storage;
        // playback states are left untouched.
        int count = radio.playlist.size();
        for (int j = 0; j < count && !isCancelled(); j++) {
            AudioItem playlistItem = radio.playlist.getItem(j);
            if (playlistItem == null) {
                continue;
            }

            String url = playlistItem.getUrl();
            if (radio.cacheService.hasKey(url)) {
                CacheItem cacheItem = radio.cacheService.getItem(url);
                if (cacheItem.isCached()) {
                    if (storageAvailable && Radio93648.isCached(radio, url)) {
                        continue;
                    }

                    radio.cacheService.putBoolean(url, false);
                    changed = true;
                }
            }
          }
      }

      return Boolean.valueOf(changed);
}

  /**
   * Runs on a worker thread; params are ignored.
   */
  @Override
  protected final Object doInBackground(Object[] params)
  {
    return refreshCacheStates();
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object resultObject)
  {
      Boolean result = (Boolean) resultObject;
      // The cast holds because refreshCacheStates always returns a Boolean. The cancellation check
      // keeps a cancelled task from redrawing the list.
      if (!isCancelled() && result.booleanValue()) {
          BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
          if (listAdapter != null) {
              listAdapter.notifyDataSetChanged();
          }
      }
  }
}
