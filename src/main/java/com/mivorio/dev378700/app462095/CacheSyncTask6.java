/*
 * Runs as an AsyncTask. doInBackground walks the radio field's playlist, rewrites each item's
 * entry in the cache service and returns whether anything was written. onPostExecute then
 * refreshes the list adapter on the main thread, but only when that result is true.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist items in line with the settings and the current playback.
final class CacheSyncTask6 extends AsyncTask
{
  /**
   * Must be assigned before execute, because both callbacks dereference it without a null check.
   */
  Radio93716 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean keepCached = Settings.isCacheEnabled();
      boolean downloadEnabled = Settings.isAutoCacheEnabled();
      if (this.radio.audioService != null)
      {
        boolean playingThisPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        // If the service is playing another playlist, the current item becomes AudioItem.empty(),
        // and playingThisPlaylist stays false, so the status writes below are skipped.
        AudioItem currentItem = playingThisPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // Checks isCancelled on each pass, so a cancel stops the walk early; writes already made
        // are kept.
        for (int j = 0; (j < count) && (!isCancelled()); j++)
        {
          AudioItem item = this.radio.playlist.getItem(j);
          if (item != null)
          {
            String str = item.getUrl();
            boolean isCurrent = item.isSameAs(currentItem);
            if (this.radio.audioCacheService.hasKey(str))
            {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(str);
              // Clears the cached flag when caching is off or when the radio no longer reports the
              // URL as cached. For example, keepCached false with a cached item calls
              // putBoolean(url, false).
              if ((cacheItem.isCached()) && ((!keepCached) || (!this.radio.isCached(str))))
              {
                this.radio.audioCacheService.putBoolean(str, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued item starts a download only when auto-caching is on and the item is
              // cacheable and not a live stream. Starting a download does not set changed, and it
              // skips the stop check below.
              if (downloadEnabled && (state == CacheState.QUEUED))
              {
                if ((item.isCacheable()) && (!item.getTrackType().isLiveStream()))
                  this.radio.audioCacheService.startDownload(item.getUrl(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && ((!playingThisPlaylist) || (!isCurrent)))
              {
                // A PLAYING or STREAMING entry that is not the current item of this playlist is
                // reset to STOPPED, for example after the service switched to another playlist.
                this.radio.audioCacheService.putItem(str, CacheState.STOPPED);
                changed = true;
              }
            }
            // Runs even when the URL had no cache entry, so the current item gets a status written
            // whenever the service is playing or paused.
            if ((playingThisPlaylist) && (isCurrent))
            {
              // Each put here sets changed, even if the stored state was already the same, so the
              // list refreshes on every run while this item plays or is paused.
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.putItem(str, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.putItem(str, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.putItem(str, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without the audio service no item counts as current, so this branch only clears stale
        // cached flags.
        int count = this.radio.playlist.size();
        changed = false;
        for (int m = 0; (m < count) && (!isCancelled()); m++)
        {
          AudioItem item = this.radio.playlist.getItem(m);
          if (item != null)
          {
            String str = item.getUrl();
            if ((this.radio.audioCacheService.hasKey(str)) && (this.radio.audioCacheService.getItem(str).isCached()) && ((!keepCached) || (!this.radio.isCached(str))))
            {
              this.radio.audioCacheService.putBoolean(str, false);
              changed = true;
            }
          }
        }
      }
    }
    else
    {
      if (this.radio.playlist != null)
      {
        AudioCacheService cacheService = this.radio.audioCacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object result)
  {
    // Refreshes the list only after a run that finished and wrote at least one entry.
    if ((!isCancelled()) && (((Boolean)result).booleanValue()))
    {
      BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
      if (listAdapter != null)
        listAdapter.notifyDataSetChanged();
    }
  }
}
