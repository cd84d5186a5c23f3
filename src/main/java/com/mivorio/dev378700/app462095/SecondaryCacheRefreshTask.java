/*
 * Works like the Radio93637 task but for Radio93638. Off the UI thread, it walks the playlist and
 * makes each item's cache entry agree with the cache setting and the service's playback state.
 * Afterwards it calls notifyDataSetChanged only when an entry was written and the task was not
 * cancelled. The radio field must be assigned before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background cache refresh task for Radio93638. It brings cache entries in
 * line with the playlist and the playback state and refreshes the list when
 * anything changed.
 */
final class SecondaryCacheRefreshTask extends AsyncTask {

    Radio93638 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
        // Turned on by any cache write and passed to onPostExecute as a boxed Boolean.
        boolean cacheChanged = false;
        // A missing playlist or cache service ends the run with false and no writes.
        if (!(radio.playlist == null || radio.audioCacheService == null)) {
            boolean keepCachingQueuedFiles = Settings.isCacheEnabled();
            boolean downloadOnEnqueue = Settings.isAutoCacheEnabled();
            if (radio.audioService != null) {
                // When the service is on another playlist, no item in this one counts as current,
                // since each is compared with AudioItem.empty().
                boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = playlistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistCount = radio.playlist.size();
                // Cancellation is checked before each item; writes made before the cancel stay in
                // the cache service.
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.audioCacheService.hasKey(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isCached()) {
                                // A cached file stays flagged only when caching is enabled and
                                // Radio93638.isTrackCached confirms it. Otherwise the flag is
                                // cleared and the change recorded.
                                boolean keepFile = keepCachingQueuedFiles && Radio93638.isTrackCached(radio, itemId);
                                if (!keepFile) {
                                    radio.audioCacheService.putBoolean(itemId, false);
                                    cacheChanged = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // With auto-caching on, a QUEUED entry starts a download unless the
                            // item is not cacheable or is a live stream; such entries are never
                            // reset to STOPPED.
                            if (downloadOnEnqueue && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // Clears PLAYING or STREAMING left on any item the service is not
                                // currently playing from this playlist.
                                if (!playlistActive || !isCurrentItem) {
                                    radio.audioCacheService.putItem(itemId, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }

                        // The current item's state is written even when it had no cache entry. The
                        // branch checks playing before paused, and a service in neither state
                        // changes nothing.
                        if (playlistActive && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(itemId, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    radio.audioCacheService.putItem(itemId, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(itemId, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached-file flags are checked.
                int playlistCount = radio.playlist.size();
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String itemId = item.getUrl();
                        if (radio.audioCacheService.hasKey(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isCached()) {
                                boolean keepFile = keepCachingQueuedFiles && Radio93638.isTrackCached(radio, itemId);
                                if (!keepFile) {
                                    radio.audioCacheService.putBoolean(itemId, false);
                                    cacheChanged = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(cacheChanged);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean cacheChanged = (Boolean)result;
        // Skipped after cancellation or when nothing changed. A null adapter is tolerated.
        if (!isCancelled() && cacheChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
