/*
 * Brings the cache service's per-URL entries in line with a Radio93719 playlist on a background
 * thread, then tells the list adapter to refresh if anything changed. Each playlist item has its
 * cached flag checked against the keep setting and Radio93719.accessIsCached. Queued entries may
 * start a download, and stale playing or streaming entries are set to STOPPED. When the playback
 * service is bound, the service's current item is then marked STREAMING, PLAYING or PAUSED. The
 * radio field is set from outside and used without a null check, so it has to be assigned before
 * execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt2 extends AsyncTask {
    Radio93719 radio;

    @Override
    protected final Object doInBackground(Object[] paramArrayOfParams) {
        boolean bool;
        // Missing playlist or cache service means no work and a false result, so onPostExecute
        // leaves the list alone.
        if (radio.playlist == null || radio.audioCacheService == null) {
            bool = false;
            if (radio.playlist != null) {
                AudioCacheService localAudioCacheService = radio.audioCacheService;
            }
        } else {
            bool = false;
            // Settings are sampled once, so toggling them mid-run has no effect until the next
            // execution.
            boolean keepCache = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isAutoCacheEnabled();

            if (radio.audioService != null) {
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem;
                // Outside the service's playlist no item can be current; comparing against
                // AudioItem.empty() makes isSameAs tell them apart.
                if (isCurrentPlaylist) {
                    currentItem = radio.audioService.getCurrentItem();
                } else {
                    currentItem = AudioItem.empty();
                }
                int size = radio.playlist.size();

                // The loop stops at the first pass that sees isCancelled, and the returned flag
                // reflects only what was changed before that.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        if (radio.audioCacheService.hasKey(key)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(key);

                            if (cachedItem.isCached()) {
                                // The cached flag survives only when the keep setting is on and
                                // accessIsCached confirms the key; any other case clears it and
                                // marks the run as changed.
                                boolean shouldKeep = keepCache && Radio93719.accessIsCached(radio, key);

                                if (!shouldKeep) {
                                    radio.audioCacheService.putBoolean(key, false);
                                    bool = true;
                                }
                            }

                            CacheState state = cachedItem.getState();
                            // Example: auto caching on plus a QUEUED, cacheable, non-live item
                            // starts a download without setting the result. A PLAYING or STREAMING
                            // entry that is not the current item of the matching playlist is set
                            // to STOPPED.
                            if (autoDownload && state == CacheState.QUEUED) {
                                boolean isRemote = item.isCacheable() && !item.getTrackType().isLiveStream();
                                if (isRemote) {
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    radio.audioCacheService.putItem(key, CacheState.STOPPED);
                                    bool = true;
                                }
                            }
                        }

                        // This happens regardless of hasKey above. A playing service writes
                        // STREAMING or PLAYING and a paused one writes PAUSED; otherwise nothing
                        // is written.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(key, CacheState.STREAMING);
                                    bool = true;
                                } else {
                                    radio.audioCacheService.putItem(key, CacheState.PLAYING);
                                    bool = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(key, CacheState.PAUSED);
                                bool = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service bound, only stale cached flags are cleared.
                int size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUrl();

                        if (radio.audioCacheService.hasKey(key)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(key);

                            if (cachedItem.isCached()) {
                                boolean shouldKeep = keepCache && Radio93719.accessIsCached(radio, key);

                                if (!shouldKeep) {
                                    radio.audioCacheService.putBoolean(key, false);
                                    bool = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Boxed because the untyped AsyncTask hands an Object result to onPostExecute.
        return new Boolean(bool);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean needsUpdate = ((Boolean) result).booleanValue();
        // Both conditions must hold before a redraw; getListAdapter may return null, and that case
        // is skipped.
        if (!isCancelled() && needsUpdate) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
