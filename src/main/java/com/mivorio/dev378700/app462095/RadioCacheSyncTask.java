/*
 * Reconciles the cache service's records for the Radio93702 playlist in the background. It clears
 * stale cached marks and starts queued downloads when auto-caching is on. It stops tracks that are
 * no longer current and stamps the current track with its live playback state. The Boolean result
 * tells onPostExecute whether to redraw the list. The radio field must be set before execute,
 * since the constructor leaves it null.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
    RadioCacheSyncTask() {
    }

    @Override
    protected final Object doInBackground(Object params[]) {
        boolean bChanged = false;
        // A missing playlist or cache service means nothing to reconcile, so false is returned.
        if (radio.playlist == null || radio.audioCacheService == null) {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
            return new Boolean(bChanged);
        }
        // Both settings are read once per run; a change made during the loop applies on the next
        // run.
        boolean bAutoRedownload = Settings.isCacheEnabled();
        boolean bQueueEnable = Settings.isAutoCacheEnabled();
        if (radio.audioService != null) {
            // When the service plays another playlist, the empty item is used in place of its
            // current item.
            boolean bCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentTrack = null;
            if (bCurrentPlaylist)
                currentTrack = radio.audioService.getCurrentItem();
            else
                currentTrack = AudioItem.empty();
            int nCount = radio.playlist.size();
            // Cancellation is checked before each track, so the scan stops between tracks; null
            // items are skipped.
            for (int i = 0; i < nCount && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) {
                    continue;
                }
                String sTrackID = item.getUrl();
                boolean bCurrentTrack = item.isSameAs(currentTrack);
                if (radio.audioCacheService.hasKey(sTrackID)) {
                    CacheItem cacheItem = radio.audioCacheService.getItem(sTrackID);
                    // A cached mark survives only when auto-redownload is on and radio.isCached
                    // still reports the track. With auto-redownload off, every cached mark is
                    // cleared.
                    if (cacheItem.isCached() && !(bAutoRedownload && radio.isCached(sTrackID))) {
                        radio.audioCacheService.putBoolean(sTrackID, false);
                        bChanged = true;
                    }
                    CacheState state = cacheItem.getState();
                    // A QUEUED record with auto-caching on starts a download only for cacheable,
                    // non-live items, and this does not set bChanged. Otherwise, a PLAYING or
                    // STREAMING record that is not the current track of the current playlist is
                    // set to STOPPED.
                    if (bQueueEnable && state == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getTrackType().isLiveStream())
                            radio.audioCacheService.startDownload(item.getUrl(), false, false);
                    } else
                    if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!bCurrentPlaylist || !bCurrentTrack)) {
                        radio.audioCacheService.putItem(sTrackID, CacheState.STOPPED);
                        bChanged = true;
                    }
                }
                // The current track is stamped whether or not it had a record. For example, a
                // playing non-streaming track becomes PLAYING and sets bChanged. A track neither
                // playing nor paused is left as is.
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
            // With no playback service no track is current, so only stale cached marks are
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
                    if (cacheItem.isCached() && !(bAutoRedownload && radio.isCached(sTrackID))) {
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
     * Screen whose playlist, services and adapter are read; left null by the constructor.
     */
    Radio93702 radio;
}
