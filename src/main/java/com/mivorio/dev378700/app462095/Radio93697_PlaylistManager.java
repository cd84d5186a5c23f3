/*
 * Handles playlist load, expand and save requests in turn on the IntentService worker thread and
 * announces each result by broadcast. Loading keeps a stored playlist only when its timestamp is
 * within the permitted age, expanding builds a fuller playlist from the kept one and four
 * string-array resources and may then save it, and saving writes the current playlist to a file. A
 * static field holds the kept playlist, so expand and save use whatever the last load, expand or
 * setCurrentPlaylist put there. Each step records its status in a volatile field and in a private
 * preferences file read by the static query methods, and a cancel request is handled on the main
 * thread in onStartCommand by flagging the active store or expander.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio93697_PlaylistManager extends IntentService {


    /**
     * These action and broadcast names include this class's own segment, and onHandleIntent
     * matches actions only against them; the extra keys below have no such segment.
     */
    private final static String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.LOAD";
    private final static String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.EXPAND";
    private final static String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.SAVE";
    private final static String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.action.CANCEL";
    /**
     * LOADED and SAVED include the filename, EXPANDED the playlist id, and NOT_LOADED and ERROR
     * the status name under EXTRA_STATUS.
     */
    private final static String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private final static String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private final static String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private final static String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private final static String BROADCAST_ERROR =
            "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager.broadcast.ERROR";
    private final static String EXTRA_FILENAME =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    private final static String EXTRA_STATUS =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
    private final static String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * A value of 0 or below disables the age check in loadPlaylist; the one-day default is used
     * when the extra is missing.
     */
    private final static String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private final static String EXTRA_FILES_RES_ID =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    private final static String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    private final static String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private final static String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * Ignored when the filename extra is the empty string.
     */
    private final static String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // One day
    private final static long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Preferences file keeping just the latest status name, written by setStatus and read by
     * readStatus.
     */
    private final static String PREFERENCES_NAME =
            "com.mivorio.dev378700.app462095.Radio93697.PlaylistManager";
    private final static String PREFS_PLAYLIST_STATUS="STATUS";

    /**
     * Being static, it lasts beyond a destroyed service instance while the process lives;
     * successful loads and expands and setCurrentPlaylist overwrite it, while expand and save read
     * it.
     */
    static private Playlist currentPlaylist = null;


    /**
     * Uses the persisted status, not the instance field, so any component holding a context can
     * query it.
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.EXPANDING);
    }


    /**
     * EXPANDING is included since an expand ends in a save when SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }


    /**
     * Yields UNKNOWN if nothing was stored; the value is an enum name from setStatus, turned back
     * by valueOf, and the getString default is unused since contains was checked.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper)
    {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREFS_PLAYLIST_STATUS)) {
            String playlistName = prefs.getString(PREFS_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name());
            playlistStatus = PlaylistStatus.valueOf(playlistName);
        }
        return playlistStatus;
    }


    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }


    /**
     * Lets a caller provide the playlist for ACTION_EXPAND and ACTION_SAVE without loading one.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }


    /**
     * Set on the main thread and read on the worker thread, hence volatile; nothing here resets
     * it, so once cancelled, further loads and expands in this instance report as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Latest store made by loadPlaylist or savePlaylist, held so the cancel paths can flag it.
     */
    private volatile PlaylistStore storage;
    private volatile PlaylistExpander expander;
    /**
     * Copy of the last setStatus value, read by broadcastError, so set the status before
     * broadcasting.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The string given to super names the IntentService worker thread.
     */
    public Radio93697_PlaylistManager() {
        super("Radio93697_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // Cancel any currently running task

        if (status != PlaylistStatus.SAVING && storage != null) {
            // Not reached while the status is SAVING, so a store that is writing is not flagged by
            // destruction; only a pending or running one is marked cancelled.
            if (storage.isPending() || storage.isRunning()) {
                storage.state = TaskState.CANCELLED;
            }
        }
        // The expander is flagged regardless of status, using its cancel method.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Cancelling must happen here since onHandleIntent only sees queued intents after the
            // current task finishes; passing the intent to super below still queues it, and
            // onHandleIntent then ignores it.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    // Unlike onDestroy, this flags the store even while saving.
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Gives back the stored playlist only if the load succeeds and is fresh, else null with the
     * cause in status; a store left cancelled or failed without an exception yields null with the
     * status still LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;
        storage = new PlaylistStore();
        if (storage != null) {
            //noinspection ConstantConditions
            try {
                // Read before loading, so the time the load takes is not added to the age.
                long currentMillisecs = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long playlistAgeMillisecs = currentMillisecs - storage.timestamp;
                    // Taking the default 86,400,000 ms, an age of 90,000,000 ms is STALE and
                    // 3,600,000 ms is FRESH; a timestamp later than now makes the age negative,
                    // which is STALE as well.
                    if (maxAgeMilliseconds > 0 &&
                            (playlistAgeMillisecs < 0 || playlistAgeMillisecs > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file is an expected result, NOT_FOUND; keep this catch ahead of the
                // IOException one, its superclass.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Saves through a fresh store and broadcasts SAVED with the filename, or sets ERROR_SAVING and
     * broadcasts an error; a null playlist or a null or empty filename goes directly to the error.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        // Assigning the field lets the cancel paths reach the store doing this write.
        storage = new PlaylistStore(playlist);
        //noinspection ConstantConditions
        if (storage != null) {
            //noinspection ConstantConditions
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent bcastIntent = new Intent();
                bcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(bcastIntent);
                // Returns early so the shared error handling below runs only on failure.
                return;
            } catch (IOException e) {
                e.printStackTrace(); // and exit below
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * Updating the field first means broadcasts built next include the new status; commit is
     * synchronous, so readStatus sees the value immediately.
     */
    private void setStatus(PlaylistStatus playlistStatus)
    {
        status = playlistStatus;
        SharedPreferences prefs = getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            //noinspection ConstantConditions
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(PREFS_PLAYLIST_STATUS, playlistStatus.name());
                prefsEditor.commit();
            }
        }
    }


    /**
     * The status extra is always set; filename and playlist id appear only when non-null, so
     * receivers must check for them.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent bcastIntent = new Intent();
        bcastIntent.setAction(BROADCAST_ERROR);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(bcastIntent);
    }


    /**
     * Runs on the one worker thread for one intent at a time, so load, expand and save cannot
     * overlap within an instance.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {

            /* ACTION_LOAD */

                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMilliseconds = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE_MILLISECS);

                // LOADING is already stored, so a status poll can briefly read it before
                // ERROR_LOADING overwrites it.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Try to load the pre-saved playlist if it exists and is not out of date.

                final Playlist intermediatePlaylist = loadPlaylist(filename, maxAgeMilliseconds);
                // Any cancel flag makes the outcome CANCELLED_LOADING even when the load
                // completed; the expander checked may remain from an earlier expand in this
                // instance.
                if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled())) {
                    // NOT_LOADED stands for stale, missing or failed loads, told apart by the
                    // status extra.
                    if (intermediatePlaylist == null) {
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        bcastIntent.putExtra(EXTRA_STATUS, status.name());
                        bcastIntent.putExtra(EXTRA_FILENAME, filename);
                        //noinspection ConstantConditions
                        sendBroadcast(bcastIntent);
                    } else {
                        if (intermediatePlaylist != null) {
                            Intent bcastIntent = new Intent();
                            bcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Only a kept playlist overwrites the shared one; other outcomes keep
                            // the previous one.
                            currentPlaylist = intermediatePlaylist;
                            bcastIntent.putExtra(EXTRA_FILENAME, filename);
                            //noinspection ConstantConditions
                            sendBroadcast(bcastIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {

            /* ACTION_EXPAND */

                setStatus(PlaylistStatus.EXPANDING);
                Playlist finalPlaylist = null;
                // Expansion builds on the shared playlist, so a load or setCurrentPlaylist has to
                // happen first.
                Playlist intermediatePlaylist = currentPlaylist;
                final String playlistId = (intermediatePlaylist != null ? intermediatePlaylist.getId() : null);

                if (intermediatePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                    return;
                }

                // Missing extras give 0; all four ids must refer to string-array resources because
                // each is passed to getStringArray.
                final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With the flag set, a null filename still makes this true, and savePlaylist then
                // reports ERROR_SAVING.
                final boolean save = (!"".equals(filename) &&
                        intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

                // Checked once before building; a cancel during the build shows up through the
                // expander below.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, intermediatePlaylist.getId());
                    return;
                } else if (intermediatePlaylist != null) {

                    // The playlist will now be expanded

                    final Resources resources = getResources();
                    if (resources != null) {
                        expander = new PlaylistExpander(
                                intermediatePlaylist.getId(), intermediatePlaylist.getTitle());
                        if (expander != null) {
                            final String[] files = resources.getStringArray(filesResId);
                            final String[] titles = resources.getStringArray(titlesResId);
                            final String[] descriptions = resources.getStringArray(descriptionsResId);
                            final String[] tracktypes = resources.getStringArray(trackTypesResId);
                            finalPlaylist = expander.addTracks(files, titles, descriptions, tracktypes).build();
                        }
                    }
                }

                // A cancel outranks a built playlist: the result is discarded and the shared
                // playlist stays as it was.
                if (expander != null && expander.isCancelled()) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, playlistId);
                } else if (finalPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, playlistId);
                } else {
                    setStatus(PlaylistStatus.EXPANDED);
                    if (finalPlaylist != null) {
                        Intent bcastIntent = new Intent();
                        bcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before broadcasting so receivers that call getCurrentPlaylist get
                        // the expanded playlist.
                        currentPlaylist = finalPlaylist;
                        bcastIntent.putExtra(EXTRA_PLAYLIST_ID, finalPlaylist.getId());
                        //noinspection ConstantConditions
                        sendBroadcast(bcastIntent);
                    }
                    // Happens after the EXPANDED broadcast; the status then goes to SAVING and on
                    // to SAVED or ERROR_SAVING.
                    if (save) {
                        /* Save the expanded playlist as the filename extra and exit */
                        savePlaylist(finalPlaylist, filename);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {

            /* ACTION_SAVE */

                setStatus(PlaylistStatus.SAVING);
                // Saves the shared playlist as it stands; if there is none, savePlaylist reports
                // ERROR_SAVING.
                final Playlist playlist = currentPlaylist;
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing at the moment
            }
        }
    }


}
