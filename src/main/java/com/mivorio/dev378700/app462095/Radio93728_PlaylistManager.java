package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////////////////////////////////
// Radio93728_PlaylistManager
//////////////////////////////////////////////////////////////////////////////////////////////////
public class Radio93728_PlaylistManager extends IntentService {
	//---------------------------------------------------------------------------------------------
    // Constants
	//---------------------------------------------------------------------------------------------
	private static final String PREFERENCES_NAME								= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager";

	/**
	 * The status is kept in shared preferences, not only in a field, so an activity can read it
	 * through readStatus without binding to the service.
	 */
	private static final String PREF_STATUS										= "STATUS"; // status of the current operation, for use by activity
	
	/**
	 * Actions handled by onHandleIntent. CANCEL is also acted on in onStartCommand before it is
	 * queued.
	 */
	public static final String ACTION_LOAD										= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.LOAD";
	public static final String ACTION_CANCEL									= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.CANCEL";
	public static final String ACTION_EXPAND									= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE										= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.action.SAVE";
	
	/**
	 * Every broadcast is sent with CATEGORY_DEFAULT, and receivers filter on these action names.
	 */
	public static final String BROADCAST_ERROR									= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_LOADED						= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED					= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED						= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED							= "com.mivorio.dev378700.app462095.Radio93728.PlaylistManager.broadcast.PLAYLIST_SAVED";
	
	/**
	 * Extra keys lack the Radio93728 part, so the same strings are used by every manager of this
	 * shape. Only the action and broadcast names tell the managers apart.
	 */
	public static final String EXTRA_FILENAME									= "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS										= "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID								= "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS							= "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Resource IDs of string arrays read with getStringArray during expansion. A missing extra
	 * reads as 0.
	 */
	public static final String EXTRA_TRACK_TYPES_RES_ID							= "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_FILES_RES_ID								= "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID								= "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID						= "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING						= "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	//---------------------------------------------------------------------------------------------
    // Variables
	//---------------------------------------------------------------------------------------------
	private volatile PlaylistStatus status 										= PlaylistStatus.UNKNOWN;
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread, and both sides touch them.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives one service instance and stays readable after the service
	 * stops. It is shared by all instances of this class.
	 */
	private static  Playlist currentPlaylist;
		
	//---------------------------------------------------------------------------------------------
    // Constructors
	//---------------------------------------------------------------------------------------------
	public Radio93728_PlaylistManager() {
		// Names the worker thread. IntentService handles one intent at a time on it, in arrival
		// order.
		super("Radio93728_PlaylistManager");
	}

	//---------------------------------------------------------------------------------------------
    // Accessors
	//---------------------------------------------------------------------------------------------
	//=============================================================================================
	/**
     * Gets the current playlist
     * 
     * @return the current playlist
     */
    static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
    
    //=============================================================================================
    /**
     * Gets the current status
     * 
     * @return the current status
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper) {
    	// Stays UNKNOWN when no status has been written yet.
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences sharedPref = wrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	if (sharedPref != null && sharedPref.contains(PREF_STATUS)) {
		    // valueOf throws IllegalArgumentException if the stored string is not a PlaylistStatus
		    // name.
		    status =  PlaylistStatus.valueOf(
		    		sharedPref.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
    	}
	    
	    return status;
	}

    //=============================================================================================
    /**
     * Sets the current playlist
     * 
     * @param currentPlaylist the current playlist
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio93728_PlaylistManager.currentPlaylist = currentPlaylist;
	}
    
	//---------------------------------------------------------------------------------------------
    // Public instance methods
	//---------------------------------------------------------------------------------------------
    //=============================================================================================
    /**
     * Checks if we are expanding a playlist
     * 
     * @return true, we are expanding a playlist
     */
    static boolean isExpanding(ContextWrapper wrapper) {
		// Reads the persisted status, so it reflects the last setStatus from any instance of this
		// service.
		return (readStatus(wrapper) == PlaylistStatus.EXPANDING);
	}
    
    //=============================================================================================
    /**
     * Checks if we are loading or expanding a playlist
     * 
     * @return true, we are loading or is expanding a playlist
     */
    static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus st = readStatus(wrapper);
		return (st == PlaylistStatus.LOADING || st == PlaylistStatus.EXPANDING);
	}
    
    //=============================================================================================
    /**
     * Checks if we are saving or expanding a playlist
     * 
     * @return true, we are saving or is expanding a playlist
     */
    static boolean isSavingOrExpanding(ContextWrapper wrapper) {
    	PlaylistStatus st = readStatus(wrapper);
		return (st == PlaylistStatus.SAVING || st == PlaylistStatus.EXPANDING);
	}

	//---------------------------------------------------------------------------------------------
    // Life cycle methods
	//---------------------------------------------------------------------------------------------
	@Override
	public void onCreate() {
		super.onCreate();
	}
    
	//---------------------------------------------------------------------------------------------
	@Override
	public void onDestroy() {
		// A destroy before the save is complete cancels if necessary
		if (status != PlaylistStatus.SAVING) {
			// While saving, the store is left alone so a destroy does not cut a save short.
			// Otherwise a pending or running load is marked cancelled.
			if (store != null) {
				if (store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		
		// The expander is cancelled whatever the status is.
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	//---------------------------------------------------------------------------------------------
    // Overridden methods
	//---------------------------------------------------------------------------------------------
	@Override
	protected void onHandleIntent(Intent intent) {
		
	    if (intent != null) {
	        final String action = intent.getAction();
	        
	        // Handle load action
	        //
	        if (ACTION_LOAD.equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	        	String Filename = intent.getStringExtra(EXTRA_FILENAME);
	        	// The default max age is 24*60*60*1000 = 86,400,000 ms, which is one day.
	        	long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);
		        
		        // A null or empty filename skips loading and reports ERROR_LOADING.
		        if (Filename != null && !("".equals(Filename))) {
			        Playlist playlist = loadPlaylist(Filename, maxAgeMillisecs);
			        
			        // Broadcast
	                Intent resultIntent;
			        // A cancel from any source turns the outcome into CANCELLED_LOADING, even if a
			        // playlist was built. The sources are the flag set in onStartCommand, the
			        // store and the expander.
			        if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
			        	if (playlist != null) {
			                resultIntent = new Intent();
			                resultIntent.setAction(BROADCAST_PLAYLIST_LOADED);
			                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                // The current playlist is replaced only on a successful, uncancelled
			                // load.
			                setCurrentPlaylist(playlist);
			                resultIntent.putExtra(EXTRA_FILENAME, Filename);
			                sendBroadcast(resultIntent);
			        	}
			        	else {
			                resultIntent = new Intent();
			                resultIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
			                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or
			                // ERROR_LOADING, so receivers can tell why nothing loaded.
			                resultIntent.putExtra(EXTRA_STATUS, status.name());
			                resultIntent.putExtra(EXTRA_FILENAME, Filename);
			                sendBroadcast(resultIntent);
			        	}
			        }
			        else {
			        	// -Load completion was not successful
			        	setStatus(PlaylistStatus.CANCELLED_LOADING);
		                broadcastError(Filename, null);
		        	}
		        }
		        else {
		        	// -No filename to load from
		        	setStatus(PlaylistStatus.ERROR_LOADING);
		        	broadcastError(Filename, null);
		        }
	        }
	        
	        // Handle expand action
	        //
	        else if (ACTION_EXPAND.equals(action)) {
	        	// Update status
	        	setStatus(PlaylistStatus.EXPANDING);
	        	
	        	// Get information about playlist
	        	Playlist playlist = getCurrentPlaylist();
	        	
	        	// Expand if required info is available
	        	if (playlist != null) {
		        	// cache playlist id
	        		String playlistID = playlist.getId();
	        		
		        	// Extract what we need from the intent
		        	int trackTypesResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	int filesResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	int titlesResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	int descriptionsResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	String filename = intent.getStringExtra(EXTRA_FILENAME);
		        	// With no filename extra the flag is still read, but savePlaylist then rejects
		        	// the null name and reports ERROR_SAVING.
		        	boolean saveAfterExpanding = (!("".equals(filename)) ?
		        			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false) : false);
		        	
		        	// Expand or cancel
	        		if (cancelled) {
		    	        // Update status and broadcast
		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		// Cancelled before expansion starts, so the checks below must not run.
		        		broadcastError(null, playlist.getId());
		        		return;
	        		}
		        	else if (playlist != null) {
			        	Resources resources = getResources();
			        	if (resources != null) {
			        		// A new expander is made for each request, replacing the one that
			        		// onStartCommand and onDestroy would cancel.
			        		expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
			         		if (expander != null) {
			         			// getStringArray throws Resources.NotFoundException for an ID of 0
			         			// or for any array that does not exist.
			         			String[] trackTypes = resources.getStringArray(trackTypesResID);
			         			String[] files = resources.getStringArray(filesResID);
			         			String[] titles = resources.getStringArray(titlesResID);
			         			String[] descriptions = resources.getStringArray(descriptionsResID);
			        			playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
			         		}
			         		else
			         			playlist = null;
			        	}
			        	else
			        		playlist = null;
		        	}
		        		
		        	// Indicate failure if expander cancelled
		        	if (expander != null && expander.isCancelled()) {
		    	        // Update status and broadcast
		                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		        		// Uses the ID cached before expansion, because playlist may have been
		        		// replaced by now.
		        		broadcastError(null, playlistID);
		        	}
		        	
		        	// Broadcast and update current playlist if successful
		        	else if (playlist != null) {
			        	// Update status and broadcast
		                setStatus(PlaylistStatus.EXPANDED);
	                	if (playlist != null) {
			                Intent resultIntent = new Intent();
			                resultIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
			                resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
			                // The expanded playlist replaces the current one before the broadcast
			                // goes out.
			                setCurrentPlaylist(playlist);
			                resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			                sendBroadcast(resultIntent);
	                	}
	                	
	                	// Save
	                	if (saveAfterExpanding) {
	                		// Saving runs after the EXPANDED broadcast, so receivers get the
	                		// expanded broadcast before the saved or error broadcast.
	                		savePlaylist(playlist, filename);
	                	}
		        	}
		        	
		        	// Otherwise indicate failure
		        	else {
		    	        // Update status and broadcast
		                setStatus(PlaylistStatus.ERROR_EXPANDING);
		        		broadcastError(null, playlistID);
		        	}
	        	}
	        	else {
	    	        // Update status and broadcast
	                setStatus(PlaylistStatus.ERROR_EXPANDING);
	        		// There is no current playlist to expand.
	        		broadcastError(null, null);
	        	}
	        }
	        
	        // Handle a save action
	        //
	        else if (ACTION_SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
	        	// savePlaylist checks the playlist and filename itself, and sets SAVING again when
	        	// they pass.
	        	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
	        }
	        
	        // Handle a cancel action
	        // Note: the service is stopped in onStartCommand
	        //
	        else if (ACTION_CANCEL.equals(action)) {
	        }
	    }
	}
	
	/**
	 * This runs on the main thread before the intent is queued, so a cancel reaches a task that
	 * onHandleIntent is running right now.
	 */
	@Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel load if requested
        if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
	        	// Stops the service. The cancel intent is still passed to super below.
	        	this.stopSelf();
	        }
        }
        
		// super queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

	//---------------------------------------------------------------------------------------------
    // Private and protected instance methods
	//---------------------------------------------------------------------------------------------
	//=============================================================================================
	/**
     * Creates a playlist from persistent store
     * 
     * @param filename the filename
     * @param maxAgeMillisecs the maximum age of the stored playlist, 0 or less for no limit
     * 
     * @return the newly created playlist, null on error
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Create and populate playlist data
        store = new PlaylistStore();
        if (store != null) {
            try {
            	// The task may be cancelled / cleared during load
            	long now = System.currentTimeMillis();
            	
            	// Load
            	store.load(this, filename);
   
            	// Actions if successful and not cancelled
            	if (!store.isCancelled() && !store.isFailed()) {
	            	// Consider stale if max age is set and if current age exceeds it
            		long age = now - store.timestamp;
	            	// Age is measured from the time taken before the load. With a max age of
	            	// 86,400,000, a timestamp 90,000,000 ms old is STALE, and a future timestamp
	            	// (negative age) is also STALE. A max age of 0 or less accepts any age.
	            	if (maxAgeMillisecs > 0 && 
	            			(age < 0 || age > maxAgeMillisecs)) {
	                    setStatus(PlaylistStatus.STALE);
	            	}
	            	
	            	// Otherwise populate
	            	else {
	            		// Only a fresh store becomes a playlist. Stale, cancelled or failed loads
	            		// return null.
	            		playlist = store.getPlaylist(this);
	            		setStatus(PlaylistStatus.FRESH);
	            	}
            	}
            }
            
            // On error update status
            catch (FileNotFoundException e) {
                // FileNotFoundException is caught before IOException because it is a subclass of
                // it.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        
        return playlist;
    }
    
    //=============================================================================================
    /**
     * Saves a playlist to persistent store
     * 
     * @param playlist the playlist
     * @param filename the filename
     */
    private void savePlaylist(Playlist playlist, String filename) {
    	// Save to store
    	if (playlist != null && filename != null && !("".equals(filename))) {
    		setStatus(PlaylistStatus.SAVING);
    		
            // Save playlist data
            store = new PlaylistStore(playlist);
            
            if (store == null) {
            	return;
            }
            
            try {
            	// On an IOException, control falls through to the shared ERROR_SAVING path below.
            	store.save(this, filename);

                // Update status and broadcast
                setStatus(PlaylistStatus.SAVED);
            	Intent resultIntent = new Intent();
            	resultIntent.setAction(BROADCAST_PLAYLIST_SAVED);
            	resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
            	resultIntent.putExtra(EXTRA_FILENAME, filename);
            	sendBroadcast(resultIntent);
                
                return;
            }
            catch (IOException e) {
            	e.printStackTrace();
            }
        }

		// -Error saving
        setStatus(PlaylistStatus.ERROR_SAVING);
		// Reached for a null playlist, a null or empty filename, or a failed save.
		broadcastError(filename, null);
    }

    //=============================================================================================
    /**
     * Sets the current operation status
     * 
     * @param status the status
     */
    private void setStatus(PlaylistStatus status) {
    	// Set status and save to shared preferences for use by activity
    	this.status = status;
    	SharedPreferences sharedPref = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    	if (sharedPref != null) {
        	SharedPreferences.Editor editor = sharedPref.edit();
    		if (editor != null) {
        		editor.putString(PREF_STATUS, status.name());
        		// commit writes synchronously, so the status is stored before any broadcast that
        		// follows and an activity reading it sees the new value.
        		editor.commit();
    		}
    	}
    }

    //=============================================================================================
    /**
     * Broadcasts an error message
     * 
     * @param filename the filename, may be null
     * @param playlistID the playlist id, may be null
     */
    private void broadcastError(String filename, String playlistID) {
        // Build intent
        Intent resultIntent = new Intent();
        resultIntent.setAction(BROADCAST_ERROR);
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // Sends the status field, so setStatus must be called before this.
        resultIntent.putExtra(EXTRA_STATUS, status.name());
        
        // Add extras if available
        if (filename != null)
        	resultIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistID != null)
        	resultIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        
        // Broadcast error
        sendBroadcast(resultIntent);
    }
    
}
