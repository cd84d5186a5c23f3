/*
 * Handles playlist loading, expansion and saving through an IntentService whose worker thread
 * takes one intent at a time. A LOAD intent restores a saved playlist if it is fresh enough, and
 * EXPAND combines the in-memory playlist with four string-array resources into a larger one,
 * optionally saving it afterwards. SAVE writes the in-memory playlist to a named file. Progress is
 * kept as a PlaylistStatus in a field and mirrored into private SharedPreferences for the static
 * query helpers, and every result is announced by a CATEGORY_DEFAULT broadcast. The playlist
 * itself sits in a static field that LOAD or setCurrentPlaylist must fill before EXPAND or SAVE
 * can do anything, while CANCEL is acted on in onStartCommand on the main thread.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93647_PlaylistManager extends IntentService {

    /**
     * STATUS is the key and PLAYLIST_MANAGER the preferences file; both setStatus and readStatus
     * rely on this pair, and the Radio93647 part of the file name keeps this status separate from
     * Radio93646_PlaylistManager's.
     */
    private static final String STATUS = "STATUS";
    private static final String PLAYLIST_MANAGER = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager";

    /**
     * These actions carry the Radio93647 prefix and so differ from Radio93646_PlaylistManager's,
     * whereas the extra keys further down are the same in both classes.
     */
    private static final String LOAD = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.LOAD";
    private static final String EXPAND = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.EXPAND";
    private static final String SAVE = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.SAVE";
    private static final String CANCEL = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.action.CANCEL";

    /**
     * FILENAME accompanies load and save results, PLAYLIST_ID accompanies expansion, and STATUS
     * goes with ERROR and PLAYLIST_NOT_LOADED.
     */
    private static final String PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ERROR = "com.mivorio.dev378700.app462095.Radio93647.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Changed only via setStatus so it agrees with the stored copy; volatile because the worker
     * writes it and onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * One playlist for all instances and the static accessors; it is replaced only after a
     * successful LOAD or EXPAND, so failures leave the earlier one in place.
     */
    private static Playlist playlist;
    /**
     * The active store and expander are held here so the main-thread callbacks can cancel them; a
     * new store is made for each load or save and a new expander for each expansion.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Once a CANCEL sets this it stays true for the instance, so a later LOAD or EXPAND on the
     * same instance is reported as cancelled.
     */
    private volatile boolean cancelled;

    public Radio93647_PlaylistManager() {
        super("Radio93647_PlaylistManager");
    }

   
    /**
     * Null until a LOAD succeeds or setCurrentPlaylist supplies a playlist.
     */
    static Playlist getCurrentPlaylist () {
        return playlist;
    }
    
    /**
     * Yields a playlist only if the store finished neither cancelled nor failed and the age test
     * passes; otherwise yields null with STALE, NOT_FOUND or ERROR_LOADING, or with the earlier
     * status if the store failed or was cancelled without throwing.
     */
    private Playlist loadPlaylist (String filename, long maxAgeMillisecs) {
    
        Playlist thePlaylist = null;
        
        playlistStore = new PlaylistStore ();
        if (playlistStore != null) {
            try {
                // Captured before the read, so slow loading does not make a playlist look older.
                long now = System.currentTimeMillis();
                // FileNotFoundException extends IOException and has to be caught first to be
                // reported as NOT_FOUND.
                playlistStore.load(this, filename);
                if (playlistStore.isCancelled() == false && playlistStore.isFailed() == false) {
                    long age = (now - playlistStore.timestamp);
                    // Zero or a negative maximum accepts any age. Under the one-day default of
                    // 86,400,000 ms, an age of 3,600,000 ms gives FRESH, 90,000,000 ms gives
                    // STALE, and a negative age from a future timestamp also gives STALE.
                    if (maxAgeMillisecs <= 0 || (age >= 0 && age <= maxAgeMillisecs)) {
                        thePlaylist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Playlist has expired
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException fnfo) {
                // Didn't find the saved playlist
                setStatus(PlaylistStatus.NOT_FOUND);            
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);            
            }
        }
      
        return thePlaylist;
   }

   /**
    * Usable from any component without starting the service; gives UNKNOWN if no status has been
    * stored yet.
    */
   static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = cw.getSharedPreferences(PLAYLIST_MANAGER, ContextWrapper.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS)) {
                String status = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
                // Throws IllegalArgumentException when the stored string is not a PlaylistStatus
                // constant name.
                playlistStatus = PlaylistStatus.valueOf(status);
            }
        }
        return playlistStatus;
    }

    static void setCurrentPlaylist(Playlist thePlaylist) {
        playlist = thePlaylist;
    }

    /**
     * Any rejected input (null playlist, null or empty filename) or an IOException from save leads
     * to ERROR_SAVING and an ERROR broadcast with the filename; a normal return from save leads to
     * SAVED and PLAYLIST_SAVED.
     */
    private void savePlaylist (Playlist pl, String filename) {

        boolean success = false;

        if (pl != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            playlistStore = new PlaylistStore (pl);
            if (playlistStore != null) {

                try {
                    playlistStore.save(this, filename);
                    success = true;      
                    // Stored ahead of the broadcast, so receivers that check readStatus already
                    // find SAVED.
                    setStatus(PlaylistStatus.SAVED);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

            }
        
            if (success == true) {
                Intent intent = new Intent ();
                intent.setAction(PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(intent);
            }
            
        }

        // Covers rejected inputs too, where SAVING was never set by this method.
        if (success == false) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError (filename, null);
        }

    }

    /**
     * Updates field and preferences together; commit is synchronous on the calling thread, so
     * other readers see the value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(STATUS, status.name());                   
                editor.commit();
            }
        }
    }

    /**
     * Carries the status that was just set so receivers can tell which step failed; null filename
     * or playlistId are left out.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent ();
        intent.setAction(ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * All three helpers consult the stored status, not the field, so they work with no instance
     * running; a status saved by a process that ended mid-task still looks in progress.
     */
    static boolean  isExpanding (ContextWrapper cw) {

        boolean expanding = false;

        PlaylistStatus playlistStatus = readStatus(cw);
        if (playlistStatus == PlaylistStatus.EXPANDING) {
            expanding = true;
        }

        return expanding;
    }

     static boolean  isLoadingOrExpanding (ContextWrapper cw) {

        boolean loadingOrExpanding = false;

        PlaylistStatus playlistStatus = readStatus(cw);
        if (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING) {
            loadingOrExpanding = true;
        }

        return loadingOrExpanding;
    }

     static boolean  isSavingOrExpanding (ContextWrapper cw) {

        boolean savingOrExpanding = false;

        PlaylistStatus playlistStatus = readStatus(cw);
        if (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING) {
            savingOrExpanding = true;
        }

        return savingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel work still in progress, but let a running save finish
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // The expander, unlike the store, is cancelled in any status if pending or running.
        if (expander != null &&
            (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

     @Override
    protected void onHandleIntent(Intent intent) {

        // Dispatches on action to LOAD, EXPAND or SAVE; a CANCEL arriving here has already been
        // handled by onStartCommand.
        if (intent != null) {

            final String action = intent.getAction();

            if (LOAD.equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, the maximum age is one day.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                if (filename != null && !"".equals(filename)) {
                
                    // Load playlist from its store

                    Playlist loadedPlaylist = null;
                    loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);

                    
                    // Evaluated after the load, so a CANCEL arriving during loading overrides a
                    // loaded result; the expander test sees any expander kept from an earlier
                    // EXPAND on this instance.
                    if (cancelled ||
                        (playlistStore != null && playlistStore.isCancelled()) ||
                        (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError (filename, null);
                    } else if (loadedPlaylist != null) {

                        if (loadedPlaylist != null) {

                            Intent intent_ = new Intent();
                            intent_.setAction(PLAYLIST_LOADED);
                            intent_.addCategory(Intent.CATEGORY_DEFAULT);
                            // Updated before the broadcast, so getCurrentPlaylist in a receiver
                            // returns the loaded playlist.
                            playlist = loadedPlaylist;
                            intent_.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(intent_);

                        }

                    } else {

                        Intent intent_ = new Intent();
                        intent_.setAction(PLAYLIST_NOT_LOADED);
                        intent_.addCategory(Intent.CATEGORY_DEFAULT);
                        // Explains the empty result, for example STALE or NOT_FOUND.
                        intent_.putExtra(EXTRA_STATUS, status.name());
                        intent_.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(intent_);

                    }

                } else {
                    // Without a usable filename the store is never created and the outcome is
                    // ERROR_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError (filename, null);
                }

            } else if (EXPAND.equals(action)) {

                // Stored before anything is checked, so isExpanding returns true until EXPANDED,
                // CANCELLED_EXPANDING or ERROR_EXPANDING replaces it.
                setStatus(PlaylistStatus.EXPANDING);

                // Copied to a local so one playlist is used throughout, even if setCurrentPlaylist
                // changes the field from another thread.
                Playlist current = playlist;
                Playlist expandedPlaylist = null;
                String playlistId = null;

                if (current != null) {

                    playlistId = current.getId();

                    // Each absent resource id becomes 0, and getStringArray(0) throws
                    // Resources.NotFoundException, so all four ids are required.
                    int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // A null filename is not equal to the empty string and so still enables
                    // saving, which then fails as ERROR_SAVING; an empty filename or a false or
                    // absent flag disables it.
                    if ("".equals(filename) == false &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)) {
                        saveAfterExpanding = true;
                    }

                    //
                    // Expand
                    //

                    // Check whether there's a problem before we start

                    if (cancelled) {
                        // Returning here means a CANCEL that came first prevents any resource from
                        // being read.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, current.getId());
                        return;
                    } else if (current == null) {
                    } else {

                        Resources res = getResources();
                        if (res != null) {

                            // Takes the current playlist's id and title; addTracks receives files,
                            // titles, descriptions and track types in that order, and build
                            // returns the result.
                            expander = new PlaylistExpander (current.getId(), current.getTitle());

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResourceId);
                                String[] titles = res.getStringArray(titlesResourceId);
                                String[] descriptions = res.getStringArray(descriptionsResourceId);
                                String[] trackTypes = res.getStringArray(trackTypesResourceId);
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }

                        }
                    }

                    // If cancellation happened during addTracks or build, the result is discarded
                    // even when non-null, so it is neither kept nor saved.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError (null, playlistId);
                    } else if (expandedPlaylist != null) {

                        // Keep the expanded playlist in memory

                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {

                            Intent intent_ = new Intent();
                            intent_.setAction(PLAYLIST_EXPANDED);
                            intent_.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist becomes the expanded one before the broadcast,
                            // so later SAVE or EXPAND calls use it.
                            playlist = expandedPlaylist;
                            intent_.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(intent_);

                        }

                        // Save

                        if (saveAfterExpanding) {
                            // After this the status is SAVING and then SAVED or ERROR_SAVING
                            // rather than EXPANDED.
                            savePlaylist (expandedPlaylist, filename);
                        }

                    } else {

                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError (null, playlistId);

                    }

                } else {

                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError (null, null);

                }

            } else // EXPAND.equals(action)

            if (SAVE.equals(action)) {

                // Uses the shared playlist as it is now; with no playlist or no filename the
                // result is ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist current = playlist;
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist (current, filename);

            } else if (CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand
            } 

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        
        // Called on the main thread ahead of queueing, which lets CANCEL act even while the worker
        // handles an earlier intent.
        if (intent != null) {
            final String action = intent.getAction();
            if (CANCEL.equals(action)) {
                // Written to volatile fields so the worker thread observes them.
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED; 
                }
                if (expander != null) {
                    expander.cancel();
                }
                // With no start id given, this requests a stop regardless of any intents still
                // waiting.
                stopSelf ();
            }
        }
        // The CANCEL intent is still handed to the superclass, reaches onHandleIntent, and is
        // ignored there.
        return super.onStartCommand(intent, flags, startId);
    }

}
