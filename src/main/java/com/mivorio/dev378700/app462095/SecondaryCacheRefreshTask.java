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

    /**
     * Returns whether any cache entry changed; only then does onPostExecute redraw the list.
     */
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean cacheChanged = false;
        if (!(radio.playlist == null || radio.audioCacheService == null)) {
            boolean keepCachingQueuedFiles = Settings.keepCachingQueuedFiles();
            boolean downloadOnEnqueue = Settings.downloadOnEnqueue();
            if (radio.audioService != null) {
                // Only when this playlist is the service's playlist is a real current item used;
                // otherwise the empty item matches nothing.
                boolean playlistActive = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem = playlistActive ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int playlistCount = radio.playlist.size();
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.get(i);
                    if (item != null) {
                        String itemId = item.getId();
                        boolean isCurrentItem = item.isSameAs(currentItem);
                        if (radio.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.get(itemId);
                            if (cacheItem.isMarked()) {
                                // The mark is kept only while keep-caching is on and this track is
                                // playing.
                                boolean keepFile = keepCachingQueuedFiles && Radio93638.isTrackPlaying(radio, itemId);
                                if (!keepFile) {
                                    radio.audioCacheService.setMarked(itemId, false);
                                    cacheChanged = true;
                                }
                            }

                            CacheState cacheState = cacheItem.getState();
                            // Starting a download does not count as a change, so the list is not
                            // redrawn for it.
                            if (downloadOnEnqueue && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getLocation().isLocal()) {
                                    radio.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                // An entry shown as playing or streaming is stopped unless it is
                                // the active current item.
                                if (!playlistActive || !isCurrentItem) {
                                    radio.audioCacheService.setState(itemId, CacheState.STOPPED);
                                    cacheChanged = true;
                                }
                            }
                        }

                        // The service state is written last for the current item and overrides
                        // anything set above, even with no cache entry for it.
                        if (playlistActive && isCurrentItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(itemId, CacheState.STREAMING);
                                    cacheChanged = true;
                                } else {
                                    radio.audioCacheService.setState(itemId, CacheState.PLAYING);
                                    cacheChanged = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(itemId, CacheState.PAUSED);
                                cacheChanged = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only mark cleanup happens.
                int playlistCount = radio.playlist.size();
                for (int i = 0; i < playlistCount && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.get(i);
                    if (item != null) {
                        String itemId = item.getId();
                        if (radio.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.get(itemId);
                            if (cacheItem.isMarked()) {
                                boolean keepFile = keepCachingQueuedFiles && Radio93638.isTrackPlaying(radio, itemId);
                                if (!keepFile) {
                                    radio.audioCacheService.setMarked(itemId, false);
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
        // A cancelled task or no change leaves the adapter alone.
        if (!isCancelled() && cacheChanged.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
