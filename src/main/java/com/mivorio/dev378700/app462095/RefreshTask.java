/*
 * Background task that brings the AudioCacheService entries for the playlist items in line with
 * the cache settings and the AudioService playback state, and reports whether any entry changed.
 * doInBackground walks the playlist: it clears stale cached flags, starts queued downloads, stops
 * items that are no longer playing and marks the current item. onPostExecute then refreshes the
 * list adapter if anything changed. The radio field must be set before the task runs.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RefreshTask extends AsyncTask<Object, Void, Object>
{
  Radio93657 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean cachingEnabled = Settings.isCacheEnabled();
      boolean queueEnabled = Settings.isAutoCacheEnabled();
      if (this.radio.audioService != null)
      {
        boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        // When the playlists differ, AudioItem.empty() is compared against each item, and the
        // state marking below is skipped because samePlaylist is false.
        AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        int count = this.radio.playlist.size();
        changed = false;
        // The loop stops on cancellation, so changed then covers only the items visited so far.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String key = audioItem.getUrl();
            boolean isCurrent = audioItem.isSameAs(currentItem);
            if (this.radio.audioCacheService.hasKey(key))
            {
              CacheItem cacheItem = this.radio.audioCacheService.getItem(key);
              // The cached flag is cleared when caching is off or isTrackCached no longer finds
              // the track; for example, with caching off and the flag set, putBoolean(key, false)
              // runs and changed becomes true.
              if ((cacheItem.isCached()) && (!(cachingEnabled && this.radio.isTrackCached(key))))
              {
                this.radio.audioCacheService.putBoolean(key, false);
                changed = true;
              }
              CacheState state = cacheItem.getState();
              // A queued item starts a download only when auto-caching is on and the item is
              // cacheable and remote; otherwise its QUEUED state is left as it is.
              if (queueEnabled && (state == CacheState.QUEUED))
              {
                if ((audioItem.isCacheable()) && (audioItem.getTrackType().isRemote()))
                  this.radio.audioCacheService.startDownload(audioItem.getUrl(), false, false);
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && (!samePlaylist || !isCurrent))
              {
                // An item marked PLAYING or STREAMING that is not the current item of the
                // service's playlist is reset to STOPPED.
                this.radio.audioCacheService.putItem(key, CacheState.STOPPED);
                changed = true;
              }
            }
            // Reflect the service's playback state on the item being played
            if (samePlaylist && isCurrent)
            {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.putItem(key, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.putItem(key, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.putItem(key, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        int count = this.radio.playlist.size();
        changed = false;
        // Without an AudioService, only the cached flags are corrected and playback states are
        // left untouched.
        for (int i = 0; (i < count) && (!isCancelled()); i++)
        {
          AudioItem audioItem = this.radio.playlist.getItem(i);
          if (audioItem != null)
          {
            String key = audioItem.getUrl();
            if ((this.radio.audioCacheService.hasKey(key)) && (this.radio.audioCacheService.getItem(key).isCached()) && (!(cachingEnabled && this.radio.isTrackCached(key))))
            {
              this.radio.audioCacheService.putBoolean(key, false);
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
    // The result of a cancelled task is dropped and the adapter is left as it is.
    if (!isCancelled())
    {
      boolean changed = ((Boolean)result).booleanValue();
      if (changed)
      {
        BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
        if (listAdapter != null)
          listAdapter.notifyDataSetChanged();
      }
    }
  }
}
