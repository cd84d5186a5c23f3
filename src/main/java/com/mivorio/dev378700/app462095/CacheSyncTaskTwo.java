/*
 * Works off the UI thread to bring the Radio93698 cache entries in line with its playlist and
 * playback state. Each playlist item may lose its cached flag, start a queued download when
 * auto-caching is on, be demoted from playing or streaming to stopped, or take the service's
 * current state if it is the current track. The returned flag says whether anything was written,
 * and onPostExecute uses it to refresh the list adapter. activity has to be assigned before
 * execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskTwo extends AsyncTask {
    Radio93698 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // A missing playlist or cache service ends the run with no change.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            changed = false;
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.cacheService;
            }
            return new Boolean(changed);
        }
        // The settings are sampled once per run rather than per item.
        boolean keepCache = Settings.isCacheEnabled();
        boolean autopapercache = Settings.isAutoCacheEnabled();
        if (this.activity.audioService != null) {
            // When the service plays a different playlist, currentItem is AudioItem.empty() rather
            // than the service's item.
            boolean playlistMatches = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem = playlistMatches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            changed = false;
            // The walk checks isCancelled per item so cancellation takes effect between items.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String filename = item.getUrl();
                    boolean matchesCurrent = item.isSameAs(currentItem);
                    if (this.activity.cacheService.hasKey(filename)) {
                        CacheItem cacheItem = this.activity.cacheService.getItem(filename);
                        // The cached flag is dropped when caching is off, or when isCached rejects
                        // the URL even though caching is on.
                        if (cacheItem.isCached() && (!keepCache || !this.activity.isCached(filename))) {
                            this.activity.cacheService.putBoolean(filename, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // A queued entry triggers a download only with auto-caching enabled, a
                        // cacheable item and a non-live track. It does not mark changed.
                        if (autopapercache && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                this.activity.cacheService.startDownload(item.getUrl(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatches || !matchesCurrent)) {
                            this.activity.cacheService.putItem(filename, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // Not gated on hasKey. The current item mirrors the service: STREAMING or
                    // PLAYING while playing, PAUSED while paused, otherwise untouched.
                    if (playlistMatches && matchesCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.putItem(filename, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.cacheService.putItem(filename, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.cacheService.putItem(filename, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a playback service, only stale cached flags are cleared.
            int count2 = this.activity.playlist.size();
            changed = false;
            for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                AudioItem item2 = this.activity.playlist.getItem(i2);
                if (item2 != null) {
                    String filename2 = item2.getUrl();
                    if (this.activity.cacheService.hasKey(filename2) && this.activity.cacheService.getItem(filename2).isCached() && (!keepCache || !this.activity.isCached(filename2))) {
                        this.activity.cacheService.putBoolean(filename2, false);
                        changed = true;
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Refreshes the list only when the task was not cancelled and some entry changed.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
