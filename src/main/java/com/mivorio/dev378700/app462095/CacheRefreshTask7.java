package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings the lock flags and playback states of cache entries in line with the audio service, and
 * reports whether anything changed so the list can be redrawn.
 */
final class CacheRefreshTask7 extends AsyncTask {

    Radio93640 owner;

    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean result = false;

        // Without a playlist or cache service there is nothing to reconcile, and the result stays
        // false.
        if (owner.playlist != null && owner.audioCacheService != null) {
            // Get the cache settings
            final boolean saveCache = Settings.isCacheEnabled();
            final boolean offlineMode = Settings.isAutoCacheEnabled();

            // Is the audio service bound?
            if (owner.audioService != null) {
                // Is the playlist handled by this Radio93640 bound to the audio service?
                final boolean servicePlaylistIsBound = owner.playlist.matches(owner.audioService.getPlaylist());

                // If the audio service is bound to the same playlist as we are handling, get
                // the actual audio item from the audio service, otherwise - get a dummy record.
                final AudioItem currentServiceItem = servicePlaylistIsBound ? owner.audioService.getCurrentItem()
                        : AudioItem.empty();

                // Check all the playlist audio items
                for (int i = 0, size = owner.playlist.size(); i < size && !isCancelled(); i++) {
                    // Get the current audio item
                    AudioItem curAudioItem = owner.playlist.getItem(i);
                    // Null entries in the playlist are skipped, not treated as an error.
                    if (curAudioItem == null) continue;

                    // Get the current audio item's cache key and find the cache item by it
                    String curCacheItemKey = curAudioItem.getUrl();

                    // Is the current audio item the same one that the audio service is now playing?
                    boolean isCurrentServiceItem = curAudioItem.isSameAs(currentServiceItem);

                    // Does the cache contain the key of this audio item?
                    if (owner.audioCacheService.hasKey(curCacheItemKey)) {
                        final CacheItem curCacheItem = owner.audioCacheService.getItem(curCacheItemKey);

                        // Is the cache entry locked when it should not be?
                        if (curCacheItem.isCached() && !(saveCache && owner.isCached(curCacheItemKey))) {
                            // Unlock the cache entry
                            owner.audioCacheService.putBoolean(curCacheItemKey, false);
                            result = true;
                        }

                        // Get the state of the cache item
                        CacheState curAudioCacheState = curCacheItem.getState();

                        // Starting a queued download does not set result, because the cache state
                        // itself is not changed here.
                        if (offlineMode && curAudioCacheState == CacheState.QUEUED) {
                            // Offline mode is enabled and the cache item is queued for download -
                            // start the download, if it is not complete.
                            if (curAudioItem.isCacheable() && !curAudioItem.getTrackType().isLiveStream()) {
                                // The key is read again from the item; it is the same value as
                                // curCacheItemKey.
                                owner.audioCacheService.startDownload(curAudioItem.getUrl(), false, false);
                            }
                        } else if ((curAudioCacheState == CacheState.PLAYING || curAudioCacheState == CacheState.STREAMING)
                                && !(servicePlaylistIsBound && isCurrentServiceItem)) {
                            // The cache item is playing, but the item in the audio service is a different one
                            owner.audioCacheService.putItem(curCacheItemKey, CacheState.STOPPED);
                            result = true;
                        }
                    }

                    // If the current cache item is the same as the item that the audio service is playing,
                    // check its current state
                    if (servicePlaylistIsBound && isCurrentServiceItem) {
                        // Runs after the stale check above, so the current item ends in its live
                        // state even if it was just set to stopped.
                        if (owner.audioService.isPlaying()) {
                            // Check whether the file plays from local cache or it streams from the web
                            if (!owner.audioService.isStreaming()) {
                                owner.audioCacheService.putItem(curCacheItemKey, CacheState.PLAYING);
                                result = true;
                            } else {
                                owner.audioCacheService.putItem(curCacheItemKey, CacheState.STREAMING);
                                result = true;
                            }
                        } else if (owner.audioService.isPaused()) {
                            owner.audioCacheService.putItem(curCacheItemKey, CacheState.PAUSED);
                            result = true;
                        }
                    }
                }
            } else {
                // The audio service is not bound to this activity, unlock the cache records that should not be locked
                for (int i = 0, size = owner.playlist.size(); i < size && !isCancelled(); i++) {
                    // Get the current audio item and its cache item key
                    AudioItem curAudioItem = owner.playlist.getItem(i);
                    if (curAudioItem == null) continue;

                    String curCacheItemKey = curAudioItem.getUrl();

                    // Does the cache contain the key of this audio item?
                    if (owner.audioCacheService.hasKey(curCacheItemKey)) {
                        // Unlock the cache entry if it is locked but should not be
                        final CacheItem curCacheItem = owner.audioCacheService.getItem(curCacheItemKey);
                        // Uses the same rule for keeping a lock as the bound branch.
                        if (curCacheItem.isCached() && !(saveCache && owner.isCached(curCacheItemKey))) {
                            owner.audioCacheService.putBoolean(curCacheItemKey, false);
                            result = true;
                        }
                    }
                }
            }
        }

        // The boxed result comes back through the raw AsyncTask Object parameter.
        return new Boolean(result);
    }

    @Override
    protected final void onPostExecute(final Object boolResult_p) {
        final Boolean result = (Boolean) boolResult_p;

        // Refresh the list if cache entries were changed
        if (!isCancelled() && result) {
            final BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
