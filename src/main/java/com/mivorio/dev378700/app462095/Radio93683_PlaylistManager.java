/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, and reports each outcome with a broadcast. A LOAD reads a cached playlist through
 * PlaylistStore and accepts it only within a maximum age. An EXPAND builds a new playlist from the
 * current one plus four string-array resources via PlaylistExpander and can then save it. A SAVE
 * writes the current playlist to a named file. The static current playlist is shared by all
 * instances, and each status is kept in a field and in private SharedPreferences for polling. A
 * CANCEL acts at once on the calling thread through a flag and the live store or expander.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93683_PlaylistManager extends IntentService {
	
	/**
	 * Only CANCEL is acted on in onStartCommand; the other actions are handled by onHandleIntent.
	 */
	public static final String ACTION_LOAD = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.action.CANCEL";
	
	/**
	 * All are sent with CATEGORY_DEFAULT; the error and not-loaded broadcasts include the status
	 * name under EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_ERROR = 
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Shared by readStatus and updateStatus; both must name the same preferences file for polls to
	 * see writes.
	 */
	public static final String PLAYLIST_MANAGER_PREFS = 			
			"com.mivorio.dev378700.app462095.Radio93683.PlaylistManager";
	private static final String PLAYLIST_MANAGER_PREFS_STATUS = "STATUS"; // Preference key

	/**
	 * Absent resource-ID extras read as 0, and an absent filename reads as null.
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
     * 86,400,000 ms, computed in int range without overflow; applies when a LOAD intent omits the
     * max-age extra.
     */
    private static final long DEFAULT_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000; // 24 hours

    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent) both touch these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a CANCEL intent sets it, and nothing clears it, so every later LOAD or EXPAND in this
     * instance is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore playlistStore;	

	/**
	 * Static and unsynchronized, shared across instances: successful LOAD and EXPAND replace it,
	 * while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist = null;

	public Radio93683_PlaylistManager() {
		super("Radio93683_PlaylistManager");
	}

	/**
	 * Gives UNKNOWN if nothing was written yet; valueOf throws IllegalArgumentException for a
	 * stored string that matches no PlaylistStatus name.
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
	 * Each helper reads the preference afresh, so successive calls can disagree while work is in
	 * progress.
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
		Radio93683_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	@Override // IntentService
    public void onCreate() {
        super.onCreate();

    }

	/**
	 * The store is cancelled by setting its state field, but only when status is not SAVING; a
	 * pending or running expander is always cancelled.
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
				// Recorded before the filename check, so pollers see LOADING throughout the
				// request.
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
					// loadPlaylist installs a new playlistStore, which is the one the cancellation
					// test inspects next.
					Playlist playlist = loadPlaylist(filename, maxAgeMSecs);
					// A cancellation overrides any result. The expander may remain from an earlier
					// EXPAND in this instance, so its cancelled state also marks this load as
					// cancelled.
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
							// Assigned before sending, so a receiver calling getCurrentPlaylist
							// already sees it.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Holds the status loadPlaylist set: STALE, NOT_FOUND or ERROR_LOADING. It
						// remains LOADING if the store failed without throwing, or is FRESH if
						// getPlaylist returned null.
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
				// The starting point must already be current via LOAD, EXPAND or
				// setCurrentPlaylist.
				sourcePlaylist = currentPlaylist;				
				if (sourcePlaylist == null) {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					String sourcePlaylistId = sourcePlaylist.getId();
					// A missing ID extra reads as 0, which refers to no resource.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// Only an empty filename turns saving off here; a null one reaches
					// savePlaylist and is reported there as ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename)
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					// Checked once before building; the return skips the result checks below, so
					// this cancellation is reported only once.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylist.getId());
						return;
					}				
					else if (sourcePlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// A fresh expander per request; the field lets onStartCommand and
							// onDestroy cancel it during addTracks or build.
							expander =
									new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
							if (expander != null) {
								// The arrays are looked up from the intent's IDs and passed side
								// by side to addTracks.
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								playlist =
										expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}				
					// Checked ahead of the result, so a playlist completed after a cancel is
					// dropped.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, sourcePlaylistId);
					}
					else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Updated before any save, so a later SAVE writes the expanded
							// playlist.
							currentPlaylist = playlist;
							broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcast);
						}
						// Follows the EXPANDED broadcast, so receivers see PLAYLIST_EXPANDED
						// before PLAYLIST_SAVED or an error.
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
				// The playlist saved is whichever is current when this intent is handled.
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
		// Runs on the caller's thread before queuing, so cancellation affects the task already
		// running rather than waiting in the queue.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) 
				playlistStore.state = TaskState.CANCELLED;	    
	    	if (expander != null)
	    		expander.cancel();		    
	    	// super.onStartCommand still queues this intent; onHandleIntent then does nothing with
	    	// it.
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
    			// Read before loading, so age is counted from the start of the request.
    			long currentTime = System.currentTimeMillis();            			
    			playlistStore.load(this, filename);
    			if (playlistStore.isCancelled() || playlistStore.isFailed()) {
    				// Cancelled or failed while loading; nothing to return
    			}
    			else {
	    			// Example: with the 86,400,000 ms default and a timestamp 90,000,000 ms
	    			// earlier, the age is too great and the result is STALE. A future timestamp
	    			// makes age negative, also STALE. A maxAgeMSecs of 0 or less disables the
	    			// check.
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
        		// FileNotFoundException, an IOException subclass, is handled by the earlier catch;
        		// other I/O errors end here with playlist still null.
        		e.printStackTrace();
        		updateStatus(PlaylistStatus.ERROR_LOADING);
    		}
		}
		return playlist;
	}	

	private void savePlaylist(
			Playlist playlist, String filename) {
		// Bad input is reported before any store is created.
		if (playlist == null || filename == null || "".equals(filename)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			// Needed on the EXPAND path, where status is EXPANDED on entry, because onDestroy
			// leaves the store alone only while status is SAVING.
			updateStatus(PlaylistStatus.SAVING);
			// Supersedes any store left from a load, so a cancel acts on this save.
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
	 * Updates the field, then persists the name via commit, which writes synchronously, so
	 * readStatus callers see the change once this returns.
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
	 * EXTRA_STATUS comes from the status field, so callers run updateStatus beforehand; a null
	 * filename or ID just omits that extra.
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
