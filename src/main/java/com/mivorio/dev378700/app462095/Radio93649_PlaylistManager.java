/*
 * Handles playlist loading, expansion and saving on a background worker, taking queued requests
 * one at a time and keeping the result in a static field that every caller in the process shares.
 * onHandleIntent branches on the action: LOAD and SAVE use a PlaylistStore, while EXPAND feeds
 * four string-array resources to a PlaylistExpander and may save the result. setStatus records
 * every stage both in a field and in a private preferences file that other components read through
 * the static status helpers. Results are announced by broadcast, and CANCEL is caught in
 * onStartCommand so it can reach running work.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93649_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist persists across intents and service instances within the process;
     * LOAD and EXPAND overwrite it, EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist = null;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Volatile since the worker thread writes these in onHandleIntent while the main thread reads
     * them in onStartCommand and onDestroy. A new store is made for each load or save, so a cancel
     * affects only the newest.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    /**
     * Raised by CANCEL and not lowered anywhere in this class, so subsequent LOAD and EXPAND
     * requests on this instance finish as cancelled.
     */
    private volatile boolean cancelRequested;

    public Radio93649_PlaylistManager() {
        super("Radio93649_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * The field is updated before commit() writes the preference synchronously, so readStatus run
     * after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The STATUS extra is read from the current status, so each caller sets its failure status
     * first; filename and playlist id are attached only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent errIntent = new Intent();
        errIntent.setAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.ERROR");
        errIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            errIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",filename);
        }
        if (playlistId != null) {
            errIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",playlistId);
        }
        sendBroadcast(errIntent);
    }

    /**
     * Gives UNKNOWN while no status is stored, otherwise the enum whose name was stored; because
     * the file is opened by name, any app context can call it.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusStr = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                playlistStatus = PlaylistStatus.valueOf(statusStr);
            }
        }
        return playlistStatus;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus playlistStatus = readStatus(context);
        return (playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store still pending or running is cancelled unless the status is SAVING, so a save is
        // allowed to complete; the expander is cancelled regardless.
        if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Only the FRESH path yields a playlist. STALE, NOT_FOUND and ERROR_LOADING give null, and so
     * does a store that ends cancelled or failed without an exception, leaving the status at
     * LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        store = new PlaylistStore();
        if (store != null) {
            try {
                // Read before loading, so the time the read takes is not counted in the age.
                final long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    final long age = now - store.timestamp;
                    // Stale when older than maxAgeMillis or dated in the future
                    if (maxAgeMillis > 0L && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // Placed before the IOException catch because it is a subclass, so a missing file
                // is told apart as NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist or a null or empty filename never reaches storage; either that or an
     * IOException from save leads to ERROR_SAVING and an ERROR broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean ok = false;
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field so CANCEL can reach this save, while onDestroy skips it because
            // the status is SAVING.
            store = new PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    ok = true;
                    setStatus(PlaylistStatus.SAVED);
                    Intent savedIntent = new Intent();
                    savedIntent.setAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",filename);
                    sendBroadcast(savedIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!ok) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Queued intents are processed one at a time on the worker thread, so LOAD, EXPAND and SAVE
     * never run at once within one instance.
     */
    @Override
    protected void onHandleIntent(Intent workIntent) {
        if (workIntent != null) {
            String action = workIntent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = workIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                // When the extra is missing: 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                long maxAgeMillis = workIntent.getLongExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 1L * 24L * 60L * 60L * 1000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillis);
                    // Tested once the read has returned, so a cancel during the load throws away
                    // the result and keeps the current playlist. The expander field is kept from
                    // earlier requests, so an expander cancelled during a previous EXPAND also
                    // routes this load here.
                    if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored ahead of the broadcast so receivers reading
                                // getCurrentPlaylist see the new playlist.
                                setCurrentPlaylist(loadedPlaylist);
                                loadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",filename);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Reached for STALE, NOT_FOUND and ERROR_LOADING, and for a store that
                            // failed without throwing, in which case STATUS still says LOADING.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS", status.name());
                            notLoadedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",filename);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist unexpandedPlaylist = getCurrentPlaylist();
                if (unexpandedPlaylist != null) {
                    String playlistId = unexpandedPlaylist.getId();
                    int filesResId = workIntent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = workIntent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = workIntent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = workIntent.getIntExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filenameAfterExpanding = workIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                    // Only an empty filename forces false; a missing filename with
                    // SAVE_AFTER_EXPANDING true passes null to savePlaylist, which reports
                    // ERROR_SAVING after the expansion has succeeded.
                    boolean saveAfterExpanding = ("".equals(filenameAfterExpanding) ? false : workIntent.getBooleanExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    Playlist expandedPlaylist = null;
                    // A cancel raised earlier stops the request before resources are read, and
                    // returning here leaves the current playlist untouched.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.getId());
                        return;
                    } else if (unexpandedPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field during addTracks so CANCEL or onDestroy on the
                            // main thread can cancel it.
                            expander = new PlaylistExpander(unexpandedPlaylist.getId(), unexpandedPlaylist.getTitle());
                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // Cancellation takes precedence over a built playlist, which is dropped.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(expandedPlaylist);
                            expandedIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID",expandedPlaylist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        if (saveAfterExpanding ) {
                            // Follows the EXPANDED broadcast, so status then passes through SAVING
                            // to SAVED or ERROR_SAVING, each with a broadcast of its own.
                            savePlaylist(expandedPlaylist, filenameAfterExpanding);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // There is no current playlist, such as before any successful LOAD, so nothing
                    // is expanded and no id is reported.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.SAVE".equals(action)) {
                // savePlaylist sets SAVING once more and reports ERROR_SAVING for a null playlist
                // or filename.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                String filename = workIntent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on the main thread as each intent arrives, ahead of queuing, so CANCEL can flag
        // the task currently on the worker thread.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.CANCEL".equals(action)) {
                cancelRequested = true;
                if (store != null) {
                    // No SAVING check here, unlike onDestroy, so a running save is cancelled too.
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() asks the system to end the service, which brings on onDestroy; the
                // CANCEL intent is still handed to super, and onHandleIntent ignores it if it ever
                // runs.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

}
