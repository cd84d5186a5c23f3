/*
 * Handles playlist requests in sequence on a worker thread: LOAD reads and age-checks a stored
 * file, EXPAND turns the current playlist into a fuller one using four string-array resources, and
 * SAVE writes the current playlist to a named file. Every outcome is announced by a broadcast, and
 * each step writes a PlaylistStatus both to a field and to a private preferences file that the
 * static readStatus checks read. The static currentPlaylist links the actions: a LOAD or EXPAND
 * that succeeds replaces it, and EXPAND and SAVE take it as their input. A CANCEL intent is
 * intercepted in onStartCommand, which marks the active store and expander as cancelled before the
 * worker examines them.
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
 * An {@link IntentService} subclass for managing playlists.
 */
public class Radio93716_PlaylistManager extends IntentService {

	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private static Playlist currentPlaylist;
	/**
	 * Points to the store created by the latest load or save, so that onStartCommand and onDestroy
	 * can mark it cancelled from the main thread.
	 */
	private volatile PlaylistStore playlistStore;
    private volatile boolean cancelled;
	/**
	 * A new expander is made for each EXPAND and kept afterwards; a LOAD also checks it, so an
	 * expander cancelled during an earlier EXPAND makes a later load report as cancelled.
	 */
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Reads the status from the same preferences file that setStatus writes, without needing a
	 * running service. If no STATUS key exists, the result is UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper cxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = cxWrapper.getSharedPreferences(
			"com.mivorio.dev378700.app462095.Radio93716.PlaylistManager"
			, Context.MODE_PRIVATE);
		
		if( null != sharedPref && sharedPref.contains("STATUS")) {
			status = PlaylistStatus.valueOf(
				sharedPref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static boolean isExpanding(ContextWrapper cxWrapper) {
		PlaylistStatus status = readStatus(cxWrapper);
		return  status == PlaylistStatus.EXPANDING;
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio93716_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * True only while the worker sits between setting LOADING or EXPANDING and reaching an outcome
	 * status.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cxWrapper) {
		PlaylistStatus status = readStatus(cxWrapper);
		return  status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper cxWrapper) {
		PlaylistStatus status = readStatus(cxWrapper);
		return  status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING;
	}
	

	/**
	 * The string given to the superclass names the worker thread that runs onHandleIntent.
	 */
	public Radio93716_PlaylistManager() {
		super("Radio93716_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING &&
				null != playlistStore &&
				( playlistStore.isRunning() || playlistStore.isPending() )) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if( null != expander && 
			( expander.isRunning() || expander.isPending() )) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// This runs when the intent is delivered rather than when it is processed, so the cancel
		// flags are set even while the worker is busy with an earlier load or expansion; the
		// intent is then queued like any other.
		if( intent != null && "com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.CANCEL".equals( intent.getAction()) ) {
			cancelled = true;
			if( null != playlistStore ) {
				playlistStore.state = TaskState.CANCELLED;
			}
			if( null != expander ) {
				expander.cancel();
			}
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.LOAD".equals(action)) {
				// Set before the name is checked, so isLoadingOrExpanding is true for the whole
				// load.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				long maxAgeMs = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMs);
				// A cancel from any source (the flag, the store or a leftover expander) overrides
				// a successful load and is reported as CANCELLED_LOADING.
				if( cancelled ||
					(null != playlistStore && playlistStore.isCancelled()) ||
					(null != this.expander && this.expander.isCancelled()) ) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					// Update the default playlist variable
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						// The static field is assigned before the broadcast is sent, so receivers
						// that call getCurrentPlaylist already see the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(broadcastIntent);
				}
			} 

			else if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist collapsedPlaylist = currentPlaylist;
				
				// Without a current playlist there is nothing to expand, so the request fails
				// before any resources are read.
				if(null == collapsedPlaylist) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				
				//Used only if there is an error
				String collapsedId = collapsedPlaylist.getId();
				
				int filesResId = intent.getIntExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
						0);
				int descResId = intent.getIntExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackResId = intent.getIntExtra(
						"com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist expandedPlaylist = null;
				
				// A CANCEL that arrived before this point skips the resource reads and the build
				// entirely.
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, collapsedPlaylist.getId());
					return;
				}
				else if(null != collapsedPlaylist) {
					
					Resources res = getResources();
					if( null != res ) {
						// The field is assigned before the slow work begins so that a CANCEL
						// arriving meanwhile can reach this expander.
						expander = new PlaylistExpander(collapsedPlaylist.getId(), 
								collapsedPlaylist.getTitle());
						if( null != expander ) {
							
							// Each id comes from an extra that defaults to 0; the four arrays are
							// handed together to addTracks, and the result of build becomes the
							// expanded playlist.
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descResId);
							String[] trackTypes = res.getStringArray(trackResId);
							
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// If the expander is cancelled, the built playlist is discarded and the error
				// broadcast carries the collapsed playlist's id.
				if( null != expander && expander.isCancelled() ) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, collapsedId);
				}
				else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// Update the default playlist variable
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent
								.setAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					if( saveAfterExpanding ) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, collapsedId);
				}
			} 

			else if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// Saves whichever playlist is current when the worker reaches this request, so a
				// LOAD or EXPAND queued ahead of the SAVE decides what is written.
				savePlaylist(currentPlaylist, filename);
			} 

			else if ("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.CANCEL".equals(action)) { 
				//Cancellation is handled in onStartCommand().
			} 
		}

	}

	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		// Assigned to the field before loading so that a cancel or destroy can reach this load.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long playlistTimestamp = playlistStore.timestamp;
					long fileAgeMillisecs = currentTimeMillis - playlistTimestamp;
					// The file counts as stale when its age is negative or above a positive limit.
					// Example: with a limit of 1000, a timestamp of 9000 and a clock of 8000, the
					// age is -1000, so the status becomes STALE.
					if (maxAgeMillisecs > 0L && (fileAgeMillisecs < 0 ||
							fileAgeMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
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
	
	private void savePlaylist(Playlist playlist, final String filename) {
		// A null playlist or a null or empty name fails with ERROR_SAVING before any store is
		// created.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		//Needed for a save that happens after an expansion; otherwise the
		//status would still read "Expanded".
		setStatus(PlaylistStatus.SAVING);
		// Replaces any earlier store in the field; onDestroy does not cancel it while the status
		// reads SAVING.
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				// SAVED is recorded before the broadcast, so a receiver that calls readStatus sees
				// the finished state.
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}
	
	/**
	 * The receiver tells errors apart by the status extra, which holds the value set just before
	 * this call; the filename and playlist id are included only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if( null != filename ) {
			broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		}
		if( null != playlistId ) {
			broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Keeps the field and the preferences file in step; commit writes synchronously, so readStatus
	 * in another component sees the new value before the handler continues.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = getSharedPreferences(
				"com.mivorio.dev378700.app462095.Radio93716.PlaylistManager"
				, Context.MODE_PRIVATE);
		
		if (null != sharedPref) {
			SharedPreferences.Editor editor = sharedPref.edit();
			if( null != editor ) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
}
