/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, choosing the work by action string and reporting each outcome through broadcasts. A
 * loaded or expanded playlist is kept in the static currentPlaylist, so EXPAND and SAVE act on
 * whatever a LOAD or setCurrentPlaylist put there. Each step records a PlaylistStatus both in the
 * status field and in its own private SharedPreferences file, and the static is...() helpers read
 * that file so other components can poll progress. A CANCEL intent is acted on in onStartCommand
 * on the main thread, which flags the task the worker is busy with.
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
 * An {@link android.app.IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio93693_PlaylistManager extends IntentService {

	/**
	 * Static, so the playlist outlives each service instance for as long as the process lives;
	 * written by LOAD and EXPAND on the worker thread and by setCurrentPlaylist from any caller,
	 * and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status given to setStatus; onDestroy reads it to leave a save running, and
	 * broadcastError copies its name into the error broadcast.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Written by onStartCommand on the main thread and read by onHandleIntent on the worker
	 * thread, hence volatile; once set it stays true for this instance, so a later LOAD or EXPAND
	 * handled by the same instance also reports cancellation.
	 */
	private volatile boolean cancelled;

	// Playlist-related tasks that can be cancelled.
	private volatile PlaylistStore playlistStore;
	/**
	 * Both task fields hold the object in progress so that onStartCommand and onDestroy, on the
	 * main thread, can reach and cancel it; each new load, save or expansion replaces the previous
	 * object.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * The name passed to super names the IntentService worker thread.
	 */
	public Radio93693_PlaylistManager() {
		super("Radio93693_PlaylistManager");
	}

	/**
	 * Null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the store loads without cancellation or failure and
	 * its data is fresh; every other case returns null and leaves the reason in status. The clock
	 * is read before load, so the time spent loading is not added to the age.
	 */
	private Playlist loadPlaylist(String filename, long staleTimeoutMillisecs) {
		// Load the playlist
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long currentTimeMillisecs = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled or failed load without an exception sets no status here, so status
				// stays LOADING and the caller's cancellation check or null result decides what is
				// broadcast.
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					// With the default timeout 86400000, a timestamp of 1000 and a clock of
					// 86401500 give an age of 86400500, over the limit, so the result is STALE and
					// null. A timeout of 0 or below turns the check off, and a negative age, a
					// timestamp later than the clock, also counts as stale.
					long ageInMillisecs = currentTimeMillisecs - playlistStore.timestamp;
					if (staleTimeoutMillisecs > 0L &&
						(ageInMillisecs < 0L || ageInMillisecs > staleTimeoutMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is kept apart from other I/O errors so receivers can tell
				// NOT_FOUND from ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the status that setStatus commits to the same preferences file, opened with mode 0
	 * (private); a file without the key yields UNKNOWN. The stored string is the enum name, turned
	 * back with valueOf.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
			"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager",
			0);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				result = PlaylistStatus.valueOf(prefs.getString(
					"STATUS",
					PlaylistStatus.UNKNOWN.name()));
			}
		}
		return result;
	}

	/**
	 * Lets callers supply the playlist that EXPAND and SAVE act on without a LOAD.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist or a null or empty filename skips the save and falls through to
	 * ERROR_SAVING. On success it broadcasts PLAYLIST_SAVED with the filename and returns before
	 * the error path; an IOException is printed and also ends at ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null &&
			filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so onStartCommand can mark it cancelled while the save runs.
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastSaved = new Intent();
				broadcastSaved.setAction(
					"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastSaved.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastSaved.putExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
					filename);
				this.sendBroadcast(broadcastSaved);
				return;
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field and commits the enum name synchronously, so a readStatus call from another
	 * component right after sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
			"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager",
			0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * One ERROR action serves every failure kind; receivers tell them apart by the STATUS extra,
	 * taken from the field, so setStatus must run before this call. Filename and playlist id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastSaveError = new Intent();
		broadcastSaveError.setAction("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.ERROR");
		broadcastSaveError.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastSaveError.putExtra(
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
			status.name());
		if (filename != null) {
			broadcastSaveError.putExtra(
				"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
				filename);
		}
		if (playlistId != null) {
			broadcastSaveError.putExtra(
				"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
				playlistId);
		}
		this.sendBroadcast(broadcastSaveError);
	}

	/**
	 * These checks read the persisted status, so they work from any context without a service
	 * instance; a status left by an earlier run is still reported.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
		return (currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
		return (currentStatus == PlaylistStatus.LOADING ||
			currentStatus == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus currentStatus = readStatus(contextWrapper);
		return (currentStatus == PlaylistStatus.SAVING ||
			currentStatus == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store is left alone while status is SAVING, so a save in progress is not marked
		// cancelled when the service stops; a pending or running load or expansion is cancelled.
		if (status != PlaylistStatus.SAVING &&
			playlistStore != null &&
			(playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null &&
			(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time in arrival order, so LOAD, EXPAND and
		// SAVE never overlap within an instance.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// Default maximum age is 86400000 ms, one day.
				final long cacheTimeoutMillisecs = intent.getLongExtra(
					"com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
					86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, cacheTimeoutMillisecs);
					// Cancellation takes priority over the result: a playlist that did load is
					// dropped and CANCELLED_LOADING is broadcast if the flag or either task was
					// cancelled meanwhile.
					if (cancelled||
						(playlistStore != null && playlistStore.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist == null) {
						// The STATUS extra tells receivers why nothing loaded: STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the store failed without an exception.
						Intent broadcastNotLoaded = new Intent();
						broadcastNotLoaded.setAction(
							"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
						// Provide status available to the receiver
						broadcastNotLoaded.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
							status.name());
						broadcastNotLoaded.putExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
							filename);
						this.sendBroadcast(broadcastNotLoaded);
					} else {
						if (playlist != null) {
							Intent broadcastLoaded = new Intent();
							broadcastLoaded.setAction(
								"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before the broadcast so a receiver calling getCurrentPlaylist
							// sees the new playlist; status stays FRESH from loadPlaylist.
							Radio93693_PlaylistManager.currentPlaylist = playlist;
							broadcastLoaded.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
								filename);
							this.sendBroadcast(broadcastLoaded);
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				boolean saveAfter = false;
				// Copied to a local so the whole expansion works on one playlist even if
				// setCurrentPlaylist changes the static meanwhile.
				final Playlist currentPlaylist = Radio93693_PlaylistManager.currentPlaylist;

				Playlist expandedPlaylist = null;
				String playlistId;
				if (currentPlaylist != null) {
					playlistId = currentPlaylist.getId();
					final int filesResId = intent.getIntExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
						0);
					final int titlesResId = intent.getIntExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
						0);
					final int descriptionsResId =
						intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							0);
					final int trackTypesResId = intent.getIntExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
						0);

					final String filename =
						intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// A null filename passes this test, so saveAfter can be true without a
					// filename; savePlaylist then rejects it and reports ERROR_SAVING after the
					// EXPANDED broadcast.
					if (!"".equals(filename)) {
						saveAfter = intent.getBooleanExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							false);
					}
					// Checked before any work, and the return skips the result checks below.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							expander = new PlaylistExpander(
								currentPlaylist.getId(),
								currentPlaylist.getTitle());
							if (expander != null) {
								String[] fileNames =
									resources.getStringArray(filesResId);
								String[] defaultTitles =
									resources.getStringArray(titlesResId);
								String[] defaultDescriptions =
									resources.getStringArray(descriptionsResId);
								String[] defaultTrackTypes =
									resources.getStringArray(trackTypesResId);
								// The four arrays come from the resource ids in the intent;
								// addTracks feeds them to an expander built from the current
								// playlist's id and title, and build yields the expanded playlist.
								expandedPlaylist = expander.addTracks(fileNames, defaultTitles, defaultDescriptions, defaultTrackTypes).build();
							}
						}
					}

					// Cancellation during expansion wins over a built result; a null result
					// without cancellation means ERROR_EXPANDING.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist == null) {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					} else {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent broadcastLoaded = new Intent();
							broadcastLoaded.setAction(
								"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastLoaded.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist so later SAVE and EXPAND requests act
							// on the expanded one.
							Radio93693_PlaylistManager.currentPlaylist = expandedPlaylist;
							broadcastLoaded.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
								expandedPlaylist.getId());
							this.sendBroadcast(broadcastLoaded);
						}
						// Saving runs after the broadcast on the same worker thread, so status
						// moves EXPANDED, SAVING, then SAVED or ERROR_SAVING.
						if (saveAfter) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
				} else {
					// With no current playlist the error carries neither filename nor id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename =
					intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// Saves whatever playlist is current; a null one ends in ERROR_SAVING.
				savePlaylist(Radio93693_PlaylistManager.currentPlaylist, filename);
			} else if ("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent joins the worker queue, so a CANCEL reaches
		// the task that is running instead of waiting behind it. stopSelf asks the service to
		// stop, which leads to onDestroy; the CANCEL intent is still passed to super and later
		// reaches onHandleIntent, which ignores it.
		if (intent != null &&
			"com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
