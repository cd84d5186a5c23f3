/*
 * Reconciles the cache entries of Radio93662's playlist with the cache settings and the audio
 * service's playback, off the main thread. doInBackground walks the playlist items. It clears
 * cached flags, restarts queued downloads and resets stale play marks, then marks the current item
 * with the state the service reports. It returns whether anything changed, and onPostExecute
 * refreshes the list adapter only in that case. The activity field is read without a null check,
 * so it must be set before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

@SuppressWarnings("rawtypes")
final class CacheSyncTask93662 extends AsyncTask {
	Radio93662 activity;
	

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		boolean dirty = false;

		// With no playlist or cache service there is nothing to reconcile, so the result is false
		// and the list is not refreshed.
		if (activity.playlist == null || activity.audioCacheService == null) {
			return new Boolean(dirty);
		}

		boolean purgePlayed = Settings.isCacheEnabled();
		boolean clearQueuedTasks = Settings.isAutoCacheEnabled();

		// Without the audio service only the cache flags are checked
		if (activity.audioService == null) {
			int itemCount = activity.playlist.size();
			// Cancellation is checked before each item, so a cancelled task stops mid-list.
			for (int i = 0; i < itemCount && !isCancelled(); ++i) {
				AudioItem item = activity.playlist.getItem(i);
				if (item == null) continue;

				String key = item.getUrl();
				// A cached flag is cleared when the cache setting is off, or when it is on and
				// isTrackCached is false for the key. For example, with purgePlayed false every
				// cached entry found is cleared.
				if (activity.audioCacheService.hasKey(key) && activity.audioCacheService.getItem(key).isCached()
						&& (!purgePlayed || !activity.isTrackCached(key))) {
					activity.audioCacheService.putBoolean(key, false);
					dirty = true;
				}
			}
			return new Boolean(dirty);
		}

		// Use the audio service to find the item being played
		boolean isPlaying = activity.playlist.matches(activity.audioService.getPlaylist());

		// When this playlist is not the one the service holds, no item is treated as current,
		// because every branch below that uses isCurrent also requires isPlaying.
		AudioItem currentItem = isPlaying ? activity.audioService.getCurrentItem() : AudioItem.empty();
		int itemCount = activity.playlist.size();
		
		for (int i = 0; i < itemCount && !isCancelled(); ++i) {
			AudioItem item = activity.playlist.getItem(i);
			if (item == null) continue;
			
			String key = item.getUrl();
			boolean isCurrent = item.isSameAs(currentItem);
			
			if (activity.audioCacheService.hasKey(key)) {
				CacheItem cacheItem = activity.audioCacheService.getItem(key);
				
				if (cacheItem.isCached() && (!purgePlayed || !activity.isTrackCached(key))) {
					activity.audioCacheService.putBoolean(key, false);
					dirty = true;
				}
	
				// Clean up any pending download tasks
				CacheState currentState = cacheItem.getState();
				// With auto-cache on, a QUEUED entry is restarted only if the item is still
				// cacheable and remote; otherwise it stays queued.
				if (clearQueuedTasks && currentState == CacheState.QUEUED) {
					boolean stillValid = item.isCacheable() && item.getTrackType().isRemote();
					if (stillValid) {
						activity.audioCacheService.startDownload(item.getUrl(), false, false);
					}
				} else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && (!isPlaying || !isCurrent)) {
					activity.audioCacheService.putItem(key, CacheState.STOPPED);
					dirty = true;
				}
			}
			
			// Update the activity if the playback state for this item has changed
			if (isPlaying && isCurrent) {
				if (activity.audioService.isPlaying()) {
					if (activity.audioService.isStreaming()) {
						activity.audioCacheService.putItem(key, CacheState.STREAMING);
						dirty = true;
					} else {
						activity.audioCacheService.putItem(key, CacheState.PLAYING);
						dirty = true;
					}
				} else if (activity.audioService.isPaused()) {
					activity.audioCacheService.putItem(key, CacheState.PAUSED);
					dirty = true;
				}
			}
		}
		
		return new Boolean(dirty);
	}

	@Override
	protected final void onPostExecute(Object result) {
		Boolean dirty = (Boolean) result;

		// A cancelled task or an unchanged cache leaves the list as it is.
		if (isCancelled() || !dirty) {
			return;
		}

		// Update the UI if things got changed
		BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
