/*
 * Runs off the UI thread to reconcile cache entries in the audio cache service with the Radio93697
 * playlist and current playback. doInBackground walks every playlist item. It clears cached flags
 * the settings no longer allow, starts queued downloads when auto-caching is on, and sets the
 * current track to streaming, playing or paused while moving stale playing or streaming entries to
 * stopped. It returns whether any entry was written, and onPostExecute then redraws the list
 * adapter. The activity field must be assigned before execute, since nothing here sets it.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask {
    Radio93697 activity;

    @Override
    protected final Object doInBackground(Object... params) {
        boolean changed;
        // Without both a playlist and a bound cache service there is nothing to sync, so the task
        // reports no change.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            changed = false;
            if (this.activity.playlist != null) {
                AudioCacheService audioCacheService = this.activity.audioCacheService;
            }
            return new Boolean(changed);
        }
        // Both settings are read once per run, so a change made mid-run applies on the next run.
        boolean keepCache = Settings.isCacheEnabled();
        boolean autopapercache = Settings.isAutoCacheEnabled();
        if (this.activity.audioService != null) {
            // playlistMatches tells whether the service plays this playlist. If it does not,
            // currentItem is AudioItem.empty() and is not the service's item.
            boolean playlistMatches = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
            AudioItem currentItem = playlistMatches ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.activity.playlist.size();
            changed = false;
            // isCancelled is checked before each item, so a cancel stops the walk early. A
            // cancelled task then skips onPostExecute.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.activity.playlist.getItem(i);
                if (item != null) {
                    String filename = item.getUrl();
                    boolean matchesCurrent = item.isSameAs(currentItem);
                    if (this.activity.audioCacheService.hasKey(filename)) {
                        CacheItem cacheItem = this.activity.audioCacheService.getItem(filename);
                        // The cached flag is cleared when keepCache is off, or when isCachedFile
                        // rejects the URL. For example, keepCache true and isCachedFile false
                        // still clears it.
                        if (cacheItem.isCached() && (!keepCache || !this.activity.isCachedFile(filename))) {
                            this.activity.audioCacheService.putBoolean(filename, false);
                            changed = true;
                        }
                        CacheState state = cacheItem.getState();
                        // Queued entries start a download only with auto-caching on and only for
                        // cacheable, non-live items. This branch never sets changed, so it alone
                        // does not redraw the list.
                        if (autopapercache && state == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                this.activity.audioCacheService.startDownload(item.getUrl(), false, false);
                            }
                        } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playlistMatches || !matchesCurrent)) {
                            this.activity.audioCacheService.putItem(filename, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // This runs whether or not hasKey found the URL. The current item becomes
                    // STREAMING or PLAYING while playing, or PAUSED while paused; any other
                    // service state leaves it as set above.
                    if (playlistMatches && matchesCurrent) {
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.audioCacheService.putItem(filename, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.activity.audioCacheService.putItem(filename, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.activity.audioService.isPaused()) {
                            this.activity.audioCacheService.putItem(filename, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no playback service, only the cached-flag cleanup runs and states are left
            // unchanged.
            int count2 = this.activity.playlist.size();
            changed = false;
            for (int i2 = 0; i2 < count2 && !isCancelled(); i2++) {
                AudioItem item2 = this.activity.playlist.getItem(i2);
                if (item2 != null) {
                    String filename2 = item2.getUrl();
                    if (this.activity.audioCacheService.hasKey(filename2) && this.activity.audioCacheService.getItem(filename2).isCached() && (!keepCache || !this.activity.isCachedFile(filename2))) {
                        this.activity.audioCacheService.putBoolean(filename2, false);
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
        // The adapter is redrawn only for a finished, uncancelled run that wrote at least one
        // entry.
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
