/*
 * Background pass that aligns the audio cache entries for Radio93646's playlist with the settings
 * and with playback. For each item with a cache entry it may clear the cached flag, start a queued
 * download or reset a stale play state. It also records the service's current item as streaming,
 * playing or paused. The Boolean result says whether anything was written, and only then does
 * onPostExecute refresh the list adapter.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class TrackInfoLoadTask
        extends AsyncTask {
    /**
     * Must be assigned before execute(); doInBackground dereferences it without a null check.
     */
    Radio93646 radio;

    @Override
    protected final Object doInBackground(Object[] ignored) {
        boolean modified = false;
        // Without a playlist or cache service there is nothing to reconcile, so false is returned
        // and no refresh follows.
        if ((radio.playlist == null) || (radio.audioCacheService == null)) {
            return Boolean.valueOf(modified);
        }
        boolean keepLock = Settings.isCacheEnabled();
        boolean endLock = Settings.isAutoCacheEnabled();
        if (radio.audioService != null) {
            // When the service holds another playlist, currentItem is AudioItem.empty() and
            // playlistLoaded stays false, which also blocks the current-item updates below.
            boolean playlistLoaded = radio.playlist.matches(radio.audioService.getPlaylist());
            AudioItem currentItem = playlistLoaded ? radio.audioService.getCurrentItem() : AudioItem.empty();
            int length = radio.playlist.size();
            // isCancelled() is checked before each item, so a cancel stops the pass midway and
            // keeps the earlier writes.
            for (int i = 0; !this.isCancelled() && i < length; ++i) {
                AudioItem audioItem = radio.playlist.getItem(i);
                if (audioItem != null) {
                    String audioKey = audioItem.getUrl();
                    boolean sameItem = audioItem.isSameAs(currentItem);
                    if (radio.audioCacheService.hasKey(audioKey)) {
                        CacheItem cacheItem = radio.audioCacheService.getItem(audioKey);
                        // A cached entry gets putBoolean false unless keepLock is on and
                        // radio.isCached() holds. With keepLock off, every cached entry is
                        // changed.
                        if (cacheItem.isCached() && !(keepLock && radio.isCached(audioKey))) {
                            radio.audioCacheService.putBoolean(audioKey, false);
                            modified = true;
                        }
                        CacheState currentState = cacheItem.getState();
                        // With endLock on, a queued entry starts downloading only if it is
                        // cacheable and not a live stream. This does not mark the pass as
                        // modified.
                        if (endLock && (currentState == CacheState.QUEUED)) {
                            if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                                radio.audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            }
                        } else if (((currentState == CacheState.PLAYING) || (currentState == CacheState.STREAMING)) && (!playlistLoaded || !sameItem)) {
                            radio.audioCacheService.putItem(audioKey, CacheState.STOPPED);
                            modified = true;
                        }
                    }
                    // Runs even when hasKey was false. It writes the state on every pass while
                    // playing or paused, so reaching the current item then always reports a
                    // change.
                    if (playlistLoaded && sameItem) {
                        if (radio.audioService.isPlaying()) {
                            if (radio.audioService.isStreaming()) {
                                radio.audioCacheService.putItem(audioKey, CacheState.STREAMING);
                                modified = true;
                            } else {
                                radio.audioCacheService.putItem(audioKey, CacheState.PLAYING);
                                modified = true;
                            }
                        } else if (radio.audioService.isPaused()) {
                            radio.audioCacheService.putItem(audioKey, CacheState.PAUSED);
                            modified = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service only the cached-flag clearing applies; play states are left as
            // they are.
            int length = radio.playlist.size();
            for (int i = 0; !this.isCancelled() && i < length; ++i) {
                AudioItem audioItem = radio.playlist.getItem(i);
                if (audioItem == null) continue;
                String audioKey = audioItem.getUrl();
                if (!radio.audioCacheService.hasKey(audioKey) || !radio.audioCacheService.getItem(audioKey).isCached() || keepLock && radio.isCached(audioKey)) continue;
                radio.audioCacheService.putBoolean(audioKey, false);
                modified = true;
            }
        }
        return Boolean.valueOf(modified);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean modified = (Boolean) result;
        if (!this.isCancelled() && modified.booleanValue()) {
            BaseAdapter trackAdapter = (BaseAdapter) radio.getListAdapter();
            if (trackAdapter != null) {
                trackAdapter.notifyDataSetChanged();
            }
        }
    }
}
