/*
 * Runs playlist load, expand and save requests as an IntentService, one queued Intent at a time on
 * a worker thread, and reports each outcome with a broadcast. The playlist being worked on is kept
 * in a static field: LOAD and EXPAND replace it, while EXPAND and SAVE read it. Each status change
 * is stored in SharedPreferences, so the static readStatus and is... helpers can report progress
 * from any component. A CANCEL Intent is acted on at once in onStartCommand on the main thread. It
 * sets volatile flags that the worker checks after each stage.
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

public class Radio93640_PlaylistManager extends IntentService 
{
	/**
	 * Preferences file that holds the persisted status. Because the name carries this class's
	 * prefix, its status is kept apart from any other manager class.
	 */
	private static final String txtPreferencesName = "com.mivorio.dev378700.app462095.Radio93640.PlaylistManager";
	private static final String txtStatusPrefName = "STATUS";

	/**
	 * Static, so it is shared by every instance of this service and outlives a stopped instance
	 * for as long as the process lives.
	 */
	private static Playlist currentPlaylist = null;
	// Used when loading or saving
	private volatile PlaylistStore playlistFile;
	// Used when expanding
	private volatile PlaylistExpander expander;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile. It is only checked at fixed points, so work already under way
	 * finishes its current step.
	 */
	private volatile boolean cancelled;
	/**
	 * Holds the value most recently passed to setStatus. broadcastError and the not-loaded
	 * broadcast read it, so callers must set the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio93640_PlaylistManager() 
	{
		super("Radio93640_PlaylistManager");
	}

	// Get the last playlist used
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	// Load a playlist from a file
	// Does not require expansion
	private Playlist loadPlaylist(String filename, long expiredAfterMillisecs)
	{
		Playlist newPlaylist = null;
		long    currentTMillisecsSinceJan1_1970 = 0l;
		
		playlistFile = new PlaylistStore();
		if (playlistFile == null) return null;
			
		try
			{
			// The clock is read before the load, so the age is measured from the time the request
			// started, not from when the file finished reading.
			currentTMillisecsSinceJan1_1970 = System.currentTimeMillis();

			playlistFile.load(this, filename);
			
			// If the store reports cancelled or failed without throwing, no status is set here.
			// The method returns null and the status stays LOADING as the caller set it.
			if (!playlistFile.isCancelled() && !playlistFile.isFailed())
				{
				// Compare timestamps and calculate if the playlist is still valid
				long diff = (currentTMillisecsSinceJan1_1970 - playlistFile.timestamp);
				// For example, with expiredAfterMillisecs 86400000 and a file saved 90000000 ms
				// earlier, diff exceeds the limit and the result is STALE. A timestamp in the
				// future gives a negative diff, which is also STALE. A limit of 0 or less turns
				// the age check off.
				if ((expiredAfterMillisecs > 0L) && ((diff < 0L) || (diff > expiredAfterMillisecs)))
					setStatus(PlaylistStatus.STALE);
				else
					{
					// Only a fresh file yields a playlist. STALE returns null, so the caller sends
					// PLAYLIST_NOT_LOADED with status STALE.
					newPlaylist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
					}
				}
			}
		catch (FileNotFoundException ex)
			{ setStatus(PlaylistStatus.NOT_FOUND); }
		catch (IOException ex)
			{
			// FileNotFoundException is caught first because it is an IOException subclass. Any
			// other read failure ends here as ERROR_LOADING.
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
			}
	
		return newPlaylist;
	}

	// Read the current status from preferences
	static PlaylistStatus readStatus(ContextWrapper ctxt)
	{
		PlaylistStatus curStatus = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = ctxt.getSharedPreferences(txtPreferencesName,  Context.MODE_PRIVATE);
		// A missing key gives UNKNOWN. A stored name that matches no PlaylistStatus constant makes
		// valueOf throw IllegalArgumentException.
		if ((prefs != null) && prefs.contains(txtStatusPrefName))
			curStatus = PlaylistStatus.valueOf(prefs.getString(txtStatusPrefName, PlaylistStatus.UNKNOWN.name()));
		
		return curStatus;
	}
	
	
	// Set the current playlist
	@SuppressWarnings("static-method")
	static void setCurrentPlaylist(Playlist newCurrentPlaylist)
	{
		currentPlaylist = newCurrentPlaylist;
	}

	// Save a playlist to a file
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A missing playlist or filename fails at once. The error broadcast omits the filename
		// extra when the filename is null.
		if ((playlist == null) || (filename == null) || "".equals(filename))
			{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
			}

		// onDestroy looks for SAVING and skips cancelling the store while it is set, so a write in
		// progress is left to finish.
		setStatus(PlaylistStatus.SAVING);

		playlistFile = new PlaylistStore(playlist);
		if (playlistFile == null) return;
			
		try
			{
			playlistFile.save(this, filename);
			// SAVED is stored before the broadcast, so a receiver that calls readStatus sees the
			// finished state.
			setStatus(PlaylistStatus.SAVED);
		
			Intent brdcastIntent = new Intent();
			brdcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_SAVED");
			brdcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			
			brdcastIntent.putExtra(     "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",  filename);
			
			this.sendBroadcast(brdcastIntent);
			}
		catch (IOException ex)
			{
			ex.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			}
	
		return;
	}

	// Set the status of this service
	private void setStatus(PlaylistStatus statusToSet)
	{
		this.status = statusToSet;

		// Save the status in preferences so the class can be accessed from anywhere
		SharedPreferences prefs = getSharedPreferences(txtPreferencesName,  Context.MODE_PRIVATE);
		if (prefs != null)
			{
			SharedPreferences.Editor editor;
			
			editor =  prefs.edit();
			if (editor != null)
				{
				editor.putString(txtStatusPrefName,  statusToSet.name());
				// commit writes synchronously, so the new status can be read before any broadcast
				// that follows this call.
				editor.commit();
				}
			}
	}

	// Broadcast information about an error
	private void broadcastError(String filename, String playlist_id)
	{
		// broadcast information about call
		Intent brdcastIntent = new Intent();
		brdcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.ERROR");
		brdcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		
		// The extra carries the status field's current name, which is why each caller calls
		// setStatus first. Null filename or id extras are left out.
		brdcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",      status.name());
		if (filename != null)
			brdcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",  filename);
		if (playlist_id != null)
			brdcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",  playlist_id);
		
		this.sendBroadcast(brdcastIntent);
	}
	
	// Determine if the service is currently expanding a playlist
	static boolean isExpanding(ContextWrapper ctxt)
	{
		// This reads only the persisted value, which changes only through setStatus. If the
		// process ends mid-expand, the status can still read EXPANDING.
		return (readStatus(ctxt) == PlaylistStatus.EXPANDING);
	}

	// Determine if the service is currently loading or expanding a playlist
	static boolean isLoadingOrExpanding(ContextWrapper ctxt)
	{
		PlaylistStatus curStatus = readStatus(ctxt);

		return ((curStatus == PlaylistStatus.LOADING) || (curStatus == PlaylistStatus.EXPANDING));
	}

	// Determine if the service is currently saving or expanding a playlist
	static boolean isSavingOrExpanding(ContextWrapper ctxt)
	{
		PlaylistStatus curStatus = readStatus(ctxt);

		return ((curStatus == PlaylistStatus.SAVING) || (curStatus == PlaylistStatus.EXPANDING));
	}

	
	// Lifecycle events
	
	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// The store is marked cancelled only when it is pending or running and no save is in
		// progress.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null) && (playlistFile.isPending() || playlistFile.isRunning()))
			{
			playlistFile.state = TaskState.CANCELLED;
			}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning()))
			expander.cancel();

		super.onDestroy();
	}

	// The intent passed in will be one of our defined actions
	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action;

		// A null Intent carries no action and is ignored.
		if (intent == null) return;
		
		action = intent.getAction();

		if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.LOAD".equals(action))
			{
			String filename;

			setStatus(PlaylistStatus.LOADING);
			
			filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
			// The default is 86400000 ms, which is 24 hours. Passing 0 or a negative value
			// disables expiry in loadPlaylist.
			long expiredAfterMillisecs = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

			if ((filename == null) || "".equals(filename))
				{
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				}
			else
				{
				Playlist playlist = loadPlaylist(filename, expiredAfterMillisecs);
	
				// If we were cancelled then change the status and don't broadcast any result
				if (cancelled || ((playlistFile != null) && playlistFile.isCancelled()) || ((expander != null) && expander.isCancelled()))
					{
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					}
				else if (playlist == null)
					{
						// broadcast that the load has failed
						Intent brdcastIntent = new Intent();
						brdcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						brdcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The status here is whatever loadPlaylist left: NOT_FOUND, STALE,
						// ERROR_LOADING, or LOADING when the store failed without throwing.
						brdcastIntent.putExtra(     "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",      status.name());
						brdcastIntent.putExtra(     "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",  filename);
						
						this.sendBroadcast(brdcastIntent);
					}
				else // An existing playlist was loaded
					{
					if (playlist != null)
						{
						// broadcast information about call
						Intent brdcastIntent = new Intent();
						brdcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_LOADED");
						brdcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The current playlist is replaced before the broadcast, so receivers
						// calling getCurrentPlaylist get the new playlist.
						Radio93640_PlaylistManager.currentPlaylist = playlist;
						brdcastIntent.putExtra(     "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",  filename);
						
						this.sendBroadcast(brdcastIntent);
						}
					}
				} // end if filename is valid
			} // end LOAD
		else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.EXPAND".equals(action))
			{
			setStatus(PlaylistStatus.EXPANDING);
			
			Playlist playlist;
			// A local copy keeps the source fixed even if setCurrentPlaylist runs during the
			// expansion.
			Playlist sourcePlaylist = currentPlaylist;
			
			// Expand the current playlist
			if (sourcePlaylist == null)
				{
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				}
			else
				{
				String playlist_id  = sourcePlaylist.getId();
				
				// A missing id extra defaults to 0. Each of the four ids must name a string-array
				// resource, because getStringArray throws Resources.NotFoundException otherwise.
				int    files_res_id        = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",        0);
				int    titles_res_id       = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",       0);
				int    descriptions_res_id = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int    track_types_res_id  = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",  0);
	
				String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");

				// A null filename passes the empty-string test. If saving is then requested,
				// savePlaylist ends in ERROR_SAVING.
				boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
				
				// A cancel that arrived before this point returns without building an expander.
				if (cancelled) 
					{ 
					playlist = null; 
		
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, sourcePlaylist.getId());
					return;
					} 
				else if (sourcePlaylist != null)
					{
					Resources resources = getResources();
					if (resources == null)
						playlist = null;
					else
						{
						// The expander is stored in the field so onStartCommand and onDestroy can
						// cancel it while it is building.
						expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getTitle());
						if (expander == null)
							playlist = null;
						else
							{
							// String resources we will be using
							String[] filenames    = resources.getStringArray(files_res_id);
							String[] titles       = resources.getStringArray(titles_res_id);
							String[] descriptions = resources.getStringArray(descriptions_res_id);
							String[] track_types  = resources.getStringArray(track_types_res_id);
							
							// The four arrays are passed in the same order as the resource ids
							// above.
							playlist = expander.addTracks(filenames, titles, descriptions, track_types).build();
							}
						}
					}
				else
					playlist = null;
		
				// If we were cancelled then change the status and don't broadcast any result
				if ((expander != null) && expander.isCancelled())
					{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist_id);
					}
				else if (playlist == null)
					{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlist_id);
					}
				else // An new playlist was created
					{
					setStatus(PlaylistStatus.EXPANDED);
					
					if (playlist != null)
						{
						// broadcast information about call
						Intent brdcastIntent = new Intent();
						brdcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						brdcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						
						// The expanded playlist becomes current before the broadcast, so a later
						// SAVE writes it.
						Radio93640_PlaylistManager.currentPlaylist = playlist;
						brdcastIntent.putExtra(     "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",  playlist.getId());
						this.sendBroadcast(brdcastIntent);
						} // end if we have a playlist
						
					// Saving runs after the EXPANDED broadcast, so the status then moves on to
					// SAVING and then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
						savePlaylist(playlist, filename);
					} // end new playlist
				} // end the current playlist is valid
			} // end EXPAND
		else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.SAVE".equals(action))
			{
			// If currentPlaylist is null, savePlaylist replaces SAVING with ERROR_SAVING.
			setStatus(PlaylistStatus.SAVING);
			
			savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
			} // end SAVE
		else if ("com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.CANCEL".equals(action))
			{
			// Cancellation is handled in onStartCommand
			}
	}
		
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// onStartCommand runs before the Intent is queued, so a CANCEL takes effect while an
		// earlier request is still being handled. It is then queued anyway and does nothing in
		// onHandleIntent.
		if ((intent != null) && "com.mivorio.dev378700.app462095.Radio93640.PlaylistManager.action.CANCEL".equals(intent.getAction()))
			{
			// Cancellation will be checked between stages
			cancelled = true;
			
			if (playlistFile != null)
				playlistFile.state = TaskState.CANCELLED;
				
			if (expander != null)
				expander.cancel();

			// Stopping the service leads to onDestroy, which cancels any store or expander that is
			// still pending or running.
			stopSelf();
			}

		return super.onStartCommand(intent, flags, startId);
	}


}
