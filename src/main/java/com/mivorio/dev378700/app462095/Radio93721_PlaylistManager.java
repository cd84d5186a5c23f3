/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, reporting each result with a broadcast intent. It also saves a status name in private
 * SharedPreferences, which the static is* helpers read. Loading accepts a stored playlist only
 * when its timestamp is within a maximum age. Expanding adds tracks from four string-array
 * resources to the static current playlist through a PlaylistExpander and may then save it.
 * onStartCommand catches cancel intents on the main thread and marks a volatile flag, the store
 * and the expander as cancelled, which the worker checks after each step.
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
public class Radio93721_PlaylistManager extends IntentService {

  /**
   * Preferences file that holds this class's status under the key "STATUS"; setStatus writes it
   * and readStatus reads it.
   */
  private final static String PREFS = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager";

  /**
   * Actions this service accepts; CANCEL takes effect in onStartCommand rather than on the worker
   * queue.
   */
  private final static String ACTION_LOAD = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.action.LOAD";
  private final static String ACTION_EXPAND = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.action.EXPAND";
  private final static String ACTION_SAVE = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.action.SAVE";
  private final static String ACTION_CANCEL = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.action.CANCEL";

  /**
   * Broadcast actions, all sent with CATEGORY_DEFAULT; ERROR and NOT_LOADED also send the status
   * name in EXTRA_STATUS.
   */
  private final static String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private final static String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private final static String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private final static String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private final static String BROADCAST_ERROR = "com.mivorio.dev378700.app462095.Radio93721.PlaylistManager.broadcast.ERROR";

  /**
   * These extra keys carry no class-specific segment, unlike the action and broadcast names above.
   */
  private final static String EXTRA_FILENAME = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME";
  private final static String EXTRA_STATUS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS";
  private final static String EXTRA_PLAYLIST_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.PLAYLIST_ID";
  private final static String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private final static String EXTRA_FILES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID";
  private final static String EXTRA_TITLES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID";
  private final static String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private final static String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private final static String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Static, so it persists across service instances and is exposed through getCurrentPlaylist and
   * setCurrentPlaylist; here only a successful load or expand replaces it.
   */
  private static Playlist currentPlaylist;
  /**
   * Last status set on this instance; it is sent by the error and NOT_LOADED broadcasts, decides
   * whether onDestroy cancels the store, and marks a cancel already reported during expand.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Only ever assigned true, by a cancel intent, so once set it holds for the rest of this
   * instance.
   */
  private volatile boolean cancelled;
  /**
   * Volatile because the worker thread creates these objects while the main thread may cancel them
   * in onStartCommand or onDestroy.
   */
  private volatile PlaylistStore store;
  private volatile PlaylistExpander expander;

  public Radio93721_PlaylistManager() {
    super("Radio93721_PlaylistManager");
  }

  /**
   * The current playlist.
   */
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * Produces a playlist only after a load that is neither cancelled nor failed and whose timestamp
   * passes the age check; in every other case it returns null, with status STALE, NOT_FOUND or
   * ERROR_LOADING, or with LOADING unchanged.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeMillisecs) {
    Playlist playlist = null;

    this.store = new PlaylistStore();
    if (this.store != null) {
      try {
        // Taken before the load so that file reading time does not count toward the playlist's
        // age.
        long now = System.currentTimeMillis();
        this.store.load(this, filename);
        if (!this.store.isCancelled() && !this.store.isFailed()) {
          long diff = now - this.store.timestamp;
          // With a maximum of 3,600,000 ms and a timestamp 5,000,000 ms old, diff exceeds the
          // maximum and the result is STALE; a timestamp in the future makes diff negative and
          // also STALE; a maximum of zero or less accepts any age.
          if (maxAgeMillisecs <= 0 || (diff >= 0 && diff <= maxAgeMillisecs)) {
            playlist = this.store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          } else {
            setStatus(PlaylistStatus.STALE);
          }
        }
      } catch (FileNotFoundException ex) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ex) {
        ex.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  /**
   * Uses the persisted value, so any context can query it; it gives UNKNOWN when nothing has been
   * stored, and valueOf throws on text that is not a constant name.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus state = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      state = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }
    return state;
  }

  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }

  /**
   * Invalid input (no playlist, or a null or empty filename) gives ERROR_SAVING and an error
   * broadcast with the filename if there is one; otherwise SAVING is followed by SAVED and a SAVED
   * broadcast, or by ERROR_SAVING if the write throws.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    if (playlist == null || filename == null || "".equals(filename)) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
      return;
    }

    // Needed before the write starts, because onDestroy will not cancel the store while the status
    // is SAVING.
    setStatus(PlaylistStatus.SAVING);

    this.store = new PlaylistStore(playlist);
    if (this.store == null) {
      return;
    }

    try {
      this.store.save(this, filename);
      setStatus(PlaylistStatus.SAVED);

      Intent intent = new Intent();
      intent.setAction(BROADCAST_PLAYLIST_SAVED);
      intent.addCategory(Intent.CATEGORY_DEFAULT);
      intent.putExtra(EXTRA_FILENAME, filename);
      sendBroadcast(intent);

    } catch (IOException ex) {
      ex.printStackTrace();
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }
  }

  /**
   * commit is synchronous, so the new status is visible to readStatus as soon as this returns.
   */
  private void setStatus(PlaylistStatus value) {
    this.status = value;
    SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("STATUS", value.name());
        editor.commit();
      }
    }
  }

  /**
   * Reports the current status field, so callers must update the status first.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent intent = new Intent();
    intent.setAction(BROADCAST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, this.status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(intent);
  }

  /**
   * Each of these helpers compares only the persisted status and needs no running service
   * instance.
   */
  static boolean isExpanding(ContextWrapper context) {
    PlaylistStatus state = readStatus(context);
    return state == PlaylistStatus.EXPANDING;
  }

  static boolean isLoadingOrExpanding(ContextWrapper context) {
    PlaylistStatus state = readStatus(context);
    return (state == PlaylistStatus.LOADING || state == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper context) {
    PlaylistStatus state = readStatus(context);
    return (state == PlaylistStatus.SAVING || state == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // The store is cancelled by setting its state directly, and only while it is pending or
    // running and not saving.
    if (this.status != PlaylistStatus.SAVING && this.store != null) {
      if (this.store.isPending() || this.store.isRunning()) {
        this.store.state = TaskState.CANCELLED;
      }
    }

    if (this.expander != null) {
      if (this.expander.isPending() || this.expander.isRunning()) {
        this.expander.cancel();
      }
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // The default maximum age is 24 × 60 × 60 × 1000 = 86,400,000 ms.
        final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
          // Any cancel, whether on the flag, the store or an earlier expander, makes the result
          // CANCELLED_LOADING even if a playlist was loaded.
          if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else {
            // A loaded playlist becomes currentPlaylist; a null result sends NOT_LOADED with the
            // status loadPlaylist left.
            if (playlist != null) {
              if (playlist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                currentPlaylist = playlist;
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
              }
            } else {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(broadcastIntent);
            }
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);

        // A local snapshot, so a replacement made through setCurrentPlaylist during expansion
        // leaves the source unchanged.
        final Playlist source = currentPlaylist;
        if (source == null) {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        } else {
          String playlistId = source.getId();
          final int filesResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // True only for a non-empty filename and a true extra; a null filename gets through
          // here, and savePlaylist then reports ERROR_SAVING.
          final boolean save = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

          Playlist playlist = null;
          // There is no return here: the cancel is reported, expansion is skipped because this
          // branch is taken instead, and playlist stays null.
          if (this.cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, source.getId());
          } else if (source != null) {
            Resources res = getResources();
            if (res != null) {
              // The expander starts from the source's id and title and receives the four arrays
              // read from the resource ids in the intent.
              this.expander = new PlaylistExpander(source.getId(), source.getTitle());
              if (this.expander != null) {
                String[] filesArray = res.getStringArray(filesResourceId);
                String[] titlesArray = res.getStringArray(titlesResourceId);
                String[] descriptionsArray = res.getStringArray(descriptionsResourceId);
                String[] trackTypesArray = res.getStringArray(trackTypesResourceId);
                playlist =
                  this.expander.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray).build();
              }
            }
          }
          // Because EXPANDING was set at the start of this call and nothing else sets this value
          // here, CANCELLED_EXPANDING can only come from the branch above; this check stops the
          // cancel from being broadcast twice.
          if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
            // The cancel before expanding has already been reported.
          } else if (this.expander != null && this.expander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (playlist != null) {
            // EXPANDED is set and broadcast before the optional save, whose SAVING and SAVED
            // statuses come after it.
            setStatus(PlaylistStatus.EXPANDED);
            if (playlist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
              sendBroadcast(broadcastIntent);
            }
            if (save) {
              savePlaylist(playlist, filename);
            }

          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }

      } else if (ACTION_SAVE.equals(action)) {
        // savePlaylist repeats SAVING after checking its arguments, or changes it to ERROR_SAVING
        // if they are invalid.
        setStatus(PlaylistStatus.SAVING);

        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);

      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand
      }

    }
  }

  /**
   * Called on the main thread for each start, before super queues the intent, so a cancel can
   * affect work already running on the worker. The cancel intent is still queued, where
   * onHandleIntent ignores it. stopSelf leads to onDestroy, which repeats the cancellation.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        this.cancelled = true;
        if (this.store != null) {
          this.store.state = TaskState.CANCELLED;
        }
        if (this.expander != null) {
          this.expander.cancel();
        }
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

}
