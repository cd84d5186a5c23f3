/*
 * Runs playlist jobs for the Radio93664 channel one at a time on an IntentService worker thread.
 * LOAD reads a stored playlist and checks its age, EXPAND builds a fuller playlist from four
 * string-array resources, and SAVE writes the current playlist to a file. The jobs share one
 * static current playlist, so EXPAND and a plain SAVE use whatever the last successful LOAD or
 * EXPAND stored. Each step persists its PlaylistStatus in a private SharedPreferences file read by
 * the static status queries, and each outcome is sent as a broadcast. CANCEL is caught in
 * onStartCommand on the main thread so it can reach a running job.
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

public class Radio93664_PlaylistManager extends IntentService {

	/**
	 * This preferences file belongs to this class alone, so its status never overwrites the one
	 * kept by Radio93663_PlaylistManager.
	 */
	private static final String PLAYLIST_PREFS_NAME =
			"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager";

	private static final String PLAYLIST_PREFS_STATUS = "STATUS";

	/**
	 * This class replaces it only after a successful LOAD or EXPAND; failures leave the earlier
	 * playlist current.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist()	{
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist value) {
		currentPlaylist = value;
	}

	/**
	 * Volatile because onStartCommand and onDestroy, on the main thread, cancel these objects
	 * while onHandleIntent uses them on the worker thread.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set only by CANCEL in onStartCommand; LOAD checks it after loading and EXPAND checks it
	 * before building.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Mirrors the last status written by setStatus; onDestroy uses it to leave a save alone, and
	 * error broadcasts send its name.
	 */
	private volatile PlaylistStatus status;

	public Radio93664_PlaylistManager() {
		super("Radio93664_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Gives back the playlist only when it is fresh. Under the default 86,400,000 ms limit, a file
	 * stamped 2 hours ago has an age of 7,200,000 ms and is returned as FRESH, while one stamped
	 * 30 hours ago is STALE and yields null. A maxAgeMillis of 0 or less disables the check.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {

		Playlist result = null;
		storage = new PlaylistStore();
		if (storage == null) {
			return null;
		}

		try {
			// Taking the time before loading keeps the read time out of the computed age.
			long now = System.currentTimeMillis();
			storage.load(this, filename);

			// A cancelled or failed load returns null and leaves the status unchanged, which
			// during LOAD is LOADING.
			if (storage.isCancelled() || storage.isFailed()) {
				return null;
			}

			long playlistAge = now - storage.timestamp;
			// A timestamp later than now gives a negative age, which is treated as stale unless
			// the check is disabled.
			if (maxAgeMillis <= 0 ||
					(playlistAge >= 0 && playlistAge <= maxAgeMillis)) {

				result = storage.getPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
			} else {
				setStatus(PlaylistStatus.STALE);
			}

		} catch (FileNotFoundException e) {
			// This catch has to precede the IOException catch, since FileNotFoundException extends
			// it; a missing file becomes NOT_FOUND without a stack trace.
			setStatus(PlaylistStatus.NOT_FOUND);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}

		return result;
	}

	/**
	 * Returns UNKNOWN until some status has been written. valueOf throws IllegalArgumentException
	 * for text that is not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {

		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(
			PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(PLAYLIST_PREFS_STATUS)) {
			String statusStr = prefs.getString(
				PLAYLIST_PREFS_STATUS, PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(statusStr);
		}
		return result;
	}

	/**
	 * A null playlist, or a null or empty filename, leads directly to ERROR_SAVING. An IOException
	 * from save also reaches that broadcast, while success returns early after PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {

		if (playlist != null && filename != null && !"".equals(filename)) {

			// Setting SAVING before the write makes onDestroy skip cancelling this storage object.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage == null) {
				return;
			}

			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);

				Intent intent = new Intent();
				intent.setAction(
					"com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The field is set first and then committed synchronously, so status queries elsewhere see the
	 * change once this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences prefs = getSharedPreferences(
			PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_PREFS_STATUS, status.name());
				editor.commit();
			}
		}

	}

	/**
	 * Receivers tell failures apart by the STATUS extra. Filename and id are included only when
	 * non-null: EXPAND errors carry the id, and LOAD and SAVE errors carry the filename.
	 */
	private void broadcastError(String filename, String playlistId) {

		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Reading the persisted value lets any component check the state without holding the service,
	 * even after it has stopped.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return ( readStatus(contextWrapper) == PlaylistStatus.EXPANDING );
	}

	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus statusToCheck = readStatus(contextWrapper);
		return ( statusToCheck == PlaylistStatus.LOADING ||
			statusToCheck == PlaylistStatus.EXPANDING );
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus statusToCheck = readStatus(contextWrapper);
		return ( statusToCheck == PlaylistStatus.SAVING ||
			statusToCheck == PlaylistStatus.EXPANDING );
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		/* Pass cancelled status to storage and expander (if they are active)
		   IMPORTANT: Do not cancel saving. */
		if (status != PlaylistStatus.SAVING &&
				storage != null &&
				(storage.isRunning() || storage.isPending())) {
			storage.state = TaskState.CANCELLED;
		}

		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		/* IntentService runs the actions one at a time on a worker thread, so no
		   explicit synchronization is used. CANCEL is handled in onStartCommand(),
		   which sets the cancel flag and cancels the storage and expander objects. */
		if (intent != null) {
			final String action = intent.getAction();
			// LOAD goes from LOADING to FRESH, STALE, NOT_FOUND or ERROR_LOADING in loadPlaylist,
			// or to CANCELLED_LOADING below.
			if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// Without the extra, the age limit is 86,400,000 ms, or 24 hours.
				final long maxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				if ( filename == null || "".equals(filename) ) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after loading and overrides success, so the loaded
					// playlist is dropped and does not become current.
					if (cancelRequested ||
						(storage != null && storage.isCancelled()) ||
						(expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent playlistLoadedIntent = new Intent();
								playlistLoadedIntent.setAction("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_LOADED");
								playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
								setCurrentPlaylist(loadedPlaylist);
								playlistLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(playlistLoadedIntent);
							}
						} else {
							// Covers STALE, NOT_FOUND, ERROR_LOADING, and a failed load that left
							// the status at LOADING; receivers read which one from STATUS.
							Intent playlistNotLoadedIntent = new Intent();
							playlistNotLoadedIntent.setAction("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							playlistNotLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
							playlistNotLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(playlistNotLoadedIntent);
						}
					}
				}

			} else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.EXPAND".equals(action)) {
				// EXPAND needs a current playlist, so a successful LOAD or EXPAND must come first.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistToExpand = getCurrentPlaylist();
				if ( playlistToExpand == null ) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					// The id is captured before expansion so that cancel and error broadcasts
					// identify the source playlist.
					final String playlistId = playlistToExpand.getId();
					// Missing extras give resource id 0; each of the four must be a string-array
					// resource for getStringArray to succeed.
					final int filesResId =
						intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId =
						intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId =
						intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId =
						intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// A null filename is not equal to the empty string, so a save request without
					// a filename still reaches savePlaylist and ends in ERROR_SAVING.
					final boolean saveAfterExpanding =
						( !"".equals(filename) &&
							intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					Playlist expandedPlaylist = null;
					// If CANCEL came in before expansion, the job stops here without creating an
					// expander.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Storing the new expander in the field lets CANCEL and onDestroy
							// cancel the one currently in use.
							expander = new PlaylistExpander(playlistToExpand.getId(), playlistToExpand.getTitle());
							if (expander != null) {
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancellation during addTracks or build overrides the built playlist, which
					// is dropped.
					if ( (expander != null && expander.isCancelled()) ) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						// The playlist becomes current and PLAYLIST_EXPANDED goes out before any
						// save, so receivers see the expansion even if saving fails.
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(expandedPlaylist);
							playlistExpandedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(playlistExpandedIntent);
						}

						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.SAVE".equals(action)) {
				// Writes the current playlist; if there is none, savePlaylist reports
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.CANCEL".equals(action)) {
				/* Cancel is handled in onStartCommand(). */
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is handled here on the main thread because queued intents reach
			// onHandleIntent only after the running job ends.
			if ("com.mivorio.dev378700.app462095.Radio93664.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				// Unlike onDestroy, this cancels storage regardless of status, SAVING included.
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// super queues every intent, CANCEL included, and the queued CANCEL is a no-op in
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}

}
