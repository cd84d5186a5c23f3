/*
 * Handles playlist jobs in an IntentService, where onHandleIntent processes queued intents one at
 * a time on a worker thread and onStartCommand and onDestroy run on the main thread. LOAD reads a
 * playlist file through a PlaylistStore, subject to a maximum age. EXPAND builds a new playlist
 * from the shared one and four string-array resources using a PlaylistExpander. SAVE writes the
 * shared playlist to a file. The static currentPlaylist carries results between jobs. Statuses are
 * kept in a field and in this service's SharedPreferences file for the static query methods, and
 * each outcome is broadcast; CANCEL takes effect in onStartCommand.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93635_PlaylistManager extends IntentService {

    /**
     * Store used by the running load or save. A new one is made per call, and it is volatile so
     * the main-thread callbacks see the worker thread's latest assignment.
     */
    private volatile PlaylistStore playlistStore;

    /**
     * Expander of the running EXPAND job, kept so onStartCommand and onDestroy can cancel it; null
     * before any expansion.
     */
    private volatile PlaylistExpander expander;

    /**
     * Process-wide playlist that LOAD and EXPAND replace on success and that EXPAND and SAVE read.
     * It is static, so it outlives the service instance.
     */
    private static Playlist currentPlaylist;

    /**
     * Raised by a CANCEL intent and never lowered, so each LOAD or EXPAND this instance handles
     * afterwards is reported as cancelled.
     */
    private volatile boolean cancelled;

    /**
     * In-memory status, used for broadcast extras and by onDestroy to let a save finish. Other
     * components read the copy in SharedPreferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Radio93635_PlaylistManager() {
        super("Radio93635_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist, or null when the file is missing, stale, unreadable or the load
     * was cancelled. A store that reports cancelled or failed without an exception sets no status
     * here, so LOADING remains.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The age is taken from the start time, so a slow load does not push a file past
                // its limit.
                long timeStarted = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    // Worked case with the default limit of 86,400,000 ms: a file stamped 23 hours
                    // earlier has an age of 82,800,000 ms and counts as FRESH. Passing zero or a
                    // negative limit skips the test.
                    long fileAgeMillis = timeStarted - playlistStore.timestamp;
                    // If a max age is specified and the file is
                    // older than that or has a time stamp in the future, fail
                    if (maxAgeMillis > 0 && (fileAgeMillis < 0 || fileAgeMillis > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // This catch must stay before the IOException one, since FileNotFoundException
                // extends IOException.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN until a status has been stored. A stored string that is not a PlaylistStatus
     * name makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences(
                "com.mivorio.dev378700.app462095.Radio93635.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Other classes set the playlist that later EXPAND and SAVE intents act on.
     */
    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * On success, sends PLAYLIST_SAVED with the filename. A null playlist, a null or empty
     * filename, or an IOException ends in ERROR_SAVING and an ERROR broadcast that includes the
     * filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent respIntent = new Intent();
                    respIntent
                            .setAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    respIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                            filename);
                    sendBroadcast(respIntent);
                    // Exits so the error handling after the if block runs only on failure.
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
     * Updates the field and the persisted value together. commit blocks until written, which is
     * acceptable here because this runs on the worker thread or in short main-thread callbacks.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev378700.app462095.Radio93635.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The ERROR broadcast always carries the status name and adds the filename or playlist ID only
     * when given. The status must be set before calling so the extra is accurate.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent respIntent = new Intent();
        respIntent
                .setAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.ERROR");
        respIntent.addCategory(Intent.CATEGORY_DEFAULT);
        respIntent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
                status.name());
        if (filename != null) {
            respIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    filename);
        }
        if (playlistId != null) {
            respIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }
        sendBroadcast(respIntent);
    }

    /**
     * Query methods for other components that go through readStatus, so they see the last
     * persisted status rather than the field of a live instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Unless saving, flag an unfinished load as cancelled
        if (status != PlaylistStatus.SAVING) {
            if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
                // The store is cancelled by setting its state directly; the worker thread notices
                // through isCancelled after load returns.
                playlistStore.state = TaskState.CANCELLED;
            }
        }
        // Cancel expanding if necessary
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * The worker-thread entry point picks a branch by action. CANCEL has no work here because
     * onStartCommand already handled it.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first so pollers using isLoadingOrExpanding see the load immediately.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent
                        .getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // If no maximum age is given, 86,400,000 ms (24 hours) applies.
                long maxAge = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // If the service, the store or an expander left from an earlier job is
                    // cancelled, the load ends as CANCELLED_LOADING and any loaded playlist is
                    // dropped.
                    if (!cancelled
                            && (playlistStore == null || !playlistStore.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent respIntent = new Intent();
                                respIntent
                                        .setAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                currentPlaylist = playlist;
                                respIntent
                                        .putExtra(
                                                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                                filename);
                                sendBroadcast(respIntent);
                            }
                        } else {
                            // Reached with STALE, NOT_FOUND or ERROR_LOADING, or with LOADING when
                            // the store failed without throwing; the STATUS extra passes the
                            // reason on.
                            Intent respIntent = new Intent();
                            respIntent
                                    .setAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            respIntent
                                    .putExtra(
                                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
                                            status.name());
                            respIntent
                                    .putExtra(
                                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                            filename);
                            sendBroadcast(respIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // No filename, or an empty one, ends the job before any store is made.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Reads the shared playlist once. If none is set, the job ends with
                // ERROR_EXPANDING and no playlist ID.
                Playlist plToExpand = currentPlaylist;
                String plId;
                if (plToExpand != null) {
                    plId = plToExpand.getId();
                    // These extras must each name a string-array resource; when absent they
                    // default to 0, which names none.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String outfile = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // Requires the flag and a filename that is not empty. A null filename still
                    // gives true here, and savePlaylist then fails with ERROR_SAVING.
                    boolean save = intent.getBooleanExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false) && !"".equals(outfile);

                    // A cancel that arrived earlier stops the job here, before the resources are
                    // read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plToExpand.getId());
                        return;
                    } else if (plToExpand != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Keep the playlist ID of the playlist to expand
                            expander = new PlaylistExpander(plToExpand.getId(), plToExpand.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res
                                        .getStringArray(descriptionsResId);
                                String[] trackTypes = res
                                        .getStringArray(trackTypesResId);
                                // The expander is assigned to the field before addTracks runs, so
                                // a CANCEL can reach it mid-build. The result keeps the old
                                // playlist's ID and title.
                                playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Checked ahead of the result, so a cancel wins even when build returned a
                    // playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent respIntent = new Intent();
                            respIntent
                                    .setAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            respIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replacing the shared playlist only here leaves the previous one
                            // intact after an error or cancel.
                            currentPlaylist = playlist;
                            respIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                                    playlist.getId());
                            sendBroadcast(respIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so receivers get that first and
                        // then PLAYLIST_SAVED or ERROR.
                        if (save) {
                            savePlaylist(playlist, outfile);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.SAVE".equals(action)) {
                // Uses the shared playlist as it is now; if it is null, the save ends in
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent
                        .getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.CANCEL".equals(action)) {
                // Empty handler, onStartCommand cancels the task
            }
        }
    }

    /**
     * Called on the main thread for each start, ahead of the queue, so a CANCEL reaches the
     * running job instead of waiting behind it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stop the service. This will cause onDestroy() to be called,
                // stopping the current processes as well
                stopSelf();
            }
        }
        // IntentService queues every intent it receives here, including CANCEL, for
        // onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
