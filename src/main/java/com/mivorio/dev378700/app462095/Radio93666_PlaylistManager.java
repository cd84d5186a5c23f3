/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, picking the work by intent action and reporting each outcome as a broadcast. Each step
 * records a PlaylistStatus both in a field and in private preferences, so the static helpers can
 * read progress from any component without binding. A loaded or expanded playlist is kept in a
 * static field that SAVE writes back out, so a save only has something to write after a load or
 * expand succeeded or setCurrentPlaylist was called. CANCEL is caught in onStartCommand on the
 * main thread, ahead of the queue, and flags the running work.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93666_PlaylistManager extends IntentService {
	
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
	 * nothing here resets it, so once set it stays set for this instance's life.
	 */
	private volatile boolean cancelled;
	/**
	 * Static, so it outlives service instances; LOAD and EXPAND replace it and SAVE reads it.
	 */
	private static Playlist currentPlaylist;
	/**
	 * In-memory mirror of the persisted status; the error and not-loaded broadcasts copy its name.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Kept in a field so onStartCommand and onDestroy can mark the load or save running in it as
	 * cancelled.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistExpander expander;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null unless the stored playlist loads and is fresh enough. The time is taken before
	 * loading, so load time counts toward age: with the default limit of 86400000 and a timestamp
	 * one hour old, age is 3600000 and the playlist is returned as FRESH. A timestamp in the
	 * future gives a negative age and is STALE; a limit of zero or less accepts any age.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {		
		Playlist playlist = null;
		storage = new PlaylistStore();
		
		if (storage != null) {		
			try {
				long now = System.currentTimeMillis();
				storage.load(this, filename);
				// A cancelled or failed load returns without setting a status, so status stays at
				// what the caller set, LOADING.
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
	 * Returns the last status setStatus committed, or UNKNOWN when none was written; setStatus
	 * stores enum names, so valueOf maps them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;								
		SharedPreferences sp = ctx.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager", MODE_PRIVATE);								
		if ((sp != null) && (sp.contains("STATUS"))) {										
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));										
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException while writing all fall through
	 * to ERROR_SAVING and an error broadcast carrying the filename when there is one.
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
				i.setAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * commit writes synchronously, so a readStatus call right after sees the new value. Callers
	 * set status before broadcastError because that intent carries it.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager", MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * STATUS is always sent; filename and playlist id only when given.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.ERROR");
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(i);			
	}
	
	/**
	 * These read only the persisted status, so they work from any component and report the last
	 * value committed, even after this service has stopped.
	 */
	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		PlaylistStatus status = readStatus(ctx);
		return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
	}
	
	public Radio93666_PlaylistManager() {
		// The name passed to super names the worker thread.
		super(Radio93666_PlaylistManager.class.getSimpleName());
	}		

	@Override
	public void onCreate() {
		super.onCreate();			
	}

	@Override
	public void onDestroy() {				
		// A store in the middle of a save is left alone so the file write is not cut off;
		// otherwise pending or running store and expander work is cancelled as the service goes
		// away.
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
		if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.LOAD".equals(action)) {
			setStatus(PlaylistStatus.LOADING);
			String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");			
			// Defaults to 86400000 ms, one day, when the extra is absent.
			long maxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);			
			if ((filename == null) || ("".equals(filename))) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(filename, null);
				return;
			}
			Playlist playlist = loadPlaylist(filename, maxAgeMillis);
			// Checked after loading because a CANCEL handled in onStartCommand can arrive while
			// the load runs; a cancelled load overrides whatever loadPlaylist returned.
			if ((cancelled) || ((storage != null) && (storage.isCancelled())) || ((expander != null) && (expander.isCancelled()))) {
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(filename, null);
				return;
			}
			if (playlist != null) {
				if (playlist != null) {				
					Intent i = new Intent();
					i.setAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_LOADED");
					i.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers calling getCurrentPlaylist see the new
					// playlist.
					currentPlaylist = playlist;
					i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(i);
				}
			} else {
				/* playlist was not loaded, e.g. it is not stored yet or is stale; the status extra tells why. */
				Intent i = new Intent();
				// Status here is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING when the
				// store failed without throwing.
				i.setAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
				i.addCategory(Intent.CATEGORY_DEFAULT);
				i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
				i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(i);			
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			Playlist current = currentPlaylist;
			if (current != null) {
				Playlist playlist = null;
				String playlistId = current.getId();
				// Resource ids default to 0 when an extra is missing; all four arrays are handed
				// to the expander together.
				int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
				int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
				int descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
				int trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
				String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// A null filename passes this test, since "".equals(null) is false; savePlaylist
				// then rejects it with ERROR_SAVING.
				boolean theSaveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
				// Checked before building so a cancel already received skips the expansion
				// entirely.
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
				// A cancel during building wins over a built playlist, so the result is dropped
				// and the current playlist is kept.
				if ((expander != null) && (expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				}
				else if (playlist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent i = new Intent();
						i.setAction("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
						i.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = playlist;
						i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
						sendBroadcast(i);
					}
					// Runs after the EXPANDED broadcast, so status moves from EXPANDED to SAVING
					// and then to SAVED or ERROR_SAVING.
					if (theSaveAfterExpanding) {
						savePlaylist(playlist, filename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else {
				// There is no current playlist to expand, so the error carries no id.
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.SAVE".equals(action)) {
			setStatus(PlaylistStatus.SAVING);
			String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
			// Saves whatever playlist is current; if nothing was loaded or expanded it is null and
			// the result is ERROR_SAVING.
			savePlaylist(currentPlaylist, filename);
		} else if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.CANCEL".equals(action)) {
			/* this does nothing and determining whether to cancel takes place in onStartCommand */
		}
	}
	
	/**
	 * Runs on the main thread for each delivered intent before it is queued, so CANCEL takes
	 * effect while an earlier intent is still being handled on the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();					
			if ("com.mivorio.dev378700.app462095.Radio93666.PlaylistManager.action.CANCEL".equals(action)) {
				/* the task will be cancelled when next it checks the cancellation flag, then its status will be set appropriately. */				
				cancelled = true;
				if (storage != null) {
					// Sets the store's state directly; the LOAD branch reads it back through
					// isCancelled.
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		// The CANCEL intent is still queued here; its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
