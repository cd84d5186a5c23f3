/*
 * Runs off the UI thread to bring the cache service's per-track entries in line with the cache
 * settings and the audio service's playback, and returns whether any entry was written. With an
 * audio service bound, it clears stale cached flags, starts queued downloads, resets old PLAYING
 * or STREAMING marks to STOPPED and marks the current track. Without one, it only clears stale
 * cached flags. Both loops stop early once the task is cancelled, and onPostExecute refreshes the
 * list adapter only when something changed and the task was not cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask
{
    /**
     * No constructor sets this field, so it must be assigned before execute; doInBackground
     * dereferences it without a null check.
     */
    Radio93708 radio;

    @Override
    protected final Object doInBackground(Object[] params)
    {
        boolean changed = false;
        if (radio.playlist != null && radio.cacheService != null)
        {
            boolean cacheEnabled = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isAutoCacheEnabled();
            int size;
            if (radio.audioService != null)
            {
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // When the service is on another playlist, the current item is AudioItem.empty(),
                // and the later samePlaylist test keeps any track from being marked as current.
                AudioItem currentItem = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUrl();
                        boolean sameItem = item.isSameAs(currentItem);
                        if (radio.cacheService.hasKey(key))
                        {
                            CacheItem cacheItem = radio.cacheService.getItem(key);
                            // A cached entry is marked uncached when caching is off or the track
                            // is not found cached. With cacheEnabled false, every cached entry in
                            // the playlist is cleared.
                            if (cacheItem.isCached() &&
                                    !(cacheEnabled && radio.isTrackCached(key)))
                            {
                                radio.cacheService.putBoolean(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED entry starts downloading only when auto caching is on and
                            // the item is cacheable and not a live stream.
                            if (autoDownload && state == CacheState.QUEUED)
                            {
                                if (item.isCacheable() && !(item.getTrackType()
                                        .isLiveStream()))
                                {
                                    radio.cacheService.startDownload(item.getUrl(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING mark on a track the service is not
                                // currently on is reset to STOPPED.
                                if (!samePlaylist || !sameItem)
                                {
                                    radio.cacheService.putItem(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This runs whether or not the key had an entry. A playing track becomes
                        // STREAMING or PLAYING depending on isStreaming, a paused one becomes
                        // PAUSED, and any other state leaves the entry untouched.
                        if (samePlaylist && sameItem)
                        {
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.cacheService.putItem(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    radio.cacheService.putItem(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.cacheService.putItem(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++)
                {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null)
                    {
                        String key = item.getUrl();
                        if (radio.cacheService.hasKey(key) && radio.cacheService.getItem(key)
                                .isCached() && !(cacheEnabled && radio.isTrackCached(key)))
                        {
                            radio.cacheService.putBoolean(key, false);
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
        Boolean changed = (Boolean) result;
        if (!(isCancelled()) && changed)
        {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
