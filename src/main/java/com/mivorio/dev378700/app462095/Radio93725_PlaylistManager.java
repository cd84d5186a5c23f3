/*
 * Runs playlist load, expand and save requests in sequence on the IntentService worker thread,
 * choosing the work from the intent action and announcing each outcome by broadcast. The static
 * currentPlaylist receives a playlist after a successful load or expansion. EXPAND takes that
 * field as input and SAVE writes it to a file, so both need an earlier LOAD or setCurrentPlaylist.
 * setStatus records each stage in a field and in shared preferences, which the static status
 * helpers read from any context. onStartCommand handles CANCEL on the main thread by flagging the
 * store and expander the worker may be waiting on.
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

public class Radio93725_PlaylistManager extends IntentService {
    /**
     * Static, so it survives service instances and other classes can reach it through
     * getCurrentPlaylist; it changes only when LOAD or EXPAND succeeds.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The load or save task in progress; volatile because the main thread (onStartCommand,
     * onDestroy) and the worker thread (onHandleIntent) both use it.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * A CANCEL intent sets this to true and nothing here resets it, so later LOAD and EXPAND
     * requests in this instance finish as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Most recent stage; setStatus copies it to shared preferences and each error broadcast
     * includes it, so receivers know where a request stopped.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    // Must be implemented
    public Radio93725_PlaylistManager() {
        // The name given to IntentService labels its worker thread.
        super("Radio93725_PlaylistManager");
    }

    /**
     * Returns the playlist last stored by LOAD, EXPAND or setCurrentPlaylist; null until one of
     * those has run in this process.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * A save is not interrupted, since status remains SAVING throughout it; a pending or running
     * load is marked cancelled and a running expansion is cancelled before shutdown.
     */
    @Override
    public void onDestroy() {
        // We cannot cancel a save
        if (status != PlaylistStatus.SAVING) {
            if (store != null && (store.isRunning() || store.isPending())) {
                store.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Gives back the playlist only when loading was neither cancelled nor failed and the file's
     * age is within the limit. Otherwise it returns null, and status explains why: STALE,
     * NOT_FOUND or ERROR_LOADING. On cancel, or on failure without an exception, it returns null
     * with status still LOADING and the caller decides.
     */
    private Playlist loadPlaylist(String saveFilename, long maxAgeMillisecs) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store == null) {
            return null;
        }

        try {
            // Read before the blocking load, so loading time is not counted in the file's age.
            long timeNow = System.currentTimeMillis();

            // this can block on running the operation
            store.load(this, saveFilename);

            // If Playlist was not loaded, either cancelled or exception
            if (store.isCancelled() || store.isFailed()) {
                return null;
            }

            // The file's age comes from the timestamp that load stored in the store.
            long mFileAgeMillisecs = timeNow - store.timestamp;

            // With the one-day default of 86,400,000 ms, a file saved 2 hours earlier is 7,200,000
            // ms old and FRESH, while one saved 30 hours earlier is STALE and is not read. A limit
            // of 0 or below accepts any age. With a positive limit, a negative age (timestamp in
            // the future) counts as stale.
            if (maxAgeMillisecs <= 0
                    || mFileAgeMillisecs >= 0 && mFileAgeMillisecs <= maxAgeMillisecs) {
                // get Playlist from file
                playlist = store.getPlaylist(this);

                // record status
                setStatus(PlaylistStatus.FRESH);
            } else {
                // file is too old, set status
                setStatus(PlaylistStatus.STALE);
            }
        } catch (FileNotFoundException e) {
            // A missing file yields NOT_FOUND instead of ERROR_LOADING, and the method returns
            // null.
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }
    /**
     * Lets any component query progress from shared preferences without contacting the service;
     * returns UNKNOWN if no status was ever written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Read status
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusString = preferences.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name());
            // valueOf throws IllegalArgumentException when the stored string is not a
            // PlaylistStatus constant name.
            status = PlaylistStatus.valueOf(statusString);
        }
        return status;
    }

    /**
     * Lets another component supply the playlist that a later EXPAND or SAVE uses.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio93725_PlaylistManager.currentPlaylist = playlist;
    }
    /**
     * A null playlist or a null or empty filename gives ERROR_SAVING and an error broadcast.
     * Otherwise it writes through a new PlaylistStore and announces PLAYLIST_SAVED with the
     * filename, or records ERROR_SAVING if an IOException occurs.
     */
    private void savePlaylist(Playlist playlist, String outputFilename) {
        // Check there is a playlist
        if (playlist == null || outputFilename == null || "".equals(outputFilename)) {
            // Set status
            setStatus(PlaylistStatus.ERROR_SAVING);

            // Broadcast status
            broadcastError(outputFilename, null);

            return;
        }

        // Set status
        setStatus(PlaylistStatus.SAVING);

        // Save playlist
        store = new PlaylistStore(playlist);
        if (store == null) {
            return;
        }

        // The store field is now the save task. With status SAVING, onDestroy does not touch it,
        // but a CANCEL intent still marks it cancelled.
        try {
            // this can block on writing the output file
            store.save(this, outputFilename);

            // Set status
            setStatus(PlaylistStatus.SAVED);

            // Broadcast status
            Intent intent = new Intent();
            intent.setAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // Include filename
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    outputFilename);

            // Send broadcast
            sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(outputFilename, null);
        }
    }

    /**
     * commit writes synchronously, so readStatus elsewhere sees the new status once this returns;
     * broadcasts read the field copy.
     */
    private void setStatus(PlaylistStatus status) {
        // Store status in local variable and shared preferences
        this.status = status;

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager",
                Context.MODE_PRIVATE);
        if (preferences == null) {
            return;
        }

        // Write
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        if (preferencesEditor == null) {
            return;
        }
        preferencesEditor.putString("STATUS",
                status.name());
        preferencesEditor.commit();
    }

    /**
     * Broadcasts ERROR with the current status name plus the filename and playlist id when each is
     * non-null; callers pass null for whichever does not apply.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // Include status
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());

        // Include filename and/or playlist id
        if (filename != null) {
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                    playlistId);
        }

        // Send broadcast
        sendBroadcast(intent);
    }

    // Status checks based on the stored status
    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // Override of onHandleIntent
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        // Get action
        final String action = intent.getAction();
        // LOAD requires a non-empty FILENAME extra, and MAX_AGE_MILLISECS falls back to 86,400,000
        // ms (one day). LOADING is stored before the blocking read so isLoadingOrExpanding can see
        // it.
        if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.LOAD".equals(action)) {
            // Set status
            setStatus(PlaylistStatus.LOADING);

            // Get filename
            String filename = intent.getStringExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");

            // Get the max age
            long maxAgeMilliSecs = intent.getLongExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                    86400000L);

            // Load playlist from file
            if (filename != null && !"".equals(filename)) {
                // load playlist (can block)
                Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);

                // check NOT cancelled
                if (cancelled || store != null && store.isCancelled() || expander != null && expander.isCancelled()) {
                    // A CANCEL received during the load sets cancelled and marks the store, so
                    // this check wins over loadPlaylist's result. Because expander keeps any
                    // earlier EXPAND task, its cancelled state also leads here.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Only a playlist that passed the age check replaces currentPlaylist. The field is
                // set before PLAYLIST_LOADED is sent, so receivers can read it immediately.
                if (playlist != null) {
                    // Broadcast status
                    if (playlist != null) {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent
                                .setAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Set the playlist
                        currentPlaylist = playlist;

                        // Include filename
                        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                                filename);

                        // Send broadcast
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // Broadcast status
                    Intent broadcastIntent = new Intent();
                    // PLAYLIST_NOT_LOADED includes the status loadPlaylist left behind: STALE,
                    // NOT_FOUND, ERROR_LOADING, or LOADING if the store failed without an
                    // exception.
                    broadcastIntent
                            .setAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    // Include status
                    broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS",
                            status.name());

                    // Include filename
                    broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                            filename);

                    // Send broadcast
                    sendBroadcast(broadcastIntent);
                }
            } else {
                // Set status
                setStatus(PlaylistStatus.ERROR_LOADING);

                // Broadcast error
                broadcastError(filename, null);
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.EXPAND".equals(action)) {
            // Set status
            setStatus(PlaylistStatus.EXPANDING);

            // Get basic Playlist details
            Playlist basicPlaylist = currentPlaylist;

            // Check the current playlist
            if (basicPlaylist != null) {
                // Create variable to store expanded Playlist
                Playlist expandedPlaylist = null;

                // Store local copy of id of playlist to expand
                String playlistId = basicPlaylist.getId();

                // Get arguments for file expansion
                int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                // A missing resource-id extra leaves that id at 0.
                int titlesResId = intent
                        .getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                // Get saved file name
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");

                // Get flag to allow saving
                boolean saveAfterExpanding = !"".equals(filename)
                        && intent.getBooleanExtra(
                                "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                // Check NOT cancelled
                if (cancelled) {
                    // Checked before resources are read, so an earlier CANCEL stops the expansion
                    // up front; the error carries the playlist id.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, basicPlaylist.getId());
                    return;
                } else if (basicPlaylist != null) {
                    // Expand Playlist
                    Resources resources = getResources();
                    // getStringArray throws Resources.NotFoundException for an id like 0 that
                    // matches no array, so callers must send all four ids.
                    if (resources != null) {
                        // Create expander object
                        expander = new PlaylistExpander(basicPlaylist.getId(),
                                basicPlaylist.getTitle());
                        // expander is stored in the field before the blocking build so that
                        // onStartCommand or onDestroy can cancel it.
                        if (expander != null) {
                            // Get data from resources
                            String[] filenames = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Perform expansion (can block)
                            expandedPlaylist = expander.addTracks(filenames, titles, descriptions, trackTypes).build();
                        }
                    }
                }

                // check NOT cancelled
                if (expander != null && expander.isCancelled()) {
                    // A cancellation during the build appears here. The result is ignored, and
                    // currentPlaylist stays the unexpanded playlist.
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    // A null result, such as when getResources returned null, is reported as
                    // ERROR_EXPANDING with the original id.
                    if (expandedPlaylist != null) {
                        // Set status
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast status
                        if (expandedPlaylist != null) {
                            // Broadcast status
                            Intent broadcastIntent = new Intent();
                            broadcastIntent
                                    .setAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set the playlist
                            currentPlaylist = expandedPlaylist;

                            // Include id
                            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",
                                    expandedPlaylist.getId());

                            // Send broadcast
                            sendBroadcast(broadcastIntent);
                        }

                        // Save expanded Playlist
                        if (saveAfterExpanding) {
                            // Happens only if SAVE_AFTER_EXPANDING was true and FILENAME was not
                            // the empty string. A null FILENAME also passes, and savePlaylist then
                            // records ERROR_SAVING. Saving takes status from EXPANDED to SAVING
                            // and then SAVED.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        // No playlist so set status and broadcast
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else {
                // No playlist so set status and broadcast
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                // No current playlist exists, so the broadcast has no id to include.
                broadcastError(null, null);
            }
        } else if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.SAVE".equals(action)) {
            // Set status
            setStatus(PlaylistStatus.SAVING);

            // Get filename
            String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");

            // Save Playlist
            savePlaylist(currentPlaylist, filename);
        } else if ("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.CANCEL".equals(action)) {
            // Cancelling is handled in onStartCommand
        }
    }

    // Override of onStartCommand to allow us to cancel
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread ahead of the queue, so CANCEL acts while the worker may still be
        // blocked on an earlier request. The intent still reaches onHandleIntent, where it does
        // nothing.
        if (intent != null && "com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null) {
                // This marks the store cancelled even during a save, which onDestroy does not do.
                store.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            // Requests that the service stop, which triggers onDestroy and its cancellation of
            // running tasks.
            stopSelf();
        }

        // Every intent, CANCEL too, is passed to super so IntentService queues it for the worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
