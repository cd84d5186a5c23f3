/*
 * Runs playlist load, expand and save requests in order on the IntentService worker thread and
 * announces each result with a broadcast named under NAME. A CANCEL intent takes effect at once in
 * onStartCommand: it sets the cancelled flag and cancels whichever PlaylistStore or
 * PlaylistExpander is live, and the worker checks both after its long steps. Each status change is
 * written to the status field and to SharedPreferences named NAME, which the static helpers read
 * from any context. The static currentPlaylist carries data between actions: LOAD and EXPAND
 * replace it on success, and EXPAND and SAVE take it as input.
 */
package com.mivorio.dev378700.app462095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio93706_PlaylistManager extends IntentService
{
    /**
     * The superclass uses this name for its worker thread.
     */
    public Radio93706_PlaylistManager()
    {
        super( "Radio93706_PlaylistManager" );
    }

    /**
     * Static and shared across the process; replaced only after a successful load or expand, and
     * read by EXPAND and SAVE.
     */
    private static Playlist currentPlaylist;
    //Keep track of the current expand operation state so we can cancel it
    private volatile PlaylistExpander expander;
    //Keep track of the current load/save operation state so we can cancel it
    private volatile PlaylistStore fileStore;
    /**
     * Only a CANCEL intent sets it and nothing here clears it, so after one cancel every later
     * LOAD or EXPAND in this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last value given to setStatus; error and NOT_LOADED broadcasts send its name,
     * and onDestroy tests it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //Constants
    private static final String NAME = "com.mivorio.dev378700.app462095.Radio93706.PlaylistManager";

    private static final String ACTION_EXPAND = NAME + ".action.EXPAND";
    private static final String ACTION_LOAD = NAME + ".action.LOAD";
    private static final String ACTION_SAVE = NAME + ".action.SAVE";
    private static final String ACTION_CANCEL = NAME + ".action.CANCEL";

    /**
     * Extra keys have no per-service part, so they are identical whatever NAME holds.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Each broadcast adds CATEGORY_DEFAULT; receivers filter on these actions.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = NAME + ".broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = NAME + ".broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = NAME + ".broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = NAME + ".broadcast.ERROR";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = NAME + ".broadcast.PLAYLIST_NOT_LOADED";

    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Uses the stored status, not the instance field, so any component with a context can call it
     * without a running service.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        return readStatus( context ) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus( context );

        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * Gives back a playlist only when the file loads and its age is within maxAgeMillisecs.
     * Otherwise it returns null, setting STALE, NOT_FOUND or ERROR_LOADING, or leaving the status
     * alone when the store reports cancelled or failed.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        Playlist playlist = null;

        // Published to the field before the load starts so a cancel from another thread can reach
        // it.
        fileStore = new PlaylistStore();

        if (fileStore != null)
        {
            try
            {
                // Captured before reading, so read time does not add to the computed age.
                long now = System.currentTimeMillis();

                fileStore.load( this, filename );

                if (!fileStore.isCancelled() && !fileStore.isFailed())
                {
                    long age = now - fileStore.timestamp;

                    // With a positive limit, too-old files and future timestamps (negative age)
                    // are both stale; a limit of zero or less disables the test. Example: limit
                    // 86,400,000 ms and a file saved 90,000,000 ms ago give age > limit, so STALE
                    // and no playlist.
                    if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs))
                    {
                        setStatus( PlaylistStatus.STALE );
                    }
                    else
                    {
                        playlist = fileStore.getPlaylist( this );
                        setStatus( PlaylistStatus.FRESH );
                    }
                }
            }
            catch (FileNotFoundException fnfe)
            {
                //A previously saved file doesn't exist.
                setStatus( PlaylistStatus.NOT_FOUND );
            }
            catch (IOException ioe)
            {
                //We really don't want exceptions, but be safe if one is thrown
                ioe.printStackTrace();
                setStatus( PlaylistStatus.ERROR_LOADING );
            }
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN if nothing was stored yet. valueOf throws IllegalArgumentException on a
     * string that is not a PlaylistStatus name, but setStatus only stores name() values.
     */
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences settings = context.getSharedPreferences( NAME, MODE_PRIVATE );
        if (settings != null && settings.contains( "STATUS" ))
        {
            status = PlaylistStatus.valueOf( settings.getString( "STATUS", PlaylistStatus.UNKNOWN.name() ) );
        }

        return status;
    }

    static void setCurrentPlaylist(Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename)
    {
        // Missing playlist or filename ends with ERROR_SAVING and an error broadcast before
        // storage is touched.
        if (playlist == null || filename == null || "".equals( filename ))
        {
            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );

            return;
        }

        // Needed because EXPAND also calls this method while the status is still EXPANDED.
        setStatus( PlaylistStatus.SAVING );

        // Kept in the field so onDestroy can see it; while status is SAVING, onDestroy does not
        // cancel it.
        fileStore = new PlaylistStore( playlist );

        if (fileStore == null)
        {
            return;
        }

        try
        {
            fileStore.save( this, filename );

            // Stored before broadcasting so receivers reading the status see SAVED.
            setStatus( PlaylistStatus.SAVED );

            Intent broadcast = new Intent();

            broadcast.setAction( BROADCAST_PLAYLIST_SAVED );
            broadcast.addCategory( Intent.CATEGORY_DEFAULT );
            broadcast.putExtra( EXTRA_FILENAME, filename );

            sendBroadcast( broadcast );
        }
        catch (IOException ioe)
        {
            ioe.printStackTrace();

            setStatus( PlaylistStatus.ERROR_SAVING );
            broadcastError( filename, null );
        }
    }

    /**
     * Sets the field first, then commits the name under key STATUS synchronously, so a readStatus
     * after this returns sees it. broadcastError sends the field's value, so this must be called
     * before it.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        SharedPreferences settings = getSharedPreferences( NAME, MODE_PRIVATE );

        if (settings != null)
        {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null)
            {
                editor.putString( "STATUS", status.name() );
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are attached only when non-null; EXTRA_STATUS is always attached.
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcast = new Intent();

        broadcast.setAction( BROADCAST_ERROR );
        broadcast.addCategory( Intent.CATEGORY_DEFAULT );
        broadcast.putExtra( EXTRA_STATUS, status.name() );

        if (filename != null)
        {
            broadcast.putExtra( EXTRA_FILENAME, filename );
        }
        if (playlistId != null)
        {
            broadcast.putExtra( EXTRA_PLAYLIST_ID, playlistId );
        }

        sendBroadcast( broadcast );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A save in progress survives destruction, while a pending or running load is cancelled by
        // writing the store's state field directly.
        if (status != PlaylistStatus.SAVING)
        {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning()))
            {
                fileStore.state = TaskState.CANCELLED;
            }
        }

        // Only an expander still pending or running gets cancelled.
        if (expander != null && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // This runs on the main thread when the intent is delivered, so it can stop work already
        // running on the worker rather than waiting its turn.
        if (intent != null && ACTION_CANCEL.equals( intent.getAction() ))
        {
            cancelled = true;
            if (fileStore != null)
            {
                fileStore.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }

        // The superclass still queues the CANCEL intent; onHandleIntent has nothing left to do for
        // it.
        return super.onStartCommand( intent, flags, startId );
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals( action ))
            {
                // Stored at the start so isLoadingOrExpanding is true throughout the request.
                setStatus( PlaylistStatus.LOADING );

                final String filename = intent.getStringExtra( EXTRA_FILENAME );
                // One day, 24 × 60 × 60 × 1000 = 86,400,000 ms, when the caller sends no max age;
                // 0 or less disables the age check.
                final long maxAgeMillisecs = intent.getLongExtra( EXTRA_MAX_AGE_MILLISECS,
                                                                  24 * 60 * 60 * 1000L //1 day
                                                                );
                if (filename != null && !"".equals( filename ))
                {
                    Playlist playlist = loadPlaylist( filename, maxAgeMillisecs );

                    // Tested after the load since a CANCEL may land during it; a cancelled
                    // expander left from an earlier EXPAND also counts as a cancelled load.
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled()) &&
                        (expander == null || !expander.isCancelled()))
                    {
                        if (playlist != null)
                        {
                            //The playlist has been loaded.
                            if (playlist != null)
                            {
                                Intent broadcast = new Intent();

                                broadcast.setAction( BROADCAST_PLAYLIST_LOADED );
                                broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                                // Makes the loaded playlist the input of later EXPAND and SAVE
                                // requests.
                                setCurrentPlaylist( playlist );
                                broadcast.putExtra( EXTRA_FILENAME, filename );

                                sendBroadcast( broadcast );
                            }
                        }
                        else
                        {
                            // Sent when loadPlaylist returns null, with the status it left (for
                            // example STALE or NOT_FOUND) in the extra.
                            Intent broadcast = new Intent();

                            broadcast.setAction( BROADCAST_PLAYLIST_NOT_LOADED );
                            broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                            broadcast.putExtra( EXTRA_STATUS, status.name() );
                            broadcast.putExtra( EXTRA_FILENAME, filename );

                            sendBroadcast( broadcast );
                        }
                    }
                    else
                    {
                        //The load operation was cancelled
                        setStatus( PlaylistStatus.CANCELLED_LOADING );
                        broadcastError( filename, null );
                    }
                }
                else
                {
                    // An absent or empty filename is rejected here before any storage work.
                    setStatus( PlaylistStatus.ERROR_LOADING );
                    broadcastError( filename, null );
                }
            }
            else if (ACTION_EXPAND.equals( action ))
            {
                // Stored before building so the status helpers report EXPANDING while it runs.
                setStatus( PlaylistStatus.EXPANDING );
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;

                // An earlier LOAD or EXPAND in this process must have set a playlist.
                if (playlist == null)
                {
                    setStatus( PlaylistStatus.ERROR_EXPANDING );
                    broadcastError( null, null );
                }
                else
                {
                    playlistId = playlist.getId();

                    boolean saveAfterExpanding = false;
                    // Each id must refer to a string array resource; an absent extra gives 0,
                    // which refers to none.
                    int filesResId = intent.getIntExtra( EXTRA_FILES_RES_ID, 0 );
                    int titlesResId = intent.getIntExtra( EXTRA_TITLES_RES_ID, 0 );
                    int descriptionsResId = intent.getIntExtra( EXTRA_DESCRIPTIONS_RES_ID, 0 );
                    int trackTypesResId = intent.getIntExtra( EXTRA_TRACK_TYPES_RES_ID, 0 );
                    String filename = intent.getStringExtra( EXTRA_FILENAME );
                    // A null filename passes this test, so a requested save goes ahead and
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals( filename ) &&
                        intent.getBooleanExtra( EXTRA_SAVE_AFTER_EXPANDING, false ))
                    {
                        saveAfterExpanding = true;
                    }
                    // Returning right away keeps the later checks from sending a second error for
                    // the same cancel.
                    if (cancelled)
                    {
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlist.getId() );
                        return;
                    }
                    else if (playlist != null)
                    {
                        Resources res = getResources();
                        if (res == null)
                        {
                            playlist = null;
                        }
                        else
                        {
                            //Build the expanded playlist from the current playlist's properties
                            expander = new PlaylistExpander( playlist.getId(), playlist.getTitle() );
                            if (expander != null)
                            {
                                // The four arrays are loaded whole and handed to addTracks in one
                                // call.
                                String[] files = res.getStringArray( filesResId );
                                String[] titles = res.getStringArray( titlesResId );
                                String[] descriptions = res.getStringArray( descriptionsResId );
                                String[] trackTypes = res.getStringArray( trackTypesResId );

                                // The built playlist replaces only the local variable;
                                // currentPlaylist changes only once the cancel check below passes.
                                playlist = expander.addTracks( files, titles, descriptions, trackTypes ).build();
                            }
                            else
                            {
                                playlist = null;
                            }
                        }
                    }

                    // The cancel flag was clear when building began, so this reports a cancel made
                    // during the build, and the built playlist is discarded.
                    if (expander != null && expander.isCancelled())
                    {
                        //Expand operation using the same expander instance was cancelled
                        setStatus( PlaylistStatus.CANCELLED_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is stored ahead of the broadcast and any save; savePlaylist
                        // later changes it to SAVING.
                        setStatus( PlaylistStatus.EXPANDED );

                        if (playlist != null)
                        {
                            Intent broadcast = new Intent();

                            broadcast.setAction( BROADCAST_PLAYLIST_EXPANDED );
                            broadcast.addCategory( Intent.CATEGORY_DEFAULT );
                            setCurrentPlaylist( playlist );
                            broadcast.putExtra( EXTRA_PLAYLIST_ID, playlist.getId() );

                            sendBroadcast( broadcast );
                        }

                        // Saving happens on the same worker thread before the next intent in the
                        // queue.
                        if (saveAfterExpanding)
                        {
                            savePlaylist( playlist, filename );
                        }
                    }
                    else
                    {
                        // Reached for null Resources or a null build result.
                        setStatus( PlaylistStatus.ERROR_EXPANDING );
                        broadcastError( null, playlistId );
                    }
                }
            }
            else if (ACTION_SAVE.equals( action ))
            {
                // Stored here and again in savePlaylist unless it rejects its input first.
                setStatus( PlaylistStatus.SAVING );

                savePlaylist( getCurrentPlaylist(),
                              intent.getStringExtra( EXTRA_FILENAME )
                            );
            }
            else if (ACTION_CANCEL.equals( action ))
            {
                //The Intent handling has already been done in onStartCommand().
            }
        }
    }
}
