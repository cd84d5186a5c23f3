/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. onHandleIntent dispatches on the intent action: loading
 * uses loadPlaylist and a PlaylistStore, expanding builds a new playlist with a PlaylistExpander
 * from four string-array resources, and saving goes through savePlaylist. Each step records its
 * progress with setStatus, which keeps it in a field and in a private preferences file that the
 * static query helpers read. The static currentPlaylist carries the playlist between requests. A
 * CANCEL intent is handled in onStartCommand so it can reach work that is already running.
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

public class Radio93656_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread by setStatus and read by onDestroy on the main thread, hence
     * volatile; broadcastError and the PLAYLIST_NOT_LOADED broadcast copy its name into the STATUS
     * extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The PlaylistStore of the latest load or save, replaced by each one and kept afterwards;
     * onStartCommand and onDestroy cancel it by setting its state directly.
     */
    private volatile PlaylistStore store;
    /**
     * Set by each EXPAND request and never cleared in this class, so a later LOAD request also
     * checks whether that earlier expansion was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never reset in this class, so later LOAD and EXPAND requests
     * handled by the same instance report as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so it is shared by all instances and outlives the service; load and expand replace
     * it on the worker thread, and other code uses the accessors below.
     */
    private static Playlist currentPlaylist;


    public Radio93656_PlaylistManager() {

        super("Radio93656_PlaylistManager");
    }


    /**
     * Reads the preferences file rather than the field, so it answers even when no service
     * instance exists. Returns UNKNOWN if nothing was ever stored; otherwise the stored text must
     * be a PlaylistStatus constant name, which is all setStatus writes, since valueOf throws
     * IllegalArgumentException for any other string.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                    PlaylistStatus.UNKNOWN.name()));
        return status;
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }


    static boolean isExpanding(ContextWrapper context) {

        return readStatus(context) == PlaylistStatus.EXPANDING;
    }


    /**
     * EXPANDING counts here because an expand request may go on to save its result when
     * SAVE_AFTER_EXPANDING is set.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {

        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    static void setCurrentPlaylist(Playlist current) {

        currentPlaylist = current;
    }


    static Playlist getCurrentPlaylist() {

        return currentPlaylist;
    }


    @Override
    public void onCreate() {

        super.onCreate();
    }


    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {

        // Handled here, on the main thread, because onHandleIntent takes queued requests one by
        // one and would see the CANCEL only after the current one ended. The flag, the store state
        // and the expander's cancel let the running request notice it.
        if (intent != null && "com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // Every intent, CANCEL included, is still handed to IntentService to be queued for
        // onHandleIntent, where the CANCEL action does nothing.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {

        // Cancel the store operation if in progress, unless saving
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        // Cancel expanding operation if in progress
        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            // A LOAD needs the FILENAME extra; MAX_AGE_MILLISECS defaults to 86400000 ms, 24
            // hours, and a value of 0 or less turns the age check off in loadPlaylist.
            if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // A missing or empty name fails at once without touching the store; with a null
                // name the ERROR broadcast carries no FILENAME extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // If cancelled, return error.
                    if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null) {
                        // Loaded playlist successfully. Send broadcast notifications.
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced before the broadcast is sent, so a
                            // receiver calling getCurrentPlaylist gets the new one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Load failed. Send PLAYLIST_NOT_LOADED broadcast.
                        Intent broadcastIntent = new Intent();
                        // Reached when loadPlaylist returned null; STATUS tells receivers why, for
                        // example STALE for a file older than the max age or NOT_FOUND for a
                        // missing file.
                        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Copied once so that a replacement of the static field by another thread during
                // the expansion does not change which playlist is used.
                Playlist temp = currentPlaylist;
                if (temp == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    String playlistId = temp.getId();
                    // Get other params.
                    int filesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // A null filename still passes this test, because it is not equal to the empty
                    // string, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                    // If cancelled return error.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, temp.getId());
                        // Returning here keeps the checks below from sending a second broadcast
                        // for this request.
                        return;
                    }
                    else if (temp != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before the work starts so onStartCommand and
                            // onDestroy can cancel it while addTracks and build run.
                            expander = new PlaylistExpander(temp.getId(), temp.getTitle());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                Playlist expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                                playlist = expandedPlaylist;
                            }
                        }
                    }
                    // If the expander was cancelled return error.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // Expanded playlist successfully. Send broadcast notifications.
                        setStatus(PlaylistStatus.EXPANDED);
                        // EXPANDED is set before the broadcast; when a save follows, savePlaylist
                        // moves the status on to SAVED or ERROR_SAVING afterwards.
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Save expanded playlist if requested
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    }
                    else {
                        // Expand failed. Send error broadcast.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            }
            else if ("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is recorded before savePlaylist checks its inputs; a null currentPlaylist
                // or a missing filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.CANCEL".equals(action)) {
                // Empty block. Logic handled in onStartCommand().
            }
        }
    }


    /**
     * Returns the playlist only when the file loads and is within maxAgeMillis; otherwise null,
     * with the reason in status. The store is put in the field before load so a CANCEL can mark it
     * mid-read. If the store reports itself cancelled or failed, status is left as the caller set
     * it.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Taken before the read, so the file's age is measured from when the load began.
                long now = System.currentTimeMillis();
                // Open the playlist file
                store.load(this, filename);
                if (store.isCancelled() || store.isFailed()) {
                    // Loading the playlist file was cancelled or failed. Nothing to do.
                }
                else {
                    long fileAge = now - store.timestamp;
                    // With the default max age of 86400000 and a timestamp 90000000 ms before now,
                    // fileAge is 90000000, above the limit, so the file is STALE and no playlist
                    // is built; a timestamp later than now gives a negative age, which is stale
                    // too.
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis)) {
                        // File is older than the allowed maximum age.
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // File is not stale. Load playlist from file.
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is a subclass of IOException, so it is caught first to
                // report a missing file as NOT_FOUND rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Writes through a new PlaylistStore and reports PLAYLIST_SAVED or an ERROR broadcast; while
     * the write runs the status is SAVING, the case in which onDestroy leaves the store alone.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
        else {
            setStatus(PlaylistStatus.SAVING);
            store = new PlaylistStore(playlist);
            if (store == null)
                return;
            try {
                // Save playlist to file
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(broadcastIntent);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }


    /**
     * The field and the preferences file are both updated; commit writes synchronously on the
     * calling thread, so the value is stored before the caller sends its next broadcast.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }


    /**
     * All failures share one ERROR action and are told apart by the STATUS extra, read from the
     * field, so callers set the status first; FILENAME and PLAYLIST_ID are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }
}
