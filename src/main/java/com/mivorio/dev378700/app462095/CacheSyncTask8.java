/*
 * Runs off the UI thread to bring each playlist item's cache entry in line with what the audio
 * service is doing. Afterwards, on the UI thread, it refreshes the list if anything changed. Items
 * are keyed by URL. If isCached() is true and the track is not kept, the entry's flag is cleared;
 * queued items start downloading when auto-caching is on; stale PLAYING or STREAMING entries
 * become STOPPED; the current track is written as STREAMING, PLAYING or PAUSED. Without an audio
 * service only the flag clearing runs. Both loops stop early once the task is cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/* 
 * CacheSyncTask: Synchronize caching state with playback status
 */
final class CacheSyncTask8 extends AsyncTask {
    /**
     * Must be assigned before execute(); both doInBackground and onPostExecute dereference it
     * without a null check.
     */
    Radio93728 radio;

    @Override
    protected final Object doInBackground(Object[] params) {
		boolean modified = false;
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean cacheEnabled = Settings.isCacheEnabled();
			final boolean autoDownload = Settings.isAutoCacheEnabled();
			if (radio.audioService != null) {
				// Clear expired cache items and start pending cache items
				final boolean isPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
				// When the service is on another playlist, playingItem is AudioItem.empty() and
				// isPlaying is false, so the current-track block below never runs.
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
								// Reached when isCached() is true and either caching is disabled
								// or isTrackCached(key) is false. With caching on and the track
								// kept, the entry is left as it was.
								radio.audioCacheService.putBoolean(key, false);
								modified = true;
							}
							final CacheState cacheState = cacheItem.getState();
							// Queued items start only with auto-caching on; non-cacheable items
							// and live streams stay queued.
							if (autoDownload && cacheState == CacheState.QUEUED) {
								// Start downloading cache item
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.startDownload(item.getUrl(), false,
										false);
								}
							} else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry is stale when the service is on
								// another playlist or on another track of this one.
								if (!isPlaying || !isPlayingItem) {
									// Mark as stopped if not playing
									radio.audioCacheService.putItem(key, CacheState.STOPPED);
									modified = true;
								}
							}
						}
						// This block does not depend on hasKey, so the current track's state is
						// written even without a prior cache entry. A service that is neither
						// playing nor paused gets no write.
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
				// No playback state is known without the service, so only the expiry rule is
				// applied.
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
		// The result is handed to onPostExecute on the UI thread.
		return new Boolean(modified);
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		final Boolean modified = (Boolean) result;
		// A cancelled task or an unchanged cache leaves the list alone. Otherwise
		// notifyDataSetChanged redraws the rows from the updated cache state.
		if (!isCancelled() && modified) {
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Nothing is rolled back on cancel; entries already updated keep their new state.
	 */
	@Override
	protected final void onCancelled() {
		// Do nothing
	}
}
