/*
 * Runs playlist work on the IntentService worker thread: LOAD reads a stored playlist and checks
 * its age, EXPAND adds tracks from string-array resources to the current playlist, and SAVE writes
 * the current playlist to a file. The current playlist lives in the static m_Playlist, which every
 * instance shares and which callers reach through getCurrentPlaylist and setCurrentPlaylist. Each
 * step records a PlaylistStatus both in the status field and in a private preferences file, so the
 * static helpers can answer without a service instance. Results go out as broadcasts carrying the
 * file name, playlist id or status name. CANCEL is acted on at once in onStartCommand, which sets
 * flags that the worker checks after its load or expansion returns.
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

public class Radio93633_PlaylistManager extends IntentService {
	/**
	 * Written by a successful LOAD or EXPAND and read by EXPAND and SAVE.
	 */
	static private Playlist m_Playlist = null;

	static Playlist getCurrentPlaylist() {
		return m_Playlist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return (readStatus(cw) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.LOADING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = readStatus(cw);
		return (status == PlaylistStatus.SAVING)
				|| (status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Reads the status last committed by setStatus from the same preferences file, giving UNKNOWN
	 * when none has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(
				"com.mivorio.dev378700.app462095.Radio93633.PlaylistManager",
				Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(prefs.getString("STATUS",
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * These fields are written on the main thread by onStartCommand and onDestroy and read on the
	 * worker thread, hence volatile.
	 */
	private volatile boolean cancelled = false;
	private volatile PlaylistExpander expander = null;
	private volatile PlaylistStore playlistFile = null;

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio93633_PlaylistManager() {
		super("Radio93633_PlaylistManager");
	}

	/**
	 * The new PlaylistStore is kept in playlistFile so a cancel can reach it during the load. now
	 * is taken before loading, so the time spent reading does not add to the age. With the one-day
	 * limit of 86,400,000 ms, a file stamped 30 hours ago gives fileAge 108,000,000 and is STALE.
	 * A timestamp in the future gives a negative age and is also STALE. A cancelled or failed load
	 * returns null without changing the status.
	 */
	private Playlist loadPlaylist(String filePath, long maxAgeMilliSecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				long now = System.currentTimeMillis();
				playlistFile.load(this, filePath);
				if (playlistFile.isCancelled() || playlistFile.isFailed()) {
					playlist = null;
				} else {
					long fileAge = now - playlistFile.timestamp;
					// A zero or negative limit turns the age check off, so any readable file
					// counts as FRESH.
					if (maxAgeMilliSecs <= 0) {
						playlist = playlistFile.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						if ((fileAge < 0) || (fileAge > maxAgeMilliSecs)) {
							playlist = null;
							setStatus(PlaylistStatus.STALE);
						} else {
							playlist = playlistFile.getPlaylist(this);
							setStatus(PlaylistStatus.FRESH);
						}
					}
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, apart from other read errors.
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
				e.printStackTrace();
			}
		}
		return playlist;
	}

	/**
	 * Needs a non-null playlist and a non-empty path. On success it broadcasts PLAYLIST_SAVED with
	 * the path and returns early. Every other outcome, including an IOException, ends at
	 * ERROR_SAVING with an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String savePath) {
		if ((playlist != null) && (savePath != null)
				&& !"".equals(savePath)) {
			setStatus(PlaylistStatus.SAVING);
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, savePath);
	                setStatus(PlaylistStatus.SAVED);
					Intent savedIntent = new Intent();
					savedIntent
							.setAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_SAVED");
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
							savePath);
					sendBroadcast(savedIntent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(savePath, null);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio93633_PlaylistManager.m_Playlist = playlist;

	}

	/**
	 * Keeps the field for this instance's broadcasts and commits the same name synchronously, so
	 * readStatus sees it as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev378700.app462095.Radio93633.PlaylistManager",
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status field, so callers set the status first; the path and id extras are
	 * added only when they are non-null.
	 */
	private void broadcastError(String filePath, String playlistId) {
		Intent errorIntent = new Intent();
		errorIntent
				.setAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filePath != null) {
			errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filePath);
		}
		if (playlistId != null) {
			errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Cancel loading or expanding work still running when the service
		// is destroyed; a save in progress is left to finish.
		if ((status != PlaylistStatus.SAVING) && (playlistFile != null)
				&& (playlistFile.isPending() || playlistFile.isRunning())) {
			playlistFile.state = TaskState.CANCELLED;

		}
		// Expansion is cancelled whatever the status is.
		if ((expander != null) && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filePath = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				final long maxAgeMilliSecs = intent.getLongExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 1000 * 60 * 60 * 24);
				if ((filePath == null) || "".equals(filePath)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filePath, null);
				} else {
					Playlist playlist = loadPlaylist(filePath, maxAgeMilliSecs);
					// A cancel takes priority over a loaded playlist, which is then dropped and
					// m_Playlist is left unchanged.
					if (cancelled
							|| ((playlistFile != null) && playlistFile
									.isCancelled())
							|| ((expander != null) && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filePath, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent
									.setAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// m_Playlist is set before the broadcast, so receivers calling
							// getCurrentPlaylist see the new playlist.
							m_Playlist = playlist;
							loadedIntent.putExtra(
									"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
									filePath);
							sendBroadcast(loadedIntent);
						}
					} else {
						// The status extra tells receivers why, e.g. STALE or NOT_FOUND; a failed
						// store leaves it at LOADING.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent
								.setAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
								status.name());

						notLoadedIntent.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
								filePath);
						sendBroadcast(notLoadedIntent);
					}
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// EXPAND works on the playlist already held in m_Playlist; with none, it ends at
				// ERROR_EXPANDING with no playlist id.
				Playlist playlist = Radio93633_PlaylistManager.m_Playlist;
				Playlist expandedPlaylist = null;
				if (playlist != null) {
					String playlistId = playlist.getId();
					// Each resource id is 0 when its extra is absent; the four arrays go to
					// addTracks in this order.
					int filesResourceId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra(
							"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filePath = intent
							.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// An empty path turns saving off; a null path does not, and savePlaylist then
					// rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = (!"".equals(filePath))
							&& intent.getBooleanExtra(
									"com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel that arrived before expansion started ends the request here.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources resources = this.getResources();
						if (resources != null) {
							// Stored in the field before building, so onStartCommand or onDestroy
							// can cancel it during the build.
							expander = new PlaylistExpander(
									playlist.getId(), playlist.getTitle());
							if (expander != null) {
								String[] files = resources
										.getStringArray(filesResourceId);
								String[] titles = resources
										.getStringArray(titlesResourceId);
								String[] descriptions = resources
										.getStringArray(descriptionsResourceId);
								String[] trackTypes = resources
										.getStringArray(trackTypesResourceId);
								expandedPlaylist = expander.addTracks(files, titles, descriptions,
												trackTypes).build();
							}
						}
					}

					// A cancelled expander is reported as cancelled even if build returned a
					// playlist, and m_Playlist then keeps the unexpanded one.
					if ((expander != null) && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent loadedIntent = new Intent();
							loadedIntent
									.setAction("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist.
							Radio93633_PlaylistManager.m_Playlist = expandedPlaylist;
							loadedIntent
									.putExtra(
											"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
											expandedPlaylist.getId());
							sendBroadcast(loadedIntent);
						}
						// Saving runs in this same worker call after the EXPANDED broadcast and
						// moves the status on to SAVING, then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filePath);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.SAVE".equals(action)) {
				// Writes whatever m_Playlist holds; a null playlist or a missing path ends at
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						Radio93633_PlaylistManager.m_Playlist,
						intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.CANCEL"
					.equals(action)) {
				// Handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93633.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

}
