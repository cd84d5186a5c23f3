/*
 * Runs playlist load, expand and save requests one at a time on a background worker, reports each
 * outcome as a broadcast, and records progress as a status held both in a field and in private
 * shared preferences. onHandleIntent dispatches on the intent action. LOAD reads a file through a
 * PlaylistStore and checks its age, EXPAND builds a fuller playlist from four string-array
 * resources through a PlaylistExpander, and SAVE writes the current playlist. A loaded or expanded
 * playlist goes into a static field, which the static getter and later EXPAND or SAVE requests
 * read. A CANCEL action is caught in onStartCommand before it is queued, and it flags the running
 * store and expander.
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
public class Radio93715_PlaylistManager extends IntentService {

	/**
	 * Mirrors the last value passed to setStatus; it is volatile because the worker thread writes
	 * it while onDestroy and onStartCommand read it on the main thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it outlives any one service instance; it is the input to EXPAND and SAVE, and
	 * only a successful LOAD or EXPAND or a call to setCurrentPlaylist replaces it.
	 */
	private static Playlist currentPlaylist;
	private volatile PlaylistStore playlistStore;
    /**
     * Set by a CANCEL action and never cleared, so every later LOAD or EXPAND handled by this
     * instance reports as cancelled.
     */
    private volatile boolean cancelled;
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Lets other components read the status without binding to the service, by opening the same
	 * private preferences file that setStatus writes. Returns UNKNOWN when nothing is stored; a
	 * stored value must be the name of a PlaylistStatus constant, because valueOf throws
	 * IllegalArgumentException for any other string.
	 */
	static PlaylistStatus readStatus(ContextWrapper cxWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPref = cxWrapper.getSharedPreferences(
			"com.mivorio.dev378700.app462095.Radio93715.PlaylistManager"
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
		Radio93715_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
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
	

	public Radio93715_PlaylistManager() {
		super("Radio93715_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is running or pending is marked cancelled unless the status is SAVING, so
		// destroying the service does not stop a save; a live expander is cancelled in either
		// case.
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
		// Runs on the main thread as each intent arrives, before it is queued, so a CANCEL reaches
		// these flags while the worker is still handling an earlier request. The CANCEL intent is
		// still passed on and queued, and onHandleIntent then ignores it.
		if( intent != null && "com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.CANCEL".equals( intent.getAction()) ) {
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
			
			if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				long maxAgeMs = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);
				// A missing or empty file name fails at once with ERROR_LOADING; the error
				// broadcast carries the name only when it is non-null.
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				
				Playlist playlist = loadPlaylist(filename, maxAgeMs);
				// Cancellation is checked after the load returns and takes priority over its
				// result, so a playlist loaded just before a CANCEL is dropped and currentPlaylist
				// keeps its old value.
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
								.setAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_LOADED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						broadcastIntent.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent
							.setAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status extra tells receivers why nothing was loaded: STALE, NOT_FOUND,
					// ERROR_LOADING, or LOADING when the store reported failure without throwing.
					broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
					broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
							filename);
					sendBroadcast(broadcastIntent);
				}
			} 

			else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist most recently loaded, expanded or set; with
				// none, the request fails with ERROR_EXPANDING and the broadcast carries no id.
				Playlist collapsedPlaylist = currentPlaylist;
				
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
				// Saving afterwards needs the flag and a name other than the empty string; a null
				// name passes this test, and savePlaylist then refuses it with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(filename) &&
						intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				Playlist expandedPlaylist = null;
				
				if(cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, collapsedPlaylist.getId());
					return;
				}
				else if(null != collapsedPlaylist) {
					
					Resources res = getResources();
					if( null != res ) {
						expander = new PlaylistExpander(collapsedPlaylist.getId(), 
								collapsedPlaylist.getTitle());
						if( null != expander ) {
							
							String[] files = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descResId);
							String[] trackTypes = res.getStringArray(trackResId);
							
							expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
						}
					}
				}
				
				// The expander's cancel state is checked before the result, so even a fully built
				// playlist is dropped and reported as CANCELLED_EXPANDING with the collapsed id.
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
								.setAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						broadcastIntent
								.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(
								"com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					// By this point the status is EXPANDED and the broadcast has been sent;
					// savePlaylist then moves the status on to SAVING and then to SAVED or
					// ERROR_SAVING.
					if( saveAfterExpanding ) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, collapsedId);
				}
			} 

			else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				savePlaylist(currentPlaylist, filename);
			} 

			else if ("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.CANCEL".equals(action)) { 
				//Cancellation is handled in onStartCommand().
			} 
		}

	}

	/**
	 * Returns a playlist only when the store loads without being cancelled or failing and the file
	 * is fresh; otherwise it returns null and leaves the reason in the status. The clock is read
	 * before the load, so time spent reading does not count toward the file's age.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long currentTimeMillis = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if(!playlistStore.isCancelled() && !playlistStore.isFailed()) {
					long playlistTimestamp = playlistStore.timestamp;
					long fileAgeMillisecs = currentTimeMillis - playlistTimestamp;
					// A max age of zero or less turns the check off, and a timestamp in the future
					// gives a negative age, which counts as stale. Example: with a max age of
					// 1000, a clock of 5000 and a timestamp of 3500, the age is 1500, so the
					// status becomes STALE and null is returned.
					if (maxAgeMillisecs > 0L && (fileAgeMillisecs < 0 ||
							fileAgeMillisecs > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is caught before its parent IOException, so a missing file
				// is reported as NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, final String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		//Needed for a save that happens after an expansion; otherwise the
		//status would still read "Expanded".
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore != null) {
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent
						.setAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * Each caller sets the status first, so the status extra names the specific error or
	 * cancellation; the filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent
				.setAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.ERROR");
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
	 * Updates the field and writes the name to the preferences file that readStatus reads; commit
	 * writes synchronously, so the value is stored before the handler goes on.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		
		SharedPreferences sharedPref = getSharedPreferences(
				"com.mivorio.dev378700.app462095.Radio93715.PlaylistManager"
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
