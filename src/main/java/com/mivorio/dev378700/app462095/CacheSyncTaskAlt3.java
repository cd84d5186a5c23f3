/*
 * Reconciles, off the UI thread, the cache service's records for each item of a Radio93653
 * playlist with the cache settings and the audio player. Cached marks are set false when reading
 * from cache is off or Radio93653.isCached finds no copy; queued items start downloading when
 * auto-caching allows; PLAYING or STREAMING records of items the player is not on become STOPPED;
 * and the current item gets PLAYING, STREAMING or PAUSED. onPostExecute notifies the list adapter
 * only if anything changed.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt3 extends AsyncTask
{

    // Brings the cache states of the playlist's items in line with the player
    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed;
        // Either reference missing means nothing to reconcile, so the result is no change.
        if(radio.playlist != null && radio.cacheService != null)
        {
            // Read once up front so all items are judged against the same settings.
            boolean readable = Settings.isCacheEnabled();
            boolean writable = Settings.isAutoCacheEnabled();
            if(radio.audioService != null)
            {
                // When the player runs another playlist, samePlaylist is false and current is
                // AudioItem.empty(), so no item here is handled as current.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem current = samePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // The cancel check runs before each item, stopping between items without undoing
                // earlier writes.
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUrl();
                        boolean sameItem = audioitem.isSameAs(current);
                        if(radio.cacheService.hasKey(key))
                        {
                            CacheItem cacheitem = radio.cacheService.getItem(key);
                            // Example: caching on but no copy found for key gives putBoolean(key,
                            // false) and marks a change.
                            if(cacheitem.isCached() && (!readable || !Radio93653.isCached(radio, key)))
                            {
                                radio.cacheService.putBoolean(key, false);
                                changed = true;
                            }
                            CacheState cachestate = cacheitem.getState();
                            // Downloads need auto-caching, a cacheable item and a non-live track
                            // type; starting one does not count as a change.
                            if(writable && cachestate == CacheState.QUEUED)
                            {
                                if(audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                                    radio.cacheService.startDownload(audioitem.getUrl(), false, false);
                            } else
                            if((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !sameItem))
                            {
                                // Records left PLAYING or STREAMING for an item the player is not
                                // on are reset here.
                                radio.cacheService.putItem(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Applies even when hasKey was false, so the current item is written
                        // whether or not it had a record.
                        if(samePlaylist && sameItem)
                        {
                            // Streaming is checked only while playing; a paused player writes
                            // PAUSED, and other states write nothing.
                            if(radio.audioService.isPlaying())
                            {
                                if(radio.audioService.isStreaming())
                                {
                                    radio.cacheService.putItem(key, CacheState.STREAMING);
                                    changed = true;
                                } else
                                {
                                    radio.cacheService.putItem(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else
                            if(radio.audioService.isPaused())
                            {
                                radio.cacheService.putItem(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else
            {
                // No audio service: only cached marks are reconciled, leaving queued and play
                // states alone.
                int count = radio.playlist.size();
                changed = false;
                for(int i = 0; i < count && !isCancelled(); i++)
                {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if(audioitem != null)
                    {
                        String key = audioitem.getUrl();
                        if(radio.cacheService.hasKey(key) && radio.cacheService.getItem(key).isCached() && (!readable || !Radio93653.isCached(radio, key)))
                        {
                            radio.cacheService.putBoolean(key, false);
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
        // Skipped after cancellation or when nothing changed, so the list is not redrawn
        // needlessly.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if(adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Has to be set before the task executes; both doInBackground and onPostExecute use it without
     * a null check.
     */
    Radio93653 radio;

    CacheSyncTaskAlt3()
    {
    }
}
