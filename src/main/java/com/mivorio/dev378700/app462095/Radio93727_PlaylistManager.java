/*
 * Serves load, expand and save requests for playlists, one Intent at a time on a background worker
 * thread, and announces the outcomes by broadcast. A LOAD reads a file through PlaylistStore and
 * refuses data older than a maximum age. An EXPAND asks PlaylistExpander to build a new playlist
 * from four string-array resources, optionally followed by a save. A SAVE writes a playlist
 * through PlaylistStore. Results live in a static playlist field shared with other code, and every
 * status change is persisted to SharedPreferences so others can poll it. Cancellation arrives
 * through onStartCommand on the main thread and raises flags the worker tests between steps.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 *
 */
public class Radio93727_PlaylistManager extends IntentService {

    /**
     * Raised by a CANCEL intent and never lowered in this class, so once set it makes later LOAD
     * and EXPAND requests on the same instance report cancellation when they reach their check.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it survives the service and is visible to code using the package-level getter and
     * setter; successful LOAD and EXPAND requests replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile since the worker writes it while onStartCommand and onDestroy read it on the main
     * thread to stop work in progress.
     */
    private volatile PlaylistExpander expander;
    /**
     * Mirrors the last value written by setStatus; error and not-loaded broadcasts read it, so it
     * has to be updated before they are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore store;

    public Radio93727_PlaylistManager() {
        super("Radio93727_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Creates a fresh PlaylistStore, loads fileName into it and returns the playlist only when the
     * store neither cancelled nor failed and the data is within maxAgeMillis; otherwise it returns
     * null, with the reason in the status. Example: with a limit of 3600000 and data stamped
     * 5000000 ms ago, date is 5000000, which exceeds the limit, so the status is STALE. A limit of
     * 0 or below skips the age test.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store == null) {
            return playlist;
        }

        try {
            // Taken before the load, so age counts from the start of the request.
            long time = System.currentTimeMillis();
            store.load(this, fileName);
            // If the store ends cancelled or failed without an exception, no status is set,
            // leaving the caller's value (LOADING for the LOAD action).
            if (store.isCancelled() || store.isFailed()) {
                // Cancelled or error
            } else {
                long date = time - store.timestamp;
                // A timestamp later than now gives a negative age, which counts as stale too.
                if (maxAgeMillis > 0 && (date < 0 || date > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch precedes the IOException one because FileNotFoundException is its
            // subclass; a missing file gets NOT_FOUND with no stack trace.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Returns the status that setStatus persisted under the same file and key, or UNKNOWN if none
     * was ever written, so progress can be queried from any context. valueOf throws
     * IllegalArgumentException on a stored text that is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE; this name must stay equal to the one in setStatus.
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager", 0);
        if (settings != null && settings.contains("STATUS")) {
            result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to fileName and ends in SAVED with a PLAYLIST_SAVED broadcast, or in
     * ERROR_SAVING with an error broadcast when the playlist is null, the name is null or empty,
     * or writing throws IOException.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // Repeated here because the EXPAND path enters this method directly from EXPANDED.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store == null) {
            return;
        }

        try {
            store.save(this, fileName);
            // Persisted before the broadcast, so a receiver calling readStatus already finds
            // SAVED.
            setStatus(PlaylistStatus.SAVED);
            // NOTIFY INTERESTED PARTIES
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            intentBroadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(intentBroadcast);
            // Returning here keeps the error handling below for the IOException case only.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Sets the field and stores the enum name. commit() is synchronous, so the stored value is in
     * place before any following broadcast. Every caller runs on the worker thread, so the
     * blocking write does not hold up the main thread.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts ERROR with the current status, so the failure status must be set before calling;
     * the file name and playlist id extras appear only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.ERROR");
        intentError.addCategory(Intent.CATEGORY_DEFAULT);
        intentError.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if (fileName != null) {
            intentError.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
        }
        if (playlistId != null) {
            intentError.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intentError);
    }

    /**
     * This and the next two helpers check the persisted status, so they need only a context and
     * still answer after the service has ended.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A save in progress is not marked cancelled when the service is destroyed, so the write
        // can finish; a pending or running load is marked cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }

        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without an intent there is no action to dispatch.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.LOAD".equals(action)) {
            // Written first so isLoadingOrExpanding answers true while the file is read.
            setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
            // Used when the extra is absent: 86400000 ms, which is 24 hours.
            final long millis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }

            Playlist playlist = loadPlaylist(filename, millis);

            // Tested before the result, so a cancel that arrived during loading discards even a
            // successfully read playlist.
            if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    // NOTIFY INTERESTED PARTIES
                    Intent intentLoaded = new Intent();
                    intentLoaded.setAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // Assigned before sending, so a receiver calling getCurrentPlaylist gets the
                    // newly loaded playlist.
                    currentPlaylist = playlist;
                    intentLoaded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentLoaded);
                    return;
                }
            }
            // Reached when no playlist came back. The status extra gives the cause, such as STALE,
            // NOT_FOUND or ERROR_LOADING, or LOADING if the store failed without throwing.
            Intent intentNotLoaded = new Intent();
            intentNotLoaded.setAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            intentNotLoaded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
            intentNotLoaded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intentNotLoaded);
            return;

        } else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.EXPAND".equals(action)) {
            // EXPAND needs a current playlist from an earlier LOAD or a setCurrentPlaylist call.
            setStatus(PlaylistStatus.EXPANDING);
            // A local copy keeps the expansion on one playlist even if the static field changes
            // meanwhile.
            final Playlist p = currentPlaylist;
            if (p == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String rootFolder = p.getId();
            // Each resource id defaults to 0. Real string-array ids are required, because
            // getStringArray throws Resources.NotFoundException for an unknown id.
            final int filesId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
            // Only an empty file name turns saving off. Example: with no FILENAME extra and the
            // flag true, the expression is true, so a save runs and savePlaylist reports
            // ERROR_SAVING.
            final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

            Playlist updatedPlaylist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, p.getId());
                return;
            } else if (p != null) {
                Resources resources = getResources();
                if (resources != null) {
                    // Seeded with the current playlist's id and title; tracks from the four arrays
                    // are added, and the built playlist becomes the result.
                    expander = new PlaylistExpander(p.getId(), p.getTitle());
                    if (expander != null) {
                        String[] files = resources.getStringArray(filesId);
                        String[] titles = resources.getStringArray(titlesId);
                        String[] descriptions = resources.getStringArray(descriptionsId);
                        String[] trackTypes = resources.getStringArray(trackTypesId);
                        updatedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                    }
                }
            }

            // Evaluated after building, so a cancel received during addTracks or build wins over
            // the result.
            if (expander != null && expander.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, rootFolder);
                return;
            }

            if (updatedPlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, rootFolder);
                return;
            }

            // The expansion is announced before any save, so listeners hear of it even when the
            // save fails.
            setStatus(PlaylistStatus.EXPANDED);
            if (updatedPlaylist != null) {
                // NOTIFY INTERESTED PARTIES
                Intent intentExpanded = new Intent();
                intentExpanded.setAction("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = updatedPlaylist;
                intentExpanded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", updatedPlaylist.getId());
                sendBroadcast(intentExpanded);
            }

            if (saveAfterExpanding) {
                savePlaylist(updatedPlaylist, filename);
                return;
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.SAVE".equals(action)) {
            // Saves the static current playlist; when there is none, the result is ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
        } else if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93727.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.store != null) {
                    // The LOAD path observes this via store.isCancelled().
                    this.store.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping leads to onDestroy, which cancels anything still pending or running
                // once more.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, and that includes a CANCEL intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
