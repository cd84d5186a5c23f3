/*
 * Does the same cache reconciliation for Radio93684 in the background. Each playlist item's record
 * is matched against the cache settings and the audio service's playback, and the list adapter is
 * notified on the main thread if any record changed. Stale cached flags are cleared, and queued
 * items are downloaded when auto-cache is on. Playing or streaming marks move to stopped except on
 * the service's current item, which takes its streaming, playing or paused state from the service.
 * The task stops between items once cancelled and then skips the redraw.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask extends AsyncTask
{
  /**
   * Has to be assigned before execute, since doInBackground dereferences it directly.
   */
  Radio93684 radio;

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    boolean bool1;
    if ((radio.playlist != null) && (radio.audioCacheService != null))
    {
      boolean bool2 = Settings.isCacheEnabled();
      boolean bool3 = Settings.isAutoCacheEnabled();
      if (radio.audioService != null)
      {
        // If the service plays another playlist, bool4 stays false, so no entry is given a live
        // state and any playing or streaming entry becomes stopped.
        boolean bool4 = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem localAudioItem = bool4 ? radio.audioService.getCurrentItem() : AudioItem.empty();
        int k = radio.playlist.size();
        bool1 = false;
        for (int i = 0; (i < k) && (!isCancelled()); i++)
        {
          AudioItem localAudioItem2 = radio.playlist.getItem(i);
          if (localAudioItem2 != null)
          {
            String str2 = localAudioItem2.getUrl();
            boolean bool5 = localAudioItem2.isSameAs(localAudioItem);
            if (radio.audioCacheService.hasKey(str2))
            {
              CacheItem localCacheItem = radio.audioCacheService.getItem(str2);
              // A cached flag survives only when caching is enabled and the activity still reports
              // the URL as cached; with caching disabled every flag is cleared.
              if ((localCacheItem.isCached()) && (!(bool2 && radio.isCached(str2))))
              {
                radio.audioCacheService.putBoolean(str2, false);
                bool1 = true;
              }
              CacheState localCacheState = localCacheItem.getState();
              // Queued items are downloaded rather than reset, even the current one; items that
              // aren't cacheable or are live streams remain queued.
              if ((bool3) && (localCacheState == CacheState.QUEUED))
              {
                if ((localAudioItem2.isCacheable()) && (!localAudioItem2.getTrackType().isLiveStream()))
                  radio.audioCacheService.startDownload(localAudioItem2.getUrl(), false, false);
              }
              else if (((localCacheState == CacheState.PLAYING) || (localCacheState == CacheState.STREAMING)) && ((!bool4) || (!bool5)))
              {
                radio.audioCacheService.putItem(str2, CacheState.STOPPED);
                bool1 = true;
              }
            }
            // only the item the service is currently on gets a live state
            if ((bool4) && (bool5))
            {
              if (radio.audioService.isPlaying())
              {
                if (radio.audioService.isStreaming())
                {
                  radio.audioCacheService.putItem(str2, CacheState.STREAMING);
                  bool1 = true;
                }
                else
                {
                  radio.audioCacheService.putItem(str2, CacheState.PLAYING);
                  bool1 = true;
                }
              }
              else if (radio.audioService.isPaused())
              {
                radio.audioCacheService.putItem(str2, CacheState.PAUSED);
                bool1 = true;
              }
            }
          }
        }
      }
      else
      {
        // With no audio service bound, only cached flags are reconciled and playback states stay
        // untouched.
        int m = radio.playlist.size();
        bool1 = false;
        for (int j = 0; (j < m) && (!isCancelled()); j++)
        {
          AudioItem localAudioItem1 = radio.playlist.getItem(j);
          if (localAudioItem1 != null)
          {
            String str1 = localAudioItem1.getUrl();
            if ((radio.audioCacheService.hasKey(str1)) && (radio.audioCacheService.getItem(str1).isCached()))
            {
              boolean bool6 = true;
              if (bool2)
                bool6 = true ^ radio.isCached(str1);
              if (bool6)
              {
                radio.audioCacheService.putBoolean(str1, false);
                bool1 = true;
              }
            }
          }
        }
      }
    }
    else
    {
      if (radio.playlist != null)
      {
        AudioCacheService localAudioCacheService = radio.audioCacheService;
      }
      bool1 = false;
    }
    return new Boolean(bool1);
  }

  @Override
  protected final void onCancelled()
  {
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    Boolean localBoolean = (Boolean)paramObject;
    // Only a changed record triggers notifyDataSetChanged, which avoids rebuilding an unchanged
    // list.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)radio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
