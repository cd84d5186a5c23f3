/*
 * Runs off the UI thread to bring Radio93637's cache service entries in line with its playlist and
 * the audio service's playback state. On the UI thread it then notifies the list adapter, but only
 * if some entry was written. The background pass walks each playlist item by index and clears the
 * cached flag of files that are not kept. It starts downloads for queued items, resets stale
 * PLAYING or STREAMING marks to STOPPED, and marks the current item STREAMING, PLAYING or PAUSED.
 * The radio field must be set before execute, because every step reads it directly.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that brings Radio93637's cache entries in line with the
 * playlist and the playback state, and refreshes the list when anything changed.
 */
final class CacheRefreshTask6 extends AsyncTask {

    Radio93637 radio;

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Set by each write to the cache service. It is returned so that onPostExecute refreshes
        // the list only when something changed.
        boolean changed = false;
        // When either the playlist or the cache service is null, nothing is touched and false is
        // returned.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Both settings are read once, so the whole pass uses the same values even if they
            // change meanwhile.
            boolean keepCachingQueuedFiles = Settings.isCacheEnabled();
            boolean downloadOnEnqueue = Settings.isAutoCacheEnabled();
            if(radio.audioService != null)
            {
                int count;
                // The current item matters only when the service is playing this same playlist.
                // Otherwise AudioItem.empty() is what each item gets compared against.
                boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if(playlistActive)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                // The size is read once. Cancellation is checked before each item, so a cancel
                // ends the pass between items and keeps the writes already made.
                count = radio.playlist.size();
                int j = 0;
                do
                {
                    if(j >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(j);
                    // Null items are skipped without touching the cache.
                    if(item != null)
                    {
                        // The item's URL is the key for every cache service call below.
                        String itemId = item.getUrl();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if(radio.audioCacheService.hasKey(itemId))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if(cacheItem.isCached())
                            {
                                boolean keepFile;
                                // A cached file is kept only when caching is enabled and the file
                                // is still available; in every other case its cached flag is set
                                // to false.
                                if(keepCachingQueuedFiles && radio.isCachedFileAvailable(itemId))
                                    keepFile = true;
                                else
                                    keepFile = false;
                                if(!keepFile)
                                {
                                    radio.audioCacheService.putBoolean(itemId, false);
                                    changed = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With auto-caching on, a QUEUED entry starts a download only if the
                            // item is cacheable and not a live stream. Such an entry is never
                            // reset to STOPPED.
                            if(downloadOnEnqueue && cacheState == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getTrackType().isLiveStream())
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                            } else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!playlistActive || !isCurrentItem))
                            {
                                // An entry still marked PLAYING or STREAMING is reset when it is
                                // not the service's current item, or when the service is on
                                // another playlist. This clears marks left by earlier tracks.
                                radio.audioCacheService.putItem(itemId, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // The current item's state is written even if it had no cache entry
                        // before, since no hasKey check guards this part. A service that is
                        // neither playing nor paused leaves the entry as it was.
                        if(playlistActive && isCurrentItem)
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.putItem(itemId, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.putItem(itemId, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.putItem(itemId, CacheState.PAUSED);
                                changed = true;
                            }
                    }
                    j++;
                } while(true);
            } else
            {
                // Without an audio service there is no current item, so only the cached-flag check
                // runs for each item.
                int count = radio.playlist.size();
                int k = 0;
                do
                {
                    if(k >= count || isCancelled())
                        break;
                    AudioItem item = radio.playlist.getItem(k);
                    if(item != null)
                    {
                        String itemId = item.getUrl();
                        if(radio.audioCacheService.hasKey(itemId))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if(cacheItem.isCached())
                            {
                                boolean keepFile;
                                if(keepCachingQueuedFiles && radio.isCachedFileAvailable(itemId))
                                    keepFile = true;
                                else
                                    keepFile = false;
                                if(!keepFile)
                                {
                                    radio.audioCacheService.putBoolean(itemId, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                    k++;
                } while(true);
            }
        } else
        if(radio.playlist == null || radio.audioCacheService == null);
        return new Boolean(changed);
    }

    /**
     * Nothing is undone on cancel; writes already made to the cache service remain.
     */
    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Boolean changed = (Boolean)result;
        // A cancelled task or an unchanged cache skips the refresh. A null adapter is also
        // tolerated.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

}
