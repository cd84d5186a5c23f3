/*
 * Reconciles each playlist item's cache entry with the cache settings and the player's state on a
 * background thread. The UI thread then refreshes the list if anything changed. doInBackground
 * clears cached flags that are no longer kept, starts queued auto-downloads, and turns PLAYING or
 * STREAMING entries that are not current into STOPPED. It also writes the current item's live
 * state. onPostExecute reads the returned Boolean and notifies the adapter. The radio field has no
 * constructor and must be assigned before execute, because doInBackground dereferences it at once.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio93639CacheRefreshTask extends AsyncTask {
	@Override
	protected Object doInBackground(final Object[] params) {
		boolean changed = false;

		// With no playlist or no cache service there is nothing to reconcile, and returning false
		// makes onPostExecute skip the refresh.
		if (radio.playlist == null || radio.audioCacheService == null) {
			return new Boolean(changed);
		}

		final boolean keep = Settings.isCacheEnabled();
		final boolean autoDownload = Settings.isAutoCacheEnabled();
		final Playlist playlist = radio.playlist;

		// With a bound player, playback states are synced as well; without one, the loop below
		// only clears cached flags.
		if (radio.audioService != null) {
			final Playlist audioPlaylist = radio.audioService.getPlaylist();
			// An item can be current only when the player holds this same playlist; otherwise the
			// empty item is compared, and the currentList check below still keeps anything from
			// being marked current.
			final boolean currentList = playlist.matches(audioPlaylist);
			final AudioItem currentItem = currentList
				? radio.audioService.getCurrentItem()
				: AudioItem.empty();
			final int count = playlist.size();

			for (int index = 0; index < count; ++index) {
				// Cancellation is checked for each item, so a cancelled task stops partway;
				// AsyncTask then calls onCancelled instead of onPostExecute.
				if (isCancelled()) {
					break;
				}

				final AudioItem item = playlist.getItem(index);

				if (item == null) {
					continue;
				}

				final String itemId = item.getUrl();
				final boolean current = item.isSameAs(currentItem);

				if (radio.audioCacheService.hasKey(itemId)) {
					final CacheItem cache = radio.audioCacheService.getItem(itemId);

					// A cached flag is cleared when caching is off, or when it is on but the radio
					// no longer reports the file cached, e.g. keep=true with isCached false still
					// clears it.
					if (cache.isCached() && (!keep || !radio.isCached(itemId))) {
						radio.audioCacheService.putBoolean(itemId, false);
						changed = true;
					}

					final CacheState status = cache.getState();

					// Auto-download starts only for QUEUED entries whose item is cacheable and not
					// a live stream.
					if (autoDownload && status == CacheState.QUEUED) {
						if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
							radio.audioCacheService.startDownload(item.getUrl(), false, false);
						}
					} else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!currentList || !current)) {
						final CacheState newStatus = CacheState.STOPPED;
						radio.audioCacheService.putItem(itemId, newStatus);
						changed = true;
					}
				}

				// This runs whether or not the cache already had the key; a player that is neither
				// playing nor paused leaves the entry untouched.
				if (currentList && current) {
					if (radio.audioService.isPlaying()) {
						if (radio.audioService.isStreaming()) {
							radio.audioCacheService.putItem(itemId, CacheState.STREAMING);
							changed = true;
						} else {
							radio.audioCacheService.putItem(itemId, CacheState.PLAYING);
							changed = true;
						}
					} else if (radio.audioService.isPaused()) {
						radio.audioCacheService.putItem(itemId, CacheState.PAUSED);
						changed = true;
					}
				}
			}
		} else {
			final int count = playlist.size();

			for (int index = 0; index < count && !isCancelled(); ++index) {
				final AudioItem item = playlist.getItem(index);

				if (item == null) {
					continue;
				}

				final String itemId = item.getUrl();

				if (radio.audioCacheService.hasKey(itemId)) {
					final CacheItem cache = radio.audioCacheService.getItem(itemId);

					if (cache.isCached() && (!keep || !radio.isCached(itemId))) {
						radio.audioCacheService.putBoolean(itemId, false);
						changed = true;
					}
				}
			}
		}

		return new Boolean(changed);
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(final Object result) {
		final Boolean changed = (Boolean)result;

		// isCancelled catches a cancel that arrives after doInBackground has already returned.
		if (isCancelled() || !changed) {
			return;
		}

		// The cast assumes the list adapter is a BaseAdapter and throws otherwise.
		final BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	Radio93639 radio;
}
