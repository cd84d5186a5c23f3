package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/** 
 * Saves, loads and expands playlists
 */
public class Radio93703_PlaylistManager extends IntentService {
	/** Playlist currently in memory */
	private static Playlist currentPlaylist;
	
	/** PlaylistStore object handling the loading and saving job */
	private volatile PlaylistStore playlistStore;
	
	/** PlaylistExpander object handling the expansion job */
	private volatile PlaylistExpander expander;
	
	/** Job status */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/** Cancel expanding or loading? */
	private volatile boolean cancelled;
	
	/** 	
	 * Creates a PlaylistManager instance
	 */
	public Radio93703_PlaylistManager() {
		// The worker thread takes this name; IntentService runs every queued intent on it one at a
		// time, so load, expand and save never overlap within one service.
		super("Radio93703_PlaylistManager");
	}
	
	/**
	 * @return the currently loaded playlist
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Sets the currently loaded playlist
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * @return the last status; UNKNOWN if none was stored
	 */
	static PlaylistStatus readStatus(ContextWrapper ctxw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// The preferences file name must match the one in setStatus, or readers will always see
		// UNKNOWN; each manager class has its own file, so statuses do not mix.
		SharedPreferences sp = ctxw.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (sp != null) {
			if (sp.contains("STATUS")) {
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus name, for example after a constant is renamed.
				status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	/**
	 * Checks playlist status
	 * 
	 * @return true if the owner service is expanding a playlist; false otherwise
	 */
	static boolean isExpanding(ContextWrapper ctxw) {
		PlaylistStatus status = readStatus(ctxw);
		return (status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks playlist status
	 * 
	 * @return true if the owner service is loading or expanding a playlist; false otherwise
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctxw) {
		PlaylistStatus status = readStatus(ctxw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Checks playlist status
	 * 
	 * @return true if the owner service is saving or expanding a playlist; false otherwise
	 */
	static boolean isSavingOrExpanding(ContextWrapper ctxw) {
		PlaylistStatus status = readStatus(ctxw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Loads a playlist previously saved
	 * 
	 * @param filename name of the file from which the playlist should be loaded
	 * @param permittedAgeMilliSec How old can the file be? 0 or less means no check is required.
	 * 
	 * @return the loaded playlist; null if unsuccessful
	 */
	private Playlist loadPlaylist(String filename, long permittedAgeMilliSec) {
		Playlist playlist = null;
		
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so a slow load does not make the file look
				// older than it was when reading began.
				final long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					final long age = now - playlistStore.timestamp;
					// A timestamp in the future gives a negative age and is treated as stale too.
					// Example: with a limit of 86400000 ms (one day), a file saved 90000000 ms ago
					// is STALE and no playlist is returned.
					if (permittedAgeMilliSec > 0 && (age<0 || age>permittedAgeMilliSec)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException fnfe) {
				// A missing file is not an error here: no error broadcast is sent, and the caller
				// reports NOT_FOUND through the not-loaded broadcast.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ioe) {
				ioe.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Saves a playlist
	 * 
	 * @param playlist the playlist that should be saved to storage
	 * @param filename name of the file into which the playlist should be saved
	 */
	private void savePlaylist(Playlist playlist, String filename) {		
		// A null or empty filename, or a null playlist, falls through to ERROR_SAVING below
		// without touching storage.
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null) {
				return;
			}
			
			try {
				playlistStore.save(this, filename);
				// SAVED is written before the broadcast, so a receiver that calls getStatus
				// already sees the finished state.
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets command status to the passed value
	 * @param status the command status
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager", ContextWrapper.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor spe = sp.edit();
			if (spe != null) {
				spe.putString("STATUS", status.name());
				// commit() writes synchronously, so another process or component reading the
				// status right after this call sees the new value.
				spe.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an error message
	 * 
	 * @param filename the file involved; may be null
	 * @param playlistId the ID of the playlist involved; may be null
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		// The extra carries the status already set by the caller, so setStatus must come before
		// broadcastError.
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(i);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		/* don't cancel a save that already started */
		if (status != PlaylistStatus.SAVING) {
			if (playlistStore != null) {
				if (playlistStore.isPending() || playlistStore.isRunning()) {
					playlistStore.state = TaskState.CANCELLED;
				}
			}
		}
		
		if (expander != null) {
			if (expander.isPending() || expander.isRunning()) {
				expander.cancel();
			}
		}
		
		super.onDestroy();
	}

	/**
	 * Handles the load, expand and save actions on the worker thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// With no age extra the limit is one day (86400000 ms); a value of 0 or less turns
				// the age check off.
				final long permittedAge = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, permittedAge);
					// Any cancel flag, from onStartCommand or on the store, turns the outcome into
					// CANCELLED_LOADING even if a playlist was read.
					if (!cancelled && (playlistStore==null || !playlistStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							// set playlist as current
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
						} else {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is the one left by loadPlaylist, such as STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
							i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				if (playlist != null) {
					playlistId = playlist.getId();
					
					final int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int typesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// A null filename passes this check; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					final boolean saveAfterExpanding = "".equals(filename) == false && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					
					if (!cancelled) {
						if (playlist != null) {
							Resources res = getResources();
							if (res != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
								if (expander != null) {
									// The resource IDs default to 0 when missing; getStringArray
									// then throws Resources.NotFoundException.
									final String[] files = res.getStringArray(filesResId);
									final String[] titles = res.getStringArray(titlesResId);
									final String[] descs = res.getStringArray(descsResId);
									final String[] types = res.getStringArray(typesResId);
									
									playlist = expander.addTracks(files, titles, descs, types).build();
								} else {
									playlist = null;
								}
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
					} else {
						/* cancelled */
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					
					// A cancel that arrives during expand() is detected here after the expander
					// returns, and it wins over any result.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The shared current playlist is replaced only after a successful,
							// uncancelled expansion.
							currentPlaylist = playlist;
							i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(i);
						}
						
						/* save the expanded playlist automatically after expanding */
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
			} else if ("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.SAVE".equals(action)) {
				final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				
				setStatus(PlaylistStatus.SAVING);
				// currentPlaylist may be null; savePlaylist then reports ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} else if ("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.CANCEL".equals(action)) {
				/* cancelling is handled in onStartCommand() */
			}
		}
	}
	
	/**
	 * Intents are passed to onHandleIntent(); a cancel request is handled here at once
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.CANCEL".equals(action)) {
				// This runs on the main thread while onHandleIntent may be busy on the worker,
				// which is why these fields are volatile.
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				
				// stopSelf ends the service once the cancel flags are set; onDestroy then cancels
				// any pending or running work.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
