/*
 * Runs off the UI thread to align each Radio93730 playlist item's cache entry, keyed by URL, with
 * the audio service's playback. Items with isCached() true that are not kept have their flag
 * cleared. With auto-caching on, queued downloads start. Stale PLAYING or STREAMING entries are
 * set to STOPPED, and the current track is written as STREAMING, PLAYING or PAUSED. With no audio
 * service only the flag clearing happens. If anything changed, the list adapter is notified on the
 * UI thread.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* 
 * PlaylistCacheSyncTask: Synchronize caching state with playback status
 */
final class PlaylistCacheSyncTask extends AsyncTask {
    /**
     * Set by the caller before execute(); a null value fails at the first field read in
     * doInBackground.
     */
    Radio93730 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
		boolean modified = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean cacheEnabled = Settings.isCacheEnabled();
			final boolean autoDownload = Settings.isAutoCacheEnabled();
			if (radio.audioService != null) {
				// Clear expired cache items and start pending cache items
				final boolean isPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				// For a different service playlist, isPlaying is false and playingItem is
				// AudioItem.empty(), so the current-track writes below are skipped.
				final AudioItem playingItem = (isPlaying) ? radio.audioService.getCurrentItem() : AudioItem.empty();
				final int count = radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUrl();
						final boolean isPlayingItem = item.isSameAs(playingItem);
						if (radio.audioCacheService.hasKey(key)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(key);
							final boolean isExpired = cacheItem.isCached();
							// The protection check only runs for expired items
							if (isExpired && !(cacheEnabled && radio.isTrackCached(key))) {
								// Runs when isCached() is true and caching is disabled or
								// isTrackCached(key) is false. A kept track with caching on is
								// untouched.
								radio.audioCacheService.putBoolean(key, false);
								modified = true;
							}
							final CacheState cacheState = cacheItem.getState();
							// Auto-caching must be on for a queued item to start; non-cacheable
							// items and live streams remain queued.
							if (autoDownload && cacheState == CacheState.QUEUED) {
								// Start downloading cache item
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.startDownload(item.getUrl(), false,
										false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// The entry is stale if the service plays a different playlist or
								// a different item of this one.
								if (!isPlaying || !isPlayingItem) {
									// Mark as stopped if not playing
									radio.audioCacheService.putItem(key, CacheState.STOPPED);
									modified = true;
								}
							}
						}
						// Independent of hasKey, so the playing track's state is written even with
						// no prior entry. Neither playing nor paused means no write.
						if (isPlaying && isPlayingItem) {
							// Ensure correct cache state for currently playing track
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.putItem(key, CacheState.STREAMING);
									modified = true;
								} else {
									radio.audioCacheService.putItem(key, CacheState.PLAYING);
									modified = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.putItem(key, CacheState.PAUSED);
								modified = true;
							}
					    }
					}
				}
			} else {
				// Only clear expired cache items
				final int count = radio.playlist.size();
				// Without the audio service, only the expiry rule can be applied.
				for (int i = 0; i < count && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUrl();
						if (radio.audioCacheService.hasKey(key)) {
							final CacheItem cacheItem = radio.audioCacheService.getItem(key);
							final boolean isExpired = cacheItem.isCached();
							if (isExpired && !(cacheEnabled && radio.isTrackCached(key))) {
								radio.audioCacheService.putBoolean(key, false);
								modified = true;
							}
						}
					}
				}
			}
		}
		// Delivered to onPostExecute on the UI thread.
		return new Boolean(modified);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		final Boolean modified = (Boolean) result;
		// Skipped when cancelled or when nothing changed. Otherwise the adapter redraws from the
		// new cache state.
		if (!isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Cancellation undoes nothing; entries changed before it keep their new state.
	 */
	@Override
	protected final void onCancelled() {
		// Do nothing
	}
}
