/*
 * Carries out playlist load, expand and save requests in order on an IntentService worker thread,
 * picking the work by the intent action. Every step stores a PlaylistStatus in the status field
 * and, through setStatus, in private shared preferences. The static readStatus helpers read those
 * preferences, so progress can be checked without an instance. The resulting playlist is held in
 * the static currentPlaylist, which EXPAND and SAVE reuse, and broadcasts carrying the filename or
 * playlist id report each result. CANCEL is handled in onStartCommand on the main thread, where it
 * sets flags that the worker tests after loading or expanding.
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

public class Radio93699_PlaylistManager extends IntentService {

	/**
	 * Holds the latest status of this instance. It is volatile because onDestroy reads it on the
	 * main thread while the worker thread writes it in onHandleIntent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Holds the store for the current load or save. A new one is created per call, so CANCEL and
	 * onDestroy reach the one in progress.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	/**
	 * Once a CANCEL intent sets this, it is never cleared on this instance, so any later LOAD or
	 * EXPAND handled here also ends as cancelled.
	 */
	private volatile boolean cancelRequested;
	/**
	 * Static, so the playlist survives this service instance and is shared by every caller of
	 * getCurrentPlaylist and setCurrentPlaylist in the process.
	 */
	private static Playlist currentPlaylist;

	public Radio93699_PlaylistManager() {
		super("Radio93699_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist(){
		return currentPlaylist;
	}

	/**
	 * Gives back the stored playlist only when the store neither cancels nor fails and the
	 * playlist's age is within the limit; otherwise it returns null. A cancelled or failed store
	 * leaves the status as the caller set it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs){
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null){	
			try {
				// Taken before the load, so the age counts from the start of the request and not
				// from when reading finished.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (!playlistStore.isCancelled() && playlistStore.isFailed()==false){
					long ageInMilliSecs = now - playlistStore.timestamp;				
					// A limit of zero or less skips this check. With the default 86400000 ms, a
					// file stamped 100000000 ms ago is over the limit and becomes STALE. A
					// timestamp ahead of now gives a negative age, which is also STALE.
					if (maxAgeInMilliSecs > 0 && (ageInMilliSecs < 0 || ageInMilliSecs > maxAgeInMilliSecs)){
						// playlist is older than the maximum age, or its age cannot be determined:
						setStatus(PlaylistStatus.STALE);
					} else {
						// playlist is recent enough, or no maximum age is set:
						playlist = playlistStore.getPlaylist(this);
						// Only this branch returns a non-null playlist.
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				// playlist file does not exist:
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				// Remaining I/O errors are logged and become ERROR_LOADING. A missing file was
				// already caught above as NOT_FOUND, and Java requires that catch to stay first.
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		return playlist;
	}

	/**
	 * Reads the status that setStatus wrote to the same preferences file, and gives UNKNOWN when
	 * none is stored. valueOf throws IllegalArgumentException for a stored name that
	 * PlaylistStatus lacks.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains("STATUS")){
			status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}	
	
	/**
	 * Lets callers install a playlist before sending EXPAND or SAVE, since both of them read
	 * currentPlaylist.
	 */
	static void setCurrentPlaylist(Playlist playlist){
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves only when the playlist is non-null and the filename is non-empty. Anything else, or an
	 * IOException from save, leads to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename){
		
		if (playlist != null && filename != null && !"".equals(filename)){
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore == null){
				return;
			}
			try {
				playlistStore.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				
				// send 'playlist_saved' broadcast:
				Intent intent = new Intent();
				intent.setAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// This extra tells receivers which file was written, and it uses the same key as
				// the load and error broadcasts.
				intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(intent);
				return;
				
			} catch (IOException e) {
				e.printStackTrace();
				// fall through and report error:
			}
		}
					
		// report error:
		setStatus(PlaylistStatus.ERROR_SAVING);
		// No playlist id is given here, so the error broadcast has the status and, if it is
		// non-null, the filename.
		broadcastError(filename, null);
	}
	
	/**
	 * Sets the in-memory field, then stores the name with commit, a synchronous write. readStatus
	 * therefore sees the new value as soon as this method returns.
	 */
	private void setStatus(PlaylistStatus status){
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null){
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null){
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status field, so each caller must call setStatus with the error status
	 * before calling this. The filename and playlist id extras are attached only when they are
	 * non-null.
	 */
	private void broadcastError(String filename, String playlistId){
		
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
		if (filename != null)
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
		if (playlistId != null)
			intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
			
		sendBroadcast(intent);		
	}
		
	static boolean isExpanding(ContextWrapper context){
		return readStatus(context) == PlaylistStatus.EXPANDING ;
	}
	/**
	 * These checks read the persisted status rather than the field, so any context can use them
	 * without a running instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||status == PlaylistStatus.EXPANDING);
	}	
	static boolean isSavingOrExpanding(ContextWrapper context){
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	
	
	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		
		// When the service is destroyed, a store that is running or pending is marked cancelled,
		// unless the status is SAVING.
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())){
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())){
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null){
			
			String filename;			
			
			
			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.LOAD".equals(action)) {
	
				setStatus(PlaylistStatus.LOADING);

				filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// Falls back to one day (86400000 ms) without the extra. A value of zero or less
				// turns off the age check in loadPlaylist.
				long maxAgeInMilliSecs = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename == null || "".equals(filename)){
					// invalid filename:
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				} else {
					Playlist playlist = loadPlaylist(filename, maxAgeInMilliSecs);
					// Cancellation is checked before success, so a playlist that loaded after
					// CANCEL came in is dropped and currentPlaylist keeps its old value.
					if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())  ){
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {

						// playlist loaded successfully:
						if (playlist != null){
							
							// send 'playlist loaded' broadcast:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is updated before sending, so a receiver calling
							// getCurrentPlaylist sees the loaded playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
						
					} else {
						// playlist not loaded:

						// send 'playlist not loaded' broadcast:
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind: STALE, NOT_FOUND or
						// ERROR_LOADING, or still LOADING when the store reported a failure.
						broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
						broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(broadcastIntent);
						
					}
				}			
				
			} else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.EXPAND".equals(action)) {
	
				setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId = "";
							
				// Expansion needs a playlist from an earlier LOAD, EXPAND or setCurrentPlaylist.
				// If there is none, it fails straight away, and the error broadcast has no
				// filename or id.
				if (this.currentPlaylist == null){

					// failed to request playlist expansion:
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				} else {
					
					playlistId = this.currentPlaylist.getId();					
					// All four resource ids must be provided. The default 0 is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
										
					filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
					boolean persist = false;
					// Saving after expansion is considered only for a non-empty filename. A null
					// filename still reads the flag, after which savePlaylist reports
					// ERROR_SAVING.
					if (!"".equals(filename)){
						persist = intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					
					Playlist expandedPlaylist = null;
					
					// A CANCEL received by now ends the request before any resources are read.
					if (cancelRequested){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
						return;
					} else if (this.currentPlaylist != null){
						Resources res = getResources();
						if (res != null){
							// The expander is seeded with the current playlist's id and title, and
							// then given the four string arrays read from resources as tracks.
							expander = new PlaylistExpander(this.currentPlaylist.getId(), this.currentPlaylist.getTitle());
							if (expander != null){
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] types = res.getStringArray(typesResId);
								
								expandedPlaylist=expander.addTracks(files, titles, descriptions, types).build();
							}
						}
					}		

					// A cancel through expander.cancel() outranks a built result, so
					// currentPlaylist is not replaced after a cancelled expansion.
					if (expander != null && expander.isCancelled()){
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {

						// playlist expansion succeeded:
						setStatus(PlaylistStatus.EXPANDED);							

						if (expandedPlaylist != null){
							
							// send 'playlist expanded' broadcast:
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is swapped before the broadcast, so later EXPAND or
							// SAVE requests use the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcastIntent);
						}
	
						// The save comes after the EXPANDED broadcast. Receivers see
						// PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error, and the
						// status goes from EXPANDED to SAVED or ERROR_SAVING.
						if (expandedPlaylist != null && persist){
							savePlaylist(expandedPlaylist, filename);
						}
		
					} else {
						// playlist expansion failed:
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				
			} else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.SAVE".equals(action)) {
	
				setStatus(PlaylistStatus.SAVING);
				
				filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
				// Saves the playlist currently held. A null playlist or a missing or empty
				// filename makes savePlaylist report ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			
			} else if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.CANCEL".equals(action)) {
				// cancellation is handled in onStartCommand()
				
			}		
			
		}
	}
	
	
	/**
	 * Called on the main thread before the intent joins the worker queue, so CANCEL applies even
	 * while an earlier request is still running.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		if (intent != null){

			final String action = intent.getAction();
			if ("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.CANCEL".equals(action)) {
				cancelRequested = true;
				if (playlistStore != null){
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null){
					expander.cancel();
				}
				// The CANCEL intent is still passed to super below, and onHandleIntent has nothing
				// to do for it.
				stopSelf();							
			}	
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
}
