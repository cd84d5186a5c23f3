/*
 * Runs playlist work on an IntentService worker thread, where each queued Intent's action selects
 * one of three jobs: loading a playlist file with an age check, expanding the shared playlist from
 * string-array resources, or saving it. Each outcome goes out as a broadcast that carries only a
 * filename, playlist id or status name. The resulting playlist lives in a static field shared by
 * every instance, so receivers fetch it through getCurrentPlaylist after a LOADED or EXPANDED
 * broadcast. Every status change is written both to a volatile field and to private
 * SharedPreferences named by CLASSNAME, which lets the static status checks read progress from any
 * context. Cancel requests are caught in onStartCommand before queueing, so they can flag the
 * store and expander while an earlier Intent is still being handled.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This service handles the loading, expanding and
 * saving of the playlist off the main thread.
 * 
 * It is triggered using an Intent (via startService())
 * with one of 4 action names:
 * 
 * 1. ACTION_LOAD
 *     - loads a single playlist file.
 *     - records the playlist, if fresh enough, in central
 *    store so other code can access it.
 *     - broadcasts back confirmation that loading succeeded,
 *    or that no playlist was loaded.
 *     - or broadcasts error if fails.
 * 2. ACTION_EXPAND
 *     - uses the playlist previously loaded.
 *     - an expanded version is created using the resource
 *    arrays passed in with the Intent.
 *     - the listener is notified of completion or failure.
 *     - after also saving the expanded version
 *    if requested. 
 * 3. ACTION_CANCEL
 *     - aborts the loading or expansion,
 *    if in progress.
 * 4. ACTION_SAVE
 *     - writes the current playlist, if any, out
 *    for later use.
 *    
 * These action names are values in the Intent's action. The
 * resource id arrays plus playlist file name or id are
 * passed in as extra values.
 */
public class Radio93651_PlaylistManager extends IntentService {

	// The static results set at the end of onHandleIntent
	private static Playlist currentPlaylist;
	
	// Current status switched during onHandleIntent.
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// Store used to load and save the playlist file
	private volatile PlaylistStore playlistStore;
	
	// The expander building the expanded playlist
	private volatile PlaylistExpander expander;
		
	// Set to true when a cancel action arrives.
	private volatile boolean cancelled;
		
	/**
	 * Names both the SharedPreferences file that holds the status and the prefix of every action
	 * and broadcast string, so receivers must filter on these exact values.
	 */
	protected static final String CLASSNAME = "com.mivorio.dev378700.app462095.Radio93651.PlaylistManager";
	/**
	 * Extra keys are built from this separate prefix, so they do not depend on CLASSNAME.
	 */
	protected static final String EXTRA_PREFIX = "com.mivorio.dev378700.app462095.PlaylistManager";
	protected static final int SHARED_PREFS_MODE = ContextWrapper.MODE_PRIVATE;
	
	/**
	 * The only preference key used; its value is a PlaylistStatus name, turned back into an enum
	 * with valueOf.
	 */
	protected final static String STATUS_KEY = "STATUS";
	
	/**
	 * Callers set one of these on the Intent given to startService; onHandleIntent compares with
	 * equals, so a null or unknown action does nothing.
	 */
	protected final static String ACTION_LOAD = CLASSNAME + ".action.LOAD";
	protected final static String ACTION_EXPAND = CLASSNAME + ".action.EXPAND";
	protected final static String ACTION_CANCEL = CLASSNAME + ".action.CANCEL";
	protected final static String ACTION_SAVE = CLASSNAME + ".action.SAVE";
	
	// Broadcast action when playlist ready to use
	// Or else broadcast error status.
	protected final static String BROADCAST_PLAYLIST_LOADED = CLASSNAME + ".broadcast.PLAYLIST_LOADED";
	/**
	 * Carries EXTRA_PLAYLIST_ID of the newly expanded playlist.
	 */
	protected final static String BROADCAST_PLAYLIST_EXPANDED = CLASSNAME + ".broadcast.PLAYLIST_EXPANDED";
	/**
	 * Carries EXTRA_FILENAME of the file just written.
	 */
	protected final static String BROADCAST_PLAYLIST_SAVED = CLASSNAME + ".broadcast.PLAYLIST_SAVED";
	/**
	 * Carries EXTRA_STATUS, plus EXTRA_FILENAME or EXTRA_PLAYLIST_ID when the failing step knows
	 * them.
	 */
	protected final static String BROADCAST_ERROR = CLASSNAME + ".broadcast.ERROR";
	
	// Sent when no playlist was loaded, e.g. because
	// it was stale or not found.
	protected final static String BROADCAST_PLAYLIST_NOT_LOADED = CLASSNAME + ".broadcast.PLAYLIST_NOT_LOADED";

	// The extras keys used in Intent for extras.
	protected final static String EXTRA_STATUS = EXTRA_PREFIX + ".extra.STATUS";

	/**
	 * Resource ids of the string arrays read during ACTION_EXPAND; a missing extra yields 0.
	 */
	protected final static String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".extra.FILES_RES_ID";
	protected final static String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".extra.TITLES_RES_ID";
	protected final static String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".extra.DESCRIPTIONS_RES_ID";
	protected final static String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".extra.TRACK_TYPES_RES_ID";
	
	/**
	 * File to load or save, and also the save target after expanding.
	 */
	protected final static String EXTRA_FILENAME = EXTRA_PREFIX + ".extra.FILENAME";
	protected final static String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".extra.PLAYLIST_ID";
	
	/**
	 * Maximum age for ACTION_LOAD; zero or a negative value turns the age check off.
	 */
	protected final static String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".extra.MAX_AGE_MILLISECS";
	/**
	 * Only read when EXTRA_FILENAME is not an empty string.
	 */
	protected final static String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".extra.SAVE_AFTER_EXPANDING";
	
	/**
	 * IntentService uses the name passed here to label its worker thread.
	 */
	public Radio93651_PlaylistManager() {
		super("Radio93651_PlaylistManager");
	}

	/**
	 * Receivers read this after LOADED or EXPANDED broadcasts; it stays null until a load or
	 * expansion succeeds or setCurrentPlaylist installs one.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Returns the loaded playlist only when the store finished without cancel or failure and its
	 * timestamp lies within maxAgeMillis; otherwise it returns null and the reason stays in
	 * status. playlistStore is replaced first so that onStartCommand and onDestroy can mark this
	 * load cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist returnedPlaylist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long foundAge = -1;
				// now is taken before loading, so the age counts from the start of the load.
				// Example: with maxAgeMillis 86400000 and a timestamp 3600000 ms before now,
				// foundAge is 3600000 and the playlist is FRESH; at 90000000 ms it would be STALE.
				long now = System.currentTimeMillis();
				// Throws FileNotFoundException if not found
				playlistStore.load(this, filename);				
				// Neither outcome sets a status here, so status stays LOADING and onHandleIntent
				// decides from the store whether it was a cancel.
				if (playlistStore.isCancelled()
					|| playlistStore.isFailed()) {
					// cancelled or failed, nothing to return
				}
				else {
					foundAge = now - playlistStore.timestamp;
					// A negative age, from a timestamp later than now, counts as STALE unless the
					// check is off.
					if (maxAgeMillis <= 0 ||
						(foundAge >= 0 && foundAge <= maxAgeMillis)) {
						returnedPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			}
			catch (FileNotFoundException fe) {
				// NOT_FOUND is kept apart from ERROR_LOADING so the NOT_LOADED broadcast can tell
				// a missing file from a read failure.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ie) {
				ie.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return returnedPlaylist;
		
	}
	
	/**
	 * Reads the status persisted by setStatus from any context and returns UNKNOWN when nothing is
	 * stored yet; valueOf throws IllegalArgumentException if the stored string is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper aContextWrapper) {
		PlaylistStatus returnedStatus = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs = 
			aContextWrapper.getSharedPreferences(CLASSNAME, SHARED_PREFS_MODE);
		if (sharedPrefs != null) {
			if (sharedPrefs.contains(STATUS_KEY)) {
				returnedStatus = PlaylistStatus.valueOf(
					sharedPrefs.getString(STATUS_KEY,
						PlaylistStatus.UNKNOWN.name()));
			}
		}
		return returnedStatus;
	}
	
	/**
	 * Lets other code install a playlist for ACTION_EXPAND or ACTION_SAVE to use without loading a
	 * file.
	 */
	static void setCurrentPlaylist(Playlist pl) {
		currentPlaylist = pl;
	}

	/**
	 * Writes through a fresh PlaylistStore held in playlistStore. A null playlist, a null or empty
	 * filename, or an IOException ends in ERROR_SAVING and an error broadcast; any other case ends
	 * in SAVED and a SAVED broadcast.
	 */
	private void savePlaylist(Playlist playlistToSave, String targetFilename) {
		boolean success = true;
		if (playlistToSave == null
			|| targetFilename == null
			|| "".equals(targetFilename)) {
			success = false;
		}
		else {
			// SAVING is set before the store exists, so onDestroy sees it and does not mark this
			// store cancelled.
			this.setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlistToSave);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, targetFilename);
				}
				catch (IOException ie) {
					ie.printStackTrace();
					success = false;
				}
			}
		}
		if (success) {
			
			this.setStatus(PlaylistStatus.SAVED);
	
			Intent finishedIntent = new Intent();
			finishedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			finishedIntent.putExtra(EXTRA_FILENAME, targetFilename);
			this.sendBroadcast(finishedIntent);
			
		}
		else {
			// broadcastError reads this.status, so the status must be set before the call.
			this.setStatus(PlaylistStatus.ERROR_SAVING);
			this.broadcastError(targetFilename, null);
		}
	}
	
	/**
	 * Updates the field and the preference together; commit writes synchronously, so a readStatus
	 * call made after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		this.status = newStatus;
		SharedPreferences sharedPrefs = 
			this.getSharedPreferences(CLASSNAME, SHARED_PREFS_MODE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(STATUS_KEY, newStatus.name());
				editor.commit();
			}
		}		
	}
	
	/**
	 * Sends BROADCAST_ERROR with the current status name; callers set the status first so that
	 * receivers can tell a cancel from a failure.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent finishedIntent = new Intent();
		finishedIntent.setAction(BROADCAST_ERROR);
		finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
		finishedIntent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null)
			finishedIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			finishedIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		this.sendBroadcast(finishedIntent);
	}
	
	/**
	 * These checks read the persisted value rather than the field, so they work from any
	 * ContextWrapper without a service instance.
	 */
	static boolean isExpanding(ContextWrapper aContextWrapper) {
		return PlaylistStatus.EXPANDING == readStatus(aContextWrapper);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) {
		PlaylistStatus currentStatus =
				readStatus(aContextWrapper);
		return PlaylistStatus.LOADING == currentStatus
			|| PlaylistStatus.EXPANDING == currentStatus;
	}

	static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) {
		PlaylistStatus currentStatus =
				readStatus(aContextWrapper);
		return PlaylistStatus.SAVING == currentStatus
			|| PlaylistStatus.EXPANDING == currentStatus;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While status is SAVING the store is not marked CANCELLED on destroy.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.playlistStore != null
				&& (this.playlistStore.isPending()
					|| this.playlistStore.isRunning())) {
				this.playlistStore.state = TaskState.CANCELLED;
			}
		}
		// The expander is cancelled on destroy whenever it is still pending or running, whatever
		// the status.
		if (this.expander != null
			&& (this.expander.isPending()
				|| this.expander.isRunning())) {
			this.expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its worker thread, one Intent at a time in arrival order; a
		// null Intent does nothing.
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is persisted before the filename is checked, so isLoadingOrExpanding is
				// true for the whole load.
				this.setStatus(PlaylistStatus.LOADING);
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				// Default maximum age is one day
				long maxPlaylistAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
					86400000L);
				// A null or empty name fails at once without creating a store.
				if (playlistFilename == null
					|| "".equals(playlistFilename)) {
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(playlistFilename, null);
				}
				else {
					Playlist newPlaylist = loadPlaylist(playlistFilename, maxPlaylistAgeMillis);
					// Any of the three cancel signals wins over a loaded playlist, which is then
					// dropped and currentPlaylist is left unchanged.
					if (this.cancelled
						|| (playlistStore != null && playlistStore.isCancelled())
						|| (expander != null && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(playlistFilename, null);
					}
					else if (newPlaylist != null) {
						if (newPlaylist != null) {
							Intent finishedIntent = new Intent();
							finishedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The playlist is published before the broadcast, so a receiver
							// calling getCurrentPlaylist already sees it.
							currentPlaylist = newPlaylist;
							finishedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
							this.sendBroadcast(finishedIntent);
						}
					}
					else {
						// Reached for STALE, NOT_FOUND, ERROR_LOADING, or a failed store that left
						// LOADING in place; EXTRA_STATUS tells these apart.
						Intent finishedIntent = new Intent();
						finishedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						finishedIntent.putExtra(EXTRA_STATUS, this.status.name());
						finishedIntent.putExtra(EXTRA_FILENAME, playlistFilename);
						this.sendBroadcast(finishedIntent);
					}
				}
			}
			else if (ACTION_EXPAND.equals(action)) {
				this.setStatus(PlaylistStatus.EXPANDING);
				Playlist newPlaylist = null;
				// Expansion always starts from the static playlist; with none present the Intent
				// ends in ERROR_EXPANDING with no id.
				Playlist playlistToExpand = Radio93651_PlaylistManager.currentPlaylist;
				String playlistId = null;
				if (playlistToExpand != null) {
					playlistId = playlistToExpand.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int typesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String targetFilename = intent.getStringExtra(EXTRA_FILENAME);
					boolean saveAfterExpanding = false;
					// Only an empty string blocks the save flag; with a null filename the later
					// savePlaylist call reports ERROR_SAVING.
					if (!"".equals(targetFilename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// A cancel that arrived before this point skips reading resources, and the
					// return ends this Intent after the error broadcast.
					if (this.cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistToExpand.getId());
						return;
					}
					else if (playlistToExpand != null) {
						Resources ownResources = this.getResources();
						if (ownResources != null) {
							expander = new PlaylistExpander(playlistToExpand.getId(),
								playlistToExpand.getTitle());
							if (expander != null) {
								// Each id must name a string array; getStringArray throws
								// Resources.NotFoundException for an id it cannot find, such as
								// the default 0.
								String[] filesArray = ownResources.getStringArray(filesResId);
								String[] titlesArray = ownResources.getStringArray(titlesResId);
								String[] descsArray = ownResources.getStringArray(descsResId);
								String[] typesArray = ownResources.getStringArray(typesResId);
								// A cancel during addTracks or build is caught below through
								// expander.isCancelled before the result is used.
								newPlaylist = expander.addTracks(filesArray, titlesArray,
										descsArray, typesArray).build();
							}
						}
					}
					// This check comes before the result check, so a cancelled expansion is
					// reported as CANCELLED_EXPANDING even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlistId);
					}
					else if (newPlaylist != null) {
						this.setStatus(PlaylistStatus.EXPANDED);
						if (newPlaylist != null) {
							Intent finishedIntent = new Intent();
							finishedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							finishedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// This replaces the loaded playlist, so later SAVE or EXPAND Intents
							// work on the expanded one.
							currentPlaylist = newPlaylist;
							finishedIntent.putExtra(EXTRA_PLAYLIST_ID,
								newPlaylist.getId());
							this.sendBroadcast(finishedIntent);
						}
						// Saving runs after the EXPANDED broadcast, so receivers get the expanded
						// playlist first and a SAVED or ERROR broadcast afterwards.
						if (saveAfterExpanding) {
							this.savePlaylist(newPlaylist, targetFilename);
						}
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, playlistId);
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, playlistId);
				}
			}
			else if (ACTION_SAVE.equals(action)) {
				// SAVING is set even when savePlaylist then rejects its input, so the status
				// passes through SAVING before ERROR_SAVING.
				this.setStatus(PlaylistStatus.SAVING);
				String playlistFilename = intent.getStringExtra(EXTRA_FILENAME);
				this.savePlaylist(Radio93651_PlaylistManager.currentPlaylist,
					playlistFilename);
			}
			else if (ACTION_CANCEL.equals(action)) {
				// handled in onStartCommand
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    // The service is starting, due to a call to startService()
		if (intent != null) {
			// This runs before the Intent is queued, so it can flag work already under way in
			// onHandleIntent; the cancel Intent is still passed to super and ignored when its turn
			// comes.
			if (ACTION_CANCEL.equals(intent.getAction())) {
				this.cancelled = true;
				if (playlistStore != null)
					playlistStore.state = TaskState.CANCELLED;
				if (expander != null)
					expander.cancel();
				// Stopping the service leads to onDestroy, which repeats the cancel for a store or
				// expander still pending or running.
				this.stopSelf();
			}
		}
	    // super queues the Intent for onHandleIntent and returns IntentService's restart mode.
	    return super.onStartCommand(intent, flags, startId);
	}
}
