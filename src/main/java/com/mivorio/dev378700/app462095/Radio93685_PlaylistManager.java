/*
 * Handles playlist requests one at a time on the IntentService worker thread, chosen by intent
 * action, and announces each result or error by broadcast. LOAD reads a stored playlist through a
 * PlaylistStore and accepts it only within a maximum age. EXPAND passes the current playlist's id
 * and title plus four string-array resources to a PlaylistExpander. SAVE writes the current
 * playlist to a named file. Results are held in a static current-playlist field, and each status
 * is committed to shared preferences for the static readers; CANCEL is handled in onStartCommand
 * by raising flags that the worker checks between steps.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93685_PlaylistManager extends IntentService {
	/**
	 * Static, so every instance and static caller sees one playlist; it is written only after a
	 * successful load or expansion, or by setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist = null;
	/**
	 * Volatile status: the worker writes it, and onDestroy reads it on the main thread; setStatus
	 * also persists it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * These fields expose the active store and expander to the main-thread callbacks, which can
	 * flag them cancelled during work.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Once set by CANCEL it stays true, since nothing in this class clears it.
	 */
	private volatile boolean cancelled;

	public Radio93685_PlaylistManager() {
		super("Radio93685_PlaylistManager");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Handled on arrival rather than in onHandleIntent, which runs queued intents in order and
		// would only reach a cancel after the current task.
		if ((intent != null) 
	 	 && ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.CANCEL".equals(intent.getAction()))) {
			cancelled = true;
			if (playlistStore != null) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if (playlistExpander != null) {
				playlistExpander.cancel();
			}
			// The intent still goes on to the superclass below, and the CANCEL branch in
			// onHandleIntent is empty.
			stopSelf();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the store is not flagged, so destroying the service does not mark
		// an in-progress save cancelled.
		if ((status != PlaylistStatus.SAVING) 
		 && (playlistStore != null)
		 && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if ((playlistExpander != null) 
		 && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				
				final String filename = intent.getStringExtra(
										"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// An absent extra gives 24 hours in milliseconds; a value of zero or less accepts
				// any age.
				final long maxAgeMillis = intent.getLongExtra(
										  "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 
										  86400000L);		// default 24 hours 
				if ((filename != null) && (!"".equals(filename))) {
					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation is tested before the loaded result, so even a good load is
					// reported as CANCELLED_LOADING; && binds tighter than ||, pairing each null
					// check with its isCancelled call.
					if (cancelled || (playlistStore  != null) &&	playlistStore.isCancelled()
					              || (playlistExpander != null) &&	playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							// Notify result from loading...
							Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							// Only a successful load replaces the current playlist.
							currentPlaylist = loadedPlaylist;
							
							resultIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(resultIntent);
						}
					} else {
						// Notify error condition from loading...
						Intent errorIntent = new Intent();
						errorIntent.setAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// This status comes from loadPlaylist: STALE, NOT_FOUND, ERROR_LOADING, or
						// LOADING if the store failed without an exception.
						errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
						errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(errorIntent);
					}
				} else {
					// No filename to load from
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist expandedPlaylist = null;
				
				Playlist playlistToExpand = currentPlaylist;
				if (playlistToExpand != null) {
					final String playlistId = playlistToExpand.getId();

					// A missing id extra yields 0, and getStringArray(0) throws
					// Resources.NotFoundException, which is not caught in this method.
					final int filesResId = intent.getIntExtra(
											"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 
											0);
					final int titlesResId = intent.getIntExtra(
								            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 
								            0);
					final int descriptionsResId = intent.getIntExtra(
											      "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
											      0);
					final int trackTypesResId = intent.getIntExtra(
											    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
											    0);
					final String savePlaylistFilename = intent.getStringExtra(
							 							"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					// The action and preference names include Radio93685, but the extra keys do
					// not; a null filename passes this test and savePlaylist then reports
					// ERROR_SAVING.
					boolean saveExpandedPlaylist = ((!"".equals(savePlaylistFilename))
										         && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					// An early cancel stops here before any expander is built.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						return;
					} else if (playlistToExpand != null) {
						Resources res = getResources();
						if (res != null) {
							// Pass playlist metadata to expander, and request it do the expansion...
							playlistExpander = new PlaylistExpander(
									playlistToExpand.getId(),			// Playlist id
									playlistToExpand.getTitle());		// Playlist name
							if (playlistExpander != null) {
								final String[] fileURLs = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Runs synchronously on the worker; storing the expander in the
								// field first lets CANCEL reach it while tracks are added and
								// built.
								expandedPlaylist = playlistExpander.addTracks(fileURLs, titles, descriptions, trackTypes).build();
							}
						}
					}

					// A cancelled expander overrides any playlist that build returned.
					if ((playlistExpander  != null) &&	playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							// Notify result from expansion...
							Intent resultIntent = new Intent();
							resultIntent.setAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
							
							currentPlaylist = expandedPlaylist;
							
							resultIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(resultIntent);
						}
						
						// Runs after the EXPANDED broadcast, so status passes through SAVING to
						// SAVED or ERROR_SAVING.
						if (saveExpandedPlaylist) {
						    savePlaylist(expandedPlaylist, savePlaylistFilename);
					    }
					} else {
						// Notify error condition from expansion...
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// Notify error condition from expansion...
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Takes the current playlist at this moment; null leads to ERROR_SAVING.
				Playlist playlistToSave = currentPlaylist;
				savePlaylist(playlistToSave, intent.getStringExtra(
											 "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}

	/**
	 * Builds a new store in the field so CANCEL can flag it, loads the file, and returns the
	 * playlist only if the store is neither cancelled nor failed and the age is acceptable;
	 * otherwise returns null.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist loadedPlaylist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// Captured before loading, so load time is not included in the age.
				final long currentTimeMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					final long ageMillis = currentTimeMillis - playlistStore.timestamp;
					// Example: a timestamp 30 minutes old is 1,800,000 ms, within 86,400,000, so
					// FRESH; 48 hours old is STALE. A future timestamp gives a negative age and is
					// STALE unless the limit is zero or less.
					if ((maxAgeMillis <= 0)
					 || ((ageMillis >= 0) && (ageMillis <= maxAgeMillis))) {
						loadedPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// Must precede the IOException catch, since FileNotFoundException is its subclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return loadedPlaylist;
	}
	
	/**
	 * Missing playlist or name ends in ERROR_SAVING; otherwise the write goes through a new store,
	 * and the outcome is broadcast as PLAYLIST_SAVED or ERROR_SAVING.
	 */
	private void savePlaylist(Playlist playlistToSave, String filename) {
		if ((playlistToSave == null) 
		 || (filename == null)
		 || ("".equals(filename))) {
			// Not much to save!
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// Try saving playlist to file
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlistToSave);
			if (playlistStore == null) {
				return;
			}
						
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				Intent savedIntent = new Intent();
				savedIntent.setAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.PLAYLIST_SAVED");
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				
				savedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(savedIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

	/**
	 * Sends the status as it is now, so callers set it first; filename and playlist id are
	 * attached only when present.
	 */
	private void broadcastError(String filename, String playlistId) {
		// Notify error condition...
		Intent errorIntent = new Intent();
		errorIntent.setAction("com.mivorio.dev378700.app462095.Radio93685.PlaylistManager.broadcast.ERROR");
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
		    errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
		    errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorIntent);
	}
	
	/**
	 * commit is synchronous, so the stored status is visible to readStatus as soon as this
	 * returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences playlistPrefs = getSharedPreferences(
										  "com.mivorio.dev378700.app462095.Radio93685.PlaylistManager", MODE_PRIVATE);
		if (playlistPrefs != null) {
			SharedPreferences.Editor editor = playlistPrefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * UNKNOWN when nothing is stored; valueOf throws IllegalArgumentException for text that is not
	 * a PlaylistStatus constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences(
									      "com.mivorio.dev378700.app462095.Radio93685.PlaylistManager", MODE_PRIVATE);
		if ((playlistPrefs != null) 
		 && playlistPrefs.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
					 playlistPrefs.getString("STATUS",
					 PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
		
	/**
	 * These helpers read from preferences, so they need no running instance and report the last
	 * committed status.
	 */
	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}
		
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.LOADING)
		     ||  (playlistStatus == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus playlistStatus = readStatus(contextWrapper);
		return ((playlistStatus == PlaylistStatus.SAVING)
			 ||  (playlistStatus == PlaylistStatus.EXPANDING));
	}
}
