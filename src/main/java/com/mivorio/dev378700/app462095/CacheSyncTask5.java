package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that reconciles cache entries for every playlist track with the audio service;
 * the result is true only if some cache entry was written.
 */
final class CacheSyncTask5 extends AsyncTask
{
    Radio93714 radio;

    protected final Object doInBackground(Object[] params)
    {
        boolean bChanged = false;
        
        // Without both a playlist and a cache service there is nothing to reconcile, so the task
        // reports no change.
        if (radio.playlist == null || radio.audioCacheService == null)
        {
            if (radio.playlist != null)
            {
                AudioCacheService audioCacheService = radio.audioCacheService;
            }
            
            return new Boolean(bChanged);
        }
        
        // Settings are read once so every track in this pass is judged by the same values.
        boolean bPreserveFavorites = Settings.isCacheEnabled();
        boolean bRemoveQueuedAfterPlayback = Settings.isAutoCacheEnabled();
        
        // if the audio service is connected
        if (radio.audioService != null)
        {
            // determine if the service's playlist is the current playlist
            boolean bCurrentTrackIsInCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            
            // When the service plays another playlist, an empty item stands in so no track here
            // matches as current.
            AudioItem currentTrack = bCurrentTrackIsInCurrentPlaylist
                ? radio.audioService.getCurrentItem()
                : AudioItem.empty();
            
            // iterate all tracks listed in the playlist
            int nTrackCount = radio.playlist.size();
            // Cancellation is checked per track, so a cancelled pass can leave the cache partly
            // updated.
            for (int i = 0 ; i < nTrackCount && !isCancelled() ; ++i)
            {
                AudioItem audioItem = radio.playlist.getItem(i);
                if (audioItem == null)
                    continue;
                
                String strKey = audioItem.getUrl();
                // Computed before the cache lookup because it is also needed for tracks not yet in
                // the cache.
                boolean bAudioItemIsCurrentTrack = audioItem.isSameAs(currentTrack);
                
                // if the item is in the cache
                if (radio.audioCacheService.hasKey(strKey))
                {
                    // get the item from the cache
                    CacheItem cacheItem = radio.audioCacheService.getItem(strKey);

                    // if the item is still protected, see if it should be unprotected
                    if (cacheItem.isCached())
                    {
                        // don't unprotect the item if we're preserving favorites and the track is a favorite
                        // but do unprotect it if this is not a favorite track
                        if ( !bPreserveFavorites
                            || ! Radio93714.access$3100(radio, strKey))
                        {
                            // Clears the protected flag; a favorite keeps it only while favorites
                            // are preserved.
                            radio.audioCacheService.putBoolean(strKey, false);
                            bChanged = true;
                        }
                    }
                    
                    // State is read from the item fetched before the protection change, so it is
                    // the state at the start of this track.
                    CacheState cacheState = cacheItem.getState();
                    
                    // if the item is queued, start downloading it unless it is already local
                    if (bRemoveQueuedAfterPlayback && cacheState == CacheState.QUEUED)
                    {
                        // Only cacheable tracks that are not already local are downloaded; others
                        // stay queued.
                        if (audioItem.isCacheable())
                        {
                            if (! audioItem.getTrackType().isLiveStream())
                            {
                                // queue the item for download
                                radio.audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            }
                        }
                    }
                    // if the item is listed as playing but is not the current track, put it in stopped state
                    else
                    {
                        // A PLAYING or STREAMING state left on a track that is not the current one
                        // is stale and becomes STOPPED.
                        if (cacheState == CacheState.PLAYING
                                || cacheState == CacheState.STREAMING)
                        {
                            if (! bCurrentTrackIsInCurrentPlaylist
                                    || ! bAudioItemIsCurrentTrack)
                            {
                                radio.audioCacheService.putItem(strKey, CacheState.STOPPED);
                                bChanged = true;
                            }
                        }
                    }
                }
                
                // if the item is the current track, make sure its RUNTIME state is set correctly
                if (bCurrentTrackIsInCurrentPlaylist && bAudioItemIsCurrentTrack)
                {
                    // Written even when the state is already correct, so the current track always
                    // reports a change while playing or paused.
                    if (radio.audioService.isPlaying())
                    {
                       if (radio.audioService.isStreaming())
                       {
                           radio.audioCacheService.putItem(strKey, CacheState.STREAMING);
                           bChanged = true;
                       }
                       else
                       {
                           radio.audioCacheService.putItem(strKey, CacheState.PLAYING);
                           bChanged = true;
                       }
                    }
                    else if (radio.audioService.isPaused())
                    {
                        radio.audioCacheService.putItem(strKey, CacheState.PAUSED);
                        bChanged = true;
                    }
                }
            }
        }
        else
        {
            // if the audio service is not connected, just unprotect cache items that no
            // longer need to be
            int nTrackCount = radio.playlist.size();
            // Without a connected audio service no runtime state is known, so only protection
            // flags are adjusted.
            for (int i = 0 ; i < nTrackCount && !isCancelled() ; ++i)
            {
                AudioItem audioItem = radio.playlist.getItem(i);
                if (audioItem == null)
                    continue;
                
                String strKey = audioItem.getUrl();
                // if the item is in the cache
                if (radio.audioCacheService.hasKey(strKey))
                {
                    // get the item from the cache
                    CacheItem cacheItem = radio.audioCacheService.getItem(strKey);

                    // if the item is still protected, see if it should be unprotected
                    if (cacheItem.isCached())
                    {
                        // don't unprotect the item if we're preserving favorites and the track is a favorite
                        // but do unprotect it if this is not a favorite track
                        if ( !bPreserveFavorites
                            || ! Radio93714.access$3100(radio, strKey))
                        {
                            radio.audioCacheService.putBoolean(strKey, false);
                            bChanged = true;
                        }
                    }
                }
            }
        }
        
        // Boxed so onPostExecute can read the result back through the untyped AsyncTask signature.
        return new Boolean(bChanged);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(Object olResult)
    {
        // doInBackground always returns a Boolean, so this cast cannot fail.
        Boolean result = (Boolean) olResult;
        
        // A cancelled or unchanged pass skips the list refresh.
        if (isCancelled() || !result.booleanValue())
            return;
        
        BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
