/*
 * Reconciles the cache service's per-URL entries with the activity's playlist on a background
 * thread, then refreshes the list adapter on the UI thread if anything changed. Stale cached flags
 * are cleared. Queued entries can start downloads. Playing or streaming marks become stopped for
 * tracks that are no longer current. The current track of a playlist shared with the playback
 * service gets its live playing, streaming or paused state.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask12 extends AsyncTask {

    // Returns whether any cache entry changed, so the list needs a refresh.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // With no playlist or no cache service there is nothing to reconcile, so the result is
        // false.
        if (radio.playlist != null && radio.cacheService != null) {
            boolean cacheEnabled = Settings.isCacheEnabled();
            boolean downloadQueued = Settings.isAutoCacheEnabled();
            if (radio.audioService != null) {
                // Current-track states are written only when the service plays this same playlist.
                // Otherwise an empty item is used, so no entry compares as current.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // isCancelled is checked on each pass, so a cancelled task stops early and reports
                // the changes made so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String url = audioitem.getUrl();
                    boolean isCurrent = audioitem.isSameAs(currentItem);
                    if (radio.cacheService.hasKey(url)) {
                        CacheItem cacheitem = radio.cacheService.getItem(url);
                        // A cached flag is cleared when caching is disabled or the activity no
                        // longer reports the URL as cached. For example, cacheEnabled false clears
                        // every cached entry it meets.
                        if (cacheitem.isCached() && !(cacheEnabled && radio.isCached(url))) {
                            radio.cacheService.putBoolean(url, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued entry downloads only when auto-caching is on, the item is
                        // cacheable and it is not a live stream. Starting a download does not set
                        // changed.
                        if (downloadQueued && cachestate == CacheState.QUEUED) {
                            if (audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                                radio.cacheService.startDownload(audioitem.getUrl(), false, false);
                        } else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            radio.cacheService.putItem(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs even for URLs with no cache entry. If the service is neither
                    // playing nor paused, nothing is written for the current track.
                    if (samePlaylist && isCurrent)
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.cacheService.putItem(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.cacheService.putItem(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (radio.audioService.isPaused()) {
                            radio.cacheService.putItem(url, CacheState.PAUSED);
                            changed = true;
                        }
                }
            } else {
                // Without the playback service only stale cached flags are cleared, and no state
                // marks are touched.
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String url = audioitem.getUrl();
                    if (radio.cacheService.hasKey(url) && radio.cacheService.getItem(url).isCached()
                            && !(cacheEnabled && radio.isCached(url))) {
                        radio.cacheService.putBoolean(url, false);
                        changed = true;
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.cacheService;
            }
            changed = false;
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean)obj;
        // A cancelled task or an unchanged result skips the refresh, and a missing adapter is
        // tolerated.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Radio93635 radio;
}
