/*
 * Runs off the UI thread over the owning Radio93720's playlist and brings each item's entry in the
 * audio cache service in line with storage and with the audio service's playback. doInBackground
 * returns a Boolean that is true once any entry was rewritten. onPostExecute uses it on the UI
 * thread to refresh the list adapter only when something changed and the task was not cancelled.
 * The radio field is read without a null check, so it has to be set before the task executes.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio93720CacheSyncTask extends AsyncTask<Object, Object, Object> {
	
	Radio93720 radio;

	protected final Object doInBackground(Object[] arg0) {
		boolean changed = false;
		
		// With no playlist or no bound cache service nothing is reconciled and the result is
		// false, so the list is not refreshed.
		if (radio.playlist == null
				|| radio.audioCacheService == null) {
			return Boolean.valueOf(changed);
		}
		
		final boolean cleanCache = Settings.isStorageAvailable();
		final boolean queuedEnabled = Settings.isAutoCacheEnabled();
		
		if (radio.audioService != null) {
			final boolean serviceMatches = radio.playlist.matches(radio.audioService.getPlaylist());
			
			final AudioItem serviceItem = serviceMatches ? radio.audioService.getCurrentItem() : AudioItem.empty();
			final int countPlaylist = radio.playlist.size();
			
			// The loop checks isCancelled before each item, so a cancelled run can stop partway
			// through the playlist.
			for (int i = 0 ; i < countPlaylist && isCancelled() == false ; i++) {
				final AudioItem item = radio.playlist.getItem(i);
				
				if (item != null) {
					final String key = item.getUrl();
					final boolean currentItem = item.isSameAs(serviceItem);
					
					if (radio.audioCacheService.hasKey(key)) {
						final CacheItem cacheItem = radio.audioCacheService.getItem(key);
						
						// An entry flagged as cached is reset when storage is unavailable or
						// Radio93720.isCachedFile reports false for its key.
						if (cacheItem.isCached() && (cleanCache == false || Radio93720.isCachedFile(radio, key) == false)) {
							radio.audioCacheService.putBoolean(key, false);
							changed = true;
						}
						
						final CacheState cacheStatus = cacheItem.getState();
						
						// With auto-cache on, a QUEUED entry starts a download if the item is
						// cacheable and not a live stream; this does not set changed.
						if (queuedEnabled && cacheStatus == CacheState.QUEUED) {
							if (item.isCacheable() && item.getTrackType().isLiveStream() == false) {
								radio.audioCacheService.startDownload(item.getUrl(), false, false);
							}
						} else if (cacheStatus == CacheState.PLAYING || cacheStatus == CacheState.STREAMING) {
							// If the service holds another playlist, serviceMatches is false and
							// serviceItem is the empty item, so every PLAYING or STREAMING entry
							// here becomes STOPPED.
							if (serviceMatches == false || currentItem == false) {
								radio.audioCacheService.putItem(key, CacheState.STOPPED);
								changed = true;
							}
						}
					}
					
					if (serviceMatches && currentItem) {
						if (radio.audioService.isPlaying()) {
							if (radio.audioService.isStreaming()) {
								radio.audioCacheService.putItem(key, CacheState.STREAMING);
								changed = true;
							} else {
								radio.audioCacheService.putItem(key, CacheState.PLAYING);
								changed = true;
							}
						} else if (radio.audioService.isPaused()) {
							radio.audioCacheService.putItem(key, CacheState.PAUSED);
							changed = true;
						}
					}
				}
			}
		} else {
			// With no audio service bound only the cached flags are checked; playback states stay
			// as they are.
			final int countPlaylist = radio.playlist.size();
			
			for (int i = 0 ; i < countPlaylist && isCancelled() == false ; i++) {
				final AudioItem item = radio.playlist.getItem(i);
				
				if (item != null) {
					final String key = item.getUrl();
					
					if (radio.audioCacheService.hasKey(key)) {
						final CacheItem cacheItem = radio.audioCacheService.getItem(key);
						
						if (cacheItem.isCached()) {
							if (cleanCache == false || Radio93720.isCachedFile(radio, key) == false) {
								radio.audioCacheService.putBoolean(key, false);
								changed = true;
							}
						}
					}
				}
			}
		}
		
		return Boolean.valueOf(changed);
	}
	
	protected final void onPostExecute(Object result) {
		Boolean cacheChanged = (Boolean) result;
		if (isCancelled() == false && cacheChanged) {
			BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	protected final void onCancelled() {
		
	}
}
