/*
 * Runs in the background to reconcile the cache record of each Radio93666 playlist entry, keyed by
 * the entry's URL, with the cache settings and the playback service's live state. doInBackground
 * clears stale cached flags, starts queued downloads and writes the current entry's play state,
 * and it returns whether any record was written. onPostExecute refreshes the list adapter only
 * when something changed. The radio field must be set before the task is executed.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask16 extends AsyncTask
{
  Radio93666 radio;
  
  // Brings the cached state of each playlist item in line with the playback service.
  @Override
  protected final Object doInBackground(Object[] params)
  {
    // Set whenever a record is written; it decides whether the adapter is refreshed afterwards.
    boolean changed = false;
    if ((this.radio.playlist != null) && (this.radio.audioCacheService != null))
    {
      boolean keepCached = Settings.isCacheEnabled();
      boolean queueEnabled = Settings.isAutoCacheEnabled();
      if (this.radio.audioService != null)
      {
        boolean isSameAsService = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
        // current matters only when both lists match, and every later use of it also requires
        // isSameAsService.
        AudioItem current = isSameAsService ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
        
        int size = this.radio.playlist.size();
        // The loop stops early once the task is cancelled, and later entries stay as they were.
        for (int i = 0; (i < size) && (!isCancelled()); i++)
        {
          AudioItem playlistItem = this.radio.playlist.getItem(i);
          if (playlistItem != null)
          {
            // The cache key is the item URL, so two entries with the same URL share one record.
            String cacheKey = playlistItem.getUrl();
            
            boolean isCurrentItem = playlistItem.isSameAs(current);
            if (this.radio.audioCacheService.hasKey(cacheKey))
            {
              CacheItem existing = this.radio.audioCacheService.getItem(cacheKey);
              if (existing.isCached()) {
                // The cached flag is cleared if caching is turned off or the activity no longer
                // reports this key as cached.
                if ((!keepCached) || (!this.radio.isCached(cacheKey)))
                {
                  this.radio.audioCacheService.putBoolean(cacheKey, false);
                  changed = true;
                }
              }
              CacheState state = existing.getState();
              // A queued entry starts downloading only when auto-caching is on and the item is
              // both cacheable and remote.
              if ((queueEnabled) && (state == CacheState.QUEUED))
              {
                if ((playlistItem.isCacheable()) && (playlistItem.getTrackType().isRemote())) {
                  this.radio.audioCacheService.startDownload(playlistItem.getUrl(), false, false);
                }
              }
              else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) && 
                ((!isSameAsService) || (!isCurrentItem)))
              {
                this.radio.audioCacheService.putItem(cacheKey, CacheState.STOPPED);
                changed = true;
              }
            }
            // The current entry's record is then set from the service's live state; if the service
            // is neither playing nor paused, the record is left as it is.
            if ((isSameAsService) && (isCurrentItem)) {
              if (this.radio.audioService.isPlaying())
              {
                if (this.radio.audioService.isStreaming())
                {
                  this.radio.audioCacheService.putItem(cacheKey, CacheState.STREAMING);
                  changed = true;
                }
                else
                {
                  this.radio.audioCacheService.putItem(cacheKey, CacheState.PLAYING);
                  changed = true;
                }
              }
              else if (this.radio.audioService.isPaused())
              {
                this.radio.audioCacheService.putItem(cacheKey, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      }
      else
      {
        // Without a playback service, only cached flags are reconciled and play states are left
        // alone.
        int size = this.radio.playlist.size();
        for (int i = 0; (i < size) && (!isCancelled()); i++)
        {
          AudioItem playlistItem = this.radio.playlist.getItem(i);
          if (playlistItem != null)
          {
            String cacheKey = playlistItem.getUrl();
            if (this.radio.audioCacheService.hasKey(cacheKey))
            {
              CacheItem existing = this.radio.audioCacheService.getItem(cacheKey);
              if (existing.isCached()) {
                if ((!keepCached) || (!this.radio.isCached(cacheKey)))
                {
                  this.radio.audioCacheService.putBoolean(cacheKey, false);
                  changed = true;
                }
              }
            }
          }
        }
      }
    }
    // The flag is boxed so that the untyped AsyncTask can hand it to onPostExecute.
    Boolean result = new Boolean(changed);
    return result;
  }
  
  /**
   * Nothing needs undoing on cancel, because every record write has already been made directly in
   * the cache service.
   */
  @Override
  protected final void onCancelled()
  {
  }
  
  @Override
  protected final void onPostExecute(Object result)
  {
    Boolean changed = (Boolean)result;
    if ((!isCancelled()) && (changed.booleanValue()))
    {
      // The adapter is cast to BaseAdapter so that notifyDataSetChanged can redraw the rows with
      // their updated states.
      BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }
}
