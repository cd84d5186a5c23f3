/*
 * Reconciles the cache service's per-track records with the Radio93649 playlist on a background
 * thread, then redraws the list if a record changed. doInBackground clears cached flags that are
 * no longer allowed, starts queued downloads and sets play states from the audio service,
 * returning whether it wrote anything. onPostExecute turns true into notifyDataSetChanged. No
 * constructor sets radio, so it must be assigned before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateUpdateTask2 extends AsyncTask {
    Radio93649 radio;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        Boolean obj;
        // Without a playlist or a cache service nothing is checked and the result is false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean allowCacheRemoval = Settings.isCacheEnabled();
            boolean downloadTracks = Settings.isAutoCacheEnabled();
            boolean isPlayingPlaylist;
            AudioItem currentTrack;

            boolean dirty = false;
            int count;
            if (radio.audioService != null) {
                // isPlayingPlaylist is true only when the service holds a matching playlist.
                // Otherwise currentTrack is AudioItem.empty(), and the later checks pair isCurrent
                // with isPlayingPlaylist, so no item counts as current.
                isPlayingPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                if (isPlayingPlaylist) {
                    currentTrack = radio.audioService.getCurrentItem();
                } else {
                    currentTrack = AudioItem.empty();
                }
                count = radio.playlist.size();
                // isCancelled is checked before each item, so a cancelled task stops partway.
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String id = item.getUrl();
                        boolean isCurrent = item.isSameAs(currentTrack);
                        if (radio.audioCacheService.hasKey(id)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(id);
                            // The cached flag is cleared when cache removal is off or when
                            // radio.isCached(id) is false. For example, removal on with isCached
                            // true keeps it.
                            if (cacheItem.isCached() && (!allowCacheRemoval || !radio.isCached(id))) {
                                radio.audioCacheService.putBoolean(id, false);
                                dirty = true;
                            }
                            CacheState cacheState = cacheItem.getState();
                            // With auto-cache on, a QUEUED record only starts a download for
                            // cacheable, non-live items, and this does not set dirty.
                            if (downloadTracks && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
                                    radio.audioCacheService.startDownload(item.getUrl(), false, false);
                                }
                            } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!isPlayingPlaylist || !isCurrent)) {
                                radio.audioCacheService.putItem(id, CacheState.STOPPED);
                                dirty = true;
                            }
                        }
                        // The current track's state is written whether or not a record existed:
                        // STREAMING or PLAYING while playing, PAUSED when paused, and nothing
                        // otherwise.
                        if (isPlayingPlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putItem(id, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    radio.audioCacheService.putItem(id, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putItem(id, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the cached-flag rule runs; play states are left as
                // they are.
                count = radio.playlist.size();
                for (int index = 0; index < count && !isCancelled(); index++) {
                    AudioItem item = radio.playlist.getItem(index);
                    if (item != null) {
                        String id = item.getUrl();
                        if (radio.audioCacheService.hasKey(id) && radio.audioCacheService.getItem(id).isCached() && (!allowCacheRemoval || !radio.isCached(id))) {
                            radio.audioCacheService.putBoolean(id, false);
                            dirty = true;
                        }
                    }
                }
            }
            obj = new Boolean(dirty);
        } else {
            if (radio.playlist != null) {
                AudioCacheService service = radio.audioCacheService;
            }
            obj = new Boolean(false);
        }
        return obj;
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object obj) {
        Boolean result = (Boolean) obj;
        // A cancelled task or a false result skips the redraw, and a null adapter is ignored.
        if (!isCancelled() && result) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }
}
