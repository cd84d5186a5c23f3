/*
 * Background pass that reconciles the audio cache with the activity's playlist and current
 * playback. doInBackground walks the playlist and, for each item, resets cached flags, starts
 * queued downloads, stops stale PLAYING or STREAMING entries and stamps the current item's state.
 * It returns whether anything was written. onPostExecute refreshes the list adapter only when that
 * result is true and the task was not cancelled. The radio field is dereferenced without a check
 * and the constructor leaves it null, so it has to be set before execute.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaylistRefreshTask extends AsyncTask {
	Radio93691 radio;
	
	PlaylistRefreshTask() {
	}
	
	protected final void onCancelled() {
	}
	
	protected final Object doInBackground(Object[] objectsArray) {
	    boolean cacheChanged;
	    
	    if ((this.radio.playlist != null) &&
	    	(this.radio.audioCacheService != null)) {
	    	
		    // deletionAllowed only feeds isProtected. A cached entry keeps its flag only when this
		    // is true and isCachedFile accepts the URL; otherwise putBoolean(url, false) resets
		    // it.
		    boolean deletionAllowed = Settings.isCacheEnabled();
		    boolean downloadAllowed = Settings.isAutoCacheEnabled(); 
			
		    if (this.radio.audioService != null) {
		        cacheChanged = false;
		        
		        boolean samePlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
		        // When the activity's list is not the service's, isCurrent compares each item
		        // against AudioItem.empty() instead of a playing item.
		        final AudioItem currentItem = samePlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
		        // isCancelled is checked before each item, so a cancel ends the walk early and
		        // returns whatever was changed so far.
		        for (int i = 0, n = this.radio.playlist.size(); (i < n) && (!isCancelled()); i++) {
	        		AudioItem audioItem = this.radio.playlist.getItem(i);
	        		
	            	if (audioItem != null) {
	            		String itemUrl = audioItem.getUrl();
	            		boolean isCurrent = audioItem.isSameAs(currentItem);
	            		
	            		if (this.radio.audioCacheService.hasKey(itemUrl)) {
	            			CacheItem item = this.radio.audioCacheService.getItem(itemUrl);
	            			
	            			if (item.isCached()) {
                                boolean isProtected = (deletionAllowed && 
                        				this.radio.isCachedFile(itemUrl));
		    
                                if (!isProtected) {
	    	            			this.radio.audioCacheService.putBoolean(itemUrl, false);
	    	            			cacheChanged = true;
                                }
	            			}
	            			
	            			CacheState state = item.getState();
	            			
	            			// Queued entries start downloading only with auto-cache on, and only
	            			// for cacheable items that are not live streams.
	            			if ((downloadAllowed) && 
	            				(state == CacheState.QUEUED)) {
	                        	if ((audioItem.isCacheable()) && (!audioItem.getTrackType().isLiveStream())) {
	    	            			this.radio.audioCacheService.startDownload(
	    	            					audioItem.getUrl(),
	    	            					false,
	    	            					false);
		                    	}
	            			} else if (((state == CacheState.PLAYING) || 
	            					(state == CacheState.STREAMING)) && 
	            					((!samePlaylist) || (!isCurrent))) {
	            				// A PLAYING or STREAMING entry that is not the service's current
	            				// item in this same playlist is reset to STOPPED. Example:
	            				// playback moved from item 1 to item 2, so item 1 still says
	            				// PLAYING and becomes STOPPED here.
	            				this.radio.audioCacheService.putItem(itemUrl, CacheState.STOPPED);
	            				cacheChanged = true;
	            			}
	            		}
	            		
	            		// Runs whether or not the URL had a cache key, and after the stop step, so
	            		// the current item ends as STREAMING, PLAYING or PAUSED. When the service
	            		// is neither playing nor paused, nothing is written.
	            		if (samePlaylist && isCurrent) {
	            			if (this.radio.audioService.isPlaying()) {
	            				if (this.radio.audioService.isStreaming()) {
		            				this.radio.audioCacheService.putItem(
		            						itemUrl,
		            						CacheState.STREAMING);
		            				cacheChanged = true;
	            				} else {
		            				this.radio.audioCacheService.putItem(
		            						itemUrl,
		            						CacheState.PLAYING);
		            				cacheChanged = true;
	            				}
	            			} else if (this.radio.audioService.isPaused()) {
	            				this.radio.audioCacheService.putItem(
	            						itemUrl,
	            						CacheState.PAUSED);
	            				cacheChanged = true;
	            			}
	        			}
	            	}
		        }
		    } else {
		        // Without the audio service only the cached-flag reset runs. No download starts
		        // and no playback state is written.
		        cacheChanged = false;
		        for (int i = 0, n = this.radio.playlist.size(); (i < n) && (!isCancelled()); i++) {
	        		AudioItem audioItem = this.radio.playlist.getItem(i);
	        		
	            	if (audioItem != null) {
	            		String itemUrl = audioItem.getUrl();
	            		
	            		if (this.radio.audioCacheService.hasKey(itemUrl)) {
	            			if (this.radio.audioCacheService.getItem(itemUrl).isCached()) {
                                boolean isProtected = (deletionAllowed && 
	            						this.radio.isCachedFile(itemUrl));
		    
                                if (!isProtected) {
	            					this.radio.audioCacheService.putBoolean(itemUrl, false);
	            					cacheChanged = true;
	            	            }
	            			}
	            		}
	            	}
		        }
		    }
	    } else {
	    	// With no playlist or no cache service, nothing is examined and the result is false.
	    	cacheChanged = false;
	    	
	    	if (this.radio.playlist != null) {
	    		AudioCacheService svc = this.radio.audioCacheService;
	    	}
	    }
	    
		return new Boolean(cacheChanged);
	}

	protected final void onPostExecute(Object result) {
	    // A cancelled task skips the refresh even when entries were changed.
	    if (!isCancelled()) {
	        boolean cacheChanged = ((Boolean)result).booleanValue();
	        if (cacheChanged) {
               	// notifyDataSetChanged makes the list rebind its rows so they show the new cache
               	// states.
               	BaseAdapter adapter = (BaseAdapter)this.radio.getListAdapter();
               	if (adapter != null) {
                    adapter.notifyDataSetChanged();
            	}
	        }
	    }
	}
};
