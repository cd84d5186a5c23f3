/*
 * Queues playlist jobs on one worker thread: LOAD restores a saved playlist if it is young enough,
 * SAVE stores the static current playlist, and EXPAND creates a playlist from four string-array
 * resources, optionally saving it. The static current playlist is shared process-wide and replaced
 * by successful LOAD and EXPAND runs. Every status change goes to a field and to private
 * SharedPreferences, letting static checks such as isExpanding query it from any context. Outcomes
 * are announced by broadcasts, and CANCEL is acted on in onStartCommand rather than in the queue.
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

public class Radio93689_PlaylistManager extends IntentService {

	/**
	 * Volatile because onStartCommand writes it on the main thread while onHandleIntent reads it
	 * on the worker; no code here resets it.
	 */
	private volatile boolean				cancelled;
	private volatile PlaylistExpander		expander;

	/**
	 * Holds the latest status; error and not-loaded broadcasts copy its name, so it is set first.
	 */
	private volatile PlaylistStatus			status	= PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore			store;

	private static Playlist					currentPlaylist;

	public Radio93689_PlaylistManager() {
		super("Radio93689_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Yields the stored playlist only if loading finished and the age fits, else null with the
	 * cause in status. Trace: maxAge 86400000 ms and a timestamp 30 hours back give age 108000000,
	 * above the limit, so STALE and null. Zero or negative maxAge accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;

		store = new PlaylistStore();
		if (store != null) {
			try {
				long now = System.currentTimeMillis();
				store.load(this, filename);
				// Neither branch runs when the store was cancelled or failed, leaving LOADING in
				// place.
				if (!store.isCancelled() && !store.isFailed()) {
					long age = now - store.timestamp;
					if (maxAge > 0) {
						// A timestamp in the future gives a negative age and is treated as stale.
						if (age < 0 || age > maxAge) {
							setStatus(PlaylistStatus.STALE);
						} else {
							playlist = store.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					} else {
						playlist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Works without a running service because it reads persisted status; UNKNOWN when nothing is
	 * stored, and an unknown stored name makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains("STATUS")) {
				status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * ok stays false when the playlist is null, the filename is null or empty, or the save throws;
	 * then status becomes ERROR_SAVING and an error broadcast follows.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean ok = false;

		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			store = new PlaylistStore(playlist);
			if (store != null) {
				try {
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					ok = true;
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		if (!ok) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit is synchronous, so the status is stored before any broadcast sent afterwards.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name, so set the error status before calling; null filename or id
	 * are left out.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Based on stored status, so a run that stopped without a final status keeps reporting LOADING
	 * or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Skips cancelling the store during SAVING; otherwise a pending or running store is marked
		// cancelled.
		if (status != PlaylistStatus.SAVING) {
			if (store != null && (store.isPending() || store.isRunning()))
				store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				final long maxAge = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Tested after the load, so CANCEL arriving during it still yields
					// CANCELLED_LOADING.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent intent2 = new Intent();
							intent2.setAction("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intent2.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers read the new playlist.
							currentPlaylist = playlist;
							intent2.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intent2);
						}
					} else {
						Intent intent2 = new Intent();
						intent2.setAction("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						intent2.addCategory(Intent.CATEGORY_DEFAULT);
						// Receivers learn the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
						// for a failed store.
						intent2.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
						intent2.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(intent2);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves the static current playlist; when it is null, savePlaylist reports
				// ERROR_SAVING.
				final Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// Shadows the static field so the run keeps one snapshot.
				final Playlist currentPlaylist = Radio93689_PlaylistManager.currentPlaylist;
				String currentPlaylistId = null;
				if (currentPlaylist != null) {
					currentPlaylistId = currentPlaylist.getId();
					final Intent intent2 = intent;
					// Each id defaults to 0 if absent; getStringArray throws
					// Resources.NotFoundException for ids naming no array.
					final int filesResId = intent2.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent2.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent2.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent2.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent2.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// A null filename passes the check and the flag is read, but savePlaylist
					// later refuses it with ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) ? intent2.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
							: false;

					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else {
						if (currentPlaylist != null) {
							final Resources res = getResources();
							if (res != null) {
								expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
								if (expander != null) {
									final String[] files, titles, descriptions, trackTypes;
									files = res.getStringArray(filesResId);
									titles = res.getStringArray(titlesResId);
									descriptions = res.getStringArray(descriptionsResId);
									trackTypes = res.getStringArray(trackTypesResId);
									playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						}

					}

					// Tested after build, so a cancel during expansion drops any built result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else {
						if (playlist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								Intent intent3 = new Intent();
								intent3.setAction("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								intent3.addCategory(Intent.CATEGORY_DEFAULT);
								Radio93689_PlaylistManager.currentPlaylist = playlist;
								intent3.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(intent3);
							}
							// Same worker call, so EXPANDED is followed by SAVING and then SAVED
							// or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(playlist, filename);
							}
						} else {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, currentPlaylistId);
						}
					}

				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled here on the main thread so running work sees the cancel immediately; super still
		// queues the intent, where it does nothing.
		if (intent != null && "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (store != null)
				store.state = TaskState.CANCELLED;
			if (expander != null)
				expander.cancel();
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
