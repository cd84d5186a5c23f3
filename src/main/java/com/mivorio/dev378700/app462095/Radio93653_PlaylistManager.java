/*
 * Handles playlist requests queued to this IntentService, running each on its worker thread in
 * turn. LOAD fetches a named playlist through PlaylistStore, keeping it only within a maximum age.
 * EXPAND adds tracks from four string-array resources to the current playlist through
 * PlaylistExpander, and SAVE persists the current playlist. Every step writes a PlaylistStatus to
 * a field and to shared preferences, where the static queries read it, and reports its outcome by
 * broadcast. The working playlist is a static field filled by LOAD or setCurrentPlaylist and read
 * by EXPAND and SAVE, while CANCEL is intercepted in onStartCommand on the main thread.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93653_PlaylistManager extends IntentService {
    /**
     * The preference file shared by readStatus and setStatus, so status checks from other
     * components see the worker's last write.
     */
    private static String PREFS_NAME = "com.mivorio.dev378700.app462095.Radio93653.PlaylistManager";
    private static String PREFS_STATUS = "STATUS";
    /**
     * Holds the latest load or save store; volatile because CANCEL and onDestroy read it from a
     * thread other than the worker.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
	/**
	 * Only CANCEL sets this and nothing resets it, so in this instance each later LOAD ends as
	 * CANCELLED_LOADING and each EXPAND with a source stops early.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the value last given to setStatus; broadcastError and the NOT_LOADED broadcast send
	 * it, so the status is set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static and so kept beyond this instance; EXPAND and SAVE start from it, and only a
	 * successful LOAD or EXPAND or setCurrentPlaylist replaces it.
	 */
	private static Playlist currentPlaylist;
	
	public Radio93653_PlaylistManager() {
		super("Radio93653_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only for a successful, fresh load; all other outcomes return null and
	 * leave their reason in status.
	 */
	private Playlist loadPlaylist(String name, long playlistMaxAgeMillis) {
		Playlist result = null;

		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Load the playlist from persistent storage 
				long now = System.currentTimeMillis();
				// now is captured before the load, so load time is excluded from the age.
				playlistStore.load(this, name);
				
				// This path sets no status, leaving LOADING in place.
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					// We don't have a playlist
				} else {
					// Get our playlist result (if it hasn't been cancelled)
					// don't return it if it's too old
					long age = (now - playlistStore.timestamp);
					// Zero or a negative max age skips the check; a negative age means a future
					// timestamp and is stale. With the default of 86,400,000 ms, a playlist
					// 90,000,000 ms old exceeds it and yields null with STALE.
					if(playlistMaxAgeMillis > 0 && (age < 0 || age > playlistMaxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						result = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// Nothing in persistent storage yet; return a null playlist
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return result;
	}
	
	/**
	 * Gives UNKNOWN until a status is stored; valueOf throws IllegalArgumentException for text
	 * that is not a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = wrapper.getSharedPreferences(PREFS_NAME, 0);
        if(prefs != null && prefs.contains(PREFS_STATUS)) {
        	result = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }	
        
        return result;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist; 
	}
	
	/**
	 * Null playlist, null name or empty name go directly to ERROR_SAVING; success returns after
	 * the SAVED broadcast, and an IOException ends on the same error path.
	 */
	private void savePlaylist(Playlist playlist, String name) {
		if(playlist != null && name != null && !"".equals(name)) {
	        setStatus(PlaylistStatus.SAVING);
	        
			// Save the playlist out to persistent storage
		    playlistStore = new PlaylistStore(playlist);
		    // This store replaces the field; onDestroy does not cancel it while status is SAVING.
		    if (playlistStore != null) {
		    	try {
		    		playlistStore.save(this, name);
			        setStatus(PlaylistStatus.SAVED);

		    		// Broadcast a playlist saved message
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", name);
					sendBroadcast(broadcastIntent);
					return;
		    	} catch (IOException e) {
		    		e.printStackTrace();
		    	}
		    }
		}

        setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(name, null);
	}
	
	/**
	 * commit is synchronous on the worker thread, so the stored status is written before any later
	 * broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        if(prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
	}
	
	/**
	 * Sends the current status field as the reason and adds the filename and playlist id only when
	 * they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Broadcast an error message
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if(playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcastIntent);
	}

    /**
     * Reading the persisted status lets any component query progress without the service instance,
     * and the last status remains after the service stops.
     */
    static boolean isExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.EXPANDING;
    }

	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return(status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
        PlaylistStatus status = readStatus(wrapper);
        return(status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
        // A saving store is left uncancelled so teardown does not cut a save short, while any
        // other active store or expander is cancelled.
        if(status != PlaylistStatus.SAVING && playlistStore != null) {
        	if(playlistStore.isPending() || playlistStore.isRunning()) {
        		playlistStore.state = TaskState.CANCELLED;
        	}
        }
        
        if(expander != null) {
        	if(expander.isPending() || expander.isRunning()) {
        		expander.cancel();
        	}
        }
        
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
	        if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.LOAD".equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);

	        	String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
	        	// Default is 1000 * 60 * 60 * 24 = 86,400,000 ms, one day.
	        	long playlistMaxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
	        	
	        	if (filename != null && !"".equals(filename)) {
			        Playlist playlist = loadPlaylist(filename, playlistMaxAgeMillis);
			        // An expander kept from an earlier, cancelled EXPAND also fails this test and
			        // turns the load into CANCELLED_LOADING.
			        if(!cancelled && (playlistStore == null || !playlistStore.isCancelled()) 
					        	&& (expander == null || !expander.isCancelled())) {
			        	if(playlist != null) {
			        		if(playlist != null) {
			        			Intent broadcastIntent = new Intent();
						        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_LOADED");
			        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        			
			    				// Only a fresh load publishes the playlist here, and status
			    				// remains FRESH.
			    				currentPlaylist = playlist;
			    				broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
			        			sendBroadcast(broadcastIntent);
			        		}
			        	} else {
					        Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Sends what loadPlaylist left: STALE, NOT_FOUND, ERROR_LOADING, or
							// LOADING if the store failed without throwing.
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					        sendBroadcast(broadcastIntent);
			        	}
			        } else {
				        setStatus(PlaylistStatus.CANCELLED_LOADING);
			    		broadcastError(filename, null);
			        }
	        	} else {
			        setStatus(PlaylistStatus.ERROR_LOADING);
		    		broadcastError(filename, null);
	        	}
	        } else if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.EXPAND".equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
        	
	        	// Get the last playlist that we received
	        	Playlist source = currentPlaylist;
				// Read once into source, so later changes to currentPlaylist do not reach this
				// expansion; without it the result is ERROR_EXPANDING with no ids.
				if(source != null) {
					String playlistId = source.getId();

			        // An absent extra is 0, never a valid resource id, so all four array ids must
			        // be given for getStringArray to succeed.
			        int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
			        int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
			        int descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
			        int trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

			        String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
			        boolean saveAfterExpanding = false;
		        	// A null filename still reads the flag, and savePlaylist then fails it with
		        	// ERROR_SAVING.
		        	if(!"".equals(filename)) {
		        		saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		        	}
		        	
		    		Playlist playlist = null;
					if(cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					} else if (source != null) {
				        Resources resources = getResources();
				        if(resources != null) {
						    expander = new PlaylistExpander(source.getId(), source.getTitle());	
						    if(expander != null) {
						    	String[] files = resources.getStringArray(filesResId);
							    String[] titles = resources.getStringArray(titlesResId);
							    String[] descriptions = resources.getStringArray(descriptionsResId);
							    String[] trackTypes = resources.getStringArray(trackTypesResId);
						    	
							    playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						    }
				        }
					}
					
			        // A cancel that lands during addTracks is seen only after build, and it takes
			        // precedence over a built playlist.
			        if(expander != null && expander.isCancelled()) {
				        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		broadcastError(null, playlistId);
			        } else if(playlist != null) {
				    	setStatus(PlaylistStatus.EXPANDED);
		        		if(playlist != null) {
		        			Intent broadcastIntent = new Intent();
					        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		        			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		        			// From here the expanded playlist is current, so SAVE afterwards
		        			// stores the expanded version.
		        			currentPlaylist = playlist;
		        			// Broadcast a playlist expanded message
		    				broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		        			sendBroadcast(broadcastIntent);
		        		}
		    			
	    				// Save the expanded playlist if we've been requested to
	    				if(saveAfterExpanding) {
	    					// Happens after EXPANDED is broadcast, so listeners get EXPANDED first
	    					// and status finishes as SAVED or ERROR_SAVING.
	    					savePlaylist(playlist, filename);
	    				}
			        } else {
				        setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		broadcastError(null, playlistId);
			        }
				} else {
			        setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		broadcastError(null, null);
				}
			} else if("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.SAVE".equals(action)) {
	        	// Without an earlier LOAD, EXPAND or setCurrentPlaylist, the playlist is null and
	        	// savePlaylist ends in ERROR_SAVING.
	        	setStatus(PlaylistStatus.SAVING);

	        	Playlist playlist = currentPlaylist;
				String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
	}

	/**
	 * Called on the main thread ahead of queuing, so a CANCEL sets the volatile flags while an
	 * earlier intent may still be running on the worker.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				
			    if(playlistStore != null) {
			    	playlistStore.state = TaskState.CANCELLED;
			    }
			    
			    if(expander != null) {
			    	expander.cancel();
			    }

			    // The CANCEL intent still goes to super and is queued, and onHandleIntent ignores
			    // it.
			    stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
