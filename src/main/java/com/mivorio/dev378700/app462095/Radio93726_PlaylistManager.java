/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread,
 * choosing the work from the action of each incoming Intent, and reports results by broadcast.
 * Loading reads a file through PlaylistStore and rejects it when it is too old. Expanding builds a
 * new playlist from four string-array resources through PlaylistExpander, and saving writes a
 * playlist back through PlaylistStore. The loaded or expanded playlist is kept in a static field
 * shared with other code. Each phase change is written to SharedPreferences so other components
 * can poll it through the static is… helpers. A CANCEL intent is handled on the main thread in
 * onStartCommand, which sets flags that the worker checks at fixed points.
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
public class Radio93726_PlaylistManager extends IntentService {

    /**
     * Set only by a CANCEL intent and never cleared in this class, so after one cancel, later LOAD
     * and EXPAND requests on the same instance report cancellation once they reach their cancel
     * check.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it outlives the service instance and is shared with any code using
     * getCurrentPlaylist or setCurrentPlaylist; LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
     * the main thread to cancel work in progress.
     */
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last value written by setStatus; broadcastError and the not-loaded
     * broadcast read it, so it must be set before those are sent.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore store;

    public Radio93726_PlaylistManager() {
        super("Radio93726_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads fileName into a new PlaylistStore and returns its playlist only when the store
     * finished without cancel or failure and the data is young enough; otherwise it returns null
     * and leaves the reason in the status. Example: with maxAgeMillis 86400000 and a timestamp
     * 90000000 ms before now, date is 90000000, which is greater than the limit, so the status
     * becomes STALE and the result is null. A maxAgeMillis of 0 or less turns the age check off.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store == null) {
            return playlist;
        }

        try {
            // Captured before loading, so the age is measured from when the request began.
            long time = System.currentTimeMillis();
            store.load(this, fileName);
            // When the store reports cancel or failure without throwing, no status is set here, so
            // it stays at what the caller set (LOADING for the LOAD action).
            if (store.isCancelled() || store.isFailed()) {
                // Cancelled or error
            } else {
                long date = time - store.timestamp;
                // A negative age means the stored timestamp lies after now; that case is treated
                // as stale as well.
                if (maxAgeMillis > 0 && (date < 0 || date > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                } else {
                    playlist = store.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
        } catch (FileNotFoundException e) {
            // This catch comes before the IOException one because FileNotFoundException is its
            // subclass, so a missing file gets its own status and no stack trace.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Reads the status persisted by setStatus from the same preferences file and key, so any
     * component with a context can query progress, even after this service has stopped. Returns
     * UNKNOWN when nothing has been written yet. valueOf throws IllegalArgumentException if the
     * stored text is not a PlaylistStatus name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // Mode 0 is Context.MODE_PRIVATE; the file name must match the one used in setStatus.
        SharedPreferences settings = contextWrapper.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager", 0);
        if (settings != null && settings.contains("STATUS")) {
            result = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to fileName and ends in SAVED plus a PLAYLIST_SAVED broadcast. A null
     * playlist, a null or empty name, or an IOException ends in ERROR_SAVING plus an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null || fileName == null || "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
            return;
        }

        // Set again here because EXPAND calls this method straight after EXPANDED, without passing
        // through the SAVE action.
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistStore(playlist);
        if (store == null) {
            return;
        }

        try {
            store.save(this, fileName);
            // The status is written before the broadcast, so receivers that call readStatus
            // already see SAVED.
            setStatus(PlaylistStatus.SAVED);
            // NOTIFY INTERESTED PARTIES
            Intent intentBroadcast = new Intent();
            intentBroadcast.setAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            intentBroadcast.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", fileName);
            sendBroadcast(intentBroadcast);
            // This early return leaves the error steps below for the IOException path only.
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     * Updates the in-memory field and persists the same enum name. commit() writes synchronously,
     * so the value is stored before any broadcast that follows. All callers run on the worker
     * thread, so the blocking write does not hold up the main thread.
     */
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("STATUS", playlistStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends the shared ERROR broadcast carrying the current status, so callers set the failure
     * status first; the file name and playlist id are added only when they are non-null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent intentError = new Intent();
        intentError.setAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.ERROR");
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
     * Like the two helpers below, this reads the persisted status rather than the field, so it
     * works from any context without a reference to the running service.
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
        // A store that is saving is left alone, so a write already under way is not marked
        // cancelled when the service is destroyed; a load still pending or running is.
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
        // A null intent carries no action, so nothing is done.
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();
        if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.LOAD".equals(action)) {
            // Set first, so isLoadingOrExpanding reports true for the whole time the file is being
            // read.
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

            // Checked before the result, so a playlist that was read successfully is discarded if
            // a CANCEL arrived meanwhile.
            if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null) {
                if (playlist != null) {
                    // NOTIFY INTERESTED PARTIES
                    Intent intentLoaded = new Intent();
                    intentLoaded.setAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                    // The static playlist is replaced before the broadcast, so receivers calling
                    // getCurrentPlaylist get the new one.
                    currentPlaylist = playlist;
                    intentLoaded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intentLoaded);
                    return;
                }
            }
            // Reached when loadPlaylist returned null. The status extra tells why, for example
            // STALE, NOT_FOUND or ERROR_LOADING, or LOADING when the store failed without
            // throwing.
            Intent intentNotLoaded = new Intent();
            intentNotLoaded.setAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            intentNotLoaded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
            intentNotLoaded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(intentNotLoaded);
            return;

        } else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.EXPAND".equals(action)) {
            // EXPAND works on the static current playlist, so a LOAD or a setCurrentPlaylist call
            // must have supplied one first.
            setStatus(PlaylistStatus.EXPANDING);
            // Copied into a local so that a concurrent setCurrentPlaylist cannot swap the playlist
            // partway through.
            final Playlist p = currentPlaylist;
            if (p == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }

            final String rootFolder = p.getId();
            // All four resource ids default to 0. Callers must pass real string-array ids, since
            // getStringArray throws Resources.NotFoundException for an id that does not exist.
            final int filesId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
            final int titlesId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
            final int descriptionsId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            final int trackTypesId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            final String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
            // Only an empty name disables saving here. Example: with FILENAME absent and the flag
            // true, !"".equals(null) is true, so a save is attempted and savePlaylist ends in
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
                    // The expander is seeded with the existing playlist's id and title; the tracks
                    // from the four arrays are added and the built result becomes the new
                    // playlist.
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

            // Checked after the build, so a cancel that arrives during addTracks or build takes
            // precedence over the result.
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

            // EXPANDED and PLAYLIST_EXPANDED go out before any save, so listeners learn of the
            // expansion even if the save then fails.
            setStatus(PlaylistStatus.EXPANDED);
            if (updatedPlaylist != null) {
                // NOTIFY INTERESTED PARTIES
                Intent intentExpanded = new Intent();
                intentExpanded.setAction("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = updatedPlaylist;
                intentExpanded.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", updatedPlaylist.getId());
                sendBroadcast(intentExpanded);
            }

            if (saveAfterExpanding) {
                savePlaylist(updatedPlaylist, filename);
                return;
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.SAVE".equals(action)) {
            // Saves the static current playlist; with none set, savePlaylist ends in ERROR_SAVING.
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME"));
        } else if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.CANCEL".equals(action)) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93726.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;
                if (this.store != null) {
                    // The LOAD path sees this through store.isCancelled().
                    this.store.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // anything still pending or running.
                stopSelf();
            }
        }
        // The superclass queues the intent for onHandleIntent, and that includes a CANCEL intent.
        return super.onStartCommand(intent, flags, startId);
    }
}
