/*
 * Background pass that brings the audio cache service's per-URL entries in line with the
 * activity's playlist, then notifies the list adapter on the UI thread when something changed. It
 * clears stale cached flags and starts queued downloads when allowed. It demotes playing or
 * streaming marks on tracks that are no longer current. For a playlist shared with the playback
 * service, it writes the current track's playing, streaming or paused state.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class SecondCacheSyncTask extends AsyncTask {

    // Returns whether any cache entry changed, so the list needs a refresh.
    @Override
    protected final Object doInBackground(Object params[]) {
        boolean changed;
        // Without a playlist or cache service the task does nothing and reports false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean cacheEnabled = Settings.isCacheEnabled();
            boolean downloadQueued = Settings.isAutoCacheEnabled();
            if (radio.audioService != null) {
                // States are tied to the current track only when the playback service holds this
                // same playlist. Otherwise an empty item is used, so nothing matches as current.
                boolean samePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                if (samePlaylist)
                    currentItem = radio.audioService.getCurrentItem();
                else
                    currentItem = AudioItem.empty();
                int count = radio.playlist.size();
                changed = false;
                // The loop tests isCancelled on each pass, so cancellation ends it early with the
                // changes made up to that point.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String url = audioitem.getUrl();
                    boolean isCurrent = audioitem.isSameAs(currentItem);
                    if (radio.audioCacheService.hasKey(url)) {
                        CacheItem cacheitem = radio.audioCacheService.getItem(url);
                        // A cached flag is cleared when caching is off or isTrackCached no longer
                        // holds. For example, with cacheEnabled false every cached entry met is
                        // cleared.
                        if (cacheitem.isCached() && !(cacheEnabled && radio.isTrackCached(url))) {
                            radio.audioCacheService.putBoolean(url, false);
                            changed = true;
                        }
                        CacheState cachestate = cacheitem.getState();
                        // A queued entry starts a download only with auto-caching on, a cacheable
                        // item and a type that is not a live stream. This branch never sets
                        // changed.
                        if (downloadQueued && cachestate == CacheState.QUEUED) {
                            if (audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                                radio.audioCacheService.startDownload(audioitem.getUrl(), false, false);
                        } else
                        if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                            radio.audioCacheService.putItem(url, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs even for URLs with no cache entry. A current track that is neither
                    // playing nor paused gets no write.
                    if (samePlaylist && isCurrent)
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.putItem(url, CacheState.STREAMING);
                                changed = true;
                            } else {
                                radio.audioCacheService.putItem(url, CacheState.PLAYING);
                                changed = true;
                            }
                        } else
                        if (radio.audioService.isPaused()) {
                            radio.audioCacheService.putItem(url, CacheState.PAUSED);
                            changed = true;
                        }
                }
            } else {
                // With no playback service, only stale cached flags are cleared and state marks
                // stay as they are.
                int count = radio.playlist.size();
                changed = false;
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem audioitem = radio.playlist.getItem(i);
                    if (audioitem == null)
                        continue;
                    String url = audioitem.getUrl();
                    if (radio.audioCacheService.hasKey(url) && radio.audioCacheService.getItem(url).isCached()
                            && !(cacheEnabled && radio.isTrackCached(url))) {
                        radio.audioCacheService.putBoolean(url, false);
                        changed = true;
                    }
                }
            }
        } else {
            if (radio.playlist != null) {
                AudioCacheService audioCacheService = radio.audioCacheService;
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
        // The adapter refresh is skipped when cancelled or unchanged, and a null adapter is
        // ignored.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    Radio93636 radio;
}
