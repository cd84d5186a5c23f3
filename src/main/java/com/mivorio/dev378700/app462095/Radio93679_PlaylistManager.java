package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for loading, expanding and saving
 * {@link Playlist}s. This service broadcasts results immediately on completion but
 * can retain a result in the current playlist. Calls to operations are queued.
 */
public class Radio93679_PlaylistManager extends IntentService
{
	// Constants
	private static final String PLAYLIST_MANAGER_STATE = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager";
	private static final String PLAYLIST_MANAGER_STATE_STATUS = "STATUS";

	/**
	 * Actions are prefixed with this class's own name, so intents meant for a sibling manager
	 * class are never handled here.
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.CANCEL";

	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys omit the class prefix, so the same keys are read and written by every manager
	 * class in the package.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	// One day
	private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

	// The current Playlist; set when a playlist is loaded or expanded by Radio93679_PlaylistManager.
	private static Playlist currentPlaylist = null;

	// The current status; also persisted to preferences so other components can read it.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only from onStartCommand on the main thread and read on the worker thread, hence
	 * volatile; it is never reset, so once set every later load or expand in this instance reports
	 * cancelled.
	 */
	private volatile boolean		cancelled;

	// Currently employed PlaylistStore object for IO
	private volatile PlaylistStore	storage;

	// Currently employed PlaylistExpander object
	private volatile PlaylistExpander	expander;

	/**
	 * Returns the cached playlist only when the load succeeded and the cache is within
	 * maxAgeMilliSecs; returns null when stale, not found, cancelled, failed or on an IO error,
	 * with the reason left in status.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist		playlist = null;
		
		// Assigned to the field before loading so a cancel arriving on the main thread can reach
		// this store through onStartCommand.
		this.storage = new PlaylistStore();

		if (storage != null)
		{
			try
			{
				long		currentTimeMillis = System.currentTimeMillis();

				this.storage.load(this, filename);
				if (!this.storage.isCancelled() && !this.storage.isFailed())			// If not cancelled and not failed
				{
					// Check if cache is stale and return null if stale
					long		cacheAgeMillis = currentTimeMillis - this.storage.timestamp;

					// A max age of zero or less disables the staleness check. A negative age means
					// the cache timestamp is in the future and is treated as stale. With the
					// default of 86400000 ms, a cache written 90000000 ms ago is stale.
					if (maxAgeMilliSecs > 0 && (cacheAgeMillis < 0 || cacheAgeMillis > maxAgeMilliSecs))
					{
						writeStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = this.storage.getPlaylist(this);
						writeStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				writeStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				writeStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns the last status written to preferences, or UNKNOWN if none has been
	 * written yet.
	 * 
	 * @param context: used to get preferences
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus		status = PlaylistStatus.UNKNOWN;
		
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_STATE, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(PLAYLIST_MANAGER_STATE_STATUS))
			{
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus name.
				status = PlaylistStatus.valueOf(prefs.getString(PLAYLIST_MANAGER_STATE_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	/**
	 * Returns the current playlist.
	 */
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * Sets the current playlist globally. Use with caution.
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		Radio93679_PlaylistManager.currentPlaylist = playlist;
	}

	private void savePlaylist(Playlist playlist, String filename)
	{

		if (playlist == null || filename == null || "".equals(filename))
		{
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);

			return;
		}

		writeStatus(PlaylistStatus.SAVING);

		this.storage = new PlaylistStore(playlist);

		if (this.storage == null)
		{
			return;
		}

		try
		{
			this.storage.save(this, filename);

			writeStatus(PlaylistStatus.SAVED);

			Intent intent = new Intent();
			intent.setAction(BROADCAST_PLAYLIST_SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);

		}
		catch (IOException e)
		{
			e.printStackTrace();
			
			writeStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}
	
	/**
	 * Sets the in-memory status first so broadcastError, which reads this.status, includes the
	 * status just written. commit() writes synchronously so readStatus in other components sees it
	 * at once.
	 */
	private void writeStatus(PlaylistStatus status)
	{
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_STATE,  Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PLAYLIST_MANAGER_STATE_STATUS, status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts an error with the current status to clients.
	 * 
	 * @param filename: the filename included with the error broadcast; may be null
	 * @param playlistID: the playlistID included with the error broadcast; may be null
	 */

	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());			// Include current status in error returns

		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}

		if (playlistID != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		}

		sendBroadcast(intent);
	}

	/**
	 * Returns whether the service is expanding or not based on preference state
	 *
	 * @return boolean representing whether expanding or not
	 */
	static boolean isExpanding(ContextWrapper context)
	{
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns whether the service is loading/expanding
	 *
	 * @return boolean representing whether loading or expanding
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Returns whether the service is saving/expanding
	 *
	 * @return boolean representing whether saving or expanding
	 */
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Public no-arg constructor. The super call must specify the worker thread name. 
	 */
	
	public Radio93679_PlaylistManager()
	{
		super("Radio93679_PlaylistManager");
	}
	
	@Override
	public void onCreate()
	{
		// If you implement this method, be sure to call super.onCreate()
		
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// Cancel storage etc. regardless of cancelled status if not saving
		
		if (this.status != PlaylistStatus.SAVING && this.storage != null)
		{
			// The store is marked cancelled only while pending or running. A save in progress is
			// left to finish.
			if (this.storage.isPending() || this.storage.isRunning())
			{
				this.storage.state = TaskState.CANCELLED;
			}
		}
		
		// Cancel a pending or running expansion regardless of cancelled status
		
		if (expander != null)
		{
			if (expander.isPending() || expander.isRunning())
			{
				expander.cancel();
			}
		}
		
		super.onDestroy();		// Always call super.onDestroy()
	}

	/**
	 * This method is invoked on the worker thread with a request to process. Only
	 * one Intent is processed at a time, but the processing happens on a worker
	 * thread that runs independently from other application logic. So, if this 
	 * code takes a long time, it will hold up other requests to the same 
	 * IntentService.
	 */
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is persisted before validation so isLoadingOrExpanding reports true for
				// the whole request.
				writeStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

				if (filename == null || "".equals(filename))
				{
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

					// Cancellation is checked before the result, so a playlist loaded just as a
					// cancel arrived is discarded and reported as CANCELLED_LOADING.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled()))	// If cancelled
					{	
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{	
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Set current playlist if loaded
							
							currentPlaylist = playlist;

							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						// Covers stale, not found and IO error; status.name() here is the reason
						// written by loadPlaylist.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				writeStatus(PlaylistStatus.EXPANDING);

				if (currentPlaylist == null)
				{
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}

				Playlist playlist = null;
				// The ID is captured before currentPlaylist is replaced, so error broadcasts name
				// the playlist that was requested.
				String playlistID = currentPlaylist.getId();
				int filenameArrayResID = 0;
				int titleArrayResID = 0;
				int descriptionArrayResID = 0;
				int trackTypeArrayResID = 0;
				String filename = null;
				boolean saveAfterExpanding = false;

				filenameArrayResID = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				titleArrayResID = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				descriptionArrayResID = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				trackTypeArrayResID = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				filename = intent.getStringExtra(EXTRA_FILENAME);

				// A null filename passes this test, so saveAfterExpanding can be true with a null
				// name; savePlaylist then reports ERROR_SAVING.
				if (!"".equals(filename))
				{
					saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				}

				if (cancelled)
				{
					writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, currentPlaylist.getId());
					return;
				}
				else if (currentPlaylist != null)
				{

					Resources resources = getResources();
					if (resources != null)
					{
						expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
						if (expander != null)
						{
							// Resource IDs default to 0 when an extra is absent; getStringArray
							// throws Resources.NotFoundException for an ID that does not exist.
							String[] 	filenameArray = resources.getStringArray(filenameArrayResID);
							String[]	titleArray = resources.getStringArray(titleArrayResID);
							String[]	descriptionArray = resources.getStringArray(descriptionArrayResID);
							String[]	trackTypeArray = resources.getStringArray(trackTypeArrayResID);

							playlist =	expander.addTracks(filenameArray, titleArray, descriptionArray, trackTypeArray).build();
						}
					}
				}

				// A cancel that lands during build() wins over a built playlist.
				if (expander != null && expander.isCancelled())
				{
					writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistID);
				}
				else if (playlist != null)
				{
					writeStatus(PlaylistStatus.EXPANDED);
	
					if (playlist != null)
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

						// Set current playlist if expanded
						
						currentPlaylist = playlist;

						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						this.sendBroadcast(broadcastIntent);
					}

					// The save runs only after EXPANDED has been written and broadcast, so status
					// moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
					if (saveAfterExpanding)
					{
						savePlaylist(playlist, filename);
					}
				}
				else
				{
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistID);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				writeStatus(PlaylistStatus.SAVING);

				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancel handled in onStartCommand()
			}
		}
	}

	/**
	 * Handles ACTION_CANCEL immediately on the main thread: marks the service as
	 * cancelled, cancels the current storage and expander tasks and stops the
	 * service. All other actions are queued for onHandleIntent().
	 */
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (ACTION_CANCEL.equals(action))
			{
				// This runs on the main thread while onHandleIntent may be busy, so cancellation
				// is signalled through the volatile flag and task states rather than by queueing.
				// stopSelf also triggers onDestroy.
				cancelled = true;
				if (this.storage != null)
				{
					this.storage.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}

		// The cancel intent is still queued by the superclass, but onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);	// Always call super.onStartCommand()
	}
}
