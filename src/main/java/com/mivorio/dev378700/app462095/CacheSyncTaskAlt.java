/*
 * Runs off the main thread to bring each track's cache entry on the Radio93690 playlist in line
 * with the cache settings and the current playback state, then refreshes the list if anything
 * changed. All data comes through the radio field, which must be set before execute. With an audio
 * service it also starts queued downloads, stops stale play states and marks the current track;
 * without one it only clears cached flags. onPostExecute notifies the list adapter when the result
 * is true and the task was not cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskAlt extends AsyncTask
{

    protected final Object doInBackground(final Object[] param)
    {
        // itemsRemoved is set true on any rewrite of a cache entry, not only on removals, and it
        // controls the refresh in onPostExecute.
        boolean itemsRemoved = false;

        // If either the playlist or the cache service is missing, the task returns false at once
        // and the list is not refreshed.
        if (this.radio.playlist == null ||
            this.radio.cacheService == null)
        {
            if (this.radio.playlist!=null) {
                AudioCacheService cacheService =this.radio.cacheService;
            }
            return new Boolean(false);
        }

        // Get cache and sync settings.
        final boolean removeWhenComplete = Settings.isCacheEnabled();
        final boolean updateQueuedTracks = Settings.isAutoCacheEnabled();

        if (this.radio.audioService != null) {
            AudioItem currentAudio;
            // The current item counts only when the service is playing this same playlist;
            // otherwise the empty item is used, and isAudioPlaying is only acted on together with
            // isPlaylistPlaying.
            boolean isPlaylistPlaying = this.radio.playlist.matches(
                this.radio.audioService.getPlaylist());
            if (isPlaylistPlaying) {
                currentAudio = this.radio.audioService.getCurrentItem();
            } else {
                currentAudio = AudioItem.empty();
            }
            final int count = this.radio.playlist.size();
            // The loop stops between tracks once the task is cancelled; null items are skipped.
            for (int i = 0; i < count && !isCancelled(); ++i) {
                final AudioItem trackItem = this.radio.playlist.getItem(i);
                if (trackItem != null) {
                    final String trackUrl = trackItem.getUrl();
                    final boolean isAudioPlaying = trackItem.isSameAs(currentAudio);
                    if (this.radio.cacheService.hasKey(trackUrl)) {
                        final CacheItem cacheItem =
                            this.radio.cacheService.getItem(trackUrl);
                        // A cached flag is cleared if cache removal is off, or if removal is on
                        // and isFileCached returns false; with removal off, every cached entry is
                        // cleared.
                        if (cacheItem.isCached() &&
                            (!removeWhenComplete ||
                             !this.radio.isFileCached(trackUrl)))
                        {
                            this.radio.cacheService.putBoolean(trackUrl, false);
                            itemsRemoved = true;
                        }
                        // This is the entry's state as fetched before putBoolean, so the decision
                        // below uses the state from before this pass.
                        CacheState cacheState = cacheItem.getState();
                        // Auto-cache starts a download for a queued track only when it is
                        // cacheable and not a live stream.
                        if (updateQueuedTracks && cacheState == CacheState.QUEUED) {
                            if (trackItem.isCacheable() && !trackItem.getTrackType().isLiveStream()) {
                                this.radio.cacheService.startDownload(
                                    trackItem.getUrl(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING ||
                                    cacheState == CacheState.STREAMING) &&
                                   (!isPlaylistPlaying ||
                                    !isAudioPlaying))
                        {
                            // A stale PLAYING or STREAMING entry becomes STOPPED when the service
                            // is on another playlist or another track.
                            this.radio.cacheService.putItem(trackUrl, CacheState.STOPPED);
                            itemsRemoved = true;
                        }
                    }
                    // The current track gets STREAMING, PLAYING or PAUSED from the service even
                    // without an existing entry; if the service is neither playing nor paused,
                    // nothing is written.
                    if (isPlaylistPlaying && isAudioPlaying) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.putItem(trackUrl, CacheState.STREAMING);
                                itemsRemoved = true;
                            } else {
                                this.radio.cacheService.putItem(trackUrl, CacheState.PLAYING);
                                itemsRemoved = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.putItem(trackUrl, CacheState.PAUSED);
                            itemsRemoved = true;
                        }
                    }
                }
            }
        } else {
            // Without an audio service only the cached-flag check runs.
            final int count = this.radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); ++i) {
                final AudioItem trackItem = this.radio.playlist.getItem(i);
                if (trackItem != null) {
                    final String trackUrl = trackItem.getUrl();
                    if (this.radio.cacheService.hasKey(trackUrl)) {
                        final CacheItem cacheItem =
                            this.radio.cacheService.getItem(trackUrl);
                        if (cacheItem.isCached() &&
                            (!removeWhenComplete ||
                             !this.radio.isFileCached(trackUrl)))
                        {
                            this.radio.cacheService.putBoolean(trackUrl, false);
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
        // The result is always a Boolean from doInBackground.
        boolean itemsRemoved = ((Boolean)result).booleanValue();
        if (!this.isCancelled() && itemsRemoved) {
            BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Must be set before execute; doInBackground reaches everything through it.
     */
    Radio93690 radio;
}
