/*
 * Background reconciliation of the audio cache service's records, keyed by item URL, with the
 * playlist and current playback. The list adapter is notified on the UI thread only when something
 * changed. Cached flags are cleared with putBoolean, and statuses are written with putItem. In the
 * keepCache-disabled case every cached entry is cleared. The radio field must be assigned before
 * execute because it is dereferenced directly.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class ServiceCacheStatusTask extends AsyncTask
{
  Radio93644 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    // A missing playlist or cache service yields false, so onPostExecute leaves the adapter alone.
    if ((null == this.radio.playlist) || (null == this.radio.audioCacheService))
    {
      if (this.radio.playlist != null) {
        AudioCacheService service = this.radio.audioCacheService;
      }
      return new Boolean(changed);
    }
    // Read once per run, so every item in this pass uses the same two settings.
    boolean keepCache = Settings.isCacheEnabled();
    boolean offlineMode = Settings.isAutoCacheEnabled();
    if (null != this.radio.audioService)
    {
      // The current-item logic applies only when the screen's playlist matches the service's;
      // otherwise playing is AudioItem.empty().
      boolean playingPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
      AudioItem playing = playingPlaylist ? this.radio.audioService
          .getCurrentItem() : AudioItem.empty();
      int count = this.radio.playlist.size();
      // isCancelled is tested before each item, so cancellation takes effect between items.
      for (int i = 0; (i < count) && (!isCancelled()); i++)
      {
        AudioItem item = this.radio.playlist.getItem(i);
        if (item != null)
        {
          String index = item.getUrl();
          boolean isPlayingIndex = item.isSameAs(playing);
          if (this.radio.audioCacheService.hasKey(index))
          {
            CacheItem cacheItem = this.radio.audioCacheService.getItem(index);
            // The cached flag is cleared unless keepCache is true and isCachedLocally accepts this
            // URL.
            if ((cacheItem.isCached()) &&
                !(keepCache && Radio93644.isCachedLocally(this.radio, index)))
            {
              this.radio.audioCacheService.putBoolean(index, false);
              changed = true;
            }
            CacheState status = cacheItem.getState();
            // When offlineMode is true, a QUEUED entry calls startDownload with both flags false,
            // but only for cacheable items that are not live streams; changed stays as it was.
            if ((offlineMode) && (status == CacheState.QUEUED))
            {
              if ((item.isCacheable()) && (!item.getTrackType().isLiveStream())) {
                this.radio.audioCacheService.startDownload(item.getUrl(), false, false);
              }
            }
            else if (((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
                && ((!playingPlaylist) || (!isPlayingIndex)))
            {
              // A PLAYING or STREAMING state left on a non-current item is reset to STOPPED.
              this.radio.audioCacheService.putItem(index, CacheState.STOPPED);
              changed = true;
            }
          }
          // The current item becomes STREAMING or PLAYING while the service plays, PAUSED when
          // paused, and is unchanged otherwise. Every such write sets changed.
          if ((playingPlaylist) && (isPlayingIndex))
          {
            if (this.radio.audioService.isPlaying())
            {
              if (this.radio.audioService.isStreaming())
              {
                this.radio.audioCacheService
                    .putItem(index, CacheState.STREAMING);
                changed = true;
              }
              else
              {
                this.radio.audioCacheService.putItem(index, CacheState.PLAYING);
                changed = true;
              }
            }
            else if (this.radio.audioService.isPaused())
            {
              this.radio.audioCacheService.putItem(index, CacheState.PAUSED);
              changed = true;
            }
          }
        }
      }

    }
    else
    {
      // With no audio service only cached flags are reconciled, and states are not touched.
      int count = this.radio.playlist.size();
      for (int i = 0; (i < count) && (!isCancelled()); i++)
      {
        AudioItem item = this.radio.playlist.getItem(i);
        if (item != null)
        {
          String index = item.getUrl();
          if (this.radio.audioCacheService.hasKey(index))
          {
            CacheItem cacheItem = this.radio.audioCacheService.getItem(index);
            if ((cacheItem.isCached()) &&
                !(keepCache && Radio93644.isCachedLocally(this.radio, index)))
            {
              this.radio.audioCacheService.putBoolean(index, false);
              changed = true;
            }
          }
        }
      }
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
    boolean changed = ((Boolean) result).booleanValue();
    // Cancellation suppresses the adapter refresh even when changes were found.
    if ((!isCancelled()) && (changed))
    {
      BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
