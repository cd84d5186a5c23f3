/*
 * Serves load, expand and save requests for playlists on an IntentService worker thread, one
 * intent at a time, and announces each result through a broadcast. LOAD accepts a stored playlist
 * only within an age limit and stores it in a static current-playlist slot. EXPAND adds tracks
 * from four string-array resources to that playlist, publishes the result and can save it. SAVE
 * writes the current playlist to a named file. Statuses are written to this class's own
 * preferences file for the static readers, and a CANCEL handled in onStartCommand flags work that
 * is already running.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93691_PlaylistManager extends IntentService {

    /**
     * This is the last status set. It is volatile because the main thread reads it in onDestroy
     * while the worker thread changes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Each load or save puts its new store here so that cancellation on the main thread can mark
     * it CANCELLED.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Each expansion puts its new expander here. It stays set afterwards, so later LOAD intents
     * also test whether it was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by onStartCommand and never cleared here, so later intents on this instance report
     * cancellation.
     */
    private volatile boolean cancelled;
    /**
     * Static slot shared by every instance and by callers: LOAD and EXPAND write it, and EXPAND
     * and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Radio93691_PlaylistManager() {
        super("Radio93691_PlaylistManager");
    }

    /**
     * Gets the current playlist.
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gets the stored playlist manager status.
     * @param context The current context
     * @return The status
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // Stays UNKNOWN if there is no preferences file or no STATUS key.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences(
                "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager", 0);
        if (settings != null) {
            String statusKey = "STATUS";
            if (settings.contains(statusKey)) {
                // valueOf throws IllegalArgumentException when the stored text is not a
                // PlaylistStatus constant name.
                status = PlaylistStatus.valueOf(settings.getString(statusKey,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Sets the current playlist.
     * @param currentPlaylist The playlist.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Radio93691_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    /**
     * Checks whether the playlist manager is expanding.
     * @param context The current context.
     * @return True if the playlist manager is expanding.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, so it needs only a context, not a running service.
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the playlist manager is loading or expanding.
     * @param context The current context.
     * @return True if the playlist manager is loading or expanding.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Checks whether the playlist manager is saving or expanding.
     * @param context The current context.
     * @return True if the playlist manager is saving or expanding.
     */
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
        // Unless a save is underway, a store that is still pending or running is marked cancelled.
        // An expander that has not finished is cancelled in every case.
        if (status != PlaylistStatus.SAVING && playlistStore != null &&
                (playlistStore.isPending() || playlistStore.isRunning())) {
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
            if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.LOAD".equals(action)) {
                // Persisted first, so status readers see LOADING throughout the load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // When the extra is absent, the default is 86,400,000 ms, which is 24 hours.
                final long maxAgeMilliSecs = intent.getLongExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 24L * 60L * 60L * 1000L);
                // A null or empty filename is reported as ERROR_LOADING without touching storage.
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // The cancel flags can change on the main thread during the load, so they are
                    // tested afterwards. The expander test also covers one left over from an
                    // earlier expansion.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The current playlist is set before sending, so receivers can fetch
                            // the new playlist at once. Status remains FRESH.
                            setCurrentPlaylist(loadedPlaylist);
                            broadcastIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // The STATUS extra is STALE, NOT_FOUND or ERROR_LOADING. It is LOADING
                        // when the store failed without a status change.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(
                                "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra(
                                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.EXPAND".equals(action)) {
                Playlist expandedPlaylist = null;
                setStatus(PlaylistStatus.EXPANDING);
                // Without a current playlist from LOAD or setCurrentPlaylist, the request ends as
                // ERROR_EXPANDING with no id.
                Playlist playlist = getCurrentPlaylist();
                if (playlist != null) {
                    String playlistId = playlist.getId();
                    // The ids default to 0 when their extras are missing. getStringArray throws
                    // Resources.NotFoundException for an id it cannot find.
                    int filesResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra(
                            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // A null filename passes this test. savePlaylist then rejects it with
                    // ERROR_SAVING.
                    boolean save = (!"".equals(filename) &&
                                intent.getBooleanExtra(
                                "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    // A CANCEL that came before the build reports CANCELLED_EXPANDING once and
                    // returns, so the result checks below are skipped.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander is assigned to the field before building, so CANCEL
                                // can call cancel on it mid-build.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                                if (expander != null) {
                                    String[] files = res.getStringArray(filesResId);
                                    String[] titles = res.getStringArray(titlesResId);
                                    String[] descriptions = res.getStringArray(descriptionsResId);
                                    String[] trackTypes = res.getStringArray(trackTypesResId);
                                    // The files, titles, descriptions and track types arrays are
                                    // passed in that order.
                                    expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                }
                            }
                        }
                    }
                    // This is a cancel that arrived during addTracks or build.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // EXPANDED is persisted before broadcasting. An optional save then moves
                        // the status to SAVING and then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            broadcastIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast on the same thread, so
                        // PLAYLIST_EXPANDED is always sent first.
                        if (save) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist reports ERROR_SAVING if this is null or the filename is missing.
                Playlist playlist = getCurrentPlaylist();
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on the main thread immediately, even while onHandleIntent is busy,
        // so the flags reach work in progress.
        if (intent != null && "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (playlistStore != null) {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }
        // The intent is still queued for onHandleIntent, where CANCEL has no effect.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Loads a stored playlist from local storage (unless the existing one is too old).
     * @param filename The filename.
     * @param maxAgeMilliSecs The oldest age acceptable (set to zero to allow any age).
     * @return The loaded playlist, or null if the stored playlist was not found or too old.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist playlist = null;
        // A new store replaces the previous one in the field, so cancellation targets this load.
        playlistStore = new PlaylistStore();
        if (playlistStore == null) {
            return null;
        }
        try {
            // The time is read before loading, so slow I/O does not add to the measured age.
            long now = System.currentTimeMillis();
            playlistStore.load(this, filename);
            // A cancelled or failed load returns null and leaves the status unchanged.
            if (playlistStore.isCancelled() || playlistStore.isFailed()) {
                return null;
            }
            long lastModified = playlistStore.timestamp;
            long age = now - lastModified;
            // Example with the 86,400,000 ms default: a timestamp 90,000,000 ms old is STALE, and
            // a future timestamp gives a negative age and is STALE too. A limit of 0 or less
            // accepts any age.
            if (maxAgeMilliSecs > 0L && (age < 0L || age > maxAgeMilliSecs)) {
                playlist = null;
                setStatus(PlaylistStatus.STALE);
            } else {
                playlist = playlistStore.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            }
        } catch (FileNotFoundException e) {
            playlist = null;
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            playlist = null;
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Sets the status of the playlist manager.
     * @param status The status to set.
     */
    private void setStatus(PlaylistStatus status) {
        // The field is set, then commit writes synchronously, so readStatus returns the new value
        // once this method returns.
        this.status = status;
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager", 0);
        if (settings != null) {
            String statusKey = "STATUS";
            SharedPreferences.Editor settingsEditor = settings.edit();
            if (settingsEditor != null) {
                settingsEditor.putString(statusKey, status.name());
                settingsEditor.commit();
            }
        }
    }

    /**
     * Broadcasts an error from the service controller.
     * @param filename Filename, if present.
     * @param playlistId Playlist id, if present.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // This carries the status set just before the call. FILENAME and PLAYLIST_ID are added
        // only when non-null.
        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Saves a playlist.
     * @param playlist The playlist to store
     * @param filename The filename to store as
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // Null or empty input falls through to ERROR_SAVING.
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // onDestroy does not flag this store while the status is SAVING. A CANCEL intent still
            // does.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null) {
                return;
            }

            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.mivorio.dev378700.app462095.Radio93691.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached for rejected input or after an IOException from save.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
};
