/*
 * Runs in the background to bring the cache service's per-URL entries in line with a Radio93717
 * playlist, and reports whether any entry changed. doInBackground walks every playlist item. It
 * clears cached flags that should not be kept, starts queued downloads when auto caching is on,
 * and resets play states that no longer apply. When a playback service is bound, it also writes
 * the current item's playing, streaming or paused state. onPostExecute redraws the list only when
 * the task was not cancelled and something changed. The radio field has no constructor and is
 * dereferenced without a check, so it must be set before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask7 extends AsyncTask {
    Radio93717 radio;

    @Override
    protected final Object doInBackground(Object[] paramArrayOfParams) {
        boolean bool;
        // With no playlist or no cache service there is nothing to reconcile, so the result stays
        // false and no redraw happens.
        if (radio.playlist == null || radio.audioCacheService == null) {
            bool = false;
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
        } else {
            bool = false;
            // Both settings are read once per run, so a change made during the loop only counts on
            // the next execution.
            boolean keepCache = Settings.isCacheEnabled();
            boolean autoDownload = Settings.isAutoCacheEnabled();
            if (radio.audioService != null) {
                // An item can be current only when this playlist matches the service's playlist;
                // otherwise AudioItem.empty() is what isSameAs compares against.
                boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = isCurrentPlaylist ?
                        radio.audioService.getCurrentItem() : AudioItem.empty();
                int size = radio.playlist.size();
                // isCancelled is checked on every pass, so a cancelled run stops early and the
                // result covers only the changes made so far.
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String url = item.getUrl();
                        boolean isCurrentItem = item.isSameAs(currentItem);

                        if (radio.audioCacheService.hasKey(url)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(url);

                            if (cachedItem.isCached()) {
                                // A cached entry keeps its flag only if caching is enabled and
                                // isCachedFile confirms this URL; otherwise the flag is set to
                                // false and a redraw is requested.
                                boolean shouldKeep = keepCache && radio.isCachedFile(url);

                                if (!shouldKeep) {
                                    radio.audioCacheService.putBoolean(url, false);
                                    bool = true;
                                }
                            }

                            CacheState state = cachedItem.getState();
                            // Example: with auto caching on, a QUEUED cacheable item that is not a
                            // live stream starts a download, which does not set the result. A
                            // PLAYING or STREAMING entry that is not the service's current item
                            // becomes STOPPED.
                            if (autoDownload && state == CacheState.QUEUED) {
                                boolean isRemote = item.isCacheable() && !item.getTrackType().isLiveStream();
                                if (isRemote) {
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if (!isCurrentPlaylist || !isCurrentItem) {
                                    radio.audioCacheService.putItem(url, CacheState.STOPPED);
                                    bool = true;
                                }
                            }
                        }

                        // This runs even when hasKey was false. The current item gets STREAMING,
                        // PLAYING or PAUSED whenever the service is playing or paused; a stopped
                        // service writes nothing.
                        if (isCurrentPlaylist && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(url, CacheState.STREAMING);
                                    bool = true;
                                } else {
                                    radio.audioCacheService.putItem(url, CacheState.PLAYING);
                                    bool = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(url, CacheState.PAUSED);
                                bool = true;
                            }
                        }
                    }
                }
            } else {
                // Without a bound playback service only the cached-flag cleanup runs, and play
                // states are left unchanged.
                int size = radio.playlist.size();
                for (int i = 0; i < size && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUrl();
                        if (radio.audioCacheService.hasKey(key)) {
                            CacheItem cachedItem = radio.audioCacheService.getItem(key);

                            if (cachedItem.isCached()) {
                                boolean shouldKeep = keepCache && radio.isCachedFile(key);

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
        // The raw AsyncTask passes an Object to onPostExecute, so the flag is boxed here.
        return new Boolean(bool);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        boolean needsUpdate;

        needsUpdate = ((Boolean) result).booleanValue();

        // A redraw happens only for a run that is not cancelled and changed at least one entry; a
        // null adapter is skipped.
        if (!isCancelled()) {
            if (needsUpdate) {
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
