/*
 * Runs as an IntentService that takes LOAD, EXPAND, SAVE and CANCEL requests for a single playlist
 * held in a static field, handling them one by one on IntentService's worker thread. Loading reads
 * a stored file through PlaylistStore and accepts it only within a maximum age. Expanding rebuilds
 * the current playlist from four string-array resources through PlaylistExpander and may save it
 * next. Saving writes the current playlist through a fresh PlaylistStore. Each step's
 * PlaylistStatus is held in memory and in shared preferences for the static is… helpers to poll,
 * and each result is broadcast.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/* -----------------------------------------------------------------------------
 * PlaylistManager
 * -----------------------------------------------------------------------------
 * This service managers loading, expanding and saving of the current playlist.
 * -----------------------------------------------------------------------------
 */

public class Radio93708_PlaylistManager extends IntentService
{
	/**
	 * Shared by every instance of this service and read by other classes through getCurrentPlaylist(); it
	 * is set only by a successful load, a successful expand or setCurrentPlaylist().
	 */
	private static Playlist currentPlaylist = null;
    static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
    /**
     * A new store replaces this on every load and save, so the main-thread callbacks
     * onStartCommand and onDestroy can flag whichever task the worker thread is running; hence
     * volatile.
     */
    private volatile PlaylistStore playlistStore = null;
	/**
	 * Assigned only when an expand begins, so a CANCEL that arrives mid-expand can reach it
	 * through onStartCommand.
	 */
	private volatile PlaylistExpander playlistExpander = null;
    /**
     * The last value given to setStatus. Broadcasts use this field; readStatus uses the copy in
     * shared preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Raised only in onStartCommand on a CANCEL and read after a load and before an expand. It is
     * never reset here, so once raised it holds for the rest of this instance.
     */
    private volatile boolean cancelled;

    
    // --- Public methods ---
    
    public Radio93708_PlaylistManager()
    {
        // IntentService gives its worker thread this name.
        super("Radio93708_PlaylistManager");
    }
    
    // --- Private methods ---
    
    
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        // Returns a playlist only when the store neither cancels nor fails and the file is within
        // maxAge, otherwise null. The reason is left in status as NOT_FOUND, STALE or
        // ERROR_LOADING. A cancelled or failed load sets nothing, keeping the LOADING written by
        // onHandleIntent.
        Playlist p = null;
        playlistStore = new PlaylistStore();
        if(playlistStore != null)
        {
	        try
	        {
                // The time is taken before loading, so age counts from the request's start and a
                // slow read does not push the file over the limit.
                long time = System.currentTimeMillis();
	        	playlistStore.load(this, filename);
                if(playlistStore.isCancelled() || playlistStore.isFailed())
                {
                    // File hasn't been loaded
                }
                else
                {
                    // Check the age of the file
                    long age = time - playlistStore.timestamp;
                    // A maxAge of zero or below disables the check, and a future timestamp
                    // (negative age) is stale. Example: maxAge 3600000 with a file stamped 4000000
                    // ms before time gives 4000000 > 3600000, so STALE is recorded and null is
                    // returned.
                    if(maxAge > 0 && (age < 0 || age > maxAge))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        p = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
			}
	        catch(FileNotFoundException e)
			{
                // File doesn't exist
                setStatus(PlaylistStatus.NOT_FOUND);
			}
	        catch(IOException e)
			{
                // Since FileNotFoundException extends IOException, its catch has to come first, or
                // missing files would be reported as ERROR_LOADING rather than NOT_FOUND.
                e.printStackTrace();
                // Error loading file
                setStatus(PlaylistStatus.ERROR_LOADING);
			}
        }
        return p;
    }
    
    /**
     * Any context can read progress this way without holding the service. It gives UNKNOWN until a
     * status has been saved. valueOf throws IllegalArgumentException for stored text that is not a
     * PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper wrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Mode 0 is MODE_PRIVATE. The name and key must match what setStatus writes.
        SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager", 0);
        if(prefs != null)
        {
            if(prefs.contains("STATUS"))
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    
    /**
     * The playlist set here is the one that the next EXPAND or SAVE request uses.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
    	currentPlaylist = playlist;
    }

    /**
     * On success it records SAVED and broadcasts PLAYLIST_SAVED with the filename. A null
     * playlist, a null or empty filename, or an IOException records ERROR_SAVING and broadcasts
     * ERROR with the filename instead.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if(playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        
        // Written again because EXPAND also calls this method, right after recording EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        // Kept in the field so onDestroy can see it; a store is not flagged there while the status
        // is SAVING.
        playlistStore = new PlaylistStore(playlist);
        if(playlistStore == null)
        {
            // Nothing to save with
        }
        else
        {
	        try
			{
				playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent i = new Intent();
                i.setAction("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_SAVED");
                i.addCategory(Intent.CATEGORY_DEFAULT);
                i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(i);
			}
	        catch(IOException e)
			{
	        	e.printStackTrace();
	            // Error saving to file
	            setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
			}
        }
    }
    
    /**
     * All status changes go through here. commit() blocks until the preferences are written, so
     * readStatus sees the new value as soon as this returns.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        // Store the status
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager", 0);
        if(prefs != null)
        {
            SharedPreferences.Editor e = prefs.edit();
            if(e != null)
            {
                e.putString("STATUS", status.name());
                e.commit();
            }
        }
    }

    /**
     * Carries the current status as the reason, which is why setStatus is called before it. The
     * filename and playlist id are added only if they are not null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent i = new Intent();
        i.setAction("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.ERROR");
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if(filename != null)
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
        if(playlistId != null)
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(i);
    }
    
    
    // --- Static methods ---
    
    static boolean isExpanding(ContextWrapper wrapper)
    {
        // Based on the saved status, so the answer holds even without a live instance. EXPANDING
        // stays recorded until setStatus writes something else.
        return readStatus(wrapper) == PlaylistStatus.EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(ContextWrapper wrapper)
    {
        // True from the moment a load or expand records its start until a later status replaces
        // it.
        PlaylistStatus status = readStatus(wrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    
	static boolean isSavingOrExpanding(ContextWrapper wrapper)
	{
	    // A SAVE request writes SAVING before savePlaylist has checked its input, so this can be
	    // true briefly for a save that then fails.
	    PlaylistStatus status = readStatus(wrapper);
	    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
    
    // --- Handler overrides ---
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
    	// Pending or running stores are marked CANCELLED, for example during a load. The exception
    	// is while the status is SAVING, so a store in the middle of a write is left unflagged.
    	if(status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
    	{
    		playlistStore.state = TaskState.CANCELLED;
    	}
    	// A pending or running expander is cancelled; a finished one is not touched.
    	if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
    	{
    		playlistExpander.cancel();
    	}
        // Kept last, since IntentService's onDestroy stops the worker thread.
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Called on the worker thread for each queued intent in turn and branches on the action. A
        // null or unrecognised action is ignored.
        if(intent != null)
        {
            final String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.LOAD".equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // Without the extra, maxAge is 86400000 ms, one day. Sending 0 or less skips the
                // age check.
                long maxAge = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                
	            if(filename != null && !"".equals(filename))
	            {
	            	Playlist p = loadPlaylist(filename, maxAge);
	            	// Any cancel signal takes priority. A playlist that loaded anyway is discarded
	            	// and currentPlaylist keeps its old value.
	            	if( cancelled ||
	            		(playlistStore != null && playlistStore.isCancelled()) ||
	            		(playlistExpander != null && playlistExpander.isCancelled()) )
		            {
		                setStatus(PlaylistStatus.CANCELLED_LOADING);
		                broadcastError(filename, null);
		            }
	            	else if(p != null)
	            	{
			            if(p != null)
			            {
                            // Broadcast the playlist loaded completion
			                Intent i = new Intent();
			                i.setAction("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_LOADED");
			                i.addCategory(Intent.CATEGORY_DEFAULT);
			                // Assigned before broadcasting, so receivers that call
			                // getCurrentPlaylist get the loaded list.
			                currentPlaylist = p;
			                i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
			                sendBroadcast(i);
			            }
	            	}
		            else
		            {
                        // Broadcast the playlist not loaded event
			            Intent i = new Intent();
			            i.setAction("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status sent is NOT_FOUND, STALE or ERROR_LOADING from loadPlaylist.
                        // It is LOADING if the store failed without an exception, or FRESH if the
                        // store returned no playlist.
                        i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
                        i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(i);
		            }
	            }
	        	else
	        	{
                    // No filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    // The filename was null or empty; a null name adds no FILENAME extra to the
                    // error.
                    broadcastError(filename, null);
	        	}
            }
            else if("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.EXPAND".equals(action))
            {
                // Expanding works on the current playlist. If there is none, the extras are
                // skipped and ERROR_EXPANDING goes out with no id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;
                String playlistId = null;
                String filename = null;
                boolean saveAfterExpanding = false;
                int filesResId = 0;
                int titlesResId = 0;
                int descriptionsResId = 0;
                int trackTypesResId = 0;
                if(p != null)
                {
                    playlistId = p.getId();
                    // Missing ids become 0. getStringArray throws Resources.NotFoundException for
                    // an id with no array resource, so each of the four extras must point at a
                    // real array.
                    filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test because "".equals(null) is false, and then
                    // fails in savePlaylist with ERROR_SAVING. Only an empty string prevents the
                    // save.
                    saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // Tested before any resources are read, and returns at once without building
                    // an expander.
                    if(cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    }
                    else if(p != null)
                    {
                        Resources res = getResources();
                        if(res != null)
                        {
	                        // Stored in the field before the arrays are read, so a later CANCEL
	                        // can reach it. It starts from the current playlist's id and title.
	                        playlistExpander = new PlaylistExpander(p.getId(), p.getTitle());
	                        if(playlistExpander == null)
	                        {
	                            p = null;
	                        }
	                        else
	                        {
	                            String[] files = res.getStringArray(filesResId);
	                            String[] titles = res.getStringArray(titlesResId);
	                            String[] descriptions = res.getStringArray(descriptionsResId);
	                            String[] trackTypes = res.getStringArray(trackTypesResId);
	                            // Builds the tracks from the resource arrays.
	                            p = playlistExpander.addTracks(files, titles, descriptions, trackTypes).build();
	                        }
                        }
                        else
                        {
                        	p = null;
                        }
                    }
                    // Cancellation is tested ahead of the result, so a finished build is thrown
                    // away if the expander was cancelled in the meantime.
                    if(playlistExpander != null && playlistExpander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if(p == null)
                    {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else
                    {
                        // The expansion is recorded and broadcast before any save runs, so a
                        // failed save does not hide the new list from receivers.
                        setStatus(PlaylistStatus.EXPANDED);
                        if(p != null)
                        {
                            Intent i = new Intent();
                            i.setAction("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a successful, uncancelled expand replaces currentPlaylist.
                            currentPlaylist = p;
                            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", p.getId());
                            sendBroadcast(i);
                        }
                        if(saveAfterExpanding)
                        	savePlaylist(p, filename);
                    }
                }
                else
                {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.SAVE".equals(action))
            {
                // currentPlaylist is read when the request runs, not when it was sent. If it is
                // null, savePlaylist turns this SAVING into ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            }
            else if ("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.CANCEL".equals(action))
            {
                // Cancelling is handled in onStartCommand
            }
        }
    }
    
    /**
     * Called on the main thread for each incoming intent before it is queued, so CANCEL acts while
     * a job is still in progress. It raises the flag, marks the store and the expander, and asks
     * the service to stop. The CANCEL is still handed to super, and onHandleIntent then does
     * nothing with it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            if("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.CANCEL".equals(intent.getAction()))
            {
                cancelled = true;
                if(playlistStore != null)
                {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if(playlistExpander != null)
                {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
}
