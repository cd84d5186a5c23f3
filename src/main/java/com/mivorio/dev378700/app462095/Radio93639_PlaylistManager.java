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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio93639_PlaylistManager extends IntentService {
    /**
     * The loaded playlist is static, so it outlives each service instance and is shared by every
     * caller in the process; LOAD and EXPAND replace it, and SAVE reads it.
     */
    private static Playlist currentPlaylist = null;

    private static final String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.CANCEL";

    private static final String SHARED_PREFS_NAME = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager";
    private static final String SHARED_PREFS_KEY_STATUS = "STATUS";

    public static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLIS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    public static final String BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * These fields are volatile because onStartCommand and onDestroy run on the main thread while
     * onHandleIntent runs on the worker thread, and both sides read and write them.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * This flag is set only by ACTION_CANCEL in onStartCommand and is never cleared, so once set
     * it affects every intent this instance handles afterwards.
     */
    private volatile boolean cancelled;
    /**
     * The in-memory copy of the last status set, used in broadcasts and in onDestroy; getStatus
     * reads the persisted copy instead.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio93639_PlaylistManager() {
        super("Radio93639_PlaylistManager");
    }

    /**
     * Provide access to the loaded playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist from disk.
     * 
     * @param filename The name of the file to load the playlist from.
     * @param maxAgeMillis The maximum age in milliseconds of a playlist to load (ignored if <= 0).
     * @return The loaded playlist, null if it could not be loaded or was too old.
     */
    private Playlist loadPlaylist(final String filename, long maxAgeMillis) {
        Playlist result = null;

        // The store is assigned to the field before loading so that a cancel arriving on the main
        // thread can reach it while load() runs.
        store = new PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before the load, so a slow load does not add its own duration
                // to the age.
                long now = System.currentTimeMillis();

                //Try to load the playlist into memory from disk (may take some time)
                store.load(this, filename);
                // If the load is cancelled or fails without throwing, no status is set here, so
                // the status stays LOADING and the result stays null.
                if (!store.isCancelled() && !store.isFailed()) {
                    // For example, with a timestamp of 1,000 and now at 86,401,000, the age is
                    // 86,400,000, which still passes the default one-day limit because the
                    // comparison is inclusive.
                    long age = now - store.timestamp;
                    // A negative age, meaning the timestamp is in the future, counts as stale
                    // unless the limit is disabled with a value of zero or less.
                    if ((maxAgeMillis <= 0) || (age >= 0 && age <= maxAgeMillis)) {
                        result = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else {
                        //Playlist was too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            }
            catch(FileNotFoundException fnf) {
                //File did not exist
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Gets the most recent playlist manager status.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // The status is read back from preferences rather than from the field, so callers in any
        // component see the latest value without holding the service.
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(SHARED_PREFS_KEY_STATUS)) {
            // valueOf throws if the stored name does not match a PlaylistStatus constant.
            result = PlaylistStatus.valueOf(prefs.getString(SHARED_PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    /*
     * Sets the current playlist.
     */
    static void setCurrentPlaylist(Playlist newPlaylist) {
        Radio93639_PlaylistManager.currentPlaylist = newPlaylist;
    }

    /*
     * Saves (expanded) playlist to disk.
     */
    private void savePlaylist(final Playlist pl, final String filename) {
        // An empty or missing file name, or no playlist, is reported as ERROR_SAVING without
        // touching the disk.
        if ((pl == null) || (filename == null) || ("".equals(filename))) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // This replaces the store field, so a later cancel or onDestroy acts on the save rather
        // than on any earlier load.
        store = new PlaylistStore(pl);
        if (store != null) {
            try {
                //Try to save the playlist from memory to disk (may take some time)
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
            catch(IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Stores the most recent playlist status
     */
    private void setStatus(PlaylistStatus newStatus) {
        // The field is updated before the preferences write, so a broadcast sent next already
        // carries the new status.
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(SHARED_PREFS_KEY_STATUS, newStatus.name());
                // commit() writes synchronously, which keeps the persisted status in step with the
                // broadcasts on this worker thread.
                edit.commit();
            }
        }

    }

    /**
     * Broadcasts an error reason
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is whatever was set last, so callers must call setStatus before
        // broadcastError.
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * @return True if a playlist is currently being expanded.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return True if a playlist is currently being loaded and/or expanded.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        // EXPANDING counts as loading as well as saving, so an expansion blocks both checks.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * @return True if a playlist is currently being saved and/or expanded.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Called when the service is created (after the constructor, before
     * {@link #onHandleIntent(Intent)}).
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when the Radio93639_PlaylistManager service is destroyed.
     */
    @Override
    public void onDestroy() {
        // A running save is left to finish during destruction; only a pending or running load is
        // cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isPending() || store.isRunning())) {
                //Abort any current load operation
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            //Abort any current downloads/expansion
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic. So,
     * if this code takes a long time, it will hold up other requests to the
     * same IntentService, but it will not hold up anything else. When all
     * requests have been handled, the IntentService stops itself, so you should
     * not call {@link #stopSelf}.
     * 
     * @param intent The value passed to
     *            {@link android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                //Defaults to one day
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLIS, 86400000L);
                if ((filename != null) && (!"".equals(filename))) {
                    Playlist pl = loadPlaylist(filename, maxAgeMillis);

                    // The expander is also checked because a cancel sets its state and the
                    // cancelled flag from another thread.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {
                        if (pl != null) {
                            if (pl != null) {
                                //If the playlist was loaded then notify anything waiting
                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                Radio93639_PlaylistManager.setCurrentPlaylist(pl);
                                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcastIntent);
                            }
                        }
                        else {
                            //Playlist wasn't loaded, report the status
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status here is FRESH, STALE, NOT_FOUND, ERROR_LOADING or the
                            // unchanged LOADING, depending on how loadPlaylist ended.
                            broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        //Cancelled whilst trying to load, note why.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else {
                    //Filename was not valid
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                //Use the currently loaded playlist UNLESS cancellation is required.
                Playlist currentPlaylist = Radio93639_PlaylistManager.getCurrentPlaylist();
                if (currentPlaylist != null) {
                    final String playlistId = currentPlaylist.getId();

                    // A missing resource-id extra defaults to 0; getStringArray then throws
                    // Resources.NotFoundException.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);;
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);;
                    final int typesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);;
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null file name passes this check, so saving still needs savePlaylist's own
                    // null test.
                    final boolean saveAfterExpansion = ((!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false)));

                    Playlist pl = null;

                    if (cancelled) {
                        //Cancelled before expansion started, note why.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    }
                    else if (currentPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getTitle());
                            if (expander != null) {
                                String [] files = res.getStringArray(filesId);
                                String [] titles = res.getStringArray(titlesId);
                                String [] descriptions = res.getStringArray(descriptionsId);
                                String [] types = res.getStringArray(typesId);

                                //Expand the playlist
                                pl = expander.addTracks(files, titles, descriptions, types).build();
                            }
                        }
                    }

                    if ((expander != null && expander.isCancelled())) {
                        //Cancelled whilst trying to expand, note why.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        Radio93639_PlaylistManager.setCurrentPlaylist(pl);
                        broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
                        sendBroadcast(broadcastIntent);

                        if (saveAfterExpansion) {
                            // Saving runs after the EXPANDED broadcast, so listeners see the
                            // expanded playlist before SAVING and then SAVED is set.
                            savePlaylist(pl, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    //Current playlist was null
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on success, or ERROR_SAVING when there is no
                // playlist or file name.
                setStatus(PlaylistStatus.SAVING);

                //Use the currently loaded playlist
                Playlist currentPlaylist = Radio93639_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                //Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Handles ACTION_CANCEL as soon as it is received, before queued intents
     * are processed: sets the "cancelled" flag, aborts any current load, save
     * or expansion and stops the service.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // onStartCommand runs on the main thread as soon as an intent arrives, so the flag
                // is set before any queued intents are processed.
                cancelled = true;
                if (store != null) {
                    //Abort any current load/save operation
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    //Abort any current downloads/expansion
                    expander.cancel();
                }
                stopSelf();
            }
        }
        // The superclass still queues the cancel intent for onHandleIntent, which ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

}
