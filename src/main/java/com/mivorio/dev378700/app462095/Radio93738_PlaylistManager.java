/*
 * Runs playlist load, expand and save requests one intent at a time on the IntentService worker
 * thread, picking the work from the intent's action. Every step records a PlaylistStatus in a
 * volatile field and, through setStatus, in private shared preferences read by the static
 * readStatus helpers. Loaded or expanded playlists sit in a static field that expand and save read
 * back, so both depend on an earlier successful load. Results are broadcast as a filename,
 * playlist id or status name. Cancel intents are handled on the main thread in onStartCommand,
 * which flags the service and cancels the active store or expander.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio93738_PlaylistManager extends IntentService {

	/**
	 * Action for loading a playlist from file
	 */
	private static final String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.LOAD";

	/**
	 * Action for expanding the current playlist
	 */
	private static final String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.EXPAND";

	/**
	 * Action for saving the current playlist
	 */
	private static final String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.SAVE";

	/**
	 * Action for cancelling loading or saving of a playlist
	 */
	private static final String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.action.CANCEL";
	/**
	 * Maximum age for a usable playlist in milliseconds (1 day).
	 */
	private static final long MAX_USABLE_PLAYLIST_AGE_MILLIS = 24 * 60 * 60 * 1000;
	/**
	 * Name of the shared preferences to be used for storing status
	 */
	private static final String PREF_NAME = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager";
	/**
	 * Key name for the status recorded in the shared preferences
	 */
	private static final String PREF_KEY_STATUS = "STATUS";
	/**
	 * Intent extra parameters
	 */
	private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extra that carries PlaylistStatus.name() in error and not-loaded broadcasts, so receivers
	 * can tell why an operation ended.
	 */
	private static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Broadcast actions
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93738.PlaylistManager.broadcast.ERROR";

	/**
	 * Written on the worker thread and read on the main thread in onDestroy, hence volatile;
	 * broadcastError reads it, so each caller sets the status before broadcasting.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Object used for loading and saving of playlists.
	 */
	private volatile PlaylistStore store;
	/**
	 * Object used when expanding a playlist.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Is the any current loading, expanding or saving operation cancelled
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so the playlist outlives a single service instance; the load and expand branches
	 * write it, and expand, save and getCurrentPlaylist callers read it.
	 */
	private static Playlist currentPlaylist;

	public Radio93738_PlaylistManager() {
		super("Radio93738_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it loads and is young enough; otherwise it returns
	 * null and the reason is left in status. The clock is read before loading, and age = now -
	 * store.timestamp; with maxAge 86,400,000 and a file written 100,000,000 ms ago the result is
	 * STALE. A negative age (timestamp ahead of now) is also STALE, and maxAge <= 0 skips the
	 * check. A cancelled or failed store leaves status at LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		// Kept in a field so the main thread can mark it cancelled during the load.
		store = new PlaylistStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					if (maxAge > 0 && (age < 0 || age > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException extends IOException, so this catch must come first to map
				// a missing file to NOT_FOUND.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename and a failed write all leave saved false and end
	 * in one place: ERROR_SAVING and an error broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is set before writing so that onDestroy does not cancel the store partway
			// through the file.
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					// SAVED is committed before the broadcast, so receivers calling readStatus see
					// it.
					setStatus(PlaylistStatus.SAVED);
					saved = true;
					Intent saveIntent = new Intent();
					saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
					saveIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(saveIntent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() writes synchronously, so the enum name is persisted before any broadcast that
	 * follows; readStatus parses it back with valueOf.
	 */
	private void setStatus(PlaylistStatus s) {
		status = s;
		SharedPreferences pref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null) {
				edit.putString(PREF_KEY_STATUS, s.name());
				edit.commit();
			}
		}
	}

	/**
	 * An absent key gives UNKNOWN; a present value must be a constant name as written by
	 * setStatus.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		if (pref != null) {
			if (pref.contains(PREF_KEY_STATUS)) {
				String s = pref.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(s);
			}
		}
		return status;
	}

	/**
	 * Null filename or playlist id is left out of the extras, so receivers must handle either
	 * being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Each check reads the committed preference value rather than the service field, so callers
	 * need no service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Called on the main thread, possibly while work is running. An active store is cancelled
	 * unless a save is under way, so a save finishes; an active expander is cancelled in every
	 * case.
	 */
	@Override
	public void onDestroy() {
		// A save of the playlist must be completed. Only cancel loading or expanding if still active
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning())) {
				store.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * onStartCommand() - will be called when service is started
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread before the intent is queued, so a cancel can interrupt work the
		// worker thread is doing. The cancelled flag is set only here and never cleared in this
		// class, so later load or expand intents in this instance report cancellation.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping the service ends this instance; intents still queued are not handled.
				stopSelf();
			}
		}

		// Cancel intents are still queued through super; onHandleIntent ignores them.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * IntentService handler for running the service in a background thread
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Each branch sets an in-progress status first and finishes with a broadcast, so listeners
		// get one outcome per request.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day when the extra is absent; 0 or less accepts a playlist of
				// any age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, MAX_USABLE_PLAYLIST_AGE_MILLIS);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is tested before the result, so a cancel wins even if a
					// playlist was returned.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						// The load playlist action has been cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent playlistLoadedIntent = new Intent();
							playlistLoadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting so receivers that call getCurrentPlaylist
							// get the new playlist.
							setCurrentPlaylist(playlist);
							// broadcast just the filename instead of the playlist itself
							playlistLoadedIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(playlistLoadedIntent);
						}
					} else {
						// Status at this point is STALE, NOT_FOUND, ERROR_LOADING, or still
						// LOADING if the store failed without throwing.
						Intent playlistNotLoadedIntent = new Intent();
						playlistNotLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						playlistNotLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						playlistNotLoadedIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(playlistNotLoadedIntent);
					}
				} else {
					// A null or empty filename skips loading, moving status from LOADING straight
					// to ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Absent extras give resource id 0.
					final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so a save may be attempted and
					// savePlaylist then reports ERROR_SAVING.
					boolean saveAfterExpanding =
							!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING,
							false);
					Playlist expandedPlaylist = null;
					// The flag is read once so the branch taken here and the check below agree,
					// even if a cancel arrives during expansion; a cancel that arrives later is
					// seen through the expander instead, which onStartCommand also cancels.
					final boolean cancelledBeforeExpand = cancelled;
					if (cancelledBeforeExpand) {
						// The service has been cancelled before it expanded the playlist
						expandedPlaylist = null;
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
					} else if (playlist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// Stored in a field so a cancel on the main thread can reach the
							// expander mid-build.
							expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String files[] = resources.getStringArray(filesResourceId);
								String titles[] = resources.getStringArray(titlesResourceId);
								String desc[] = resources.getStringArray(descriptionsResourceId);
								String streamTypes[] = resources.getStringArray(trackTypesResourceId);
								// The four arrays are passed in the same order, files first, to
								// build the expanded playlist.
								expandedPlaylist = expander.addTracks(files, titles, desc, streamTypes).build();
							}
						}
					}
					// The snapshot keeps an early cancel from being reported a second time as
					// CANCELLED_EXPANDING or ERROR_EXPANDING.
					if (cancelledBeforeExpand) {
						// The cancel has already been reported above
					} else if (expander != null && expander.isCancelled()) {
						// The expand playlist action has been cancelled
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Send a broadcast to indicate that the expanded playlist is now available
							Intent playlistExpandedIntent = new Intent();
							playlistExpandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers can fetch the expanded
							// playlist.
							setCurrentPlaylist(expandedPlaylist);
							// Broadcast just the playlist id instead of the full expanded playlist
							playlistExpandedIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
							sendBroadcast(playlistExpandedIntent);
						}
						// Saving follows the broadcast, so status goes EXPANDED, then SAVING, then
						// SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							// save the expanded playlist
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// No current playlist means nothing was loaded, so the error carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// If nothing has been loaded, savePlaylist turns this into ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				Playlist playlist = Radio93738_PlaylistManager.getCurrentPlaylist();
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// the cancellation is handled in onStartCommand()
			}
		}
	}
}
