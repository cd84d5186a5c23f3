/*
 * An IntentService that runs playlist loading, expansion and saving one intent at a time on a
 * worker thread, using its own action and broadcast names while sharing the extra keys of the
 * other manager. LOAD reads a stored playlist and accepts it only when it is fresh enough, EXPAND
 * builds a larger playlist from four string-array resources, and SAVE writes the current one out.
 * A static field holds the current playlist: LOAD and EXPAND replace it on success, EXPAND and
 * SAVE read it, and setCurrentPlaylist can seed it. Each stage's PlaylistStatus goes into a
 * volatile field and into private preferences, which the static readStatus helpers consult. A
 * CANCEL intent is caught on the main thread, sets a flag and cancels the active store or
 * expander.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93637_PlaylistManager extends IntentService 
{
	/**
	 * Preferences file shared by setStatus (writer) and readStatus (reader); distinct from the
	 * other manager's file, so their statuses do not mix.
	 */
	private static final String PREFS_ID	= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager";
	private static final String STATUS		= "STATUS";
	
	/**
	 * Actions for onHandleIntent; CANCEL is first seen by onStartCommand.
	 */
	private static final String LOAD		= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.LOAD";
	private static final String EXPAND		= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.EXPAND";
	private static final String SAVE		= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.SAVE";
	private static final String CANCEL		= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.action.CANCEL";
	
	/**
	 * Broadcasts sent back to the app; ERROR may carry a filename, a playlist id, or neither.
	 */
	private static final String PLAYLIST_LOADED		= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String PLAYLIST_NOT_LOADED	= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String PLAYLIST_EXPANDED	= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String PLAYLIST_SAVED		= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String ERROR				= "com.mivorio.dev378700.app462095.Radio93637.PlaylistManager.broadcast.ERROR";
	
	/**
	 * Extra keys; unlike the actions, these strings have no class-specific segment.
	 */
	private static final String EXTRA_FILENAME				= "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS				= "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID			= "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECONDS	= "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID			= "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID			= "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID	= "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID	= "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING	= "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * 86,400,000 = 24 × 3,600,000 ms per hour; the default LOAD max age.
	 */
	private static final long ONE_DAY_MILLISECONDS = 86400000L;
	
	public Radio93637_PlaylistManager() 
	{
		super("Radio93637_PlaylistManager");
	}
	
	// When you want the current playlist you call this static method.
	static Playlist getCurrentPlaylist()
	{
		// Static, so it survives the service stopping; null until something assigns it.
		return currentPlaylist;
	}
	
	@Override
	public void onCreate() 
	{
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		// A save in progress is not interrupted; a store left from a load that is still pending or
		// running gets its state set to CANCELLED.
		if (status != PlaylistStatus.SAVING) // not interruptable. waiting to finish
		{
			if (storage != null)
			{
				if (storage.isPending() || storage.isRunning())
				{
					storage.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning()) // still working
			{
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		// Called on the main thread ahead of the queue, so cancellation does not wait for earlier
		// queued work; passing the intent to super still queues it for onHandleIntent.
		if (intent != null)
		{
			String action = intent.getAction();
			if (CANCEL.equals(action))
			{
				// No code here resets this flag, so this instance treats every later LOAD or
				// EXPAND as cancelled.
				cancelled = true;
				if (storage != null)
				{
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) // a background thread
	{
		if (intent != null) 
		{
			final String action = intent.getAction();
			if (LOAD.equals(action)) 
			{
				// Written to preferences before work starts so isLoadingOrExpanding reports true
				// during the load.
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Zero or negative disables the age test in loadPlaylist.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECONDS, ONE_DAY_MILLISECONDS); // One day default
				if (filename != null && !"".equals(filename))
				{
					playlist = loadPlaylist(filename, maxAge);
					// Checked after the blocking load; an expander left from an earlier EXPAND in
					// this instance also counts.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) // cancelled
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else // not cancelled
					{
						if (playlist != null)
						{
							if (playlist != null)
							{
								final Intent result = new Intent();
								result.setAction(PLAYLIST_LOADED);
								result.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a fresh playlist replaces the current one, and it does so
								// before receivers are told.
								currentPlaylist = playlist;
								result.putExtra(EXTRA_FILENAME, filename);
								sendBroadcast(result);
							}
						}
						else
						{
							final Intent result = new Intent();
							result.setAction(PLAYLIST_NOT_LOADED);
							result.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries the reason from loadPlaylist: STALE, NOT_FOUND,
							// ERROR_LOADING, or LOADING if the store failed without an exception.
							result.putExtra(EXTRA_STATUS, status.name());
							result.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(result);

						}
					}
				}
				else // no filename given
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} 
			else if (EXPAND.equals(action)) 
			{
				setStatus(PlaylistStatus.EXPANDING);
				// Local copy so the expansion source stays fixed even if the static field is
				// reassigned meanwhile.
				final Playlist unexpandedPlaylist = currentPlaylist;
				if (unexpandedPlaylist == null) // nothing to expand
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				Playlist playlist = null;
				String unexpandedPlaylistId = unexpandedPlaylist.getId();
				// Each ID defaults to 0, which is not a resource, so getStringArray would throw
				// NotFoundException unless all four are given.
				final int filesResId 			= intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId 			= intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId 	= intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId 		= intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				String[] files;
				String[] titles;
				String[] descriptions;
				String[] trackTypes;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Example: filename "" gives no save; filename null with the flag true keeps
				// autoSave true, and savePlaylist then reports ERROR_SAVING.
				boolean autoSave = true;
				if ("".equals(filename) || !intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false))
				{
					autoSave = false;
				}
				// An earlier CANCEL stops the work before any resources are read.
				if (cancelled) 
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylist.getId());
					return;
				} 
				else if (unexpandedPlaylist != null)
				{
					final Resources resources = getResources();
					if (resources != null)
					{
						// Stored in the field so a CANCEL or onDestroy on the main thread can
						// cancel the build.
						expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
						if (expander != null)
						{
							files = resources.getStringArray(filesResId);
							titles = resources.getStringArray(titlesResId);
							descriptions = resources.getStringArray(descriptionsResId);
							trackTypes = resources.getStringArray(trackTypesResId);
							// Files, titles, descriptions and track types are handed over as
							// parallel arrays.
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Cancellation takes precedence over a playlist that build may still have
				// returned.
				if (expander != null && expander.isCancelled()) // cancelled
				{
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, unexpandedPlaylistId);
				}
				else if (playlist != null)
				{
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null)
					{
						final Intent expandedResult = new Intent();
						expandedResult.setAction(PLAYLIST_EXPANDED);
						expandedResult.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						expandedResult.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(expandedResult);
					}
					// The save happens after the PLAYLIST_EXPANDED broadcast and on the same
					// thread, so receivers get that broadcast first.
					if (autoSave)
					{
						savePlaylist(playlist, filename);
					}
				}
				else // an error has occurred in expansion
				{
					final String unexpandedId = unexpandedPlaylistId;
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, unexpandedId);
				}
			}
			else if (SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever is current; a null playlist or missing filename is reported as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (CANCEL.equals(action))
			{
				// already did it.
			}
		} 
	}

	/**
	 * Gives back the stored playlist only when it is fresh; any other outcome returns null and
	 * leaves the reason in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge)
	{
		Playlist playlist = null;

		// Set on the field before load so that a CANCEL from the main thread can mark it
		// cancelled.
		storage = new PlaylistStore();

		if (storage != null)
		{
			try
			{
				// Captured before reading, so read time does not inflate the age.
				final long now = System.currentTimeMillis();
				storage.load(this, filename);
				if (storage.isCancelled() || storage.isFailed())
				{
					// cancelled or failed
				}
				else
				{
					// Example: with the default max age, now = 200,000,000 and timestamp =
					// 150,000,000 give age 50,000,000, which is within limits and FRESH; a future
					// timestamp gives a negative age and is STALE.
					final long age = now - storage.timestamp;
					if (maxAge > 0
						&&
						(age < 0 || age > maxAge))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = storage.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	/**
	 * Works from any context without a service instance; returns UNKNOWN if nothing is stored, and
	 * valueOf throws IllegalArgumentException for a name matching no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences preferences = context.getSharedPreferences(PREFS_ID, MODE_PRIVATE);
		if (preferences != null)
		{
			if (preferences.contains(STATUS))
			{
				final String statusName = preferences.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}
	
	/**
	 * Seeds the playlist that later EXPAND or SAVE intents operate on.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns right after broadcasting PLAYLIST_SAVED; bad arguments or an IOException drop
	 * through to ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist != null && filename != null && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			// Becomes the field that onDestroy inspects, and it is left alone there while status
			// is SAVING.
			storage = new PlaylistStore(playlist);
			if (storage == null)
			{
				// no storage class! argh!
				return;
			}
			try
			{
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				final Intent savedResult = new Intent();
				savedResult.setAction(PLAYLIST_SAVED);
				savedResult.addCategory(Intent.CATEGORY_DEFAULT);
				savedResult.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(savedResult);
				return;
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * The field is updated before the preferences because broadcastError reports it; commit blocks
	 * until the value is written.
	 */
	private void setStatus(final PlaylistStatus stat)
	{
		status = stat;
		final SharedPreferences preferences = getSharedPreferences(PREFS_ID, MODE_PRIVATE);
		if (preferences != null)
		{
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putString(STATUS, stat.name());
				editor.commit();
			}
		}
	}
	
	private void broadcastError(final String filename, final String playlistId)
	{
		final Intent result = new Intent();
		result.setAction(ERROR);
		result.addCategory(Intent.CATEGORY_DEFAULT);
		// Uses the current field, so the caller sets the status before calling this.
		result.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			result.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(result);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		final PlaylistStatus stat = readStatus(context);
		return stat == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus stat = readStatus(context);
		return (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING);
	}
		
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		final PlaylistStatus stat = readStatus(context);
		// True only while SAVING or EXPANDING is the last stored status; a save started during an
		// EXPAND intent writes SAVING first.
		return (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Volatile because the worker thread assigns them while the main thread reads them in
	 * onStartCommand and onDestroy.
	 */
	private volatile PlaylistStore 		storage;
	private volatile PlaylistExpander 	expander;
	/**
	 * Static, so every instance and the static accessors see the same playlist.
	 */
	private 	 static Playlist		currentPlaylist;
	
	private volatile boolean 			cancelled;
	private volatile PlaylistStatus		status = PlaylistStatus.UNKNOWN;

}
