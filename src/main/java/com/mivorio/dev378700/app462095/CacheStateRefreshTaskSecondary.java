/*
 * Runs on a background thread to bring the audio cache service's entries for each playlist URL in
 * line with Radio93676's playlist and player. A cached flag survives only while caching is enabled
 * and radio.isCached approves the key. With a bound player, queued downloads restart under
 * auto-download, and play states are stopped, or set from the player for the current item.
 * doInBackground returns whether any entry was written, and onPostExecute then calls
 * notifyDataSetChanged unless the task was cancelled.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateRefreshTaskSecondary extends AsyncTask<Object, Object, Object> {

	/**
	 * Must be set before execute; both callbacks dereference it directly.
	 */
	Radio93676 radio;

	@Override
	protected Object doInBackground(Object... params) {
		// Ensure data is valid. 
		boolean refreshNeeded = false;
		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			// Cache settings. 
			boolean keepCache = Settings.isCacheEnabled();
			boolean autoDownload = Settings.isAutoCacheEnabled();

			// Update cache entries for playlist. 
			if (radio.audioService != null) {
				// Take playing state into account. 
				boolean playsamePlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				// When the player holds a different playlist, playsamePlaylist is false, so every
				// PLAYING or STREAMING entry here becomes STOPPED and none gets a new play state.
				AudioItem playingitem = (playsamePlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty());

				// Go through each item. 
				for (int i = 0, cnt = radio.playlist.size(); (i < cnt) && !this.isCancelled(); i++) {
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUrl();
						boolean playingthisitem = item.isSameAs(playingitem);

						// Clear any stale values. 
						if (radio.audioCacheService.hasKey(key)) {
							CacheItem cacheitem = radio.audioCacheService.getItem(key);
							// Decided from the CacheItem fetched just above; putBoolean does not
							// change the state read from it next.
							if (cacheitem.isCached() && !(keepCache && radio.isCached(key))) {
								radio.audioCacheService.putBoolean(key, false);
								refreshNeeded = true;
							}

							// Restart queued downloads when auto-download is enabled. 
							CacheState state = cacheitem.getState();
							// QUEUED items that are not cacheable or are live streams are left
							// queued; with auto-download off, the else-if does not match QUEUED,
							// so nothing changes.
							if (autoDownload && (state == CacheState.QUEUED)) {
								if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.startDownload(item.getUrl(), false, false);
								}
							} else if (((state == CacheState.PLAYING) || (state == CacheState.STREAMING))
									&& (!playsamePlaylist || !playingthisitem)) {
								radio.audioCacheService.putItem(key, CacheState.STOPPED);
								refreshNeeded = true;
							}
						}

						// Set state for playing items. 
						if (playsamePlaylist && playingthisitem) {
							// Streaming wins over plain playing: an item the player is streaming
							// gets STREAMING, not PLAYING.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.putItem(key, CacheState.STREAMING);
									refreshNeeded = true;
								} else {
									radio.audioCacheService.putItem(key, CacheState.PLAYING);
									refreshNeeded = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.putItem(key, CacheState.PAUSED);
								refreshNeeded = true;
							}
						}
					}
				}
			} else {
				// Go through each item. 
				for (int i = 0, cnt = radio.playlist.size(); (i < cnt) && !this.isCancelled(); i++) {
					// No player bound: only stale cached flags are cleared; queued downloads and
					// play states stay untouched.
					AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						String key = item.getUrl();

						// Clear any stale values. 
						if (radio.audioCacheService.hasKey(key)) {
							CacheItem cacheitem = radio.audioCacheService.getItem(key);
							if (cacheitem.isCached() && !(keepCache && radio.isCached(key))) {
								radio.audioCacheService.putBoolean(key, false);
								refreshNeeded = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(refreshNeeded);
	}

	@Override
	protected void onCancelled() {
		// Do nothing. 
	}

	@Override
	protected void onPostExecute(Object result) {
		// Update list display. 
		Boolean refreshneeded = (Boolean) result;
		// A cancel stops the loop at the next item, and the redraw is skipped even if some entries
		// were already written.
		if (!isCancelled() && refreshneeded) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
