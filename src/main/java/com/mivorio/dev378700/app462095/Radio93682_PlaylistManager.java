/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome with a broadcast. A LOAD reads a cached playlist through
 * PlaylistStore and keeps it only if it is younger than a maximum age. An EXPAND feeds the current
 * playlist plus four string-array resources through PlaylistExpander and can then save the result.
 * A SAVE writes the current playlist to a named file. The current playlist is a static field
 * shared by all instances, and every status change goes both to a field and to private
 * SharedPreferences, so other components can poll it. A CANCEL raises a flag and cancels the store
 * or expander in use.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93682_PlaylistManager extends IntentService {
	
	/**
	 * Request actions handled on the worker thread by onHandleIntent, except CANCEL, which takes
	 * effect in onStartCommand.
	 */
	public static final String ACTION_LOAD = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.action.CANCEL";
	
	/**
	 * Result broadcasts, each sent with CATEGORY_DEFAULT; the error and not-loaded ones carry the
	 * status name under EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR = 
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager.broadcast.ERROR";
	
	/**
	 * readStatus and updateStatus must use this same preferences name, or polls would not see the
	 * writes.
	 */
	public static final String PLAYLIST_MANAGER_PREFS = 			
			"com.mivorio.dev378700.app462095.Radio93682.PlaylistManager";
	private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS"; // Preference key

	/**
	 * When absent, resource-ID extras default to 0 and the filename extra is null.
	 */
	public static final String 
			EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
			EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
			EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
			EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
			EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
            EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
            EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * 60 * 60 * 24 * 1000 = 86,400,000 ms, which fits in int range before widening to long; used
     * when a LOAD intent has no max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000; // 24 hours

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread while onHandleIntent
     * runs on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a CANCEL intent and never cleared, so once set, every later LOAD or EXPAND
     * handled by this instance reports cancellation.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore playlistStore;	

	/**
	 * Static, so it outlives and is shared across instances; LOAD and EXPAND replace it on
	 * success, EXPAND and SAVE read it, with no synchronization.
	 */
	private static Playlist currentPlaylist = null;

	public Radio93682_PlaylistManager() {
		super("Radio93682_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been written yet; a stored string that is not a
	 * PlaylistStatus name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus simpleStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences status = contextWrapper.getSharedPreferences(
				PLAYLIST_MANAGER_PREFS, MODE_PRIVATE);
		if (status != null && status.contains(PLAYLIST_MANAGER_PREFS_STATUS))
			simpleStatus =
					PlaylistStatus.valueOf(
							status.getString(PLAYLIST_MANAGER_PREFS_STATUS,
									PlaylistStatus.UNKNOWN.name()));
		return simpleStatus;
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus simpleStatus = readStatus(contextWrapper);		
		return simpleStatus == PlaylistStatus.EXPANDING;
	}

	/**
	 * Each helper re-reads the preference, so two calls can see different states while the worker
	 * is running.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus simpleStatus = readStatus(contextWrapper);		
		return simpleStatus == PlaylistStatus.LOADING 
				|| simpleStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus simpleStatus = readStatus(contextWrapper);		
		return simpleStatus == PlaylistStatus.SAVING 
				|| simpleStatus == PlaylistStatus.EXPANDING;
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio93682_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	@Override // IntentService
    public void onCreate() {
        super.onCreate();

    }

	/**
	 * A pending or running store is cancelled by writing its state field directly, but not while
	 * status is SAVING; a pending or running expander is cancelled in every case.
	 */
	@Override // Service
    public void onDestroy() {
		// Don't cancel a save, if manager is terminated while saving
		if (status != PlaylistStatus.SAVING 
				&& playlistStore != null 
				&& (playlistStore.isPending() || playlistStore.isRunning()))
    		playlistStore.state = TaskState.CANCELLED;		    
    	if (expander != null && (expander.isPending() || expander.isRunning()))
    		expander.cancel();		    
    	super.onDestroy();
    }

	@Override // IntentService
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Published before validation, so pollers see LOADING while the request is
				// handled.
				updateStatus(PlaylistStatus.LOADING);
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMSecs =
						intent.getLongExtra(
								EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
				if (filename == null || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// loadPlaylist replaces playlistStore, so the store checked next is the one
					// just used.
					Playlist playlist = loadPlaylist(filename, maxAgeMSecs);
					// Cancellation takes precedence over a result. The expander tested may be left
					// over from an earlier EXPAND in this instance, so a cancelled expand also
					// marks a later load as cancelled.
					if (cancelled || playlistStore != null && playlistStore.isCancelled()
							|| expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before sending, so receivers that call getCurrentPlaylist see
							// the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
						// It stays LOADING when the store reported failure without throwing, and
						// is FRESH if getPlaylist returned null.
						broadcast.putExtra(EXTRA_STATUS, status.name());
						broadcast.putExtra(EXTRA_FILENAME, filename);					
						sendBroadcast(broadcast);
					}						
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				Playlist sourcePlaylist = null;
				Playlist playlist = null;
				// EXPAND can only start from a playlist already made current by LOAD, EXPAND or
				// setCurrentPlaylist.
				sourcePlaylist = currentPlaylist;				
				if (sourcePlaylist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					String sourcePlaylistId = sourcePlaylist.getId();
					// A missing extra gives 0, which names no resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename disables saving here; savePlaylist itself rejects a
					// null one with ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Captured once, so a cancellation reported here is not reported a second time
					// by the checks after the build.
					final boolean cancelledBeforeExpanding = cancelled;
					if (cancelledBeforeExpanding) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
					}				
					else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// A new expander is made for each request; keeping it in the field
							// lets onStartCommand and onDestroy cancel it while addTracks or build
							// runs.
							expander =
									new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (expander != null) {
								// The four arrays come from the intent's resource IDs and are
								// passed side by side to addTracks.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist =
										expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}				
					// The expander's cancel state is checked before the result, so a playlist
					// built after a cancel is discarded.
					if (cancelledBeforeExpanding) {
						// Already reported as CANCELLED_EXPANDING above
					}
					else if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
					else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the save below, so a later SAVE also writes the
							// expanded playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						// Runs after the EXPANDED broadcast, so receivers get PLAYLIST_EXPANDED
						// first, then PLAYLIST_SAVED or an error.
						if (saveAfterExpanding)
							savePlaylist(playlist, filename);
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}						
				}				
			} else if (ACTION_SAVE.equals(action)) {
				updateStatus(PlaylistStatus.SAVING);
				// Uses whichever playlist is current when the intent is handled, not when it was
				// sent.
				Playlist playlist = currentPlaylist;
				final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// Do nothing here; see onStartCommand()
			}
		}
	}

	@Override // Service
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the calling thread before the intent is queued, so the cancel reaches the work
		// in progress instead of waiting behind it.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) 
				playlistStore.state = TaskState.CANCELLED;	    
	    	if (expander != null)
	    		expander.cancel();		    
	    	// The cancel intent is still passed to super.onStartCommand and reaches
	    	// onHandleIntent, which ignores it.
	    	stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private Playlist loadPlaylist(
			String filename,
			long maxAgeMSecs) {
		Playlist 
				playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
    		try {
    			// Taken before load, so age is measured from when the request started.
    			long currentTime = System.currentTimeMillis();            			
    			playlistStore.load(this, filename);
    			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
    				// Cancelled or failed while loading; nothing to return
    			}
    			else {
	    			// Example: with the default 86,400,000 ms and a timestamp 90,000,000 ms before
	    			// currentTime, age exceeds the limit and the result is STALE. A timestamp
	    			// after currentTime gives a negative age, also STALE. A maxAgeMSecs of 0 or
	    			// less skips the check.
	    			long age = currentTime - playlistStore.timestamp; 			
	        		if (maxAgeMSecs > 0 && (age < 0 || age > maxAgeMSecs)) {
	    				// Not loaded; too old and cached playlist shouldn't be used
	        			updateStatus(PlaylistStatus.STALE);
	        		}
	    			else {
	    				// No reload is necessary
		    			playlist = playlistStore.getPlaylist(this);
	        			updateStatus(PlaylistStatus.FRESH);
	    			}
	    		}           		
    		}
    		catch (FileNotFoundException e) {
    			// There is no cached playlist. 
    			updateStatus(PlaylistStatus.NOT_FOUND);
    		}
    		catch (IOException e) {
        		// FileNotFoundException subclasses IOException and so is caught above; any other
        		// I/O failure lands here and leaves playlist null.
        		e.printStackTrace();
        		updateStatus(PlaylistStatus.ERROR_LOADING);
    		}
		}
		return playlist;
	}	

	private void savePlaylist(
			Playlist playlist, String filename) {
		// Invalid input is reported without creating a store.
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Set again because the EXPAND path arrives here with status EXPANDED, and onDestroy
			// spares the store only while status is SAVING.
			updateStatus(PlaylistStatus.SAVING);
			// Replaces any store from an earlier load, so a cancel targets the save in progress.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
	    		try {
	    			playlistStore.save(this, filename);
	    			// If save interrupted by termination of service/mgr -- see onDestroy()
	    			updateStatus(PlaylistStatus.SAVED);
					Intent broadcast = new Intent();
					broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(broadcast);       			
	    		}
	    		catch (IOException e) {
	        		e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
	    		}
			}
		}		
	}	

	/**
	 * The field is written first, then the name is persisted with commit, which writes
	 * synchronously; readStatus elsewhere sees the change once this returns.
	 */
	private void updateStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences =
				getSharedPreferences(
						PLAYLIST_MANAGER_PREFS,
						MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString(
						PLAYLIST_MANAGER_PREFS_STATUS,
						status.name());
				editor.commit();
			}
		}        		
	}

	/**
	 * Reads the status field for EXTRA_STATUS, so each caller sets the status with updateStatus
	 * first; a null filename or ID leaves that extra out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent error = new Intent();
		error.setAction(BROADCAST_PLAYLIST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			error.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			error.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		sendBroadcast(error);
	}
	
}
