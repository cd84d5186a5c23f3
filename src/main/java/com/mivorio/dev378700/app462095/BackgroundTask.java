/*
 * Reconciles the cache service's per-URL records with the playlist and the playback state on a
 * background thread, then refreshes the list if anything changed. doInBackground walks each
 * playlist item. It clears cached flags whose file is gone or whose caching is off, and starts
 * queued downloads when auto-cache is on. It resets stale PLAYING or STREAMING records to STOPPED
 * and writes STREAMING, PLAYING or PAUSED for the service's current item. onPostExecute gets the
 * Boolean result on the UI thread and calls notifyDataSetChanged only when it is true and the task
 * was not cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class BackgroundTask extends AsyncTask
{
    /**
     * Activity whose playlist, services and list adapter the task reads and writes; the
     * constructor never sets it, so it must be assigned before the task runs or the first read
     * fails.
     */
    Radio93704 radio;

    BackgroundTask()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        // Set to true by every write to the cache service; it becomes the task's result and
        // decides whether the adapter is notified.
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean cachingEnabled = Settings.isCacheEnabled();
            boolean autoCacheEnabled = Settings.isAutoCacheEnabled();
            AudioItem currentItem;
            boolean samePlaylist;
            // With a playback service bound, each entry is also compared with the service's
            // current item so its playing state can be recorded; without one, only the cached-flag
            // check in the else branch runs.
            if(radio.audioService != null)
            {
                // The service's current item counts only when the service plays a matching
                // playlist; otherwise AudioItem.empty() is compared instead, and isCurrent is only
                // ever used together with samePlaylist.
                samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                if(samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                // isCancelled is checked before each item, so a cancel stops the walk between
                // items; writes already made stay in the cache service.
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem item = radio.playlist.getItem(index);
                    if(item != null)
                    {
                        String url = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if(radio.audioCacheService.hasKey(url))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            boolean uncache;
                            CacheState state;
                            // a cached entry stays only while caching is on and its file is still there
                            if(cacheItem.isCached() && !(cachingEnabled && radio.isTrackCached(url)))
                                uncache = true;
                            else
                                uncache = false;
                            if(uncache)
                            {
                                radio.audioCacheService.putBoolean(url, false);
                                changed = true;
                            }
                            state = cacheItem.getState();
                            // A download starts only for a QUEUED record, and only when the item
                            // is cacheable and not a live stream.
                            if(autoCacheEnabled && state == CacheState.QUEUED)
                            {
                                if(item.isCacheable() && !item.getTrackType().isLiveStream())
                                {
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else
                            if(state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // A PLAYING or STREAMING record is stale when the service plays
                                // another playlist or another item, and it is reset to STOPPED.
                                boolean notCurrent;
                                if(!samePlaylist || !isCurrent)
                                    notCurrent = true;
                                else
                                    notCurrent = false;
                                if(notCurrent)
                                {
                                    radio.audioCacheService.putItem(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item's record is written from the live service state even
                        // when it had no cache entry before; when the service is neither playing
                        // nor paused, nothing is written. Example: a current item that is
                        // streaming gets STREAMING, and changed becomes true.
                        if(samePlaylist && isCurrent)
                        {
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.putItem(url, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.putItem(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.putItem(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }

            } else
            {
                // Without a playback service, the same rule clears cached flags: the record says
                // cached but caching is off or the track file is missing.
                int count = radio.playlist.size();
                for(int index = 0; index < count && !isCancelled(); index++)
                {
                    AudioItem item = radio.playlist.getItem(index);
                    if(item == null)
                        continue;
                    String url = item.getUrl();
                    if(radio.audioCacheService.hasKey(url) && radio.audioCacheService.getItem(url).isCached() && !(cachingEnabled && radio.isTrackCached(url)))
                    {
                        radio.audioCacheService.putBoolean(url, false);
                        changed = true;
                    }
                }

            }
        } else
        {
            AudioCacheService cacheService;
            if(radio.playlist == null)
                cacheService = null;
            else
                cacheService = radio.audioCacheService;
            // Without a playlist or a cache service, nothing is examined and the result is false.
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
        Boolean changed = (Boolean)result;
        // A cancelled task or a false result leaves the list untouched, and a null adapter is
        // skipped.
        if(!isCancelled() && changed.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
