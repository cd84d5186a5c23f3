/*
 * Reconciles the cache service's per-item records with the playlist and current playback on a
 * background thread, then refreshes the list adapter on the UI thread if anything changed.
 * doInBackground walks the playlist by item key. It clears cached flags that should not be kept,
 * unqueues non-local downloads in offline mode, and sets STOPPED, PLAYING, STREAMING or PAUSED
 * according to the audio service. Its Boolean result decides whether onPostExecute calls
 * notifyDataSetChanged. The radio field is read without a null check, so it must be set before
 * execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
  Radio93643 radio;

  @Override
  protected final Object doInBackground(Object[] params)
  {
    boolean changed = false;
    // With no playlist or no cache service the result is false, and the adapter is never notified.
    if ((null == this.radio.playlist) || (null == this.radio.cacheService))
    {
      if (this.radio.playlist != null) {
        AudioCacheService service = this.radio.cacheService;
      }
      return new Boolean(changed);
    }
    // Both settings are read once, so every item in this pass sees the same values.
    boolean keepCache = Settings.shouldKeepCache();
    boolean offlineMode = Settings.isOfflineMode();
    if (null != this.radio.audioService)
    {
      // Now-playing statuses only apply when the screen's playlist is the one the service is
      // playing; otherwise playing is AudioItem.empty().
      boolean playingPlaylist = this.radio.playlist.isSameAs(this.radio.audioService.getPlaylist());
      AudioItem playing = playingPlaylist ? this.radio.audioService
          .getCurrentItem() : AudioItem.empty();
      int count = this.radio.playlist.size();
      // isCancelled is checked on each step, so a cancel stops the walk between items.
      for (int i = 0; (i < count) && (!isCancelled()); i++)
      {
        AudioItem item = this.radio.playlist.getItem(i);
        if (item != null)
        {
          String index = item.getKey();
          boolean isPlayingIndex = item.isSameAs(playing);
          if (this.radio.cacheService.contains(index))
          {
            CacheItem cacheItem = this.radio.cacheService.getItem(index);
            // A cached flag is cleared unless keepCache is on and access$3100 accepts the key;
            // with keepCache false every cached entry is cleared.
            if ((cacheItem.isCached()) &&
                !(keepCache && Radio93643.access$3100(this.radio, index)))
            {
              this.radio.cacheService.setCached(index, false);
              changed = true;
            }
            CacheStatus status = cacheItem.getStatus();
            // In offline mode a QUEUED entry is unqueued only if the item is downloadable and its
            // source is not local, and this does not set changed.
            if ((offlineMode) && (status == CacheStatus.QUEUED))
            {
              if ((item.isDownloadable()) && (!item.getSource().isLocal())) {
                this.radio.cacheService.setQueued(item.getKey(), false, false);
              }
            }
            else if (((status == CacheStatus.PLAYING) || (status == CacheStatus.STREAMING))
                && ((!playingPlaylist) || (!isPlayingIndex)))
            {
              // A PLAYING or STREAMING record on any item other than the current one is reset to
              // STOPPED.
              this.radio.cacheService.setStatus(index, CacheStatus.STOPPED);
              changed = true;
            }
          }
          // The current item gets STREAMING or PLAYING while the service plays, PAUSED when
          // paused, and is left alone otherwise. changed is set on each of these writes even if
          // the status was already the same.
          if ((playingPlaylist) && (isPlayingIndex))
          {
            if (this.radio.audioService.isPlaying())
            {
              if (this.radio.audioService.isStreaming())
              {
                this.radio.cacheService
                    .setStatus(index, CacheStatus.STREAMING);
                changed = true;
              }
              else
              {
                this.radio.cacheService.setStatus(index, CacheStatus.PLAYING);
                changed = true;
              }
            }
            else if (this.radio.audioService.isPaused())
            {
              this.radio.cacheService.setStatus(index, CacheStatus.PAUSED);
              changed = true;
            }
          }
        }
      }

    }
    else
    {
      // Without an audio service only the cached-flag rule runs, and play statuses are left as
      // they are.
      int count = this.radio.playlist.size();
      for (int i = 0; (i < count) && (!isCancelled()); i++)
      {
        AudioItem item = this.radio.playlist.getItem(i);
        if (item != null)
        {
          String index = item.getKey();
          if (this.radio.cacheService.contains(index))
          {
            CacheItem cacheItem = this.radio.cacheService.getItem(index);
            if ((cacheItem.isCached()) &&
                !(keepCache && Radio93643.access$3100(this.radio, index)))
            {
              this.radio.cacheService.setCached(index, false);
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
    // A cancelled task never touches the adapter, even if it found changes.
    if ((!isCancelled()) && (changed))
    {
      BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
      if (adapter != null)
        adapter.notifyDataSetChanged();
    }
  }
}
