/*
 * Reconciles the cache entry of every playlist item of a Radio93655 with the playback service, off
 * the UI thread. doInBackground clears cached flags the settings no longer allow, starts queued
 * prefetches, resets stale playing entries to STOPPED, and writes the live state of the current
 * item. It returns whether any entry changed. onPostExecute then refreshes the list adapter only
 * in that case.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Synchronize cache states with current playback state
final class CacheSyncTask15 extends AsyncTask<Object, Object, Boolean> {
	/**
	 * Has no constructor assignment, so it must be set before execute(); doInBackground
	 * dereferences it straight away.
	 */
	Radio93655 radio;
	
	@Override
	protected final Boolean doInBackground(final Object[] values) {
		boolean updated = false;
		if (radio.playlist == null || radio.audioCacheService == null) {
			return Boolean.valueOf(updated);
		}
		// A cached flag is cleared when caching is off, or when it is on but radio.isCached(key)
		// is false. Only entries the radio still holds keep it.
		final boolean skipActive = Settings.isCacheEnabled();
		final boolean prefetchEnabled = Settings.isAutoCacheEnabled();
		if (radio.audioService == null) {
			// Without a playback service only expired entries are cleared
			final int size = radio.playlist.size();
			for (int i = 0; i < size; i++) {
				// Checked per item, so a cancel stops the loop early, and the changes made so far
				// stay written.
				if (isCancelled()) break;
				final AudioItem item = radio.playlist.getItem(i);
				if (item != null) {
					final String key = item.getUrl();
					if (radio.audioCacheService.hasKey(key)) {
						final CacheItem cacheItem = radio.audioCacheService.getItem(key);
						if (cacheItem.isCached() && (!skipActive || !radio.isCached(key))) {
							radio.audioCacheService.putBoolean(key, false);
							updated = true;
						}
					}
				}
			}
			return Boolean.valueOf(updated);
		}
		// When the service plays another playlist, isCurrent is never acted on, because both uses
		// below also require isCurrentPlaylist.
		final boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
		final AudioItem currentItem = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
		final int size = radio.playlist.size();
		for (int i = 0; i < size; i++) {
			if (isCancelled()) break;
			final AudioItem item = radio.playlist.getItem(i);
			if (item != null) {
				final String key = item.getUrl();
				final boolean isCurrent = item.isSameAs(currentItem);
				if (radio.audioCacheService.hasKey(key)) {
					final CacheItem cacheItem = radio.audioCacheService.getItem(key);
					if (cacheItem.isCached() && (!skipActive || !radio.isCached(key))) {
						radio.audioCacheService.putBoolean(key, false);
						updated = true;
					}
					final CacheState state = cacheItem.getState();
					// QUEUED items start a download only when prefetch is on and the item is
					// cacheable and not a live stream; this does not count as an update.
					if (prefetchEnabled && state == CacheState.QUEUED) {
						if (item.isCacheable()) {
							if (!item.getTrackType().isLiveStream()) {
								radio.audioCacheService.startDownload(item.getUrl(), false, false);
							}
						}
					} else {
						// Example: a track left PLAYING after the service moved to the next track
						// is set to STOPPED here.
						if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && 
								(!isCurrentPlaylist || !isCurrent)) {
							radio.audioCacheService.putItem(key, CacheState.STOPPED);
							updated = true;
						}
					}
				}
				// Runs whether or not hasKey found an entry. If the service is neither playing nor
				// paused, nothing is written for the current item.
				if (isCurrentPlaylist && isCurrent) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.putItem(key, CacheState.STREAMING);
							updated = true;
						} else {
							radio.audioCacheService.putItem(key, CacheState.PLAYING);
							updated = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.putItem(key, CacheState.PAUSED);
						updated = true;
					}
				}
			}
		}
		return Boolean.valueOf(updated);
	}

	@Override
	protected final void onCancelled() {

	}
	
	@Override
	protected final void onPostExecute(final Boolean result) {
		// result is never null, since doInBackground always returns Boolean.valueOf.
		if (!isCancelled() && result.booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
}
