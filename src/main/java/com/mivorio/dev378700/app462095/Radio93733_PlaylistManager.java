/*
 * Loads, expands and saves one station's playlist from queued intents, and reports each outcome by
 * broadcast. A load reads a stored file and keeps it only if it is not older than the given limit.
 * An expansion rebuilds the shared current playlist with tracks from four string-array resources
 * and can then save it. Status changes go to a field and to this service's own SharedPreferences
 * file, which the static helpers read. ACTION_CANCEL is handled in onStartCommand, which flags the
 * running task and stops the service.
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
 * onHandleIntent runs on one worker thread, one intent at a time, while onStartCommand and
 * onDestroy run on the main thread and change the same task fields.
 */
public class Radio93733_PlaylistManager extends IntentService {


    //Background action constants
    public final static String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.LOAD";
    public final static String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.EXPAND";
    public final static String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.SAVE";
    public final static String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.action.CANCEL";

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
     * Set to true only in onStartCommand and not reset in the shown code. Once it is set, later
     * LOAD and EXPAND intents on this instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Holds the store from the most recent load or save, which the main thread may mark cancelled
     * while the worker uses it.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    private volatile PlaylistStatus status;

    /**
     * Shared by every caller in the process through getCurrentPlaylist and setCurrentPlaylist, and
     * replaced on each successful load or expansion.
     */
    private static Playlist currentPlaylist;

    //Default time after which a playlist is considered stale = 1 * 24 * 60 * 60 * 1000 (24 hours)
    final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    //SharedPreferences
    private final static String prefsName = "com.mivorio.dev378700.app462095.Radio93733.PlaylistManager";
    private final static String prefsKeyStatus = "STATUS";


    public Radio93733_PlaylistManager() {
        super("Radio93733_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * now is read before loading, so the time spent reading the file does not count toward the
     * age. If the store ends cancelled or failed, the result is null and status is left as it was.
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
                    // A zero or negative limit disables the check, and a timestamp in the future
                    // is stale. For example, with maxAgeMillisecs 86400000 and age 90000000, the
                    // result is STALE and null is returned; with age 60000, the result is FRESH
                    // and the playlist is returned.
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
                // A missing file was already caught above as NOT_FOUND, so only other read errors
                // reach ERROR_LOADING.
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    /**
     * Works from any ContextWrapper, such as an activity, and returns UNKNOWN until setStatus has
     * stored something.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(prefsKeyStatus)) {
            result = PlaylistStatus.valueOf(prefs.getString(prefsKeyStatus, PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }


    static void setCurrentPlaylist(Playlist playlist) {
        Radio93733_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Every path except a successful save reaches the ERROR_SAVING lines at the end. That covers a
     * null playlist, a null or empty filename and an IOException.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent saved = new Intent();
                    saved.setAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    saved.addCategory(Intent.CATEGORY_DEFAULT);
                    saved.putExtra(Radio93733_PlaylistManager.EXTRA_FILENAME, filename);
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

    /**
     * commit() writes the preferences before returning, so the persisted status and the status
     * field change together on the calling thread.
     */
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
     * The STATUS extra is the last status set, so each caller sets the failure status first. The
     * other two extras are present only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent error = new Intent();
        error.setAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra(Radio93733_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            error.putExtra(Radio93733_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            error.putExtra(Radio93733_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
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


    /**
     * On shutdown, an unfinished load is marked cancelled unless a save is under way, and an
     * unfinished expansion is cancelled.
     */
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
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);
                if (filePath != null && !"".equals(filePath)) {

                    final Playlist playlist = loadPlaylist(filePath, maxAgeMillisecs);
                    // The load counts as cancelled if the service flag, the store or an expander
                    // left from an earlier expansion on this instance reports it. In that case the
                    // playlist is dropped even if it was read.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    } else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loaded = new Intent();
                                loaded.setAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loaded.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is set before the broadcast goes out, so
                                // receivers can read it at once.
                                setCurrentPlaylist(playlist);
                                loaded.putExtra(Radio93733_PlaylistManager.EXTRA_FILENAME, filePath);
                                sendBroadcast(loaded);
                            }
                        } else {
                            // EXTRA_STATUS tells receivers why: STALE, NOT_FOUND, ERROR_LOADING,
                            // or LOADING when the store failed without an exception.
                            Intent notLoaded = new Intent();
                            notLoaded.setAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoaded.putExtra(Radio93733_PlaylistManager.EXTRA_STATUS, status.name());
                            notLoaded.putExtra(Radio93733_PlaylistManager.EXTRA_FILENAME, filePath);
                            sendBroadcast(notLoaded);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist current = getCurrentPlaylist();
                // Fails with ERROR_EXPANDING and no extras when no playlist has been loaded or
                // set.
                if (current != null) {
                    String playlistId = current.getId();

                    final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                    // A true flag and a missing filename still give true here, because
                    // "".equals(null) is false, and the later save then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filePath) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                    Playlist playlist = null;
                    // A cancel that arrived before this point ends the branch before any expander
                    // is built.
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

                    // An expander that was cancelled while building wins over its result, and the
                    // current playlist stays unchanged.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction("com.mivorio.dev378700.app462095.Radio93733.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            expanded.putExtra(Radio93733_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expanded);
                        }
                        // The save runs after PLAYLIST_EXPANDED is sent, so receivers see the
                        // expansion broadcast first and the save result after it.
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
                // Saves the shared current playlist; with no playlist or no filename, savePlaylist
                // reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filePath = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(getCurrentPlaylist(), filePath);

            } else if (ACTION_CANCEL.equals(action)) {
                //Cancelling is handled in onStartCommand()
            }
        }
    }

    /**
     * Acts on ACTION_CANCEL at once, because this runs on the main thread before the intent is
     * queued behind a running task.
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
            // The CANCEL intent is still passed to super and queued, and onHandleIntent then
            // ignores it.
            stopSelf();  //Stop this service after current task ends
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
