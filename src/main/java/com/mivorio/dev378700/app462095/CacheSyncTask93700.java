/*
 * Reconciles the cache service's records with the activity's playlist and the playback service's
 * state in the background, and redraws the list when a record changes. doInBackground visits each
 * playlist item by URL key. It clears cached flags whose files should not count, starts queued
 * downloads when auto-caching is on, and rewrites PLAYING, STREAMING, PAUSED or STOPPED states.
 * onPostExecute acts on the returned flag. The radio field has to be assigned before execute, as
 * the constructor leaves it null.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask93700 extends AsyncTask {
    Radio93700 radio;

    @Override
    protected final void onCancelled() {
    }

    CacheSyncTask93700() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        // A missing playlist or cache service returns false without touching anything.
        if (!(this.radio.playlist == null || this.radio.audioCacheService == null)) {
            boolean alwaysKeep = Settings.isCacheEnabled();
            boolean offlineMode = Settings.isAutoCacheEnabled();
            CacheItem cacheItem;
            int i;
            AudioItem item2;
            String key;
            if (this.radio.audioService != null) {
                // When the service holds a different playlist, the current item is taken as
                // AudioItem.empty(), so no real current item is marked.
                boolean sessionMatch = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem currentItem = sessionMatch ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.radio.playlist.size();
                // Checking isCancelled on each pass lets a cancel end the loop between items.
                for (i = 0; i < size && !isCancelled(); i++) {
                    item2 = this.radio.playlist.getItem(i);
                    if (item2 != null) {
                        key = item2.getUrl();
                        boolean sameItem = item2.isSameAs(currentItem);
                        if (this.radio.audioCacheService.hasKey(key)) {
                            cacheItem = this.radio.audioCacheService.getItem(key);
                            // The flag is cleared unless keeping is on and isCachedFileAvailable
                            // confirms the file. Example: alwaysKeep true with no file available
                            // clears it and sets changed.
                            if (cacheItem.isCached() && (!alwaysKeep || !this.radio.isCachedFileAvailable(key))) {
                                this.radio.audioCacheService.putBoolean(key, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // In auto-cache mode a queued record starts a download for cacheable,
                            // non-live items only. Such a record is not checked for a stale play
                            // state.
                            if (offlineMode && state == CacheState.QUEUED) {
                                if (item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item2.getUrl(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!sessionMatch || !sameItem)) {
                                this.radio.audioCacheService.putItem(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // For the session's current item the record follows the service: STREAMING
                        // or PLAYING while playing, PAUSED while paused. changed becomes true even
                        // when nothing new is written.
                        if (sessionMatch && sameItem) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.putItem(key, CacheState.STREAMING);
                                } else {
                                    this.radio.audioCacheService.putItem(key, CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.putItem(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only stale cached flags are cleared.
                int size = this.radio.playlist.size();
                for (i = 0; i < size && !isCancelled(); i++) {
                    item2 = this.radio.playlist.getItem(i);
                    if (item2 != null) {
                        key = item2.getUrl();
                        if (this.radio.audioCacheService.hasKey(key)) {
                            cacheItem = this.radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached() && (!alwaysKeep || !this.radio.isCachedFileAvailable(key))) {
                                this.radio.audioCacheService.putBoolean(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }
        // The untyped AsyncTask carries the result as a boxed Boolean.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // The adapter is notified only for a finished run that changed something.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
