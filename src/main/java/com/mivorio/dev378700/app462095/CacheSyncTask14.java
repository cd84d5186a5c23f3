/*
 * Runs in the background to reconcile the cache service's per-URL records with the cache settings
 * and the player. For each playlist item it sets the cached mark to false when reading from cache
 * is off or no cached copy is found, starts downloads for queued items when auto-caching is on,
 * and resets PLAYING or STREAMING records of items the player is not on. The item the player is on
 * gets PLAYING, STREAMING or PAUSED. onPostExecute refreshes the list adapter only when a record
 * changed.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask14 extends AsyncTask
{

    // Brings the cache states of the playlist's items in line with the player
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Without a playlist or a cache service there is nothing to reconcile, and the task
        // reports no change.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            // Both settings are read once before the loop, so every item is judged against the
            // same values.
            boolean readable = Settings.isCacheEnabled();
            boolean writable = Settings.isAutoCacheEnabled();
            if(radio.audioService != null)
            {
                // If the player is on another playlist, samePlaylist is false and current is
                // AudioItem.empty(), so the stop and play-state steps below treat every item as
                // not current.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem current = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled() is checked before each item, so a cancel stops the loop between
                // items; writes already made stay.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUrl();
                        boolean sameItem = audioitem.isSameAs(current);
                        if(radio.audioCacheService.hasKey(key))
                        {
                            CacheItem cacheitem = radio.audioCacheService.getItem(key);
                            // Example: with cache reading turned off, any record marked cached is
                            // set false and counts as a change.
                            if(cacheitem.isCached() && (!readable || !radio.isTrackCached(key)))
                            {
                                radio.audioCacheService.putBoolean(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // A queued item is downloaded only when auto-caching is on, the item
                            // is cacheable and it is not a live stream; starting a download does
                            // not set changed.
                            if(writable && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                                    radio.audioCacheService.startDownload(audioitem.getUrl(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !sameItem))
                            {
                                // A PLAYING or STREAMING record is reset when the player is on
                                // another playlist or another item.
                                radio.audioCacheService.putItem(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // This step does not depend on hasKey, so it also runs for an item that
                        // has no record yet.
                        if(samePlaylist && sameItem)
                        {
                            // Playing takes precedence, giving STREAMING or PLAYING; PAUSED is
                            // written only when not playing, and any other player state leaves the
                            // record as it is.
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.putItem(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.audioCacheService.putItem(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.audioCacheService.putItem(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // With no audio service, only cached marks are checked; queued downloads and play
                // states are left untouched.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUrl();
                        if(radio.audioCacheService.hasKey(key) && radio.audioCacheService.getItem(key).isCached() && (!readable || !radio.isTrackCached(key)))
                        {
                            radio.audioCacheService.putBoolean(key, false);
                            changed = true;
                        }
                    }
                }
            }
        } else
        {
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A cancelled task, or a run that changed nothing, skips notifyDataSetChanged and so
        // avoids a list redraw.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be assigned before the task runs, since doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Radio93652 radio;

    CacheSyncTask14()
    {
    }
}
