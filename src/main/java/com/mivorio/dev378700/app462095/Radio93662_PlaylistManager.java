/*
 * Processes playlist requests on the IntentService worker thread, one at a time. LOAD reads a
 * stored playlist and turns it away when it exceeds a maximum age. EXPAND extends the current
 * playlist with tracks from four string-array resources, and SAVE writes the current playlist to a
 * file. The static currentPlaylist carries results between steps, so EXPAND and SAVE depend on an
 * earlier LOAD or setCurrentPlaylist. Every step records its PlaylistStatus both in a field and in
 * this class's own preferences file, read back by readStatus, and reports its outcome by
 * broadcast.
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

/**
 * <p>
 * Provides a service for loading and expanding {@link Playlist}'s
 * and saving the results back to file
 */

public class Radio93662_PlaylistManager extends IntentService {
	/**
	 * Preferences file for the STATUS key, named per class so this manager's status does not mix
	 * with another's.
	 */
	private static final String PreferencesFilename =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager";

	private static final String STATUS = "STATUS";
	/**
	 * Default maximum age: 24 × 60 × 60 × 1000 = 86,400,000 ms.
	 */
	private static final long ONE_DAY = 86400000L;

	/**
	 * CANCEL takes effect in onStartCommand, not onHandleIntent, so it is not held behind queued
	 * requests.
	 */
	private static final String ACTION_LOAD =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.CANCEL";

	/**
	 * Every broadcast below is sent with CATEGORY_DEFAULT added.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR =
			"com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.ERROR";

	/**
	 * These keys carry no class-specific segment, so they match those in
	 * Radio93659_PlaylistManager.
	 */
	private static final String EXTRA_FILENAME =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_IN_MILLISECS =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * The current loaded {@link Playlist}
	 */
	static private Playlist currentPlaylist;

	/**
	 * The {@link PlaylistStatus} of the background thread which loads and expands playlists
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set once a cancel request has been received
	 */
	private volatile boolean cancelled;

	/**
	 * Kept in a volatile field so the main-thread callbacks onStartCommand and onDestroy can
	 * cancel it while the worker builds.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Each loadPlaylist and savePlaylist call replaces it; the main thread reads it to cancel.
	 */
	private volatile PlaylistStore store;

	/**
	 * <p>
	 * Constructs the background service
	 * </p>
	 */
	public Radio93662_PlaylistManager() {
		super("Radio93662_PlaylistManager");
	}

	/**
	 * Yields UNKNOWN when setStatus has never written a value; the stored string must name a
	 * PlaylistStatus constant, since valueOf throws IllegalArgumentException otherwise.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences prefs = context.getSharedPreferences(PreferencesFilename, Context.MODE_PRIVATE);
		if(prefs != null) {
			if(prefs.contains(STATUS)) {
				final String name = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(name);
			}
		}
		return status;
	}

	/**
	 * Reports whether the service is loading or expanding a {@link Playlist},
     * as recorded in the shared preferences
	 * @return whether the service is loading or expanding a playlist
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reports whether the service is expanding a {@link Playlist},
     * as recorded in the shared preferences
	 * @return whether the service is expanding a playlist
	 */
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Reports whether the service is saving or expanding a {@link Playlist},
     * as recorded in the shared preferences
	 * @return whether the service is saving or expanding a playlist
	 */
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Sets the current {@link Playlist}
	 * @param playlist the new current playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Gets the current Playlist
	 * @return the current Playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A store is not touched while status is SAVING, so a running save is not marked cancelled; an
	 * active expander is cancelled regardless.
	 */
	@Override
	public void onDestroy() {
		if(status != PlaylistStatus.SAVING) {
			if(store != null) {
				if(store.isPending() || store.isRunning()) {
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if(expander != null) {
			if(expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, so CANCEL reaches work already on the
	 * worker thread. Nothing in this instance clears cancelled again, so later loads and expands
	 * it handles report cancellation.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(store != null) {
					store.state = TaskState.CANCELLED;
				}
				if(expander != null) {
						expander.cancel();
				}
				this.stopSelf();
			}
		}
		// The cancel intent is still queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Invoked on one worker thread, so requests run strictly in arrival order and never overlap.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent == null) {
			return;
		}
		final String action = intent.getAction();
		if(ACTION_LOAD.equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			// Zero or a negative maxAge disables the staleness test in loadPlaylist.
			final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_IN_MILLISECS,
					ONE_DAY);
			// Null or empty filenames fail before a store exists; the error broadcast includes the
			// filename only when non-null.
			if(filename == null || "".equals(filename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			final Playlist playlist = loadPlaylist(filename, maxAge);
			// Cancellation takes precedence even over a successfully loaded playlist.
			if(cancelled || (store !=null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
			} else if(playlist == null) {
				// EXTRA_STATUS gives the cause, such as STALE, NOT_FOUND or ERROR_LOADING, or
				// LOADING when the store reported failure without an exception.
				final Intent errorIntent = new Intent();
				errorIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
				errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
				errorIntent.putExtra(EXTRA_STATUS, status.name());
				errorIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(errorIntent);
			} else if(playlist != null) {
				final Intent loadedIntent = new Intent();
				loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
				loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				// Assigned before the broadcast so receivers using getCurrentPlaylist see it;
				// status stays FRESH.
				currentPlaylist = playlist;
				loadedIntent.putExtra(EXTRA_FILENAME, filename);
				sendBroadcast(loadedIntent);
			}
		} else if(ACTION_EXPAND.equals(action)) {
			// Without a current playlist the outer else reports ERROR_EXPANDING with no filename
			// or id.
			setStatus(PlaylistStatus.EXPANDING);
			Playlist baseList = currentPlaylist;
			if(baseList != null) {
				Playlist playlist = null;
				final String playlistId = baseList.getId();
				// Resource id 0 names nothing, so getStringArray throws
				// Resources.NotFoundException when any of these four extras is missing.
				final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// A null filename still passes here, and savePlaylist then rejects it with
				// ERROR_SAVING.
				final boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
				// An earlier cancel skips building altogether.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, baseList.getId());
					return;
				} else if(baseList != null) {
					final Resources res = this.getResources();
					if(res != null) {
						expander = new PlaylistExpander(baseList.getId(), baseList.getTitle());
						if(expander != null) {
							final String[] files = res.getStringArray(filesResId);
							final String[] titles = res.getStringArray(titlesResId);
							final String[] descriptions = res.getStringArray(descriptionsResId);
							final String[] trackTypes = res.getStringArray(trackTypesResId);
							playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				// Tested first, so any playlist a cancelled expander returned is thrown away.
				if(expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if(playlist != null) {
					// EXPANDED precedes the broadcast and the optional save, which then advances
					// status to SAVING and on to SAVED or ERROR_SAVING.
					setStatus(PlaylistStatus.EXPANDED);
					if(playlist != null) {
						final Intent pIntent = new Intent();
						pIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						pIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						pIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(pIntent);
					}
					if(saveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if(ACTION_SAVE.equals(action)) {
			// savePlaylist turns away a null current playlist or a missing filename.
			setStatus(PlaylistStatus.SAVING);
			final String filename = intent.getStringExtra(EXTRA_FILENAME);
			savePlaylist(currentPlaylist, filename);
		} else if(ACTION_CANCEL.equals(action)) {
			// Handled in onStartCommand()
		}
	}

	/**
	 * Yields the playlist only when the store completed without cancel or failure and the data is
	 * fresh enough; otherwise null, with status giving the reason.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		store = new PlaylistStore();
		if(store != null) {
			try {
				// Time is taken before loading, so age counts from the start of the request.
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				if(!store.isCancelled() && !store.isFailed()) {
					// Example: with maxAge 86,400,000, a timestamp 90,000,000 ms old is STALE and
					// returns null, while one 3,600,000 ms old is FRESH.
					final long age = now - store.timestamp;
					// A negative age means the stored time lies in the future
					if(maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// This catch has to come before the IOException one, as FileNotFoundException is a
				// subclass of it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Bad input or an IOException leads to ERROR with status ERROR_SAVING; success sets SAVED and
	 * broadcasts PLAYLIST_SAVED with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Save
		setStatus(PlaylistStatus.SAVING);
		store = new PlaylistStore(playlist);
		if(store == null) {
			return;
		}
		try {
			store.save(this, filename);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		setStatus(PlaylistStatus.SAVED);
		// Broadcast
		final Intent sIntent = new Intent();
		sIntent.setAction(BROADCAST_PLAYLIST_SAVED);
		sIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sIntent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(sIntent);
	}

	/**
	 * Records what the background playlist management service is up to, in the shared preferences
	 * so that it can be read back with readStatus
	 * @param newStatus the new status of the service
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Updated first because broadcastError and the NOT_LOADED broadcast read it, so every
		// status change comes before the matching broadcast.
		status = newStatus;
		final SharedPreferences prefs = getSharedPreferences(PreferencesFilename, Context.MODE_PRIVATE);
		if(prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(STATUS, newStatus.name());
				// commit is synchronous, so another component's readStatus immediately afterwards
				// sees this value.
				editor.commit();
			}
		}
	}

	/**
	 * Notifies receivers that loading, expanding or saving the Playlist failed or was cancelled
	 * @param filename the filename of the Playlist concerned, may be null
	 * @param playlistId the playlistId of the Playlist concerned, may be null
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent errorIntent = new Intent();
		errorIntent.setAction(BROADCAST_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Sends the most recently set status, so callers set the failure status before calling.
		errorIntent.putExtra(EXTRA_STATUS, status.name());
		if(filename != null) {
			errorIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if(playlistId != null) {
			errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(errorIntent);
	}
}
