/*
 * Brings the cache service's per-track records in line with local files and with the playback
 * service, working off the UI thread. doInBackground walks the playlist and rewrites cached flags
 * and playback states. It starts downloads for queued tracks and reports whether anything changed.
 * onPostExecute refreshes the list adapter only for a reported change on a task that was not
 * cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskB extends AsyncTask<Object, Object, Object>
{
  /**
   * Must be set before execute(); doInBackground reads its playlist and services directly.
   */
  Radio93707 activity;

  @Override
  protected final void onPostExecute(Object result) {
	  // The result is the Boolean from doInBackground; a cancelled task skips the refresh even if
	  // records were already rewritten.
	  Boolean changed = (Boolean) result;
	  if (!isCancelled() && changed.booleanValue()) {
	      BaseAdapter listAdapter = ((BaseAdapter) activity.getListAdapter());
	      if (null != listAdapter) {
	        listAdapter.notifyDataSetChanged();
	      }
	    }
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final Object doInBackground(Object[] values) {
    boolean changed = false;

    // Without a playlist or a cache service there is nothing to reconcile, so no change is
    // reported.
    if ((activity.playlist == null) || (activity.audioCacheService == null)) {
      if (null != activity.playlist) {
      }

      return new Boolean(changed);
    }

    boolean cacheEnabled = Settings.isCacheEnabled();
    boolean limitToQueue = Settings.isAutoCacheEnabled();
    boolean hasService = (null != activity.audioService);
    boolean activePlaylist = false;

    AudioItem currentItem = null;
    // currentItem stays null while the service is unbound; it is only compared when hasService is
    // true.
    if (hasService) {
      activePlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
      // If the service is playing another playlist, AudioItem.empty() is used so no item here
      // counts as current.
      currentItem = activePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
    }

    int size = activity.playlist.size();
    // Cancellation is checked before each item, so a cancelled sync stops partway and keeps the
    // updates already written.
    for (int i = 0; (i < size) && (!isCancelled()); i++) {
      AudioItem audioItem = activity.playlist.getItem(i);
      if (null == audioItem) {
        continue;
      }
      
      // The track URL is the cache key for every lookup and update below.
      String cacheKey = audioItem.getUrl();
      boolean currentItemMatch = hasService && audioItem.isSameAs(currentItem);

      if (activity.audioCacheService.hasKey(cacheKey)) {

        CacheItem cacheItem = activity.audioCacheService.getItem(cacheKey);

        // A cached record keeps its flag only while caching is enabled and isTrackCached still
        // finds the file; otherwise the flag is cleared.
        if (cacheItem.isCached()) {

          if ((cacheEnabled) && (activity.isTrackCached(cacheKey))) {
          }
          else
          {
            activity.audioCacheService.putBoolean(cacheKey, false);
            changed = true;
          }

        } 

        // Queue and playback states are only reconciled while the playback service is bound
        if (hasService)
        {
          CacheState cacheState = cacheItem.getState();

          // Queued tracks are downloaded only when auto caching is on and the item is cacheable
          // and not a live stream.
          if ((limitToQueue) && (cacheState == CacheState.QUEUED))
          {
            if ((audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream()))
            {
              activity.audioCacheService.startDownload(audioItem.getUrl(), false, false);
            }
          }
          else if (((cacheState == CacheState.PLAYING) || (cacheState == CacheState.STREAMING))
              && ((!activePlaylist) || (!currentItemMatch)))
          {
            // A record still marked playing or streaming that is not the service's current item is
            // reset to stopped, as happens after playback moves to another track.
            activity.audioCacheService.putItem(cacheKey, CacheState.STOPPED);
            changed = true;
          }
        }
      }

      // Runs even for tracks without a cache record. While the current track plays or is paused,
      // its state is written on every pass and changed is set, so each run refreshes the list.
      if ((activePlaylist) && (currentItemMatch)) {
        if (activity.audioService.isPlaying()) {
          if (activity.audioService.isStreaming())
          {
            activity.audioCacheService.putItem(cacheKey, CacheState.STREAMING);
            changed = true;
          }
          else {
            activity.audioCacheService.putItem(cacheKey, CacheState.PLAYING);
            changed = true;
          }
        }
        else if (activity.audioService.isPaused()) {
          activity.audioCacheService.putItem(cacheKey, CacheState.PAUSED);
          changed = true;
        }
      }
    }

    return new Boolean(changed);
  }
}
