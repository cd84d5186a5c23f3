/*
 * Brings AudioCacheService entries into line with the tracks of a Radio93715 playlist on a
 * background thread and reports whether any entry changed, so the UI-thread onPostExecute
 * refreshes the adapter only then. With the AudioService connected, each track may be unprotected
 * or queued for download, stale PLAYING or STREAMING entries become STOPPED, and the current track
 * gets its live state. Without the AudioService, only the unprotection pass runs. No constructor
 * assigns radio, so it must be set before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask4 extends AsyncTask
{

    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean preserveFavorites = Settings.isCacheEnabled();
            boolean removeQueuedAfterPlayback = Settings.isAutoCacheEnabled();
            if(radio.audioService != null)
            {
                // When the service plays another playlist, samePlaylist is false, so the STOPPED
                // reset below applies to every PLAYING or STREAMING entry and no track receives a
                // live state.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentTrack = null;
                if(samePlaylist)
                    currentTrack = radio.audioService.getCurrentItem();
                else
                    currentTrack = AudioItem.empty();
                int count = radio.playlist.size();
                int i = 0;
                boolean updated = false;
                do
                {
                    // Cancellation is checked before each track. On cancel or at the end, changed
                    // takes whatever updated has gathered, for example true if track 0 was reset
                    // before a cancel at track 2.
                    if(i >= count || isCancelled())
                    {
                        changed = updated;
                        break;
                    }
                    AudioItem audioItem = radio.playlist.getItem(i);
                    if(audioItem != null)
                    {
                        String key = audioItem.getUrl();
                        boolean isCurrentTrack = audioItem.isSameAs(currentTrack);
                        if(radio.audioCacheService.hasKey(key))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // A cached entry is unprotected with putBoolean(key, false) unless
                            // preserveFavorites is on and radio.isCachedFile(key) holds for it.
                            if(cacheItem.isCached() && (!preserveFavorites || !radio.isCachedFile(key)))
                            {
                                radio.audioCacheService.putBoolean(key, false);
                                updated = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // The QUEUED branch and the STOPPED reset exclude each other. Starting
                            // a download does not set updated, so that alone never triggers an
                            // adapter refresh.
                            if(removeQueuedAfterPlayback && cacheState == CacheState.QUEUED)
                            {
                                if(audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream())
                                    radio.audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            }
                            else
                            if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!samePlaylist || !isCurrentTrack))
                            {
                                radio.audioCacheService.putItem(key, CacheState.STOPPED);
                                updated = true;
                            }
                        }
                        // The last else belongs to the isPlaying test, not isStreaming: a playing
                        // service gives STREAMING or PLAYING, an active one gives PAUSED, and
                        // otherwise the entry is left alone. E.g. three tracks with track 1
                        // current and playing unstreamed: track 1 becomes PLAYING, while tracks 0
                        // and 2 in PLAYING or STREAMING become STOPPED. This runs whether or not
                        // hasKey found the track.
                        if(samePlaylist && isCurrentTrack)
                            if(radio.audioService.isPlaying())
                                if(radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.putItem(key, CacheState.STREAMING);
                                    updated = true;
                                } else
                                {
                                    radio.audioCacheService.putItem(key, CacheState.PLAYING);
                                    updated = true;
                                }
                            else
                            if(radio.audioService.isActive())
                            {
                                radio.audioCacheService.putItem(key, CacheState.PAUSED);
                                updated = true;
                            }
                    }
                    i++;
                } while(true);
            } else
            {
                // Without the AudioService only the unprotection rule runs; cache states are not
                // touched.
                int trackCount = radio.playlist.size();
                int index = 0;
                boolean unprotected = false;
                while(index < trackCount && !isCancelled()) 
                {
                    AudioItem track = radio.playlist.getItem(index);
                    if(track != null)
                    {
                        String trackKey = track.getUrl();
                        if(radio.audioCacheService.hasKey(trackKey) && radio.audioCacheService.getItem(trackKey).isCached() && (!preserveFavorites || !radio.isCachedFile(trackKey)))
                        {
                            radio.audioCacheService.putBoolean(trackKey, false);
                            unprotected = true;
                        }
                    }
                    index++;
                }
                changed = unprotected;
            }
        } else
        {
            // When either the playlist or the cache service is missing, the result is false.
            if(radio.playlist != null)
            {
                AudioCacheService service = radio.audioCacheService;
                return new Boolean(false);
            }
        }
        return new Boolean(changed);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // doInBackground returns a Boolean on every path, so unboxing needs no null check; a
        // cancelled task leaves the list unchanged.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if(baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    /**
     * Set by the creator before execute; doInBackground reads it at once.
     */
    Radio93715 radio;
}
