/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast built from the action strings at the bottom. Each step
 * records a PlaylistStatus through updateStatus, which stores it in a field and in shared
 * preferences so readStatus and the is... helpers can answer from any context. The static
 * currentPlaylist carries data between requests: a successful load or expand stores its result,
 * and expand and save requests read it. Cancel requests are caught in onStartCommand on the main
 * thread, which marks the running PlaylistStore or PlaylistExpander cancelled; an expand that sees
 * the flag early reports once and skips the later outcome checks.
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
public class Radio93681_PlaylistManager extends IntentService {

	/**
	 * Store of the current load or save, replaced on each loadPlaylist and savePlaylist call and
	 * read from the main thread by onStartCommand and onDestroy, hence volatile.
	 */
	private volatile PlaylistStore cache;
	/**
	 * Expander of the last expand request, kept so a cancel or onDestroy can stop it and later
	 * requests can see whether it was cancelled.
	 */
	private volatile PlaylistExpander expander;

	/**
	 * Last status given to updateStatus; onDestroy reads it to spare a save in progress, and
	 * broadcasts copy its name into the status extra.
	 */
	private volatile PlaylistStatus status;
	/**
	 * Set by a cancel intent and never cleared, so every load or expand request still queued on
	 * this instance afterwards takes its cancelled path.
	 */
	private volatile boolean cancelled;

	/**
	 * Static, so it outlives the service instance and links requests handled by different
	 * instances.
	 */
	private static Playlist currentPlaylist;

	/**
	 * The name given to super names the worker thread; status starts as UNKNOWN in memory only,
	 * while the stored preference keeps what an earlier instance wrote.
	 */
	public Radio93681_PlaylistManager() {
		super("Radio93681_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Static method for retrieving the current playlist
	 * 
	 * @return the current {@link Playlist}
	 */
	static Playlist getCurrentPlaylist() {
		// Null until setCurrentPlaylist or a successful load or expand stores a playlist.
		return currentPlaylist;
	}

	/**
	 * Loads a playlist cache file into memory
	 * 
	 * @param filename - name of cache file
	 * @param maxCacheAgeMillis - max age of cache file (in milliseconds) for it to be used 
	 * @return the loaded playlist, or null if it is missing, stale or could not be loaded
	 */
	private Playlist loadPlaylist(String filename, long maxCacheAgeMillis) {
		// Only a fresh cache sets this, so stale, missing, unreadable, cancelled or failed caches
		// all return null.
		Playlist playlist = null;

		cache = new PlaylistStore();
		if (cache == null) {
			return null;
		}
		try {
			// Read before loading, so time spent reading does not count toward the age.
			long now = System.currentTimeMillis();
			cache.load(this, filename);
			if (!cache.isCancelled() && !cache.isFailed()) {
				long ageMillis = now - cache.timestamp;
				// With maxCacheAgeMillis 86400000 and a file written 90000000 ms ago, ageMillis
				// exceeds the limit and the result is STALE; a negative age, from a future
				// timestamp, is stale too, and a max age of zero or less accepts any age.
				if ((maxCacheAgeMillis > 0) && ((ageMillis < 0) || (ageMillis > maxCacheAgeMillis))) {
					updateStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = cache.getPlaylist(this);
					updateStatus(PlaylistStatus.FRESH);
				}
			}
		}
		catch (FileNotFoundException e) {
			// Caught before IOException, its superclass, so a missing file is reported as
			// NOT_FOUND instead of ERROR_LOADING.
			updateStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}

		return playlist;
	}

	/**
	 * Return playlist status persisted in shared preferences
	 * 
	 * @param context - the application context
	 * @return status (default is PlaylistStatus.UNKNOWN)
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Stays UNKNOWN without preferences or a status key; otherwise the enum name stored by
		// updateStatus is turned back into the constant.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences sp = context.getSharedPreferences(getPreferencesName(), 0);
		if ((sp != null) && sp.contains(getPreferencesKeyStatus())) {
			status = PlaylistStatus.valueOf(sp.getString(getPreferencesKeyStatus(), PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * Static method for setting the current playlist
	 * 
	 * @param playlist - the playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// only saving can't be cancelled, loading or expanding can
		if ((status != PlaylistStatus.SAVING) && (cache != null) && (cache.isPending() || cache.isRunning())) {
			cache.state = TaskState.CANCELLED;
		}
		// The expander is stopped whatever the status, since saving, the only exempt step, uses
		// the store and not the expander.
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one queued intent at a time; an unmatched action, including
		// CANCEL, does nothing here.
		if (intent != null) {
			final String action = intent.getAction();
			if (getActionLoad().equals(action)) {
				// Stored before reading so isLoadingOrExpanding reports it during the load.
				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(getExtraFilename());

				final long maxAgeMillis = intent.getLongExtra(getExtraMaxAgeMillisecs(), 86400000L); // default is 24 hours
				// A null or empty filename skips loading and ends in ERROR_LOADING with an error
				// broadcast.
				if ((filename != null) && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation wins over the load result: the flag, the store's state and an
					// expander left from an earlier expand in this instance each count, and a
					// loaded playlist is then dropped.
					if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							// broadcastLoaded also makes the playlist current before receivers
							// hear of it.
							broadcastLoaded(filename, playlist);
						}
						else {
							// The broadcast carries the status loadPlaylist last set, such as
							// STALE or NOT_FOUND.
							broadcastNotLoaded(filename);
						}
					}
				}
				else {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (getActionExpand().equals(action)) {
				// Stored first, so isExpanding and the combined checks report it during the work.
				updateStatus(PlaylistStatus.EXPANDING);

				final Playlist playlist = Radio93681_PlaylistManager.currentPlaylist;
				if (playlist != null) {
					// Kept from the source playlist so error broadcasts can name it even when
					// expanding yields nothing.
					final String expandedPlaylistId = playlist.getId();
					// Each id is 0 when its extra is absent; 0 names no resource, and
					// getStringArray throws Resources.NotFoundException for it.
					final int filesResId = intent.getIntExtra(getExtraFilesResId(), 0);
					final int titlesResId = intent.getIntExtra(getExtraTitlesResId(), 0);
					final int descriptionsResId = intent.getIntExtra(getExtraDescriptionsResId(), 0);
					final int trackTypesResId = intent.getIntExtra(getExtraTrackTypesResId(), 0);
					final String filename = intent.getStringExtra(getExtraFilename());
					// An absent filename passes this test when the extra is true, and savePlaylist
					// then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(getExtraSaveAfterExpanding(), false);

					Playlist expandedPlaylist;
					// Tells the outcome checks below that the early cancel branch has already
					// stored CANCELLED_EXPANDING and broadcast it.
					boolean cancelReported = false;
					// A cancel that arrived before expanding starts is reported here; the method
					// falls through with no expander built, no result and no save.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						expandedPlaylist = null;
						cancelReported = true;
					}
					else {
						if (playlist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// Stored in the field before building so a cancel from
								// onStartCommand or onDestroy can reach it while addTracks and
								// build run.
								expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
								if (expander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
								else {
									expandedPlaylist = null;
								}
							}
							else {
								expandedPlaylist = null;
							}
						}
						else {
							expandedPlaylist = null;
						}
					}

					// Checked first because expandedPlaylist is null after an early cancel:
					// without it the last branch would add an ERROR_EXPANDING broadcast, or a
					// cancelled expander from an earlier request would add a second cancel
					// broadcast.
					if (cancelReported) {
						// The cancellation has already been reported above.
					}
					else if ((expander != null) && expander.isCancelled()) {
						// An expander cancelled while building wins over its result, which is
						// neither made current, broadcast nor saved.
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
					else if (expandedPlaylist != null) {
						// Status, broadcast, then the optional save, which records SAVING and then
						// SAVED or ERROR_SAVING afterwards.
						updateStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							broadcastExpanded(expandedPlaylist);
						}
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, expandedPlaylistId);
					}
				}
				else {
					// With no current playlist there is nothing to expand, so the error names
					// neither a file nor a playlist.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (getActionSave().equals(action)) {
				// While this status holds, onDestroy leaves the store uncancelled.
				updateStatus(PlaylistStatus.SAVING);
				// A null current playlist or missing filename ends in ERROR_SAVING inside
				// savePlaylist.
				final Playlist playlist = Radio93681_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(getExtraFilename());

				savePlaylist(playlist, filename);
			}
			else if (getActionCancel().equals(action)) {
				// nothing to do here, it is handled in onStartCommand 
			}
		}
	}

	/** 
	 * Called by the system every time a client explicitly starts the service by calling
	 * {@link android.content.Context#startService}, providing the arguments it supplied and a
	 * unique integer token representing the start request.  Do not call this method directly.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Runs on the main thread as each intent arrives, before queuing, so a cancel reaches work
		// onHandleIntent is still doing.
		if ((intent != null) && getActionCancel().equals(intent.getAction())) {
			cancelled = true;
			if (cache != null) {
				cache.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf(); // stop service asap
		}
		// The cancel intent is still queued through super and later reaches onHandleIntent, where
		// it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	private void savePlaylist(Playlist playlist, String filename) {
		// Starts as failure so every path that does not finish a save, including bad arguments,
		// ends in ERROR_SAVING and an error broadcast.
		boolean failure = true;
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			updateStatus(PlaylistStatus.SAVING);
			// Replaces any loading store in the field with one wrapping the playlist to write.
			cache = new PlaylistStore(playlist);
			if (cache == null) {
				return;
			}
			try {
				cache.save(this, filename);
				updateStatus(PlaylistStatus.SAVED);

				failure = false;

				broadcastSaved(filename);
			}
			catch (IOException e) {
				// Leaves failure true, so the block below reports the error.
				e.printStackTrace();
			}
		}
		if (failure) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Keeps the field and stored preference in step; commit writes synchronously, so readStatus
	 * from another component sees the value once this returns.
	 */
	private void updateStatus(final PlaylistStatus status) {
		this.status = status;

		final SharedPreferences sp = getSharedPreferences(getPreferencesName(), 0);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString(getPreferencesKeyStatus(), status.name());
				editor.commit();
			}
		}
	}

	private void broadcastNotLoaded(String filename) {
		final Intent intent = new Intent();
		intent.setAction(getBroadcastPlaylistNotLoaded());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Tells receivers why nothing was loaded.
		intent.putExtra(getExtraStatus(), status.name());
		intent.putExtra(getExtraFilename(), filename);
		sendBroadcast(intent);
	}

	private void broadcastLoaded(String filename, Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(getBroadcastPlaylistLoaded());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// The playlist reaches receivers through currentPlaylist, set before sending so
		// getCurrentPlaylist already returns it; the intent carries only the filename.
		currentPlaylist = playlist;
		intent.putExtra(getExtraFilename(), filename);
		sendBroadcast(intent);
	}

	private void broadcastExpanded(Playlist playlist) {
		final Intent intent = new Intent();
		intent.setAction(getBroadcastPlaylistExpanded());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Set before sending so receivers and later requests see the expanded playlist; only its
		// id travels in the intent.
		currentPlaylist = playlist;
		intent.putExtra(getExtraPlaylistId(), playlist.getId());
		sendBroadcast(intent);
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(getBroadcastPlaylistSaved());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(getExtraFilename(), filename);
		sendBroadcast(intent);
	}

	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(getBroadcastError());
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Tells receivers which step failed or was cancelled, so every caller updates the status
		// first.
		intent.putExtra(getExtraStatus(), status.name());

		// Each identifier is added only when known; callers pass null for the other.
		if (filename != null) {
			intent.putExtra(getExtraFilename(), filename);
		}
		if (playlistId != null) {
			intent.putExtra(getExtraPlaylistId(), playlistId);
		}

		sendBroadcast(intent);
	}

	/**
	 * Check to see if expanding is in progress
	 * 
	 * @param context - the application context
	 * @return true if expanding
	 */
	static boolean isExpanding(final ContextWrapper context) {
		// Reads the stored status, so it answers from any component even with no instance running,
		// including a status left by a stopped one.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Check to see if loading or expanding is in progress
	 * 
	 * @param context - the application context
	 * @return true if loading or expanding
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Check to see if saving or expanding is in progress
	 * 
	 * @param context - the application context
	 * @return true if saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Action strings carry this service's own segment, so Radio93680_PlaylistManager accepts
	 * different intents.
	 */
	private static String getActionLoad() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.LOAD";
	}

	private static String getActionExpand() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.EXPAND";
	}

	private static String getActionSave() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.SAVE";
	}

	private static String getActionCancel() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.CANCEL";
	}

	/**
	 * Actions receivers filter on; each broadcast is sent with CATEGORY_DEFAULT.
	 */
	private static String getBroadcastPlaylistLoaded() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_LOADED";
	}

	private static String getBroadcastPlaylistNotLoaded() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	}

	private static String getBroadcastPlaylistExpanded() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	}

	private static String getBroadcastPlaylistSaved() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_SAVED";
	}

	private static String getBroadcastError() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.ERROR";
	}

	/**
	 * Extra keys have no per-service segment, so both managers use the same keys.
	 */
	private static String getExtraFilename() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
	}

	private static String getExtraPlaylistId() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
	}

	private static String getExtraMaxAgeMillisecs() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
	}

	private static String getExtraFilesResId() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
	}

	private static String getExtraTitlesResId() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
	}

	private static String getExtraDescriptionsResId() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	}

	private static String getExtraTrackTypesResId() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	}

	private static String getExtraSaveAfterExpanding() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	}

	private static String getExtraStatus() {
		return "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
	}

	/**
	 * Preferences file holding the status, written by updateStatus and read by readStatus; each
	 * manager uses its own file.
	 */
	private static String getPreferencesName() {
		return "com.mivorio.dev378700.app462095.Radio93681.PlaylistManager";
	}

	/**
	 * Key of the status entry, whose value is the enum name.
	 */
	private static String getPreferencesKeyStatus() {
		return "STATUS";
	}
}
