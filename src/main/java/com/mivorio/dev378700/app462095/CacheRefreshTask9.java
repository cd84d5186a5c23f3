/*
 * Reconciles the cache service's per-item state with the playlist and with playback in the
 * background. doInBackground returns a Boolean that is true when any cache entry was modified.
 * onPostExecute notifies the list adapter only for a true result from an uncancelled task. The
 * radio field is not set by any constructor and is read at the start of doInBackground, so it must
 * be assigned before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask9 extends AsyncTask {
    @Override
    protected final Object doInBackground(Object[] noargs) {
        boolean found = false, lookAtHead = false, pLock = false, pCache = false;
        AudioItem pSong = null;

        // Without a playlist or cache service there is nothing to reconcile, so the result is
        // false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            return new Boolean(found);
        }
        pLock = CacheSettings.isPlaybackLockEnabled();
        pCache = CacheSettings.isAutoCacheEnabled();
        if (radio.audioService == null) {
            // Without the audio service only the in-use flags are cleared
            int index = 0;
            for (int c = radio.playlist.size(); index < c; index++) {
                // Cancellation is checked per entry in both loops, so a cancelled task stops
                // mid-list and returns what it has found so far.
                if (isCancelled())
                    break;
                AudioItem entry = radio.playlist.getItem(index);
                if (entry == null)
                    continue;
                String key = entry.getKey();
                // An in-use flag is cleared unless the playback lock is on and that key is still
                // playing.
                if (radio.audioCacheService.contains(key) && radio.audioCacheService.getItem(key).isInUse()
                        && (!pLock || !Radio93654.isKeyPlaying(radio, key))) {
                    radio.audioCacheService.setInUse(key, false);
                    found = true;
                }
            }
            return new Boolean(found);
        }
        // Only when this playlist is the one the service plays is a current item looked up;
        // otherwise lookAtHead stays false and no entry is treated as current.
        lookAtHead = radio.playlist.isSameAs(radio.audioService.getPlaylist());
        pSong = lookAtHead
            ? radio.audioService.getCurrentItem()
            : AudioItem.empty();
        int index = 0;
        for (int c = radio.playlist.size(); index < c; index++) {
            if (isCancelled())
                break;
            AudioItem entry = radio.playlist.getItem(index);
            if (entry == null)
                continue;
            String key = entry.getKey();
            boolean current = entry.isSameAs(pSong);
            boolean exists = radio.audioCacheService.contains(key);
            if (exists) {
                CacheItem cacheEntry = radio.audioCacheService.getItem(key);
                if (cacheEntry.isInUse() && (!pLock || !Radio93654.isKeyPlaying(radio, key))) {
                    radio.audioCacheService.setInUse(key, false);
                    found = true;
                }
                CacheState pState = cacheEntry.getState();
                // With auto-caching on, queued entries that are cacheable and not local get a
                // cache request.
                if (pCache && pState == CacheState.QUEUED) {
                    if (entry.isCacheable() && !entry.getLocation().isLocal()) {
                        radio.audioCacheService.requestCache(entry.getKey(), false, false);
                    }
                } else if (pState == CacheState.PLAYING || pState == CacheState.STREAMING) {
                    if (!lookAtHead || !current) {
                        radio.audioCacheService.setState(key, CacheState.STOPPED);
                        found = true;
                    }
                }
            }
            // The current item then gets the live state, even without a cache entry: STREAMING or
            // PLAYING while playing, PAUSED while paused, and unchanged otherwise.
            if (lookAtHead && current) {
                if (radio.audioService.isPlaying()) {
                    if (radio.audioService.isStreaming()) {
                        radio.audioCacheService.setState(key, CacheState.STREAMING);
                    } else {
                        radio.audioCacheService.setState(key, CacheState.PLAYING);
                    }
                    found = true;
                } else if (radio.audioService.isPaused()) {
                    radio.audioCacheService.setState(key, CacheState.PAUSED);
                    found = true;
                }
            }
        }
        return new Boolean(found);
    }

    @Override
    protected final void onCancelled() {

    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean res = (Boolean)result;
        if (!isCancelled() && res.booleanValue()) {
            BaseAdapter baseadapter = (BaseAdapter)radio.getListAdapter();
            if (baseadapter != null)
                baseadapter.notifyDataSetChanged();
        }
    }

    Radio93654 radio;
}
