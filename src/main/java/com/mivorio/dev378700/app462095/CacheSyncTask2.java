/*
 * Runs off the main thread to bring each playlist track's cache entry in line with the cache
 * settings and the current playback state, then refreshes the list if any entry changed.
 * doInBackground reads the playlist, the cache service and the audio service through the radio
 * field, which must be set before execute. With an audio service it also handles queued downloads,
 * resets stale play states and marks the current track; without one it only clears cached flags.
 * onPostExecute refreshes the list adapter when the result is true and the task was not cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask {

    protected final Object doInBackground(final Object[] param)
    {
        boolean itemsRemoved;

        // Without a playlist or a cache service there is nothing to compare, so the task returns
        // false and no list refresh follows.
        if (this.radio.playlist == null ||
            this.radio.audioCacheService == null)
        {
            if (this.radio.playlist!=null) {
                AudioCacheService cacheService =this.radio.audioCacheService;
            }
            return new Boolean(false);
        }

        // Get cache and sync settings.
        final boolean removeWhenComplete = Settings.isCacheEnabled();
        final boolean updateQueuedTracks = Settings.isAutoCacheEnabled();

        // Despite its name, itemsRemoved becomes true whenever any cache entry is rewritten, and
        // that value decides whether the list is refreshed.
        itemsRemoved = false;
        if (this.radio.audioService != null) {
            // The service's current item is used only when it is playing this playlist; otherwise
            // AudioItem.empty() is used, and isAudioPlaying is always tested together with
            // isPlaylistPlaying.
            boolean isPlaylistPlaying = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
            AudioItem audioItem;
            if (isPlaylistPlaying) {
                audioItem = this.radio.audioService.getCurrentItem();
            } else {
                audioItem = AudioItem.empty();
            }
            final int count = this.radio.playlist.size();
            // isCancelled is checked before each track, so a cancel stops the loop between tracks;
            // null items are skipped.
            for (int i = 0; i < count && !isCancelled(); ++i) {
                final AudioItem trackItem = this.radio.playlist.getItem(i);
                if (trackItem != null) {
                    final String trackUrl = trackItem.getUrl();
                    final boolean isAudioPlaying = trackItem.isSameAs(audioItem);
                    if (this.radio.audioCacheService.hasKey(trackUrl)) {
                        final CacheItem cacheItem = this.radio.audioCacheService.getItem(trackUrl);
                        // A cached flag is cleared when cache removal is off, or when it is on and
                        // Radio93689.isCached returns false for the URL; for example, with removal
                        // off every cached entry is cleared.
                        if (cacheItem.isCached() &&
                            (!removeWhenComplete ||
                             !Radio93689.isCached(this.radio, trackUrl)))
                        {
                            this.radio.audioCacheService.putBoolean(trackUrl, false);
                            itemsRemoved = true;
                        }
                        // The state is read from the CacheItem fetched before putBoolean, so it is
                        // the entry's state from before this pass.
                        final CacheState previousState = cacheItem.getState();
                        // With auto-cache on, a queued track starts downloading only if it is
                        // cacheable and not a live stream; other queued tracks stay queued.
                        if (updateQueuedTracks && previousState == CacheState.QUEUED) {
                            if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                                this.radio.audioCacheService.startDownload(
                                    trackItem.getUrl(), false, false);
                            }
                        } else if ((previousState == CacheState.PLAYING ||
                                    previousState == CacheState.STREAMING) &&
                                   (!isPlaylistPlaying ||
                                    !isAudioPlaying))
                        {
                            // A PLAYING or STREAMING entry is reset to STOPPED when the service is
                            // on another playlist or another track.
                            this.radio.audioCacheService.putItem(trackUrl, CacheState.STOPPED);
                            itemsRemoved = true;
                        }
                    }
                    // The current track is marked STREAMING, PLAYING or PAUSED from the service's
                    // live state, even if it had no cache entry; if the service is neither playing
                    // nor paused, the entry is left as it is.
                    if (isPlaylistPlaying && isAudioPlaying) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.audioCacheService.putItem(trackUrl, CacheState.STREAMING);
                                itemsRemoved = true;
                            } else {
                                this.radio.audioCacheService.putItem(trackUrl, CacheState.PLAYING);
                                itemsRemoved = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.audioCacheService.putItem(trackUrl, CacheState.PAUSED);
                            itemsRemoved = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service, only the cached-flag check runs and play states are left
            // untouched.
            final int count = this.radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); ++i) {
                final AudioItem trackItem = this.radio.playlist.getItem(i);
                if (trackItem != null) {
                    final String trackUrl = trackItem.getUrl();
                    if (this.radio.audioCacheService.hasKey(trackUrl)) {
                        final CacheItem cacheItem = this.radio.audioCacheService.getItem(trackUrl);
                        if (cacheItem.isCached() &&
                            (!removeWhenComplete ||
                             !Radio93689.isCached(this.radio, trackUrl)))
                        {
                            this.radio.audioCacheService.putBoolean(trackUrl, false);
                            itemsRemoved = true;
                        }
                    }
                }
            }
        }

        return new Boolean(itemsRemoved);
    }

    protected final void onCancelled()
    {
    }

    protected final void onPostExecute(final Object result)
    {
        // doInBackground always returns a Boolean, so this cast holds.
        boolean itemsRemoved = ((Boolean)result).booleanValue();
        if (!this.isCancelled() && itemsRemoved) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be assigned before execute; every step of doInBackground reads playlist and services
     * through it.
     */
    Radio93689 radio;
}
