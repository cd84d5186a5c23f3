/*
 * Background task for a Radio93681 screen that reconciles each playlist item's entry in
 * cacheService with the cache settings and, when the audio service is bound, with what is playing.
 * doInBackground returns true if any entry was rewritten. onPostExecute then refreshes the list
 * adapter on the UI thread. Without a bound audio service, only stale cached flags are cleared.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheRefreshTask extends AsyncTask<Object, Void, Object> {
	
	/**
	 * Owning screen. It must be set before execute, because it is dereferenced without a check.
	 */
	Radio93681 radio;
	
	@Override
	protected void onCancelled() {
	}
	
	@Override
	protected Object doInBackground(Object... params) {

		if ((radio.playlist != null) && (radio.cacheService != null)) {
			
			boolean refreshUI = false;
    		// The settings are sampled once at the start of the run, not per item.
    		boolean enableCacheTimeout = Settings.isCacheEnabled();
    		boolean offlineMode = Settings.isAutoCacheEnabled();
			
	    	if (radio.audioService != null) {
	    	    
				boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				// For a different playlist the empty item is used. Every later use of
				// isCurrentAudio is paired with isCurrentPlaylist being false, so no entry counts
				// as current.
				AudioItem currentAudio = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int numAudioItems = radio.playlist.size();

				// The loop stops early once the task is cancelled.
				for (int i = 0; (i < numAudioItems) && (isCancelled() == false); i++) {
	    				
					AudioItem audioItem = radio.playlist.getItem(i);
					
					// Null entries are ignored.
					if (audioItem == null) {
						continue;
					}
					
					String target = audioItem.getUrl();
					boolean isCurrentAudio = audioItem.isSameAs(currentAudio);

					if (radio.cacheService.hasKey(target)) {
    					
						CacheItem item = radio.cacheService.getItem(target);

						// Cleared unless both the cache setting is on and radio.isCached confirms
						// the URL. For example, with the setting off, every entry marked cached is
						// unmarked.
						if (item.isCached() && !(enableCacheTimeout && radio.isCached(target))) {

							radio.cacheService.putBoolean(target, false);
							refreshUI = true;
						}

						CacheState state = item.getState();

						// Offline mode starts downloads for queued entries, except live streams
						// and non-cacheable items.
						if (offlineMode && (state == CacheState.QUEUED)) {

							if (audioItem.isCacheable() && (audioItem.getTrackType().isLiveStream() == false)) {

								radio.cacheService.startDownload(audioItem.getUrl(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING) ||
								 (state == CacheState.STREAMING)) {

							// Only the item the service is playing from this playlist may keep a
							// PLAYING or STREAMING state. Any other is set to STOPPED.
							if (isCurrentPlaylist == false || isCurrentAudio == false) {

								radio.cacheService.putItem(target, CacheState.STOPPED);
								refreshUI = true;
							}
						}
	    			}
					
					// Runs even when the URL had no cache key, so the playing item's state is
					// always pushed to the cache.
					if (isCurrentPlaylist && isCurrentAudio) {

						if (radio.audioService.isPlaying()) {

							if (radio.audioService.isStreaming()) {
    							
								radio.cacheService.putItem(target, CacheState.STREAMING);
								refreshUI = true;
							}
							else {
    							
								radio.cacheService.putItem(target, CacheState.PLAYING);
								refreshUI = true;
							}
						}
						else if (radio.audioService.isPaused()) {

							radio.cacheService.putItem(target, CacheState.PAUSED);
							refreshUI = true;
						}
					}
				}
	    	}
	    	else {
	    	    
				int numAudioItems = radio.playlist.size();

				for (int i = 0; (i < numAudioItems) && (isCancelled() == false); i++) {
	    				
					AudioItem audioItem = radio.playlist.getItem(i);
					
					if (audioItem == null) {
						continue;
					}
					String target = audioItem.getUrl();

					if (radio.cacheService.hasKey(target)) {
    					
						CacheItem item = radio.cacheService.getItem(target);
						
						if (item.isCached() && !(enableCacheTimeout && radio.isCached(target))) {

							radio.cacheService.putBoolean(target, false);
							refreshUI = true;
						}
	    			}
				}
	    	}
					
	    	// Flag returned to onPostExecute.
	    	return new Boolean(refreshUI);
		}
		else if ((radio.playlist != null) && (radio.cacheService != null)) {
			// never reached: the condition repeats the one above
		}
		
		return new Boolean(false);
	}
	
	@Override
	protected void onPostExecute(Object result) {
	
		if (isCancelled() == false) {
			
			boolean refreshUI = ((Boolean)result).booleanValue();
			
			if (refreshUI) {

				// Cast to BaseAdapter for notifyDataSetChanged. Null means there is no list to
				// refresh.
				BaseAdapter theAdapter = (BaseAdapter)radio.getListAdapter();

				if (theAdapter != null) {

					theAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
