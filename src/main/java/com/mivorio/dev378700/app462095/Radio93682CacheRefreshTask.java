/*
 * Background task that walks a Radio93682 playlist and brings each item's audio cache entry in
 * line with the cache settings and the playback state, then has the list redraw if anything
 * changed. doInBackground does all cache writes off the UI thread and returns a Boolean flag.
 * onPostExecute runs on the UI thread and turns that flag into notifyDataSetChanged. With no bound
 * audio service only the cached-flag check runs, because the play-state updates need the service.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio93682CacheRefreshTask extends AsyncTask<Object, Void, Object> {
	
	/**
	 * Owning screen. It must be assigned before execute, since both methods read it with no null
	 * check.
	 */
	Radio93682 radio;
	
	@Override
	protected void onCancelled() {
	}
	
	@Override
	protected Object doInBackground(Object... params) {

		if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			
			boolean refreshUI = false;
    		// Both settings are read once per run, so a change made mid-scan takes effect on the
    		// next run.
    		boolean enableCacheTimeout = Settings.isCacheEnabled();
    		boolean offlineMode = Settings.isAutoCacheEnabled();
			
	    	if (radio.audioService != null) {
	    	    
				boolean isCurrentPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
				// When another playlist is active the empty item stands in, and it never matters:
				// isCurrentAudio is only used together with isCurrentPlaylist, which is false
				// here.
				AudioItem currentAudio = isCurrentPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
				int numAudioItems = radio.playlist.size();

				// isCancelled is checked before each item, so cancel() stops the scan between
				// items rather than mid-item.
				for (int i = 0; (i < numAudioItems) && (isCancelled() == false); i++) {
	    				
					AudioItem audioItem = radio.playlist.getItem(i);
					
					// Null slots in the playlist are skipped.
					if (audioItem == null) {
						continue;
					}
					
					String target = audioItem.getUrl();
					boolean isCurrentAudio = audioItem.isSameAs(currentAudio);

					if (radio.audioCacheService.hasKey(target)) {
    					
						CacheItem item = radio.audioCacheService.getItem(target);

						// The cached flag is cleared unless the cache setting is on and
						// radio.isCached still accepts the URL. With the setting off, every cached
						// flag is cleared.
						if (item.isCached() && !(enableCacheTimeout && radio.isCached(target))) {

							radio.audioCacheService.putBoolean(target, false);
							refreshUI = true;
						}

						CacheState state = item.getState();

						// With auto-cache on, a QUEUED item starts downloading, unless it is a
						// live stream or not cacheable.
						if (offlineMode && (state == CacheState.QUEUED)) {

							if (audioItem.isCacheable() && (audioItem.getTrackType().isLiveStream() == false)) {
							    
								radio.audioCacheService.startDownload(audioItem.getUrl(), false, false);
							}
						}
						else if ((state == CacheState.PLAYING) ||
								 (state == CacheState.STREAMING)) {

							// A PLAYING or STREAMING mark on an item the service is not playing
							// now is stale, so it is reset to STOPPED.
							if (isCurrentPlaylist == false || isCurrentAudio == false) {

								radio.audioCacheService.putItem(target, CacheState.STOPPED);
								refreshUI = true;
							}
						}
	    			}
					
					// Applied whether or not hasKey found an entry above, so the current item's
					// state is written even without an existing cache key.
					if (isCurrentPlaylist && isCurrentAudio) {

						if (radio.audioService.isPlaying()) {

							if (radio.audioService.isStreaming()) {
    							
								radio.audioCacheService.putItem(target, CacheState.STREAMING);
								refreshUI = true;
							}
							else {
    							
								radio.audioCacheService.putItem(target, CacheState.PLAYING);
								refreshUI = true;
							}
						}
						else if (radio.audioService.isPaused()) {

							radio.audioCacheService.putItem(target, CacheState.PAUSED);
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

					if (radio.audioCacheService.hasKey(target)) {
    					
						CacheItem item = radio.audioCacheService.getItem(target);
						
						if (item.isCached() && !(enableCacheTimeout && radio.isCached(target))) {

							radio.audioCacheService.putBoolean(target, false);
							refreshUI = true;
						}
	    			}
				}
	    	}
					
	    	// Boolean result read by onPostExecute.
	    	return new Boolean(refreshUI);
		}
		else if ((radio.playlist != null) && (radio.audioCacheService != null)) {
			// never reached: the condition repeats the one above
		}
		
		return new Boolean(false);
	}
	
	@Override
	protected void onPostExecute(Object result) {
	
		if (isCancelled() == false) {
			
			boolean refreshUI = ((Boolean)result).booleanValue();
			
			if (refreshUI) {

				// A null adapter is tolerated.
				BaseAdapter theAdapter = (BaseAdapter)radio.getListAdapter();

				if (theAdapter != null) {

					theAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}
