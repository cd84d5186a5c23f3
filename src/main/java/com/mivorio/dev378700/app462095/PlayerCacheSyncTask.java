/*
 * Reconciles the cache service's per-track records for the screen's playlist in the background. It
 * clears stale cached marks and starts queued downloads when auto-caching is on. It marks tracks
 * that are no longer current as stopped and stamps the current track with the live playback state.
 * doInBackground returns whether any record changed, and onPostExecute then redraws the list on
 * the UI thread. The radio field must be assigned before execute, since the constructor leaves it
 * null.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlayerCacheSyncTask extends AsyncTask {
    PlayerCacheSyncTask() {
    }

    @Override
	protected final Object doInBackground(Object params[]) {
        boolean bChanged = false;
        // Without a playlist or a cache service there is nothing to reconcile, so the result is
        // false.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
            return new Boolean(bChanged);
        }
        // Both settings are read once per run, so a change made mid-loop only applies on the next
        // run.
        boolean bAutoRedownload = Settings.isCacheEnabled();
        boolean bQueueEnable = Settings.isAutoCacheEnabled();
        if (radio.audioService != null) {
            // If the service is on another playlist, the empty item takes the place of its current
            // item.
            boolean bCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentTrack = null;
            if (bCurrentPlaylist)
                currentTrack = radio.audioService.getCurrentItem();
            else
                currentTrack = AudioItem.empty();
            int nCount = radio.playlist.size();
            // isCancelled is checked before each track, so a cancel stops the scan between tracks;
            // null items are skipped.
            for (int i = 0; i < nCount && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String sTrackID = item.getUrl();
                boolean bCurrentTrack = item.isSameAs(currentTrack);
                if (radio.audioCacheService.hasKey(sTrackID)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(sTrackID);
                    // A cached mark is cleared unless auto-redownload is on and Radio93703 still
                    // finds the track cached. With auto-redownload off, every cached mark is
                    // cleared.
                    if (cacheItem.isCached() && !(bAutoRedownload && Radio93703.isTrackCached(radio, sTrackID))) {
                        radio.audioCacheService.putBoolean(sTrackID, false);
                        bChanged = true;
                    }
                    CacheState state = cacheItem.getState();
                    // A queued record with auto-caching on starts a download only for cacheable,
                    // non-live items, and this does not count as a change. Otherwise, a PLAYING or
                    // STREAMING record that is not the current track of the current playlist
                    // becomes STOPPED.
                    if (bQueueEnable && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream())
                            radio.audioCacheService.startDownload(item.getUrl(), false, false);
                    } else
                    if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!bCurrentPlaylist || !bCurrentTrack)) {
                        radio.audioCacheService.putItem(sTrackID, CacheState.STOPPED);
                        bChanged = true;
                    }
                }
                // The current track is stamped even if it had no record. For example, a playing
                // stream becomes STREAMING and sets bChanged. A track that is neither playing nor
                // paused keeps its state.
                if (bCurrentPlaylist && bCurrentTrack) {
                    if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                            radio.audioCacheService.putItem(sTrackID, CacheState.STREAMING);
                            bChanged = true;
                        } else {
                            radio.audioCacheService.putItem(sTrackID, CacheState.PLAYING);
                            bChanged = true;
                        }
                    } else
                    if (radio.audioService.isPaused()) {
                        radio.audioCacheService.putItem(sTrackID, CacheState.PAUSED);
                        bChanged = true;
                    }
                }
            }

        } else {
            // Without the playback service no track is current, so only stale cached marks are
            // cleared.
            int nCount = radio.playlist.size();
            for (int i = 0; i < nCount && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String sTrackID = item.getUrl();
                if (radio.audioCacheService.hasKey(sTrackID)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(sTrackID);
                    if (cacheItem.isCached() && !(bAutoRedownload && Radio93703.isTrackCached(radio, sTrackID))) {
                        radio.audioCacheService.putBoolean(sTrackID, false);
                        bChanged = true;
                    }
                }
            }

        }
        return new Boolean(bChanged);
    }

    @Override
	protected final void onPostExecute(Object result) {
        Boolean bChanged = (Boolean)result;
        // The list is redrawn only if the task was not cancelled and at least one record changed.
        if (!isCancelled() && bChanged.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
	protected final void onCancelled() {
    }

    /**
     * Screen whose playlist, services and adapter the task reads; not set by the constructor.
     */
    Radio93703 radio;
}
