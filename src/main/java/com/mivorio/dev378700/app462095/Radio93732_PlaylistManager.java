/*
 * Handles playlist work for one station on an IntentService worker thread: it loads a stored
 * playlist and checks its age, expands the current playlist with tracks from string-array
 * resources, and saves it. Callers start the service with an ACTION_* intent and its extras, then
 * learn the outcome from broadcasts whose action ends in PLAYLIST_LOADED, PLAYLIST_NOT_LOADED,
 * PLAYLIST_EXPANDED, PLAYLIST_SAVED or ERROR. Each step records a PlaylistStatus in a field and in
 * SharedPreferences, so the static helpers can answer from any context. The resulting playlist
 * lives in a static field shared across the process.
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
 * IntentService runs onHandleIntent for queued intents one at a time on a single worker thread,
 * while onStartCommand and onDestroy run on the main thread, so the task fields below are
 * volatile.
 */
public class Radio93732_PlaylistManager extends IntentService {


    //Background action constants
    public final static String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.LOAD";
    public final static String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.EXPAND";
    public final static String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.SAVE";
    public final static String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.CANCEL";

    //Extras
    public final static String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    public final static String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    public final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    public final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    public final static String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";


    /**
     * Only onStartCommand sets this, on ACTION_CANCEL, and the shown code never clears it, so
     * every LOAD or EXPAND that this instance handles afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * broadcastError and the PLAYLIST_NOT_LOADED extra read this field, so setStatus must run
     * before either of them.
     */
    private volatile PlaylistStatus status;

    /**
     * Static, so the playlist outlives this service instance; ACTION_EXPAND and ACTION_SAVE both
     * work on it.
     */
    private static Playlist currentPlaylist;

    //Default time after which a playlist is considered stale = 1 * 24 * 60 * 60 * 1000 (24 hours)
    final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    //SharedPreferences
    private final static String prefsName = "com.mivorio.dev378700.app462095.Radio93732.PlaylistManager";
    private final static String prefsKeyStatus = "STATUS";


    public Radio93732_PlaylistManager() {
        super("Radio93732_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only if the store finishes neither cancelled nor failed and the
     * playlist is not too old. Otherwise it returns null and status holds the reason: STALE,
     * NOT_FOUND or ERROR_LOADING. A cancelled or failed store leaves status unchanged.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
        Playlist result = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) { //Neither cancelled nor failed
                    long age = now - playlistStore.timestamp;
                    // A maxAgeMillisecs of zero or less turns the age check off, and a negative
                    // age, meaning a timestamp later than now, counts as stale. With the default
                    // 86400000, a timestamp 90000000 ms old gives STALE and null, while one
                    // 3600000 ms old gives FRESH.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        result = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                //A missing file is reported as NOT_FOUND rather than as a loading error
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // FileNotFoundException is a subclass of IOException, so its catch must stay above
                // this one for a missing file to give NOT_FOUND.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(prefsKeyStatus)) {
            result = PlaylistStatus.valueOf(prefs.getString(prefsKeyStatus, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        Radio93732_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * On success it broadcasts PLAYLIST_SAVED and returns early. A null playlist, a null or empty
     * filename or an IOException falls through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            // Status becomes SAVING before the store exists. onDestroy does not cancel the store
            // while status is SAVING, so stopping the service does not cut a save short.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent saved = new Intent();
                    saved.setAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra(Radio93732_PlaylistManager.EXTRA_FILENAME, filename);
                    sendBroadcast(saved);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus value) {
        status = value;

        //Persist the status so that it can be read with readStatus()
        SharedPreferences prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString(prefsKeyStatus, status.name());
                edit.commit();
            }
        }
    }

    /**
     * Sends the current status name, so callers set the status first. The filename and playlist id
     * are added only when they are non-null, so receivers must allow for either to be missing.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(Radio93732_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(Radio93732_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(Radio93732_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(error);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.LOADING
                || currentStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus currentStatus = readStatus(context);
        return (currentStatus == PlaylistStatus.SAVING
                || currentStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is missing, the limit is 24 hours; passing 0 or a negative value
                // loads the file whatever its age.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filePath != null && !"".equals(filePath)) {

                    final Playlist playlist = loadPlaylist(filePath, maxAgeMillisecs);
                    // Cancellation takes precedence over the load result. The service flag, the
                    // store's state and any expander left from an earlier ACTION_EXPAND on this
                    // instance all count, and any one of them gives CANCELLED_LOADING even when a
                    // playlist was read.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loaded = new Intent();
                                loaded.setAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes the shared current one before the
                                // broadcast, so a receiver that calls getCurrentPlaylist already
                                // sees it.
                                setCurrentPlaylist(playlist);
                                loaded.putExtra(Radio93732_PlaylistManager.EXTRA_FILENAME, filePath);
                                sendBroadcast(loaded);
                            }
                        } else {
                            // A null result without cancellation reports why in EXTRA_STATUS:
                            // STALE, NOT_FOUND or ERROR_LOADING, or still LOADING if the store
                            // ended failed without throwing.
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoaded.putExtra(Radio93732_PlaylistManager.EXTRA_STATUS, status.name());
                            notLoaded.putExtra(Radio93732_PlaylistManager.EXTRA_FILENAME, filePath);
                            sendBroadcast(notLoaded);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a current playlist from a load or from setCurrentPlaylist.
                // Without one, the branch ends in ERROR_EXPANDING with neither a filename nor an
                // id.
                final Playlist current = getCurrentPlaylist();
                if (current != null) {
                    String playlistId = current.getId();

                    // A missing resource id defaults to 0 and is passed straight to
                    // getStringArray, so callers must supply all four arrays.
                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                    // "".equals(null) is false, so a missing filename still allows a save.
                    // savePlaylist then rejects the null filename and reports ERROR_SAVING after
                    // the expansion broadcast.
                    final boolean saveAfterExpanding = (!"".equals(filePath) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, current.getId());
                        return;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(current.getId(), current.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResourceId);
                                String[] titles = resources.getStringArray(titlesResourceId);
                                String[] descriptions = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypes = resources.getStringArray(trackTypesResourceId);
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A cancel during the build wins over any playlist that was built, so a
                    // cancelled expansion never replaces the current playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            expanded.putExtra(Radio93732_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expanded);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filePath);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filePath);

            } else if (ACTION_CANCEL.equals(action)) {
                //Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread when each intent arrives, before IntentService queues it. A cancel
     * can therefore reach a load or expansion the worker is still running, instead of waiting
     * behind it in the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // Cancel pending or running tasks
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();  //Stop this service after current task ends
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
