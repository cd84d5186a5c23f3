/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * passing the playlist from one request to the next through the static currentPlaylist. LOAD reads
 * a file through PlaylistStore and keeps it only if it is recent enough. EXPAND builds a new
 * playlist from the current one plus four string-array resources, and SAVE writes the current
 * playlist to a file. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can poll it through the static helpers, and each outcome
 * is also sent as a broadcast. A CANCEL intent is handled in onStartCommand on the main thread.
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

public class Radio93642_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives any one service instance: LOAD and EXPAND write it, while EXPAND and
     * SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the last value passed to setStatus; broadcastError and the not-loaded broadcast read
     * it, so it has to be set before they run.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence volatile;
     * its only assignment is to true, so once set it stays set for this instance.
     */
    private volatile boolean cancelled;
    /**
     * Kept in fields so onStartCommand and onDestroy, running on the main thread, can cancel the
     * expander or store the worker thread is using at that moment.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistStore playlistStore;

    public Radio93642_PlaylistManager() {
        super("Radio93642_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return Radio93642_PlaylistManager.currentPlaylist;
    }

    /**
     * Reads the value setStatus persisted under the same preferences name, so callers outside the
     * service see the last step even when the service is not running; returns UNKNOWN when nothing
     * has been stored yet.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus stat = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs =
                cw.getSharedPreferences(
                        "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                // The default given to getString is not reached because contains was checked
                // first; the stored text is an enum name written by setStatus.
                stat = PlaylistStatus.valueOf(
                        prefs.getString(
                                "STATUS",
                                PlaylistStatus.UNKNOWN.name()));
            }
        }
        return stat;
    }

    /**
     * Returns a playlist only when the store finishes without being cancelled or failing and its
     * timestamp is within maxAgeMillisecs of the moment loading began; otherwise returns null with
     * the reason left in status.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before load, so time spent reading the file does not count toward its age.
                long loadTime = System.currentTimeMillis();
                playlistStore.load(this, fileName);
                // If the store ends cancelled or failed without throwing, no status is set here,
                // so it stays LOADING and null is returned.
                if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                    long fileAge = loadTime - playlistStore.timestamp;
                    // A non-positive maximum turns the age check off, and a timestamp later than
                    // loadTime gives a negative age that counts as stale. With the default
                    // 86,400,000 ms, a file stamped 90,000,000 ms before loadTime is STALE, while
                    // one stamped 3,600,000 ms before is FRESH.
                    if (maxAgeMillisecs <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillisecs)) {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is kept apart from other I/O errors so listeners can tell
                // NOT_FOUND from ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Radio93642_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty name with ERROR_SAVING before any storage work;
     * otherwise writes through a new PlaylistStore and broadcasts PLAYLIST_SAVED with the file
     * name, or ERROR_SAVING if save throws an IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || fileName.equals("")) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Replacing the field lets a CANCEL or onDestroy reach the store that is doing this save.
        playlistStore = new PlaylistStore(playlist);
        if (playlistStore != null) {
            try {
                playlistStore.save(this, fileName);
                setStatus(PlaylistStatus.SAVED);
                Intent savedIntent = new Intent();
                savedIntent.setAction(
                        "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_SAVED");
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
                sendBroadcast(savedIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Updates the field and the preferences together; commit writes synchronously on the calling
     * thread, so a readStatus that follows sees the new value.
     */
    private void setStatus(PlaylistStatus stat) {
        status = stat;
        SharedPreferences prefs =
                getSharedPreferences(
                        "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager",
                        Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if (prefsEdit != null) {
                prefsEdit.putString("STATUS", stat.name());
                prefsEdit.commit();
            }
        }
    }

    /**
     * The STATUS extra is taken from the status field, so every caller sets the failure status
     * first; the file name and playlist id extras are added only when non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(
                "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.ERROR");
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            errorIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(errorIntent);
    }

    static boolean isExpanding(ContextWrapper cw) {
        boolean is = false;
        if (readStatus(cw) == PlaylistStatus.EXPANDING) {
            is = true;
        }
        return is;
    }

    /**
     * Like isExpanding and isSavingOrExpanding, this reads only the persisted status, so its
     * answer reflects the most recent setStatus call.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        boolean is = false;
        PlaylistStatus stat = readStatus(cw);
        if (stat == PlaylistStatus.LOADING || stat == PlaylistStatus.EXPANDING) {
            is = true;
        }
        return is;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        boolean is = false;
        PlaylistStatus stat = readStatus(cw);
        if (stat == PlaylistStatus.SAVING || stat == PlaylistStatus.EXPANDING) {
            is = true;
        }
        return is;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a store that is still running or pending unless a save is under way, so an
     * unfinished write is not marked cancelled; an active expander is cancelled in either case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistStore != null &&
                (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, so LOAD, EXPAND and SAVE
     * never overlap within this service.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.LOAD".equals(action)) {
                // Stored first so isLoadingOrExpanding reports true for the whole load.
                setStatus(PlaylistStatus.LOADING);
                String fileName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // The default maximum age is 24 hours: 24 × 60 × 60 × 1000 = 86,400,000 ms.
                long maxAgeMillisecs = intent.getLongExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                // A missing or empty name is reported as ERROR_LOADING without creating a store.
                if (fileName == null || fileName.equals("")) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                } else {
                    final Playlist newPlaylist
                            = loadPlaylist(fileName, maxAgeMillisecs);
                    // Cancellation outranks a result: a CANCEL that arrived during the load
                    // discards even a playlist that loaded successfully.
                    final boolean isCancelling =
                            cancelled ||
                                    (playlistStore != null &&
                                            playlistStore.isCancelled()) ||
                                    (expander != null &&
                                            expander.isCancelled());
                    if (isCancelling) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    } else if (newPlaylist != null) {
                        if (newPlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(
                                    "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before the broadcast is sent, so a
                            // receiver that calls getCurrentPlaylist sees the new one.
                            setCurrentPlaylist(newPlaylist);
                            loadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(loadedIntent);
                        }
                    } else {
                        // Reached when loadPlaylist returned null without a cancellation; the
                        // STATUS extra then holds NOT_FOUND, STALE, ERROR_LOADING, or LOADING when
                        // the store failed without throwing.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(
                                "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
                        notLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(notLoadedIntent);
                    }
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPAND takes the current static playlist as its input; with none, it ends in
                // ERROR_EXPANDING with neither file name nor id.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist rawPlaylist = Radio93642_PlaylistManager.getCurrentPlaylist();
                if (rawPlaylist != null) {
                    String fileName = "";
                    boolean saveAfterExpanding = false;
                    // Read from the raw playlist before expansion so later error broadcasts still
                    // name it.
                    String id = rawPlaylist.getId();
                    // Each of the four resource ids is 0 when its extra is absent.
                    int filesResId =
                            intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId =
                            intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId =
                            intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId =
                            intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    fileName =
                            intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // A null name also passes this test, so saving can still be requested;
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding =
                                intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    Playlist expandedPlaylist = null;
                    // A CANCEL received before expansion began ends the request here, so no
                    // expander is built.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, rawPlaylist.getId());
                        return;
                    } else if (rawPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander =
                                    new PlaylistExpander(rawPlaylist.getId(), rawPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist =
                                        expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // The expander's cancel state is checked before the result, so an expansion
                    // cancelled during addTracks or build is reported as cancelled even if build
                    // returned a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, id);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(
                                    "com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // As with LOAD, the static playlist is replaced before broadcasting;
                            // the broadcast carries the expanded playlist's id.
                            setCurrentPlaylist(expandedPlaylist);
                            expandedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Saving runs only after EXPANDED has been stored and broadcast, and moves
                        // status on to SAVING, then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, fileName);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, id);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.SAVE".equals(action)) {
                // Marks the request busy at once; savePlaylist sets SAVING again only after its
                // input checks pass.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist =
                        Radio93642_PlaylistManager.getCurrentPlaylist();
                String fileName =
                        intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, fileName);
            } else if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread when the intent arrives, before it is queued for the worker, so a
     * CANCEL reaches work in progress instead of waiting behind it. The store is marked CANCELLED
     * directly and the expander asked to cancel; the CANCEL intent is still passed to super and
     * later ignored by onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
