/*
 * Runs a background pass that brings the per-URL cache entries of the Radio93735 playlist into
 * line with the cache service and, when it is present, the playback service. doInBackground walks
 * every playlist item, clears stale cached flags, starts queued downloads when auto-cache is on,
 * and writes the player's state for the current item. It returns whether any entry changed, and
 * onPostExecute then notifies the list adapter so the rows redraw. No constructor sets radio, so
 * it has to be assigned before execute(), since every step dereferences it.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask22 extends AsyncTask {


	final protected Object doInBackground(Object[] objectArray) {
		
		boolean refresh = false;
		
		// clear cache flags if all conditions are met
		if(	this.radio.playlist != null && 
			this.radio.cacheService != null) {
		
			// Initialize recurring variables
			boolean validateCache = Settings.isCacheEnabled();
			boolean sync = Settings.isAutoCacheEnabled();
	
			if(this.radio.audioService != null) { // the player service gives us more information
	
				// resumable is true only when the player holds a playlist matching this one.
				// Otherwise currentItem is AudioItem.empty(), and the state updates below still
				// require resumable, so none of them run.
				final boolean resumable = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
				final AudioItem currentItem = resumable ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
				final int itemCount = this.radio.playlist.size();

				// isCancelled() is checked before each item, so cancel() stops the walk between
				// items; the partial result is still returned.
				for (int i = 0; i < itemCount && !this.isCancelled(); i++) {
				
					final AudioItem i2 = this.radio.playlist.getItem(i);
							
					if(i2 != null) {
				
						final String url = i2.getUrl();
						final boolean isCurrent = i2.isSameAs(currentItem);
										
						if (this.radio.cacheService.hasKey(url)) {
							
							// Retrieve an Cached Item
							final CacheItem cacheItem = this.radio.cacheService.getItem(url);
							
			            	// Clear the cached flag of entries that are no longer valid
			            	if(cacheItem.isCached() && !(validateCache && this.radio.isCached(url))) {
 								// An entry counts as valid only when caching is enabled and
 								// radio.isCached(url) confirms it. With caching disabled, every
 								// cached flag is cleared.
 								this.radio.cacheService.putBoolean(url, false);
 								refresh = true;
							}
			            	
			            	CacheState myCacheState = cacheItem.getState();
			            	
			            	// Start Downloads
			            	if(sync && myCacheState == CacheState.QUEUED) {
			            		// Live streams and items that are not cacheable stay QUEUED; only
			            		// cacheable, finite tracks start downloading.
			            		if(i2.isCacheable() && !i2.getTrackType().isLiveStream()) {
				            		this.radio.cacheService.startDownload(i2.getUrl(), false, false);
				            	}
			            	}
			            	else if (
			            		(myCacheState == CacheState.PLAYING || myCacheState == CacheState.STREAMING) &&
			            		!(resumable && isCurrent)
			            	) {
			            		// A PLAYING or STREAMING mark on any item other than the player's
			            		// current one is stale and is reset to STOPPED. The update below
			            		// then re-marks the current item.
			            		this.radio.cacheService.putItem(url, CacheState.STOPPED);
			            		refresh = true;
			            	}
						}

						
						
						// Update States
						if(resumable && isCurrent) {
							// The current item gets STREAMING or PLAYING while playing and PAUSED
							// when paused; in any other player state its stored state is left as
							// it is. putItem runs here without a hasKey check, so the current URL
							// is written even if it had no entry.
							if (this.radio.audioService.isPlaying()) {
								if(this.radio.audioService.isStreaming()) {
									this.radio.cacheService.putItem(url, CacheState.STREAMING);
									refresh = true;
								}
								else {
									this.radio.cacheService.putItem(url, CacheState.PLAYING);
									refresh = true;
								}
							} else if(this.radio.audioService.isPaused()) {
								this.radio.cacheService.putItem(url, CacheState.PAUSED);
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
						
			    		if(this.radio.cacheService.hasKey(url)) {
			    			final CacheItem cacheItem = this.radio.cacheService.getItem(url);
	 	            	 	if(cacheItem.isCached() && !(validateCache && this.radio.isCached(url))) {
			            	 	this.radio.cacheService.putBoolean(url, false);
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
				// This runs on the UI thread, so notifyDataSetChanged redraws the rows with the
				// states written in the background.
				final BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	Radio93735 radio;
}
