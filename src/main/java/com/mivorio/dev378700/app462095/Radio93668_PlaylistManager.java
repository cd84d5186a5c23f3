/*
 * Serves load, expand and save requests for playlists, run in order on the IntentService worker
 * thread and selected by intent action, with every outcome sent out as a broadcast. Status is kept
 * both in a field and in a private preferences file, so the static query helpers report progress
 * to other components without a binding. The static current playlist links the actions: LOAD and
 * EXPAND set it, EXPAND builds from it, SAVE writes it. CANCEL is intercepted in onStartCommand on
 * the main thread rather than waiting its turn in the queue.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93668_PlaylistManager extends IntentService {
	
	/**
	 * Set on the main thread and polled on the worker thread, so it is volatile; this code never
	 * clears it.
	 */
	private volatile boolean cancelled;
	/**
	 * Shared across instances of this service and with callers of the static accessors.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Last status set here; broadcastError and the not-loaded broadcast read its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore storage;
	/**
	 * Held so onStartCommand and onDestroy can cancel an expansion in progress.
	 */
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Yields a playlist only when loading succeeds and the stored timestamp is within maxAgeMillis
	 * of the time read before loading. For example, a limit of 86400000 and a timestamp two days
	 * old give an age of 172800000, so status becomes STALE and null is returned. A limit of zero
	 * or below skips the age test.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {		
		Playlist playlist = null;
		storage = new PlaylistStore();
		
		if (storage != null) {		
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// No status is set on this path, so it stays LOADING for the caller to inspect.
				if ((storage.isCancelled()) || (storage.isFailed()))
					return null;									
				long age = now - storage.timestamp;
				if ((maxAgeMillis <= 0) || ((age >= 0) && (age <= maxAgeMillis))) {
					playlist = storage.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				} else {
					setStatus(PlaylistStatus.STALE);									
				}												
			} catch (FileNotFoundException fe) {					
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException io) {
				io.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);					
			}
		}
		
		return playlist;	
	}
	
	/**
	 * UNKNOWN when no status has been committed yet; stored values come from status.name(), so
	 * valueOf turns them back into constants.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;								
		SharedPreferences sp = ctx.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager", MODE_PRIVATE);								
		if ((sp != null) && (sp.contains("STATUS"))) {										
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));										
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Any failure, including missing input or an IOException while writing, ends in ERROR_SAVING
	 * and an error broadcast; success returns early after the saved broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		/* save the playlist in this service and broadcast the result */		
		if ((playlist != null) && (filename != null) && (!"".equals(filename))) {						
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(playlist);
			if (storage == null) return;
			try {
				storage.save(this, filename);										
				setStatus(PlaylistStatus.SAVED);
				Intent i = new Intent();
				i.setAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_SAVED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);
				return;
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * commit is synchronous, so the value is visible to readStatus as soon as this returns. Set
	 * status before broadcastError, which copies it into the intent.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Filename and playlist id extras are added only when non-null; STATUS is always present.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);			
	}
	
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	/**
	 * Both helpers read the committed status, not a running instance, so they answer from any
	 * component.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	public Radio93668_PlaylistManager() {
		super(Radio93668_PlaylistManager.class.getSimpleName());
	}		

	@Override
	public void onCreate() {
		super.onCreate();			
	}

	/**
	 * A save still under way is not cancelled, so its file is finished; other pending or running
	 * store work and any active expansion are cancelled.
	 */
	@Override
	public void onDestroy() {				
		if ((status != PlaylistStatus.SAVING) && (storage != null) && ((storage.isPending()) || (storage.isRunning()))) {
			storage.state = TaskState.CANCELLED;
		}				
		
		if ((expander != null) && ((expander.isPending()) || (expander.isRunning()))) {
			expander.cancel();
		}
		
		super.onDestroy();
	}	

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		
		String action = intent.getAction();		
		if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");			
			// Default age limit of 86400000 ms, one day.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);			
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Cancellation can arrive from onStartCommand while the load runs, so it is checked
			// afterwards and overrides the load result.
			if ((cancelled) || ((storage != null) && (storage.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {				
					Intent i = new Intent();
					i.setAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Assigned before broadcasting so receivers that call getCurrentPlaylist get
					// the loaded playlist.
					currentPlaylist = playlist;
					i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				}
			} else {
				/* playlist was not loaded, e.g. it is not stored yet or is stale; the status extra tells why. */
				Intent i = new Intent();
				// The STATUS extra is STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the store
				// reported failure without an exception.
				i.setAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
				i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);			
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist current = currentPlaylist;
			if (current != null) {
				Playlist playlist = null;
				String playlistId = current.getId();
				// Missing resource-id extras default to 0.
				int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// With no filename extra, the test still passes because "".equals(null) is false,
				// and savePlaylist later reports ERROR_SAVING.
				boolean theSaveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				// An earlier cancel skips building altogether.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, current.getId());
					return;
				} else if (current != null) { 
					Resources res = getResources();
					if (res != null) {
						expander = new PlaylistExpander(current.getId(), current.getTitle());
						if (expander != null) {
							String[] theFiles = res.getStringArray(filesResId);		
							String[] theTitles = res.getStringArray(titlesResId);
							String[] theDescriptions = res.getStringArray(descriptionsResId);
							String[] theTrackTypes = res.getStringArray(trackTypesResId);
							playlist = expander.addTracks(theFiles, theTitles, theDescriptions, theTrackTypes).build();
						}
					}						
				}
				// Cancellation during building takes priority over a built playlist, which is then
				// discarded.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(i);
					}
					// The save follows the EXPANDED broadcast, moving status through SAVING to
					// SAVED or ERROR_SAVING.
					if (theSaveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// Nothing to expand without a current playlist, so no id goes with the error.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
			// Uses the shared current playlist; a null one leads to ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.CANCEL".equals(action)) {
			/* this does nothing and determining whether to cancel takes place in onStartCommand */
		}
	}
	
	/**
	 * Called on the main thread as each intent arrives, before it joins the queue, so a CANCEL
	 * reaches work already running on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();					
			if ("com.mivorio.dev378700.app462095.Radio93668.PlaylistManager.action.CANCEL".equals(action)) {
				/* the task will be cancelled when next it checks the cancellation flag, then its status will be set appropriately. */				
				cancelled = true;
				if (storage != null) {
					// The store's state is written directly; the LOAD branch sees it via
					// isCancelled.
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued by super; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
