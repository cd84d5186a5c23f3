/*
 * Runs playlist load, expand and save requests as a queued background service and reports each
 * outcome by broadcast. onHandleIntent dispatches on the intent action. LOAD reads a cached
 * playlist through PlaylistStore and checks its age, EXPAND builds a new playlist from four
 * string-array resources through PlaylistExpander, and SAVE writes a playlist through
 * PlaylistStore. A successful load or expand replaces the static current playlist, which later
 * EXPAND and SAVE requests read. Each step records its status in a field and in private shared
 * preferences, where the static is... helpers read it, while onStartCommand catches CANCEL and
 * flags the task already running.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93645_PlaylistManager extends IntentService {
	/**
	 * Read by broadcastError and onDestroy; volatile because onStartCommand and onDestroy run on
	 * the main thread while requests run on the worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared, so it stays true for the
	 * rest of this instance's life.
	 */
	private volatile boolean cancelled;
	private volatile PlaylistStore cache;
	private volatile PlaylistExpander expander;
	/**
	 * Shared by every instance and kept after the service stops; set by a successful load or
	 * expand or by setCurrentPlaylist, and read by EXPAND and SAVE.
	 */
	private static Playlist currentPlaylist;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns a playlist only when the store finished without cancel or failure and the data is
	 * young enough; otherwise returns null. When the store reports cancel or failure without
	 * throwing, the status stays LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
		Playlist result = null;

		cache = new PlaylistStore();
		if (cache != null) {
			try {
				long now = System.currentTimeMillis();
				cache.load(this, filename);

				if (!(cache.isCancelled() || cache.isFailed())) {
					// For example, with the one-day default of 86,400,000 ms, data 90,000,000 ms
					// old gives STALE and a null result. A future timestamp gives a negative age,
					// rejected unless the max age is non-positive.
					long age = now - cache.timestamp;
					// A non-positive max age accepts a cached playlist of any age.
					if (maxAgeMilliSecs <= 0 || (0 <= age && age <= maxAgeMilliSecs)) {
						result = cache.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return result;
	}

	/**
	 * Works from any context without a service instance; returns UNKNOWN until some status has
	 * been stored, and Enum.valueOf throws IllegalArgumentException for a stored string that is
	 * not a PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
				"com.mivorio.dev378700.app462095.Radio93645.PlaylistManager", MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")) {
			String sStatus = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			result = PlaylistStatus.valueOf(sStatus);
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty name, or an IOException from save all end in ERROR_SAVING
	 * and an error broadcast instead of PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);

			cache = new PlaylistStore(playlist);
			if (cache != null) {
				try {
					cache.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_SAVED");
					// Always set the DEFAULT category
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);

					saved = true;
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}
		// The status is set before broadcastError because that method copies the status field into
		// the broadcast.
		if (!saved) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev378700.app462095.Radio93645.PlaylistManager", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				// commit writes synchronously, so the stored status is current before the next
				// step and readStatus callers see it at once.
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.ERROR");
		// Always set the DEFAULT category
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	public Radio93645_PlaylistManager() {
		// The name labels the worker thread on which onHandleIntent handles queued requests one at
		// a time.
		super("Radio93645_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel any load or expand tasks that have not cancelled themselves;
		// a running save is left alone.
		if (status != PlaylistStatus.SAVING) {
			// Only a store still pending or running is marked cancelled; a finished store keeps
			// its state.
			if (cache != null && (cache.isPending() || cache.isRunning())) {
				cache.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {
			Playlist playlist = null;
			String playlistId = null;
			String filename = null;
			boolean saveAfterExpanding = false;
			String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.LOAD".equals(action)) {
				// Load the playlist from its cache file
				setStatus(PlaylistStatus.LOADING);
				filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// The default 24*60*60*1000 is 86,400,000 ms, one day, which fits in an int before
				// widening to long.
				long maxAgeMilliSecs = intent.getLongExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Any of three signals (the flag, the store or the expander) makes the request
					// CANCELLED_LOADING, even when a playlist was read.
					if (!cancelled && !(cache != null && cache.isCancelled()) && !(expander != null && expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_LOADED");
								// Always set the DEFAULT category
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								// Replaced before the broadcast so receivers that call
								// getCurrentPlaylist get the loaded playlist.
								currentPlaylist = playlist;
								broadcast.putExtra(
										"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(broadcast);
							}
						} else {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							// Always set the DEFAULT category
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
									status.name());
							broadcast.putExtra(
									"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.EXPAND".equals(action)) {
				// Expand the current playlist with the tracks from the given string array resources.
				setStatus(PlaylistStatus.EXPANDING);
				Playlist source = currentPlaylist;
				if (source != null) {
					playlistId = source.getId();
					int filesResId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					filename = intent
							.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// An empty name turns saving off here; a null name is passed on to
					// savePlaylist, which rejects it.
					saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						playlist = null;
						broadcastError(null, source.getId());
						return;
					} else {
						playlist = null;
						Resources res = getResources();
						if (res != null) {
							expander = new PlaylistExpander(source.getId(), source.getTitle());
							if (expander != null) {
								String[] audioFileLocations = res.getStringArray(filesResId);
								String[] trackTitles = res.getStringArray(titlesResId);
								String[] trackDescriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								playlist = expander.addTracks(audioFileLocations, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					// Checked before the result, so a cancel during addTracks or build is reported
					// as cancelled even if build returned a playlist.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							// Always set the DEFAULT category
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcast.putExtra(
									"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
									playlist.getId());
							sendBroadcast(broadcast);
						}
						// Runs after EXPANDED is set and broadcast, so the save's SAVING, SAVED or
						// ERROR_SAVING status replaces EXPANDED.
						if (saveAfterExpanding) {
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
			} else if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.SAVE"
					.equals(action)) {
				// Save the current playlist.
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Cancelling is handled in onStartCommand.
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a CANCEL reaches a request the
	 * worker thread is already handling.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null
				&& "com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (cache != null) {
				cache.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			stopSelf();
		}
		// The CANCEL intent is still queued and later reaches onHandleIntent, which does nothing
		// with it.
		return super.onStartCommand(intent, flags, startId);
	}

}
