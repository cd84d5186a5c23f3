/*
 * Accepts load, expand and save requests as intents and carries them out in arrival order on the
 * IntentService worker thread, announcing each outcome by broadcast. A PlaylistStore kept in
 * storage reads and writes playlist files, and a PlaylistExpander kept in expander builds a larger
 * playlist from string-array resources. The static playlist field ties the jobs together: load and
 * expand set it, and expand and save read it. Status changes are committed to a private
 * SharedPreferences file so the static query methods can report progress. Cancellation arrives
 * through onStartCommand on the main thread and reaches the worker through volatile fields.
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
 * Each job overwrites its storage or expander field, so a cancel reaches only the most recently
 * started store and expander.
 */
public class Radio93714_PlaylistManager extends IntentService {

    /**
     * Shared by updateStatus and readStatus; status written under this file name is what the
     * static helpers return.
     */
    private static final String PLAYLIST_MANAGER_PREF_FILE_NAME = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager";
    private static final String STATUS_PREF = "STATUS";

    // Playlist currently in memory.
    private static Playlist playlist;

    // Status of the PlaylistManager.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    // Used during loading and saving.
    private volatile PlaylistStore storage;

    // Used during expanding.
    private volatile PlaylistExpander expander;

    // Flag to indicate cancellation.
    private volatile boolean cancelled;

    public Radio93714_PlaylistManager() {
        super("Radio93714_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels whatever task is still pending or running when the service is stopped, so the
     * worker's later isCancelled checks report it as cancelled.
     */
    @Override
    public void onDestroy() {
        // SAVING stays set from the start of a save until SAVED or ERROR_SAVING replaces it.
        if (status != PlaylistStatus.SAVING) {
            // A save in progress is left to finish.
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Called on the main thread for every start, which lets a cancel interrupt a job the worker is
     * already running instead of waiting its turn.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (Radio93714_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Never reset within this class, so any later load or expand handled by this
                // instance takes its cancellation path.
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which repeats the cancel for tasks
                // still pending or running.
                stopSelf();
            }
        }
        // Handing the cancel intent to IntentService too means it may also reach onHandleIntent,
        // whose cancel branch is empty.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Worker-thread entry point. Jobs never overlap, but a cancel can change flags and task state
     * while one is running.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {

            final String action = intent.getAction();

            if (Radio93714_PlaylistManager.ACTION_LOAD.equals(action)) {

                updateStatus(PlaylistStatus.LOADING);

                // Extract filename and max age.
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 86,400,000 ms is one day; passing zero or less accepts a stored playlist of any
                // age.
                final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                // Both null and empty filenames fail before any store is made, with ERROR_LOADING
                // in the error broadcast.
                if (filename == null || "".equals(filename)) {
                    updateStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // Load the playlist.
                    final Playlist result = loadPlaylist(filename, max_age);

                    // A cancel observed here beats the load result, so a playlist loaded just
                    // before the cancel is dropped and CANCELLED_LOADING is reported.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        // Check for cancellation.
                        updateStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (result != null) {
                        if (result != null) {
                            final Intent msg = new Intent();
                            msg.setAction(Radio93714_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a fresh, uncancelled load replaces the static playlist; every
                            // other outcome leaves the earlier one in place.
                            playlist = result;
                            msg.putExtra(Radio93714_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(msg);
                        }
                    } else {
                        {
                            // Broadcast a failure message.
                            final Intent msg = new Intent();
                            msg.setAction(Radio93714_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason loadPlaylist recorded, for example NOT_FOUND for
                            // a missing file or STALE for an old one; LOADING remains if the store
                            // failed without throwing.
                            msg.putExtra(Radio93714_PlaylistManager.EXTRA_STATUS, status.name());
                            msg.putExtra(Radio93714_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(msg);
                        }
                    }
                }

            } else if (Radio93714_PlaylistManager.ACTION_EXPAND.equals(action)) {

                updateStatus(PlaylistStatus.EXPANDING);

                Playlist result = null;
                // Without a current playlist there is nothing to expand, so the job reports
                // ERROR_EXPANDING with an error broadcast lacking filename and id.
                Playlist pl = playlist;
                if (pl != null) {

                    final String pl_id = pl.getId();

                    // Extract resource ids for the template lists.
                    final int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    // Extract filename to which to save the expanded playlist.
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);

                    // Determine if the expanded playlist should be saved.
                    final boolean doSave = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Checked before the expander is made, so a cancel that came in earlier costs
                    // no resource lookups.
                    if (cancelled) {
                        // Check for cancellation.
                        result = null;
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl.getId());
                        // Returning here ends the job with CANCELLED_EXPANDING already reported,
                        // so the checks after building only handle a cancel during the build.
                        return;
                    } else if (pl != null) {

                        // Expand the playlist using a PlaylistExpander.
                        final Resources resources = getResources();
                        if (resources != null) {

                            // The field is set before building so that a concurrent cancel can
                            // reach this expander.
                            expander = new PlaylistExpander(pl.getId(), pl.getTitle());
                            if (expander != null) {
                                final String[] files = resources.getStringArray(filesId);
                                final String[] titles = resources.getStringArray(titlesId);
                                final String[] descriptions = resources.getStringArray(descriptionsId);
                                final String[] trackTypes = resources.getStringArray(trackTypesId);
                                // files, titles, descriptions and trackTypes are read from the
                                // four resource ids in the intent; build() returning null ends in
                                // ERROR_EXPANDING.
                                result = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // Tested before the result so that output from a cancelled expander is not
                    // stored, broadcast or saved.
                    if (expander != null && expander.isCancelled()) {
                        // Broadcast a cancellation message.
                        updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pl_id);
                    } else if (result != null) {

                        updateStatus(PlaylistStatus.EXPANDED);

                        // Store the result as the current playlist.
                        if (result != null) {
                            // Broadcast a success message.
                            final Intent msg = new Intent();
                            msg.setAction(Radio93714_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            msg.addCategory(Intent.CATEGORY_DEFAULT);
                            // Assigned before sendBroadcast, so the playlist id in the broadcast
                            // already matches getCurrentPlaylist.
                            playlist = result;
                            msg.putExtra(Radio93714_PlaylistManager.EXTRA_PLAYLIST_ID, result.getId());
                            sendBroadcast(msg);
                        }

                        // Save the playlist if required.
                        if (result != null && doSave) {
                            // Status then moves to SAVING and on to SAVED or ERROR_SAVING inside
                            // savePlaylist, which also sends its own broadcast.
                            savePlaylist(result, filename);
                        }

                    } else {
                        // Broadcast an error message.
                        updateStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pl_id);
                    }
                } else {
                    // Broadcast an error message.
                    updateStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null,null);
                }

            } else if (Radio93714_PlaylistManager.ACTION_SAVE.equals(action)) {

                // Written before the inputs are checked; savePlaylist writes it again only when
                // both playlist and filename are usable.
                updateStatus(PlaylistStatus.SAVING);
                final Playlist pl = playlist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The saved playlist is the static one, which comes from the last successful load
                // or expand or from setCurrentPlaylist.
                savePlaylist(pl, filename);
            } else if (Radio93714_PlaylistManager.ACTION_CANCEL.equals(action)) {
                // Nothing to do.
            }
        }
    }

    static Playlist getCurrentPlaylist() {
        return playlist;
    }

    /**
     * Sets the playlist that the next expand or save will use, bypassing any load.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Radio93714_PlaylistManager.playlist = playlist;
    }

    /**
     * Gives UNKNOWN if no status has been stored yet. The last committed value persists after the
     * service stops, and valueOf throws IllegalArgumentException on text that names no
     * PlaylistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(STATUS_PREF)) {
                status = PlaylistStatus.valueOf(prefs.getString(STATUS_PREF, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        boolean result = false;
        final PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Each static query reads the file again through readStatus rather than keeping a copy.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        boolean result = false;
        final PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * A save that follows an expand writes EXPANDED between EXPANDING and SAVING, so this briefly
     * returns false during that step.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        boolean result = false;
        final PlaylistStatus status = readStatus(context);
        if (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING) {
            result = true;
        }
        return result;
    }

    /**
     * Gives back a playlist only for an uncancelled, unfailed load whose stored timestamp is
     * within max_age. Otherwise it returns null with NOT_FOUND, ERROR_LOADING or STALE recorded,
     * or with status untouched when the store itself ended cancelled or failed.
     */
    private Playlist loadPlaylist(final String filename, final long max_age) {

        Playlist pl = null;

        // Stored in the field so that a cancel from onStartCommand can mark it cancelled during
        // the load.
        storage = new PlaylistStore();
        if (storage != null) {

            try {

                // Captured before the read so that load time does not inflate the computed age.
                final long now = System.currentTimeMillis();
                storage.load(this, filename);

                if (storage.isCancelled() || storage.isFailed()) {
                    // Cancelled or failed; nothing to return.
                } else {

                    final long age = now - storage.timestamp;
                    // For a max_age of 3,600,000 (one hour) and a timestamp 30 minutes old, age is
                    // 1,800,000, which is within range, so the playlist is returned as FRESH. A
                    // timestamp later than now gives a negative age and counts as STALE.
                    if (max_age > 0 && (age < 0 || age > max_age)) {
                        // Playlist is stale.
                        updateStatus(PlaylistStatus.STALE);
                    } else {
                        // Playlist is fresh.
                        pl = storage.getPlaylist(this);
                        updateStatus(PlaylistStatus.FRESH);
                    }
                }

            } catch (FileNotFoundException e) {
                // The FileNotFoundException catch must precede the IOException catch because
                // FileNotFoundException is a subclass of it; this keeps a missing file reported as
                // NOT_FOUND.
                updateStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                updateStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * A null playlist, a null or empty filename, or an IOException from save all land on the
     * !saved path: ERROR_SAVING plus an error broadcast with the filename when present.
     */
    private void savePlaylist(final Playlist pl, final String filename) {

        boolean saved = false;

        if (pl != null && filename != null && !"".equals(filename)) {

            updateStatus(PlaylistStatus.SAVING);

            // Pointing storage at the new store makes later cancel requests target this save.
            storage = new PlaylistStore(pl);
            if (storage != null) {
                try {
                    storage.save(this, filename);
                    // Set only once save has returned, so the success broadcast is never sent for
                    // a failed write.
                    saved = true;

                    updateStatus(PlaylistStatus.SAVED);

                    // Broadcast a success message.
                    final Intent msg = new Intent();
                    msg.setAction(Radio93714_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                    msg.addCategory(Intent.CATEGORY_DEFAULT);
                    msg.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(msg);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!saved) {
            updateStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Updates the field and then commits the preference synchronously. broadcastError reads the
     * field, so callers set status before calling it.
     */
    private void updateStatus(PlaylistStatus status) {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(STATUS_PREF, status.name());
                prefsEditor.commit();
            }
        }
    }

    private void broadcastError(final String filename, final String playlist_id) {
        // Broadcast an error message.
        final Intent msg = new Intent();
        msg.setAction(Radio93714_PlaylistManager.BROADCAST_ERROR);
        msg.addCategory(Intent.CATEGORY_DEFAULT);
        // Reads the current status field, so receivers get the status written just before this
        // call.
        msg.putExtra(Radio93714_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            msg.putExtra(Radio93714_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlist_id != null) {
            msg.putExtra(Radio93714_PlaylistManager.EXTRA_PLAYLIST_ID, playlist_id);
        }
        sendBroadcast(msg);
    }

    // Defined actions.
    static final String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.LOAD";
    /**
     * Matched with equals in onStartCommand and onHandleIntent; both ignore an intent with any
     * other action.
     */
    static final String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.SAVE";
    static final String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.EXPAND";
    static final String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.CANCEL";

    // Defined extras.
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Extra keys are plain strings with no class-specific segment, unlike the action and broadcast
     * names.
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";

    // Defined broadcasts.
    static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Sent for bad input, cancellation, failed expands and failed saves, with the status name in
     * EXTRA_STATUS.
     */
    static final String BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.ERROR";

}
