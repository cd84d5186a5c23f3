package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves the current playlist on one worker thread, reporting
 * progress through a persisted status and broadcasts.
 */
public class Radio93712_PlaylistManager extends IntentService
{
	/**
	 * The current Playlist.
	 */
	private static Playlist currentPlaylist;

	/**
	 * A PlaylistStore object, which background threads will use
	 * to load a playlist from storage and to save it.
	 */
	private volatile PlaylistStore store;

	/**
	 * A PlaylistExpander object, which background threads will use
	 * to expand playlists from metadata.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * The current playlist status
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * If overall cancellation has been requested
	 */
	private volatile boolean cancelled;
	
	/**
	 * Constructor
	 */
	public Radio93712_PlaylistManager()
	{
		// The name labels the worker thread; intents are handled one at a time on it in arrival
		// order.
		super("Radio93712_PlaylistManager");
	}
	
	/**
	 * Get the current playlist
	 * 
	 * @return The current playlist, or null if there isn't one
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
	
	/**
	 * Load a playlist from storage
	 * 
	 * @param playlistFilename Filename of playlist file to load
	 * @param maxAgeMillisecs If the playlist file is more than this number of
	 * 	milliseconds old, it is treated as stale, and discarded.
	 * @return the playlist loaded from the file, or null on error.
	 */
	private Playlist loadPlaylist (final String playlistFilename,
			final long maxAgeMillisecs)
	{
		Playlist playlist = null;
		// Kept in a field so onStartCommand and onDestroy can mark this load cancelled from
		// another thread.
		store = new PlaylistStore();
		if (store != null) {
			try	{
				// The time is taken before reading, so a slow read does not make the file look
				// older than it was.
				final long now = System.currentTimeMillis();
				store.load(this, playlistFilename);
				if (!store.isCancelled() && !store.isFailed()) {
					final long ageMillisecs = now - store.timestamp;
					// A maxAgeMillisecs of zero or less turns the age check off. A negative age
					// means the file's timestamp is in the future and is treated as stale. With
					// the default 86400000, a file written 90000000 ms ago is stale.
					if ((maxAgeMillisecs > 0) &&
							((ageMillisecs < 0) || (ageMillisecs > maxAgeMillisecs))) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException ex) {
				// A missing file is reported as NOT_FOUND rather than as an error, and the method
				// returns null.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Read the state of any operation running within the context of this
	 * intent service.
	 * 
	 * @param context The context calling the method
	 * @return The state of any operation running within the context of this
	 * 	intent service.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Uses its own preferences name, so this service's status is kept apart from the other
		// playlist manager.
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager", 0);
		if (settings != null) {
			if (settings.contains("STATUS")) {
				// valueOf throws if the stored text is not a PlaylistStatus name.
				status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}

	/**
	 * Set the current playlist
	 * 
	 * @param playlist New current playlist
	 */
	static void setCurrentPlaylist(final Playlist playlist)
	{
		currentPlaylist = playlist;
	}

	/**
	 * Save the specified playlist to file
	 * @param playlist The playlist that will be saved
	 * @param filename The filename, relative to the scope of the context
	 */
	private void savePlaylist (Playlist playlist, final String filename)
	{
		// A null or empty filename, or no playlist, falls through to the ERROR_SAVING path below.
		if ((playlist != null) && (filename != null) && !"".equals(filename))
		{
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					// Broadcast a success message
					Intent successIntent = new Intent();
					successIntent.setAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_SAVED");
					successIntent.addCategory(Intent.CATEGORY_DEFAULT);
					successIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(successIntent);
					// Returning here skips the error status and error broadcast that run for every
					// other path.
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * @param status New status
	 */
	private void setStatus(final PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager", 0);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so readStatus sees the new value once this returns.
				editor.commit();
			}
		}
	}
	
	/**
	 * Post an error broadcast
	 * 
	 * @param filename Filename to persist for read and save operations
	 * @param playlistId Playlist to include for expand operations
	 */
	private void broadcastError (final String filename, final String playlistId)
	{
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Carries the status at the time of the call, so setStatus must run before this.
		errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * Convenience function to test if an thread other than a worker/background thread
	 * is expanding a playlist
	 * 
	 * @param context The context of the calling thread
	 * @return true if an expand operation is in progress in the background, otherwise false.
	 */
	static boolean isExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Convenience function to test if an thread other than a worker/background thread
	 * is currently loading or expanding a playlist.
	 * 
	 * @param context The context of the calling thread
	 * @return true if a load or an expand operation is in progress in the background,
	 * 	otherwise false.
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Convenience function to test if an thread other than a worker/background thread
	 * is currently saving or expanding a playlist.
	 * 
	 * @param context The context of the calling thread
	 * @return true if a save or an expand operation is in progress in the background,
	 * 	otherwise false.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context)
	{
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) ||
				(status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Override onCreate
	 */
	@Override
    public void onCreate()
	{
		super.onCreate();
    }

    /**
     * Override onDestroy
     */
    @Override
    public void onDestroy()
    {
    	// Cancel an unfinished store unless it is saving.
    	if ((status != PlaylistStatus.SAVING) && (store != null) &&
    			(store.isPending() || store.isRunning())) {
    		// A save in progress is left to finish so the file is not left half written.
    		store.state = TaskState.CANCELLED;
    	}
    	if ((expander != null) &&
    			(expander.isPending() || expander.isRunning())) {
    		expander.cancel();
    	}
        super.onDestroy();
    }

	/**
	 * Handle the given Intent.
	 *
	 * @param intent The Intent to handle.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				final long maxAgeMillisecs = intent
						.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);
				Playlist playlist = null;
				if ((filename == null) || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after the load returns, so a playlist read just
					// before a cancel is discarded.
					if (cancelled || ((store != null) && store.isCancelled()) ||
							((expander != null) && expander.isCancelled())) {
						// Load is cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (playlist != null) {
							if (playlist != null) {
								Intent successIntent = new Intent();
								successIntent.setAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_LOADED");
								successIntent.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								successIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(successIntent);
							}
						} else {
							Intent notLoadedIntent = new Intent();
							notLoadedIntent.setAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The status tells receivers why nothing loaded, such as STALE,
							// NOT_FOUND or ERROR_LOADING.
							notLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
									status.name());
							notLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(notLoadedIntent);
						}
					}
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Read once into a local so the rest of the expansion uses one playlist even if
				// another thread replaces the static field.
				final Playlist basePlaylist = currentPlaylist;
				if (basePlaylist != null) {
					String playlistId = basePlaylist.getId();
					Playlist playlist = null;
					final int filesResId = intent
							.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent
							.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent
							.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent
							.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent
							.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test; savePlaylist then rejects it and
					// reports ERROR_SAVING.
					final boolean saveAfterExpand = !"".equals(filename) &&
							intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					if (cancelled) {
						// Expand is cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, basePlaylist.getId());
						return;
					} else {
						if (basePlaylist != null) {
							final Resources res = getResources();
							if (res != null) {
								expander = new PlaylistExpander(basePlaylist.getId(), basePlaylist.getTitle());
								if (expander != null) {
									String[] webUrls = res.getStringArray(filesResId);
									String[] titles = res.getStringArray(titlesResId);
									String[] descriptions = res.getStringArray(descriptionsResId);
									String[] trackTypes = res.getStringArray(trackTypesResId);
									playlist = expander.addTracks(webUrls, titles, descriptions, trackTypes).build();
								}
							}
						}
					}
					// Catches a cancel that arrived while the expander was building.
					if ((expander != null) && expander.isCancelled()) {
						// Expand is cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent successIntent = new Intent();
								successIntent.setAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								successIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The expanded playlist replaces the base one, so a later SAVE
								// writes the expanded version.
								currentPlaylist = playlist;
								successIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
										playlist.getId());
								sendBroadcast(successIntent);
							}
							if (saveAfterExpand) {
								// Saving happens after the EXPANDED broadcast, so receivers can
								// see the expansion before the save result.
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = currentPlaylist;
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}
    }
	
    /**
     * onStartCommand
     * 
     * @param intent Intent to start command
     * @param flags Flags
     * @param startId Start id
     * @return the result of the superclass implementation
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId)
    {
		// CANCEL is handled here on the calling thread, because the worker may be busy with the
		// job being cancelled.
		if ((intent != null) && "com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// Cancel whatever action is in train
			cancelled = true;
			if (store != null) {
				store.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Stopping the service also triggers onDestroy, which cancels the store and expander
			// again.
			stopSelf();
		}
    	return super.onStartCommand(intent, flags, startId);
    }
}
