/*
 * Loads, expands and saves one shared playlist on an IntentService worker thread, reporting each
 * outcome by broadcast intent and saving a status value to private shared preferences, which other
 * components query through the static readStatus helpers. LOAD reads a stored file through a
 * PlaylistStore and accepts it only if it is young enough. EXPAND builds a fuller playlist from
 * four string-array resources through a PlaylistExpander and can then save it. SAVE serializes the
 * current playlist. The loaded or expanded playlist lives in a static field shared across
 * instances. CANCEL is handled in onStartCommand on the main thread, so it sets the cancelled flag
 * and cancels the active store or expander without waiting behind queued requests.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93739_PlaylistManager extends IntentService
{
	/**
	 * Static so the playlist outlives each service instance; LOAD and EXPAND replace it, and
	 * EXPAND and SAVE read it when their request is handled.
	 */
	private static Playlist currentPlaylist;

    // Volatile variables should be accessible to all execution threads //
    private volatile PlaylistStore store;
    /**
     * Kept in a field only so a CANCEL request or onDestroy can call cancel() on an expansion
     * still in progress.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set by a CANCEL request in onStartCommand; once true, LOAD and EXPAND requests handled by
     * this instance report cancellation instead of a result.
     */
    private volatile boolean cancelled;

    /**
     * Every change goes through setStatus, so this in-memory copy and the preference value that
     * readStatus returns stay the same.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // ------------------------------------------------------------------------ //

    public Radio93739_PlaylistManager()
    {
        // The name given to IntentService labels its worker thread.
        super("Radio93739_PlaylistManager");
    }
	
    static Playlist getCurrentPlaylist()
    {
    	return currentPlaylist;
    }
    
	/**
	 * Restores playlist from stored file
	 * @param filename 
	 * @param maxAgeMillis Determines how old a playlist must be to be considered stale. If 0 or less then playlists are never stale.
	 * @return restored playlist or null if not found
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		// Returns null for any outcome other than FRESH, with the reason left in status (STALE,
		// NOT_FOUND, ERROR_LOADING) for the caller to broadcast; on cancel or store failure the
		// status is left unchanged.
		Playlist playlist = null;
		
		// The new store is written to the field before loading so a CANCEL arriving mid-read can
		// set its state to CANCELLED.
		store = new PlaylistStore();
    	if (store != null)
    	{
	    	try
	    	{
		    	// The time is taken before the read, so a slow load does not add to the file's
		    	// measured age.
		    	long nowMillis = System.currentTimeMillis();
	
		    	// Read stored playlist file
		    	store.load(this, filename);
		    	if (!store.isCancelled() && !store.isFailed()) // Don't proceed if cancelled
		    	{
			    	// store.timestamp is read only after a load that neither failed nor was
			    	// cancelled.
			    	long ageMillis = nowMillis - store.timestamp;
		    		
		        	// Example: maxAgeMillis 86400000 and a timestamp 2 hours old gives ageMillis
		        	// 7200000, within range, so FRESH; a timestamp later than now gives a negative
		        	// age and counts as STALE unless maxAgeMillis is 0 or less.
		        	if (maxAgeMillis <= 0 || (ageMillis >= 0  && ageMillis <= maxAgeMillis))
		        	{
				    	// Pull playlist data out of store
				        playlist = store.getPlaylist(this);
				        
				        setStatus(PlaylistStatus.FRESH);
		        	}
		        	else
		        	{
		        		setStatus(PlaylistStatus.STALE);
		        	}
		    	} // if
	    	}
	    	catch (FileNotFoundException e)
	    	{
	    		// This catch comes before the one for its superclass IOException, so a missing
	    		// file reports NOT_FOUND rather than ERROR_LOADING.
	    		setStatus(PlaylistStatus.NOT_FOUND);
	    	}
	    	catch (IOException e)
	    	{
				e.printStackTrace();
				
	    		setStatus(PlaylistStatus.ERROR_LOADING);
			}
    	} // if (store)
		
		return playlist;
	} // loadPlaylist
	
    /**
     * Lets other components check progress without binding to the service; returns UNKNOWN when no
     * status has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
    	PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	
    	SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS"))
		{
    		// Enum valueOf throws IllegalArgumentException if the stored string matches no
    		// PlaylistStatus constant.
    		status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}

		return status;
    }
    
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }
    
    
	/**
	 * On success sends PLAYLIST_SAVED with the filename; on a null playlist, a null or empty
	 * filename, or an IOException it sets ERROR_SAVING and sends the ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			// Set here as well as by the SAVE action because EXPAND calls this method directly.
			setStatus(PlaylistStatus.SAVING);
			
			// Serialize playlist
			store = new PlaylistStore(playlist);
			if (store != null)
			{
				try
				{
					// While status is SAVING, onDestroy leaves this store alone; only a CANCEL
					// request marks it CANCELLED.
					store.save(this, filename);
		    		
		    		// Broadcast saved playlist successfully
		    		setStatus(PlaylistStatus.SAVED);
		        	Intent broadcast = new Intent();
		        	broadcast.setAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_SAVED");
		        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);

		        	broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);

		        	sendBroadcast(broadcast);

		        	// Early return keeps the error lines at the end of the method for the case
		        	// where the guard above rejects the input.
		        	return;
	    		}
	    		catch (IOException e)
	    		{
	        	    // Broadcast result
					e.printStackTrace();
					
		    		setStatus(PlaylistStatus.ERROR_SAVING);
		    		broadcastError(filename, null);
		    		
		    		return;
	    		}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	} // savePlaylist
	
	
    // Sets status locally and persists it to shared prefs
    private void setStatus(PlaylistStatus status)
    {
        // The field is set before the preference write so a following broadcastError puts the same
        // value in its STATUS extra.
        this.status = status;

    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so a readStatus call made after this returns sees
				// the new value.
				editor.commit();
			}
		}
    }

    
    /**
     * Every failure path sends this one ERROR action; receivers tell the failures apart by the
     * STATUS extra, taken from the status field, so setStatus must run first. The filename and
     * playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
    	Intent broadcast = new Intent();
    	broadcast.setAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.ERROR");
    	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
    	
    	broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
    	
    	if (filename != null)
    	{
    		broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
    	}
    	
    	if (playlistId != null)
    	{
    		broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    	}
    	
    	sendBroadcast(broadcast);
    }
    

    static boolean isExpanding(ContextWrapper context)
    {
    	return readStatus(context) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
    	PlaylistStatus status = readStatus(context);
    	return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }
    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    
    @Override
    public void onDestroy()
    {
    	// When status is SAVING the store is not marked CANCELLED here, but the expander check
    	// below still runs.
    	if (status != PlaylistStatus.SAVING) // Only cancel if loading/expanding
    	{
    		if (store != null && (store.isPending() || store.isRunning())) // Cancels serialization or deserialization
    		{
		    	store.state = TaskState.CANCELLED;
    		}
		}

    	if (expander != null && (expander.isPending() || expander.isRunning())) // Cancels expansion
    	{
	    	expander.cancel();
		}
		
        super.onDestroy();
    }

    
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // Requests whose action matches none of the four strings are ignored.
            if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.LOAD".equals(action))
            {
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // When the extra is absent the maximum age is 86400000 ms, one day.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename == null || "".equals(filename))
                {
            		setStatus(PlaylistStatus.ERROR_LOADING);
                	broadcastError(filename, null);
                }
                else
                {
                	// Cancellation is checked before the result, so a CANCEL that arrived mid-load
                	// wins even if a playlist was read.
                	Playlist playlist = loadPlaylist(filename, maxAgeMillis);
        	
        			if (cancelled ||
        				(store != null && store.isCancelled()) || // Was stopped during execution of the store
        				(expander != null && expander.isCancelled())) // Was stopped during expansion
        			{
        				setStatus(PlaylistStatus.CANCELLED_LOADING);
        				broadcastError(filename, null);
        			}
        			else if (playlist != null)
        			{
		        	    // Broadcast result
        	        	if (playlist != null)
        	        	{
	        	        	Intent broadcast = new Intent();
	        	        	broadcast.setAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        	        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        	        	
	        	        	// The static field is updated before the broadcast, so receivers
	        	        	// calling getCurrentPlaylist get the new playlist.
	        	        	currentPlaylist = playlist;
	        	        	
	        	        	broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
	        	
	        	        	sendBroadcast(broadcast);
        	        	}
        			}
        			else
        			{
		        	    // Broadcast result
        	        	Intent broadcast = new Intent();
        	        	broadcast.setAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        	        	
        	        	// STATUS says why nothing loaded: STALE, NOT_FOUND, ERROR_LOADING, or
        	        	// LOADING when the store failed without an exception.
        	        	broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        	        	broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
        	
        	        	sendBroadcast(broadcast);
        			}
                }
            }
            else if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.EXPAND".equals(action))
            {
            	setStatus(PlaylistStatus.EXPANDING);
            	
                // Retrieve working playlist and fill in details from any extras sent with request
            	Playlist expandingList = null;
            	// Works on whatever LOAD or setCurrentPlaylist last stored; if nothing is stored
            	// it reports ERROR_EXPANDING with neither filename nor id.
            	Playlist playlist = currentPlaylist;
            	
            	if (playlist != null)
            	{
                    String playlistId = playlist.getId(); // Needed to report back if not expanded correctly

                    // Each resource id is 0 when its extra is missing; getStringArray throws
                    // Resources.NotFoundException for an id that names no resource.
                    int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descrResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                	String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // A missing (null) filename passes the empty check, so with the flag set the
                    // save is attempted and savePlaylist rejects it with ERROR_SAVING.
                    boolean save = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    
            		if (cancelled)
            		{
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlist.getId());
            			return;
            		}
            		else if (playlist != null)
            		{
		        		Resources res = getResources();
		        		if (res != null)
		        		{
    	            		// Keep a reference to the expander so it can be cancelled //
		        			expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
	            		
		        			if (expander != null)
		        			{
		        				String[] files = res.getStringArray(filesResId);
		        				String[] titles = res.getStringArray(titlesResId);
		        				String[] descrs = res.getStringArray(descrResId);
		        				String[] trackTypes = res.getStringArray(trackTypesResId);
		        				
		        				// Even if build returns a list, a cancel that arrives during
		        				// expansion is caught by the isCancelled check below and reported
		        				// as CANCELLED_EXPANDING.
		        				expandingList = expander.addTracks(files, titles, descrs, trackTypes).build();
		        			}
		        		}
            		}
            		
            		if (expander != null && expander.isCancelled())
            		{
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
            		}
            		else if (expandingList != null)
            		{
            			setStatus(PlaylistStatus.EXPANDED);
            			
	            	    // Broadcast result
	    	        	if (expandingList != null)
	    	        	{
		    	        	Intent broadcast = new Intent();
		    	        	broadcast.setAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    	        	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		    	        	
		    	        	// The shared playlist is replaced before any save, so a failed save
		    	        	// still leaves the expanded list current.
		    	        	currentPlaylist = expandingList;
		    	        	
		    	        	broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandingList.getId());
		    	        	
		    	        	sendBroadcast(broadcast);
	    	        	}

	    	        	if (save)
	    	        	{
	    	            	// The save outcome arrives as a separate PLAYLIST_SAVED or ERROR
	    	            	// broadcast after PLAYLIST_EXPANDED, and status moves on from EXPANDED
	    	            	// to SAVING.
	    	            	savePlaylist(expandingList, filename);
	    	        	}
            		}
            		else
            		{
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
            			broadcastError(null, playlistId);
            		}
            	}
            	else
            	{
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
            	}
            }
            else if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.SAVE".equals(action))
            {
            	// Setting SAVING here makes isSavingOrExpanding true as soon as the request is
            	// taken off the queue.
            	setStatus(PlaylistStatus.SAVING);
            	
            	// Saves whatever the static playlist holds when this request is handled, not when
            	// it was sent.
            	savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
            }
            else if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.CANCEL".equals(action))
            {
            	// Cancel requests are handled in onStartCommand
            }
        }
    }

    
    /**
     * Runs on the main thread for each start request before the intent is queued for
     * onHandleIntent, which is how CANCEL acts at once while the worker thread is busy.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// If cancel request then deal with immediately and not wait for previous requests to complete
    	if (intent != null)
    	{
	        final String action = intent.getAction();
	        if ("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.CANCEL".equals(action))
	        {
	    		cancelled = true;
	    		
	            if (store != null) // Cancels serialization or deserialization
	            {
			    	store.state = TaskState.CANCELLED;
	            }

	            if (expander != null) // Cancels expansion
	        	{
			    	expander.cancel();
				}
	    		
	            // stopSelf with no start id ends the service even while requests are still queued,
	            // which leads to onDestroy.
	            stopSelf();
	    	}
    	}
    	
		return super.onStartCommand(intent,flags,startId);		
	} // onStartCommand
} // Radio93739_PlaylistManager
