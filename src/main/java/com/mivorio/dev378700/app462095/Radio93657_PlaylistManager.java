/*
 * Handles playlist load, expand and save requests in sequence on the IntentService worker thread
 * and tells listeners the result through broadcasts. onHandleIntent picks the work by intent
 * action: loadPlaylist reads a file through a PlaylistStore, an expand builds a new playlist from
 * four string-array resources with a PlaylistExpander, and savePlaylist writes one out. Progress
 * goes through setStatus into a field and a private preferences file, which the static query
 * helpers read. The static currentPlaylist holds the playlist between requests, and CANCEL is
 * handled in onStartCommand so it reaches work already in progress.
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

public class Radio93657_PlaylistManager extends IntentService {
    /**
     * Volatile because setStatus writes it on the worker thread while onDestroy reads it on the
     * main thread; error broadcasts send its name as the STATUS extra.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the store of the most recent load or save; each one replaces it, and onStartCommand
     * and onDestroy cancel it by setting its state field.
     */
    private volatile PlaylistStore store;
    /**
     * Assigned by each EXPAND request and not cleared in this class, so a later LOAD still checks
     * whether that expansion was cancelled.
     */
    private volatile PlaylistExpander expander;
    /**
     * Only a CANCEL intent sets it and nothing in this class resets it, so later LOAD and EXPAND
     * requests in the same instance end as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static, so all instances share it and it persists after the service stops; successful loads
     * and expands replace it.
     */
    private static Playlist currentPlaylist;


    public Radio93657_PlaylistManager() {

        super("Radio93657_PlaylistManager");
    }


    /**
     * Reads the preferences file, not the field, so it works without a running instance. Yields
     * UNKNOWN when nothing was stored; any stored value must be a PlaylistStatus constant name, as
     * written by setStatus, because valueOf throws IllegalArgumentException otherwise.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager",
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
     * EXPANDING is included because an expand may end with a save when SAVE_AFTER_EXPANDING is
     * set.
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

        // Runs on the main thread, ahead of the queue, since onHandleIntent processes one request
        // at a time; the flag, the store state and the expander's cancel are how a running request
        // learns of the cancel.
        if (intent != null && "com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            cancelled = true;
            if (store != null)
                store.state = TaskState.CANCELLED;
            if (expander != null)
                expander.cancel();
            stopSelf();
        }
        // The CANCEL intent is still queued by IntentService, and onHandleIntent ignores it there.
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

            // FILENAME is required; MAX_AGE_MILLISECS falls back to 86400000 ms, 24 hours, and
            // zero or less disables the age check in loadPlaylist.
            if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);
                // An absent or empty name fails without creating a store; a null name leaves
                // FILENAME out of the ERROR broadcast.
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
                            broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sendBroadcast so receivers that call getCurrentPlaylist
                            // see the loaded playlist.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // Load failed. Send PLAYLIST_NOT_LOADED broadcast.
                        Intent broadcastIntent = new Intent();
                        // Sent when loadPlaylist gave null, with STATUS carrying the cause, such
                        // as STALE or NOT_FOUND.
                        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
            }
            else if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // Read once so that another thread replacing the static field mid-expansion does
                // not change which playlist is expanded.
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
                    // A null filename passes this check, since it does not equal the empty string;
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            false);
                    // If cancelled return error.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // No return follows: the expansion branch is skipped, and the status check
                        // below finds CANCELLED_EXPANDING and sends nothing more.
                        broadcastError(null, temp.getId());
                    }
                    else if (temp != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Assigned to the field first so a CANCEL or onDestroy can stop it
                            // during addTracks and build.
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
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Cancellation was already reported above.
                    }
                    else if (expander != null && expander.isCancelled()) {
                        // Reached only when the flag was clear at the start, so this reports a
                        // cancel that reached the expander during the build, using the id read
                        // beforehand.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        // Expanded playlist successfully. Send broadcast notifications.
                        setStatus(PlaylistStatus.EXPANDED);
                        // The status is EXPANDED when this broadcast goes out; a following save
                        // changes it to SAVED or ERROR_SAVING.
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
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
            else if ("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.SAVE".equals(action)) {
                // Recorded before savePlaylist validates its inputs; a null currentPlaylist or
                // missing filename ends as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.action.CANCEL".equals(action)) {
                // Empty block. Logic handled in onStartCommand().
            }
        }
    }


    /**
     * Gives back the playlist only if the file loads and is no older than maxAgeMillis, else null
     * with the cause in status. The store goes into the field before load so a CANCEL can mark it;
     * a store reporting cancel or failure leaves status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {

        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Captured before the read, so age is counted from the start of the load.
                long now = System.currentTimeMillis();
                // Open the playlist file
                store.load(this, filename);
                if (store.isCancelled() || store.isFailed()) {
                    // Loading the playlist file was cancelled or failed. Nothing to do.
                }
                else {
                    long fileAge = now - store.timestamp;
                    // For maxAgeMillis 86400000 and a file stamped 100000000 ms ago, fileAge is
                    // 100000000, over the limit, so status becomes STALE and null is returned; a
                    // timestamp in the future gives a negative age and is stale as well.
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
                // Caught ahead of IOException, its superclass, so a missing file is NOT_FOUND
                // rather than ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Saves through a new PlaylistStore and broadcasts PLAYLIST_SAVED or ERROR; during the write
     * the status is SAVING, which is when onDestroy does not cancel the store.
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
                broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.PLAYLIST_SAVED");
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


    private void setStatus(PlaylistStatus status) {

        // commit persists synchronously on the calling thread, so the stored status is current
        // before the caller broadcasts.
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager",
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
     * All failures use the one ERROR action, distinguished by the STATUS extra taken from the
     * field, so the status must be set before calling; FILENAME and PLAYLIST_ID are included only
     * when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev378700.app462095.Radio93657.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            broadcastIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(broadcastIntent);
    }
}
