/*
 * Reconciles the audio cache service's records with the files on disk and the player's state, off
 * the UI thread. doInBackground walks each playlist entry. It clears cached flags whose file is
 * gone or when caching is off, starts queued downloads when auto caching allows, and marks the
 * current entry as playing, streaming or paused. It returns whether any record changed, and
 * onPostExecute then asks the list adapter to redraw.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {

	/**
	 * Must be assigned before execute; it is read on the background thread and again in
	 * onPostExecute.
	 */
	Radio93694 radio;

	@Override
	protected final Object doInBackground(Object params[]) {
		boolean changed = false;
		// Without a playlist or a bound cache service there is nothing to reconcile, and the
		// result is false.
		if (radio.playlist != null && radio.audioCacheService != null) {
			boolean cachingEnabled = Settings.isCacheEnabled();
			boolean downloadAllowed = Settings.isAutoCacheEnabled();
			// With no playback service, only the file check in the else branch runs: no state is
			// set and no download starts.
			if (radio.audioService != null) {
				boolean samePlaylist;
				if (radio.playlist
						.matches(radio.audioService.getPlaylist()))
					samePlaylist = true;
				else
					samePlaylist = false;
				AudioItem audioItem;
				int len;
				// When the service plays another playlist, an empty item is used so that isSameAs
				// matches no entry here.
				if (samePlaylist)
					audioItem = radio.audioService.getCurrentItem();
				else
					audioItem = AudioItem.empty();
				len = radio.playlist.size();
				// isCancelled is checked before each entry, so a cancel stops the walk between
				// items.
				for (int i = 0; i < len && !isCancelled(); i++) {
					AudioItem entry = radio.playlist.getItem(i);
					if (entry != null) {
						String key = entry.getUrl();
						boolean isCurrent;
						if (entry.isSameAs(audioItem))
							isCurrent = true;
						else
							isCurrent = false;
						if (radio.audioCacheService.hasKey(key)) {
							CacheItem cacheItem = radio.audioCacheService
									.getItem(key);
							// A record marked cached is reset when caching is disabled or its file
							// is missing. With cachingEnabled false, every cached flag is cleared.
							if (cacheItem.isCached()
									&& !(cachingEnabled && radio.isCachedFile(key))) {
								radio.audioCacheService.putBoolean(
										key, false);
								changed = true;
							}
							CacheState cachestate = cacheItem.getState();
							// Queued entries download only when auto caching is on and the entry
							// is cacheable and not a live stream.
							if (downloadAllowed
									&& cachestate == CacheState.QUEUED) {
								if (entry.isCacheable()
										&& !entry.getTrackType()
												.isLiveStream())
									radio.audioCacheService
											.startDownload(
													entry.getUrl(),
													false, false);
							} else if (cachestate == CacheState.PLAYING
									|| cachestate == CacheState.STREAMING) {
								// An entry still marked playing or streaming that is not the
								// current one is reset to stopped.
								if (!samePlaylist || !isCurrent) {
									radio.audioCacheService.putItem(key,
											CacheState.STOPPED);
									changed = true;
								}
							}
						}
						// The current entry is written after the reset above, so its live state
						// wins. When it is neither playing nor paused, nothing is written.
						if (samePlaylist && isCurrent)
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.putItem(key,
											CacheState.STREAMING);
									changed = true;
								} else {
									radio.audioCacheService.putItem(key,
											CacheState.PLAYING);
									changed = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.putItem(key,
										CacheState.PAUSED);
								changed = true;
							}
					}
				}

			} else {
				int count = radio.playlist.size();
				for (int i = 0; i < count && !isCancelled(); i++) {
					AudioItem entry = radio.playlist.getItem(i);
					if (entry != null) {
						String key = entry.getUrl();
						if (radio.audioCacheService.hasKey(key)
								&& radio.audioCacheService
										.getItem(key).isCached()
								&& !(cachingEnabled && radio.isCachedFile(key))) {
							radio.audioCacheService.putBoolean(
									key, false);
							changed = true;
						}
					}
				}

			}
		}
		return new Boolean(changed);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean refreshed = (Boolean) result;
		// A cancelled task or an unchanged result skips the redraw; the adapter is cast to
		// BaseAdapter.
		if (!isCancelled() && refreshed.booleanValue()) {
			android.widget.ListAdapter listadapter = radio.getListAdapter();
			if (listadapter != null)
				((BaseAdapter) listadapter)
						.notifyDataSetChanged();
		}
	}
}
