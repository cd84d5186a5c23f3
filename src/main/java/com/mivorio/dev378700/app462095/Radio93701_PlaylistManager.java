/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome as a broadcast intent. A load reads a stored playlist and accepts it only
 * if its timestamp is within a maximum age. An expand builds a new playlist from four string-array
 * resources, starting from the current playlist, and can save the result afterwards; a save writes
 * the current playlist to a file. The accepted or expanded playlist is held in a static field that
 * other classes read and replace through package-level accessors. Each status change is written to
 * private shared preferences, so static helpers can tell from any context whether work is in
 * progress, and a cancel request is acted on in onStartCommand by setting flags the worker thread
 * checks.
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
 */
public class Radio93701_PlaylistManager extends IntentService {
    /**
     * Intent actions that pick a branch in onHandleIntent; cancel is acted on in onStartCommand,
     * and its branch in onHandleIntent does nothing.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.action.CANCEL";

    /**
     * Private preferences file holding the last status under the STATUS key, so readStatus works
     * without a reference to a running instance.
     */
    private static final String PREFERENCES_FILE = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager";
    private static final String PREFERENCE_STATUS = "STATUS";


    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; receivers tell the outcome by action and
     * take details from the FILENAME, PLAYLIST_ID and STATUS extras.
     */
    private static final String ACTION_BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93701.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys shared by incoming requests and outgoing broadcasts; unlike the action names,
     * they carry no Radio93701 segment.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";

    /**
     * Written on the worker thread and read or changed by onStartCommand and onDestroy on the main
     * thread, so these fields are volatile to make each write visible to the other thread.
     */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status set; broadcastError and the not-loaded broadcast send its
     * name, so it has to be set before either runs.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the loaded or expanded playlist survives this service instance and stays readable
     * through getCurrentPlaylist; expand and save requests start from whatever it holds.
     */
    private static Playlist currentPlaylist;

    public Radio93701_PlaylistManager() {
        // Names the worker thread on which IntentService runs onHandleIntent.
        super("Radio93701_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads the playlist stored under filename and returns it only when fresh, setting the status
     * to FRESH, STALE, NOT_FOUND or ERROR_LOADING. Stale, missing, failing or cancelled loads
     * return null; a cancel or failure reported by the store without an exception leaves the
     * status as the caller set it. playlistFile holds the store so a cancel request can reach it
     * during load.
     */
    private Playlist loadPlaylist(String filename, long maxUpdateMS) {
        Playlist playlist = null;

        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the age counts from the start of the load
                // rather than its end.
                long now = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
                    long ageMS = now - playlistFile.timestamp;
                    // A maxUpdateMS of zero or less accepts any age. With the default of
                    // 86,400,000 ms, a timestamp three hours old gives ageMS 10,800,000 and is
                    // FRESH; one 30 hours old (108,000,000) or one later than now (negative age)
                    // is STALE.
                    if (maxUpdateMS <= 0 || (ageMS >= 0 && ageMS <= maxUpdateMS)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // A missing file gets its own NOT_FOUND status; this catch must precede the
                // IOException one because FileNotFoundException is a subclass of it.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Reads the persisted status from any context, giving UNKNOWN when nothing has been written.
     * The stored text must name a PlaylistStatus constant, since valueOf throws
     * IllegalArgumentException for any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus prefStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences =
                context.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREFERENCE_STATUS))
            prefStatus = PlaylistStatus.valueOf(
                    preferences.getString(PREFERENCE_STATUS, PlaylistStatus.UNKNOWN.name()));
        return prefStatus;
    }

    /**
     * Lets other classes replace the playlist that a later expand or save request uses.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to filename and announces the result. A null playlist or a null or empty
     * filename yields ERROR_SAVING without touching storage. On success the status becomes SAVED
     * and a saved broadcast carries the filename; an IOException yields ERROR_SAVING and an error
     * broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            // Nothing to save or nowhere to save it
            broadcastError(filename, null);
        } else {
            // Also set here because the expand branch calls this method directly, not through the
            // SAVE branch.
            setStatus(PlaylistStatus.SAVING);
            // Stored in playlistFile so onDestroy can see it; while the status is SAVING,
            // onDestroy does not change this store's state.
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    // Broadcast the playlist has been saved
                    Intent stateIntent = new Intent();
                    stateIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
                    stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    stateIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(stateIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Updates the in-memory status and persists its name; commit writes synchronously, so
     * readStatus called afterwards sees the new value.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences preferences =
                getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFERENCE_STATUS, value.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends an error broadcast with the current status name, so the status must be set first; the
     * filename and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Broadcast the current error status
        Intent stateIntent = new Intent();
        stateIntent.setAction(ACTION_BROADCAST_ERROR);
        stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
        stateIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            stateIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            stateIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(stateIntent);
    }

    /**
     * These helpers look only at the persisted status, so they give the same answer from any
     * component and reflect only the last value written.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus prefStatus = readStatus(context);
        return (prefStatus == PlaylistStatus.LOADING ||
                prefStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus prefStatus = readStatus(context);
        return prefStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus prefStatus = readStatus(context);
        return (prefStatus == PlaylistStatus.SAVING ||
                prefStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running load is marked cancelled when the service is destroyed, except
        // while the status is SAVING, so a running save keeps its state.
        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning()))
            playlistFile.state = TaskState.CANCELLED;
        // A pending or running expansion is cancelled just as a cancel request would do.
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // LOADING is set before the file is read, so isLoadingOrExpanding reports true
            // throughout the load.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                // The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the
                // product fits in an int before widening to long.
                final long maxUpdateMS = intent.getLongExtra(EXTRA_MAX_AGE_MS,
                        24 * 60 * 60 * 1000);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxUpdateMS);
                    // A cancel flag from onStartCommand, a cancelled store or a cancelled expander
                    // each make the outcome CANCELLED_LOADING, even if a playlist was returned.
                    if (cancelled
                            || (playlistFile != null && playlistFile.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Report a successfully loaded playlist
                            if (playlist != null) {
                                Intent stateIntent = new Intent();
                                stateIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
                                stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a fresh, uncancelled playlist replaces the shared one;
                                // stale or failed loads keep the previous playlist.
                                currentPlaylist = playlist;
                                stateIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(stateIntent);
                            }
                        } else {
                            // Report a failure to load the playlist
                            Intent stateIntent = new Intent();
                            stateIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
                            stateIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status extra tells receivers why nothing was loaded: STALE,
                            // NOT_FOUND, ERROR_LOADING, or LOADING when the store failed without
                            // throwing.
                            stateIntent.putExtra(EXTRA_STATUS, status.name());
                            stateIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(stateIntent);
                        }
                    }
                } else {
                    // No filename
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is set before any work. The request uses the shared playlist plus four
                // string-array resource ids passed as int extras, each 0 when absent.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Playlist unexpandedPlaylist = getCurrentPlaylist();
                String unexpandedPlaylistId = null;
                if (unexpandedPlaylist != null) {
                    unexpandedPlaylistId = unexpandedPlaylist.getId();
                    // Expand files if there are some to expand
                    final int filesResId = intent.getIntExtra(
                            EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(
                            EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(
                            EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(
                            EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Saving after expansion requires SAVE_AFTER_EXPANDING set to true and a
                    // filename other than the empty string.
                    final boolean savePlaylist = !"".equals(filename) && intent.getBooleanExtra(
                            EXTRA_SAVE_AFTER_EXPANDING, false);
                    // A cancel received before expansion ends the request here, before any
                    // expander exists.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    } else {
                        if (unexpandedPlaylist != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                // Stored in the field before the arrays are read, so a cancel
                                // request or onDestroy can reach the working expander; it is built
                                // from the unexpanded playlist's id and title.
                                expander = new PlaylistExpander(
                                        unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
                                if (expander != null) {
                                    String[] playlistFiles = resources
                                            .getStringArray(filesResId);
                                    String[] playlistTitles = resources
                                            .getStringArray(titlesResId);
                                    String[] playlistDescriptions = resources
                                            .getStringArray(descriptionsResId);
                                    String[] playlistTrackTypes = resources
                                            .getStringArray(trackTypesResId);
                                    // The arrays are passed in the order files, titles,
                                    // descriptions, track types.
                                    playlist = expander.addTracks(playlistFiles, playlistTitles,
                                                    playlistDescriptions,
                                                    playlistTrackTypes).build();
                                }
                            }
                        }
                    }
                    // Checked after build since a cancel can arrive while tracks are added; a
                    // cancelled expansion is reported even when build returned a playlist.
                    if ((expander != null && expander.isCancelled())) {
                        // Cancelled externally
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else {
                        if (playlist != null) {
                            // Report a successfully expanded playlist
                            setStatus(PlaylistStatus.EXPANDED);
                            if (playlist != null) {
                                Intent stateIntent = new Intent();
                                stateIntent
                                        .setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
                                stateIntent
                                        .addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast is sent, so
                                // receivers calling getCurrentPlaylist see the expanded version.
                                currentPlaylist = playlist;
                                stateIntent.putExtra(EXTRA_PLAYLIST_ID,
                                        playlist.getId());
                                sendBroadcast(stateIntent);
                            }
                            // The save follows the expanded broadcast, so receivers get EXPANDED
                            // and then SAVED or an error; the persisted status ends at the save
                            // result.
                            if (savePlaylist) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            // Report a failure to expand the playlist
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, unexpandedPlaylistId);
                        }
                    }
                } else {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is currently shared; a null one makes savePlaylist
                // report ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                // Save state to disk
                final String filename = intent
                        .getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancellation is handled here so it takes effect while a task is running
        if (intent != null) {
            final String action = intent.getAction();
            // Sets the flag onHandleIntent checks, marks the current store and expander cancelled,
            // and stops the service; the flag stays set for the life of this instance.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }


        // Every intent, a cancel included, is still passed on, so IntentService queues it for
        // onHandleIntent, where the cancel branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
