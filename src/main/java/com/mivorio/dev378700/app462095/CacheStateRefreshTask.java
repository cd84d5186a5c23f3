/*
 * Runs in the background to bring each playlist item's cache record for Radio93685 in line with
 * the settings and the audio service, then redraws the list on the main thread when anything
 * changed. Cached flags are cleared for items that caching no longer covers. Queued items start
 * downloading when auto-cache is on. Playing or streaming marks are reset to stopped on items
 * other than the service's current one, and that current item gets a streaming, playing or paused
 * state from the service. Cancellation is checked before each item, and a cancelled task skips the
 * redraw.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTask extends AsyncTask
{
  /**
   * Must be set before the task executes; doInBackground reads it without a null check.
   */
  Radio93685 radio;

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
        // When the service holds a different playlist, bool4 is false, so no entry gets a live
        // state and every playing or streaming mark is reset to stopped.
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
              // The cached flag is cleared unless caching is enabled and the activity still finds
              // the URL cached, so with caching off every cached flag is cleared.
              if ((localCacheItem.isCached()) && (!(bool2 && radio.isCached(str2))))
              {
                radio.audioCacheService.putBoolean(str2, false);
                bool1 = true;
              }
              CacheState localCacheState = localCacheItem.getState();
              // A queued item is only downloaded, never reset, even if it is the current one;
              // non-cacheable items and live streams stay queued.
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
        // Without the audio service only the cached flags are checked, and playback states are
        // left as they are.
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
    // The adapter is notified only when a record changed, so an unchanged cache does not rebuild
    // the list.
    if ((!isCancelled()) && (localBoolean.booleanValue()))
    {
      BaseAdapter localBaseAdapter = (BaseAdapter)radio.getListAdapter();
      if (localBaseAdapter != null)
        localBaseAdapter.notifyDataSetChanged();
    }
  }
}
