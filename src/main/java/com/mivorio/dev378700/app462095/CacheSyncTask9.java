/*
 * Runs a background pass for Radio93733 that matches the playlist's entries in audioCacheService
 * against the settings and the player. Each item may have its cached flag cleared, a queued
 * download started, or its PLAYING, STREAMING, PAUSED or STOPPED state rewritten. The pass returns
 * true if any entry changed, and onPostExecute uses that to refresh the list adapter. Nothing here
 * sets radio, so the caller assigns it before execute(); every step reads through it.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask9 extends AsyncTask {


	final protected Object doInBackground(Object[] objectArray) {
		
		boolean refresh = false;
		
		// clear cache flags if all conditions are met
		if(	this.radio.playlist != null && 
			this.radio.audioCacheService != null) {
		
			// Initialize recurring variables
			boolean validateCache = Settings.isCacheEnabled();
			boolean sync = Settings.isAutoCacheEnabled();
	
			if(this.radio.audioService != null) { // the player service gives us more information
	
				// When the player's playlist does not match, currentItem becomes
				// AudioItem.empty(), and because the updates below also require resumable, no item
				// is given a live state.
				final boolean resumable = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
				final AudioItem currentItem = resumable ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				final int itemCount = this.radio.playlist.size();

				// Cancellation is checked before each item, so a cancelled task stops between
				// items and still returns whatever refresh flag it has reached.
				for (int i = 0; i < itemCount && !this.isCancelled(); i++) {
				
					final AudioItem i2 = this.radio.playlist.getItem(i);
							
					if(i2 != null) {
				
						final String url = i2.getUrl();
						final boolean isCurrent = i2.isSameAs(currentItem);
										
						if (this.radio.audioCacheService.hasKey(url)) {
							
							// Retrieve an Cached Item
							final CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
							
			            	// Clear the cached flag of entries that are no longer valid
			            	if(cacheItem.isCached() && !(validateCache && this.radio.isCached(url))) {
 								// A cached flag survives only if caching is on and
 								// radio.isCached(url) still confirms the entry; turning caching
 								// off clears every flag.
 								this.radio.audioCacheService.putBoolean(url, false);
 								refresh = true;
							}
			            	
			            	CacheState myCacheState = cacheItem.getState();
			            	
			            	// Start Downloads
			            	if(sync && myCacheState == CacheState.QUEUED) {
			            		// Only items that are cacheable and not live streams start a
			            		// download; the rest remain QUEUED.
			            		if(i2.isCacheable() && !i2.getTrackType().isLiveStream()) {
				            		this.radio.audioCacheService.startDownload(i2.getUrl(), false, false);
				            	}
			            	}
			            	else if (
			            		(myCacheState == CacheState.PLAYING || myCacheState == CacheState.STREAMING) &&
			            		!(resumable && isCurrent)
			            	) {
			            		// Any item that is not the player's current one loses a PLAYING or
			            		// STREAMING mark and becomes STOPPED. This comes before the update
			            		// below, which re-marks the current item.
			            		this.radio.audioCacheService.putItem(url, CacheState.STOPPED);
			            		refresh = true;
			            	}
						}

						
						
						// Update States
						if(resumable && isCurrent) {
							// Playing gives STREAMING or PLAYING and paused gives PAUSED; other
							// player states leave the entry as it is. This write does not depend
							// on hasKey, so the current URL is stored even if it was absent.
							if (this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.audioCacheService.putItem(url, CacheState.STREAMING);
									refresh = true;
								}
								else {
									this.radio.audioCacheService.putItem(url, CacheState.PLAYING);
									refresh = true;
								}
							} else if(this.radio.audioService.isPaused()) {
								this.radio.audioCacheService.putItem(url, CacheState.PAUSED);
								refresh = true;
							}
						}
					}
				}
			} else { // without the player service, only stale cache flags are cleared
			
				int i,itemCount;
				itemCount = this.radio.playlist.size();
			    
			    for (i = 0; i < itemCount && !this.isCancelled(); i++) {
			        final AudioItem i2 = this.radio.playlist.getItem(i);
			    	if(i2 != null) {
			    
						final String url = i2.getUrl();	            
						
			    		if(this.radio.audioCacheService.hasKey(url)) {
			    			final CacheItem cacheItem = this.radio.audioCacheService.getItem(url);
	 	            	 	if(cacheItem.isCached() && !(validateCache && this.radio.isCached(url))) {
			            	 	this.radio.audioCacheService.putBoolean(url, false);
			            	 	refresh = true;
		            		}
		            	}
		            }
			    }
			}
		}
		
		return new Boolean(refresh);
	}
		
	final protected void onCancelled() {
	}
	
	final protected void onPostExecute(Object resultObject) {
		final Boolean result = (Boolean) resultObject;
		if(!this.isCancelled()) {
			if(result) {
				// Refreshes the adapter on the UI thread only when some entry changed.
				final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	Radio93733 radio;
}
