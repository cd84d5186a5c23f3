package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Task used to check the cache status of items in the playlist.
 * Also removes expired items from the cache unless they are found to be
 * in use. If the cache was changed, the list view is notified and the
 * list refreshes visually.
 */
final class CacheRefreshTask2 extends AsyncTask<Object, Integer, Object> {
	/**
	 * Must be set before execute; doInBackground reads it without a null check.
	 */
	Radio93701 radio;
	@Override
	protected Object doInBackground(Object[] nada) {
		
		// Stays false unless some cache entry is changed; the result tells onPostExecute to
		// redraw.
		boolean updated = false;
		
		// Only perform check if there is a playlist
		// and the cache service is available for use
		
		if (radio.playlist == null || radio.audioCacheService == null) return updated;
		
		// If we get here, we know that there is a playlist
		// and there is a cache service connected
		
		final boolean userange = Settings.isCacheEnabled();
		final boolean automatic = Settings.isAutoCacheEnabled();
		
		// The playing-state sync only runs with an audio service; otherwise only expired entries
		// are removed.
		if (radio.audioService != null) {
			
			// We have an audio service, it could be playing a different playlist.
			
			final boolean samelist = radio.playlist.matches(radio.audioService.getPlaylist());
			// A different list gets the empty item, so no entry here matches as active.
			final AudioItem activeItem = (samelist ? radio.audioService.getCurrentItem() : AudioItem.empty());
			final int size = radio.playlist.size();
			// iterating over all the items in the playlist
			for (int i = 0; i < size && !isCancelled(); i++) {
				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;
				final String key = item.getUrl();
				final boolean active = item.isSameAs(activeItem);
				// Check if item in playlist is in the cache
				if (radio.audioCacheService.hasKey(key)) {
					// Playlist item is in the cache, check it's status
					final CacheItem cItem = radio.audioCacheService.getItem(key);
					// If it's expired and not in use, remove it from the cache
					if (cItem.isCached() && !(userange && radio.hasCachedFile(key))) {
						radio.audioCacheService.putBoolean(key, false);
						updated = true;
					}
					final CacheState state = cItem.getState();
					// Only QUEUED entries start downloads, and only downloadable, non-local ones
					// when auto-download is on.
					if (automatic && (state == CacheState.QUEUED)) {
						// If the program is set for automatic downloads and the item
						// is queued, check to see if downloads are available for this audio item
						if (item.isCacheable() && !item.getTrackType().isLiveStream()) {
							radio.audioCacheService.startDownload(item.getUrl(), false, false);
						}
					} else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)) {
						// A PLAYING or STREAMING mark on any item other than the service's current
						// one is reset to STOPPED.
						if (!samelist || !active) {
							// If the cache thinks that the song is playing, but the playlists do not
							// match or this isn't the active item, then force the cache item
							// back to a STOPPED state.
							radio.audioCacheService.putItem(key, CacheState.STOPPED);
							updated = true;
						}
					}
				}
				// The active item's state is set from the service: streaming, playing or paused;
				// other states leave it alone.
				if (samelist && active) {
					// Update the status of the item based on theActiveItem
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
		} else {
			final int size = radio.playlist.size();
			// don't have an audio service, so we only remove expired items.
			for (int i = 0; i < size && !isCancelled(); i++) {
				final AudioItem item = radio.playlist.getItem(i);
				if (item == null) continue;
				final String key = item.getUrl();
				// Check if item in playlist is in the cache
				if (radio.audioCacheService.hasKey(key)) {
					// Playlist item is in the cache, check it's status
					final CacheItem cItem = radio.audioCacheService.getItem(key);
					// If it's expired and not in use, remove it from the cache
					if (cItem.isCached() && !(userange && radio.hasCachedFile(key))) {
						radio.audioCacheService.putBoolean(key, false);
						updated = true;
					}
				}
			}
		}
		
		// Always a Boolean, so the cast in onPostExecute holds.
		return new Boolean(updated);
	}
	@Override
	protected void onCancelled() {
	}
	@Override
	protected void onPostExecute(Object arg0) {
		final Boolean boo = (Boolean) arg0;
		// No redraw if cancelled or nothing changed.
		if (!isCancelled() && boo) {
			// For the times when we've changed the cache after a check, we want
			// to refresh the display of the playlist
			final BaseAdapter adapt = (BaseAdapter) radio.getListAdapter();
			if (adapt != null) adapt.notifyDataSetChanged();
		}
	}
}
