/*
 * Handles playlist load, save and expand requests sequentially on a background worker, with the
 * intent action choosing the branch in onHandleIntent. Loading goes through PlaylistStore and
 * keeps the result only when the file's stored timestamp falls within a maximum age. Expanding
 * feeds four parallel string-array resources to PlaylistExpander and can save the result
 * afterwards. The working playlist is a static field shared by every instance and exposed through
 * getCurrentPlaylist and setCurrentPlaylist, so save and expand act on whatever was last placed
 * there. Every step stores its status in a field and in a private preferences file, which the
 * static queries read, and announces its outcome by broadcast; a cancel intent raises flags that
 * the worker checks between steps.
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
 * Because there is one worker thread, requests to one service never run at once, yet the static
 * playlist and the stored status remain visible to other callers during a request.
 */
public class Radio93677_PlaylistManager extends IntentService
{
    /**
     * Result of the last successful load or expansion. Failed or cancelled requests leave it
     * unchanged.
     */
    private static Playlist currentPlaylist;
    /**
     * setStatus stores the status name in this preferences file under PREF_STATUS, and readStatus
     * reads it from there.
     */
    public static final String PREF_FILENAME = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager";
    public static final String PREF_STATUS = "STATUS";

    /**
     * Actions handled by onHandleIntent. ACTION_CANCEL does its work in onStartCommand instead,
     * before queuing.
     */
    public static final String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.LOAD";
    public static final String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.SAVE";
    public static final String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.CANCEL";

    /**
     * The *_RES_ID extras hold string-array resource ids used by the expand branch, and
     * EXTRA_STATUS holds a PlaylistStatus name in broadcasts sent out.
     */
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Outgoing broadcast actions, all sent with the default category. ERROR and
     * PLAYLIST_NOT_LOADED include the status name as the reason.
     */
    public static final String BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Set on the main thread by onStartCommand and checked on the worker thread; volatile makes
     * the change visible across threads. It is never reset here.
     */
    private volatile boolean cancelled;
    /**
     * Most recent status of this instance. broadcastError and the not-loaded broadcast copy it, so
     * each setStatus call precedes them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The active store and expander are held in fields so that onStartCommand and onDestroy, on
     * another thread, can cancel them.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;

    public Radio93677_PlaylistManager()
    {
        // IntentService gives this name to its worker thread.
        super("Radio93677_PlaylistManager");
    }

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns the playlist in filename through a new PlaylistStore when it is fresh, or null with
     * the reason stored in status. If the store ends cancelled or failed, it returns null and
     * leaves status at the caller's value (LOADING from onHandleIntent).
     */
    private Playlist loadPlaylist(String filename, long maxAge)
    {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null)
            try
            {
                // Taken before loading starts, so the load's duration is not counted in the age.
                final long timestamp = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed())
                {
                    // Example: with maxAge 86400000 ms and a store timestamp 7200000 ms earlier,
                    // age is 7200000, within range, so the result is FRESH. With a store timestamp
                    // later than the clock, age is negative and the result is STALE.
                    final long age = timestamp - store.timestamp;
                    // A maxAge of zero or less disables the check and accepts any timestamp.
                    if (maxAge <= 0 || age >= 0 && age <= maxAge)
                    {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                        setStatus(PlaylistStatus.STALE);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException and so has to be caught first to be
                // reported as NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        return playlist;
    }

    /**
     * Gives the status last stored by setStatus, or UNKNOWN when nothing is stored. valueOf throws
     * IllegalArgumentException if the stored name matches no constant. Any context works, so other
     * components can check progress.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null)
            if (prefs.contains(PREF_STATUS))
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Sets the playlist that later ACTION_SAVE and ACTION_EXPAND requests use, for all instances.
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Saves playlist to filename and broadcasts PLAYLIST_SAVED with the filename. A null playlist,
     * a null or empty filename, or an IOException leads to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        if (playlist != null && filename != null && !"".equals(filename))
        {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store != null)
                try
                {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    final Intent intent = new Intent();
                    intent.setAction(BROADCAST_PLAYLIST_SAVED);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(intent);
                    // The early return avoids the failure tail below, where both the rejected
                    // guard and the caught exception end up.
                    return;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Sets the field and writes the preferences file. commit is synchronous, so the calling thread
     * waits until the value is stored.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        final SharedPreferences prefs = getSharedPreferences(PREF_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Broadcasts BROADCAST_ERROR with the current status name, adding the filename and playlist-id
     * extras only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId)
    {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            intent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(intent);
    }

    /**
     * These queries read the stored status, not the instance field, so they need no reference to
     * the running service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        final PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A store that is saving is not cancelled on teardown, so the save is not marked
        // cancelled. A pending or running load and a pending or running expansion are cancelled.
        if (status != PlaylistStatus.SAVING)
            if (store != null)
                if (store.isPending() || store.isRunning())
                    store.state = TaskState.CANCELLED;
        if (expander != null)
            if (expander.isPending() || expander.isRunning())
                expander.cancel();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Called on the worker thread for each queued intent in turn. Each branch sets an initial
        // status and ends with a broadcast of its outcome; an expansion with saving also sends the
        // save result.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Without the extra, the maximum age is 86400000 ms, or 24 hours.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (long)86400000);
                if (filename != null && !"".equals(filename))
                {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // The cancel check comes after loading, so a cancel that arrives mid-load
                    // turns a result into CANCELLED_LOADING.
                    if (!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled()))
                        if (playlist != null)
                        {
                            if (playlist != null)
                            {
                                final Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // Assigned before the broadcast so receivers reading
                                // getCurrentPlaylist see the loaded playlist.
                                currentPlaylist = playlist;
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        }
                        else
                        {
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries the reason recorded by loadPlaylist, for example STALE or
                            // NOT_FOUND.
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    else
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
                else
                {
                    // A missing or empty filename is rejected before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                // Uses the shared currentPlaylist, which must have been set by an earlier load,
                // expansion or setCurrentPlaylist. When it is null, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else
                if (ACTION_EXPAND.equals(action))
                {
                    setStatus(PlaylistStatus.EXPANDING);
                    Playlist playlist = null;
                    final Playlist original = currentPlaylist;
                    String playlistId = null;
                    if (original != null)
                    {
                        playlistId = original.getId();
                        // A missing id extra becomes 0, so all four array ids have to be sent.
                        final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                        final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                        final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                        final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                        final String filename = intent.getStringExtra(EXTRA_FILENAME);
                        // Example: with the flag true and no filename extra, filename is null and
                        // save becomes true; savePlaylist later rejects the null name with
                        // ERROR_SAVING. Only an empty filename disables saving whatever the flag
                        // says.
                        final boolean save = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                        // If a cancel was already received, the request ends here without building
                        // anything.
                        if (!cancelled)
                        {
                            if (original != null)
                            {
                                final Resources res = getResources();
                                if (res != null)
                                {
                                    expander = new PlaylistExpander(original.getId(), original.getTitle());
                                    if (expander != null)
                                    {
                                        final String[] files = res.getStringArray(filesResId);
                                        final String[] titles = res.getStringArray(titlesResId);
                                        final String[] descriptions = res.getStringArray(descriptionsResId);
                                        final String[] trackTypes = res.getStringArray(trackTypesResId);
                                        // The four arrays go to an expander started from the
                                        // original's id and title, and build produces the new
                                        // playlist.
                                        playlist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                    }
                                }
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, original.getId());
                            return;
                        }
                        // onStartCommand can cancel the expander while it is building. A cancelled
                        // expander's result is discarded and CANCELLED_EXPANDING is reported.
                        if (expander == null || !expander.isCancelled())
                        {
                            if (playlist != null)
                            {
                                setStatus(PlaylistStatus.EXPANDED);
                                if (playlist != null)
                                {
                                    final Intent i = new Intent();
                                    i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Replaced before broadcasting and before saving, so a failed
                                    // save still leaves the expanded playlist current.
                                    currentPlaylist = playlist;
                                    i.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                    sendBroadcast(i);
                                }
                                // The save follows the EXPANDED broadcast, so receivers can get
                                // EXPANDED and then SAVED or an error.
                                if (save)
                                    savePlaylist(playlist, filename);
                            }
                            else
                            {
                                setStatus(PlaylistStatus.ERROR_EXPANDING);
                                broadcastError(null, playlistId);
                            }
                        }
                        else
                        {
                            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                    else
                    {
                        // Reached when there is no current playlist. playlistId is null, so the
                        // error broadcast has no id extra.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                    if (ACTION_CANCEL.equals(action))
                    {
                    }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Called on the main thread ahead of queuing, so a cancel reaches a request the worker is
        // already running. The cancel intent is then passed to super and queued like any other,
        // and onHandleIntent takes no action on it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
        {
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
