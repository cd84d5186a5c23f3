package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Brings the cache state of the playlist items in line with the playback
 * service and refreshes the list when anything changed.
 */
final class CacheSyncTask93723 extends AsyncTask<Object, Object, Object> {
	/**
	 * The outer Radio instance.
	 */
	Radio93723 radio;

	/**
	 * This returns TRUE only when some cache entry changed. A missing playlist or cache service
	 * gives FALSE.
	 */
	@Override
	protected Object doInBackground(Object... params) {
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean autoQueue = Settings.isCacheEnabled();
			final boolean autoCache = Settings.isAutoCacheEnabled();
			boolean needsUpdate = false;

			// If the audio service has been created, then update the status of
			// the currently playing file in the file manager.
			if (radio.audioService != null) {
				// The service's current item only counts if the service plays
				// this playlist.
				boolean keepPlaying = radio.playlist
						.matches(radio.audioService.getPlaylist());
				// When the service plays another playlist, an empty item is used so that no item
				// here counts as current.
				final AudioItem curItem = keepPlaying ? radio.audioService.getCurrentItem() : AudioItem.empty();

				final int len = radio.playlist.size();

				// The loop checks for cancellation on each item and stops partway through when
				// cancelled.
				for (int i = 0; i < len && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						final String fileName = item.getUrl();
						boolean isCurrentItem = item.isSameAs(curItem);

						if (radio.audioCacheService.hasKey(fileName)) {
							final CacheItem fileData = radio.audioCacheService
									.getItem(fileName);

							// If the file is cached, check if it should be removed
							// from the cache.
							if (fileData.isCached()) {
								// A cached file is kept only when auto queue is on and the file is
								// persisted. Otherwise it is removed from the cache.
								boolean keepCachedFile = autoQueue
										&& radio.isCached(fileName);
								if (!keepCachedFile) {
									radio.audioCacheService.putBoolean(
											fileName, false);
									needsUpdate = true;
								}
							}

							final CacheState itemState = fileData.getState();

							// Queued items are sent for download only when auto cache is on, they
							// can be downloaded, and they are not local.
							if (autoCache && itemState == CacheState.QUEUED) {
								// Queue downloadable items that are not local.
								if (item.isCacheable()
										&& !item.getTrackType().isLiveStream()) {
									radio.audioCacheService.startDownload(item
											.getUrl(), false, false);
								}
							} else if ((itemState == CacheState.PLAYING
									|| itemState == CacheState.STREAMING)
									&& (!keepPlaying || !isCurrentItem)) {
								// Items that are no longer the current item go
								// back to the stopped state.
								radio.audioCacheService
										.putItem(fileName,
												CacheState.STOPPED);
								// The stale playing or streaming state is reset here, and the
								// current item then gets its real state below.
								needsUpdate = true;
							}
						}

						// Mark the current item with its playback state.
						if (keepPlaying && isCurrentItem) {
							// A service that is neither playing nor paused leaves the current
							// item's state unchanged.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.putItem(fileName,
											CacheState.STREAMING);
									needsUpdate = true;
								} else {
									radio.audioCacheService
											.putItem(fileName,
													CacheState.PLAYING);
									needsUpdate = true;
								}
							} else if (radio.audioService.isPaused()) {
								radio.audioCacheService.putItem(fileName,
										CacheState.PAUSED);
								needsUpdate = true;
							}
						}
					}
				}
			} else {
				// No audio service exists but there is still a playlist, so
				// remove any non-persisted files from the cache.
				final int len = radio.playlist.size();

				// Without a playback service, only cache cleanup runs, with the same keep rule as
				// above.
				for (int i = 0; i < len && !isCancelled(); i++) {
					final AudioItem item = radio.playlist.getItem(i);

					if (item != null) {
						final String fileName = item.getUrl();

						if (radio.audioCacheService.hasKey(fileName)) {
							final CacheItem fileData = radio.audioCacheService
									.getItem(fileName);

							if (fileData.isCached()) {
								boolean keepCachedFile = autoQueue
										&& radio.isCached(fileName);
								if (!keepCachedFile) {
									radio.audioCacheService.putBoolean(
											fileName, false);
									needsUpdate = true;
								}
							}
						}
					}
				}
			}

			return new Boolean(needsUpdate);
		} else if (radio.playlist != null && radio.audioCacheService == null) {
			// This case is for when the service isn't yet bound, but there is a
			// playlist.
		}

		return new Boolean(false);
	}

	@Override
	protected void onCancelled() {
		// The task was canceled, so don't do anything. Don't refresh the list
		// if the entire thing wasn't checked.
	}

	@Override
	protected void onPostExecute(Object result) {
		// Null is never returned, so this unboxing does not fail.
		Boolean needsUpdate = (Boolean) result;

		// A cancelled task skips the refresh because the playlist was not fully checked.
		if (!isCancelled() && needsUpdate.booleanValue()) {
			// Refresh the list so the current status can be seen, but only if
			// the task was successful and the status of anything in the list
			// changed.
			ListAdapter adapter = radio.getListAdapter();
			if (adapter != null) {
				// The list adapter must be a BaseAdapter for this cast.
				BaseAdapter baseAdapter = (BaseAdapter) adapter;
				baseAdapter.notifyDataSetChanged();
			}
		}
	}
}
