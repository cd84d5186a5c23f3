/*
 * Reconciles the cache records for radio's playlist with the files on disk and with the player's
 * state, off the UI thread. doInBackground walks the playlist and makes four kinds of change: it
 * clears cached flags that no longer hold, starts queued downloads, marks stale playing entries as
 * stopped and stamps the current item with the player's live state. It returns whether any record
 * was written, and onPostExecute uses that result on the UI thread to refresh the list.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio93727CacheRefreshTask extends AsyncTask {

    /**
     * Must be assigned before execute, because doInBackground dereferences it without a null
     * check.
     */
    Radio93727 radio;

    @Override
    protected final Object doInBackground ( Object[] args ) {
        boolean changed = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the task reports
        // no change.
        if ( radio.playlist == null || radio.cacheService == null ) {
            return new Boolean ( changed );
        }
        boolean cleanup = Settings.isCacheEnabled ();
        boolean remove = Settings.isAutoCacheEnabled ();

        if ( radio.audioService == null ) {
            // Without a player only stale cache flags are cleared
            int count = radio.playlist.size ();
            for ( int i = 0; i < count && !isCancelled (); i++ ) {
                AudioItem item = radio.playlist.getItem ( i );
                if ( item == null ) {
                    continue;
                }
                String id = item.getUrl ();
                if ( radio.cacheService.hasKey ( id ) && radio.cacheService.getItem ( id ).isCached () ) {
                    // A cached flag survives only if caching is enabled and the file still exists.
                    // If either fails, the flag is reset to false.
                    boolean keep = cleanup && radio.isFileCached(id);
                    if ( !keep ) {
                        radio.cacheService.putBoolean ( id, false );
                        changed = true;
                    }
                }
            }
            return new Boolean ( changed );
        }

        // Player state applies to these items only when the service is playing this same playlist.
        // Otherwise hasCurrent keeps every item from counting as current.
        boolean hasCurrent = radio.playlist.matches ( radio.audioService.getPlaylist () );
        AudioItem current = hasCurrent ? radio.audioService.getCurrentItem () : AudioItem.empty ();

        int count = radio.playlist.size ();
        for ( int i = 0; i < count && !isCancelled (); i++ ) {
            AudioItem item = radio.playlist.getItem ( i );
            if ( item == null ) {
                continue;
            }
            String id = item.getUrl ();
            boolean isCurrent = item.isSameAs ( current );
            boolean hasEntry = radio.cacheService.hasKey ( id );
            if ( hasEntry ) {
                CacheItem ci = radio.cacheService.getItem ( id );
                if ( ci.isCached () ) {
                    boolean keep = cleanup && radio.isFileCached(id);
                    if ( !keep ) {
                        radio.cacheService.putBoolean ( id, false );
                        changed = true;
                    }
                }
                CacheState state = ci.getState ();
                // Queued entries are downloaded only when auto caching is on, the item is
                // cacheable and it is not a live stream.
                if ( remove && state == CacheState.QUEUED ) {
                    if ( item.isCacheable () ) {
                        SourceType ds = item.getTrackType ();
                        if ( !ds.isLiveStream () ) {
                            radio.cacheService.startDownload ( item.getUrl (), false, false );
                        }
                    }
                } else if ( ( state == CacheState.PLAYING || state == CacheState.STREAMING ) && ( !hasCurrent || !isCurrent ) ) {
                    // An entry left in PLAYING or STREAMING for an item the player is not on is
                    // downgraded to STOPPED.
                    radio.cacheService.putItem ( id, CacheState.STOPPED );
                    changed = true;
                }
            }
            // The current item's entry is overwritten with the live state even if it had no entry
            // before. If the player is neither playing nor paused, the entry is left alone.
            if ( hasCurrent && isCurrent ) {
                if ( radio.audioService.isPlaying () ) {
                    if ( radio.audioService.isStreaming () ) {
                        radio.cacheService.putItem ( id, CacheState.STREAMING );
                        changed = true;
                    } else {
                        radio.cacheService.putItem ( id, CacheState.PLAYING );
                        changed = true;
                    }
                } else if ( radio.audioService.isPaused () ) {
                    radio.cacheService.putItem ( id, CacheState.PAUSED );
                    changed = true;
                }
            }
        }
        return new Boolean ( changed );
    }

    @Override
    protected final void onCancelled () {
    }

    @Override
    protected final void onPostExecute ( Object result ) {
        Boolean changed = ( Boolean ) result;
        // The list is redrawn only when the task was not cancelled and at least one record
        // changed.
        if ( !isCancelled () && changed ) {
            BaseAdapter adapter = ( BaseAdapter ) radio.getListAdapter ();
            if ( adapter != null ) {
                adapter.notifyDataSetChanged ();
            }
        }
    }

}
