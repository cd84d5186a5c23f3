/*
 * Background pass that reconciles the AudioCacheService entries for each item of a Radio93726
 * playlist. Without an AudioService it only clears cached flags that settings or the container no
 * longer back. With one, it also starts queued downloads when auto-caching is on, marks stale
 * playing or streaming items as stopped, and records the live state of the current item. The
 * boolean result tells onPostExecute whether to refresh the list adapter.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioRefreshTaskB extends AsyncTask<Object, Object, Object> {

	/**
	 * Not set by any constructor, so it must be assigned before execute or doInBackground throws
	 * NullPointerException.
	 */
	Radio93726 radio;

    // Brings the cache entries in line with the playlist and playback state; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object... args) {
        boolean changes = false;
        // Without a playlist or cache service nothing is checked and false is returned.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            boolean keepCache = Settings.isCacheEnabled();
            boolean clearDownload = Settings.isAutoCacheEnabled();
            
            if (radio.audioService != null) {
                // The playlist counts as active only when it matches the service's playlist;
                // otherwise activeItem stays AudioItem.empty().
                boolean playlistIsActive = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem activeItem = AudioItem.empty();
                if (playlistIsActive) {
                    activeItem = radio.audioService.getCurrentItem();
                }
                // isCancelled is checked on every pass so a cancelled task stops early; size is
                // read once, so items added during the loop are not visited.
                for(int index=0,max=radio.playlist.size();(index < max) && (!isCancelled());index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUrl();
                        // With an inactive playlist, each item is compared against
                        // AudioItem.empty().
                        boolean useItem = item.isSameAs(activeItem);
                        if (radio.audioCacheService.hasKey(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // A cached flag is cleared when caching is off in settings or the
                                // container no longer reports the key as a cached track.
                                if ((!keepCache) || (!radio.isTrackCached(key))) {
                                    radio.audioCacheService.putBoolean(key, false);
                                    changes = true;
                                }
                            }
                            CacheState state = cacheItem.getState();
                            // A queued item starts downloading only when auto-cache is on and the
                            // item is cacheable and not a live stream, so a queued live stream
                            // stays queued.
                            if ((clearDownload) && (state == CacheState.QUEUED)) {
                                if (item.isCacheable() && (!item.getTrackType().isLiveStream())) {
                                    // Starting a download does not set changes, so on its own it
                                    // does not trigger a list refresh.
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else {
                                // A PLAYING or STREAMING mark on anything other than the current
                                // item of the active playlist is reset to STOPPED.
                                if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                    if ((!playlistIsActive) || (!useItem)) {
                                        radio.audioCacheService.putItem(key, CacheState.STOPPED);
                                        changes = true;
                                    }
                                }
                            }
                        }
                        
                        // Runs whether or not the key already had a cache entry.
                        if (playlistIsActive) {
                            if (useItem) {
                                // STREAMING takes precedence over PLAYING; if the service is
                                // neither playing nor paused, the entry is left unchanged.
                                if (radio.audioService.isPlaying()) {
                                    if (radio.audioService.isStreaming()) {
                                        radio.audioCacheService.putItem(key, CacheState.STREAMING);
                                        changes = true;
                                    } else {
                                        radio.audioCacheService.putItem(key, CacheState.PLAYING);
                                        changes = true;
                                    }
                                } else if (radio.audioService.isPaused()) {
                                    radio.audioCacheService.putItem(key, CacheState.PAUSED);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            } else {
                // With no AudioService only the cached flags are reconciled; playback states are
                // left as they are.
                for(int index=0,max=radio.playlist.size();(index < max) && (!isCancelled());index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String key = item.getUrl();
                        if (radio.audioCacheService.hasKey(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                if ((!keepCache) || (!radio.isTrackCached(key))) {
                                    radio.audioCacheService.putBoolean(key, false);
                                    changes = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(changes);
    }

    @Override
    protected final void onCancelled() { }

    @Override
    protected final void onPostExecute(Object result) {
        // Unboxed in the test below; every path of doInBackground returns a Boolean.
        Boolean refresh = (Boolean)result;
        // If the task was cancelled, the list is not refreshed even when entries changed.
        if (!isCancelled()) {
            if (refresh) {
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null) {
                    // Redraws the rows so they show the new cache states.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
