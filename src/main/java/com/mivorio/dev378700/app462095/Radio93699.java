/*
 * Activity that lists a radio playlist and controls an AudioService by sending it play, pause,
 * stop, previous and next intents, while three broadcast receivers registered in onStart and
 * released in onStop feed state back into its fields. The playlist is built straight from resource
 * arrays or, when expandable, obtained through Radio93699_PlaylistManager: load from a JSON file,
 * expand from resources on failure, save on stop, with results arriving as broadcasts.
 * syncWithService copies the service's current track and state onto a new playlist. Context and
 * options menus reach sharing, ringtones, caching and a track-info dialog whose fetch and display
 * state survive recreation through the saved bundle.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio93699 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids for the managed dialogs shown through showDialog, created in onCreateDialog and filled
     * in onPrepareDialog.
     */
    private static final int  DIALOG_ABOUT                      = 0;
    private static final int  DIALOG_TRACK_INFO                 = 2;
    private static final int  DIALOG_GETTING_TRACK_INFO         = 3;

    // Maximum age of playlist, millisecs (1 day)
    private static final long PLAYLIST_MAX_AGE                  = 24L * 60 * 60 * 1000;

    // Context menu groups
    private static final int CONTEXT_GROUP_RINGTONE             = 1;
    /**
     * Context menu group ids choose the action in onContextItemSelected, while each item's id
     * carries the list position. onCreateContextMenu adds only the track info, ringtone,
     * notification, alarm and share groups.
     */
    private static final int CONTEXT_GROUP_NOTIFICATION_SOUND   = 2;
    private static final int CONTEXT_GROUP_ALARM_SOUND          = 3;
    private static final int CONTEXT_GROUP_SHARE                = 4;
    private static final int CONTEXT_GROUP_PLAY                 = 14;
    private static final int CONTEXT_GROUP_PLAY_NEXT            = 15;
    private static final int CONTEXT_GROUP_PAUSE                = 16;
    private static final int CONTEXT_GROUP_STOP                 = 17;
    private static final int CONTEXT_GROUP_RESET_POSITION       = 18;
    private static final int CONTEXT_GROUP_TRACK_INFO           = 6;
    private static final int CONTEXT_GROUP_CACHE_TRACK_PLAY     = 11;
    private static final int CONTEXT_GROUP_CACHE_TRACK          = 12;
    private static final int CONTEXT_GROUP_DELETE_CACHED_FILE   = 19;
    private static final int CONTEXT_GROUP_REMOVE_TRACK_FROM_CACHE     = 13;

    // Bundle keys for saving instance state
    private static final String BUNDLE_KEY_GETTING_TRACK_INFO       = "GettingTrackInfo";
    /**
     * Keys under which onSaveInstanceState stores the track-info dialog state, the status text and
     * the refresh flags for onCreate to read back; the GettingTrackInfo key holds the item whose
     * info is still being fetched.
     */
    private static final String BUNDLE_KEY_SHOWING_TRACK_INFO       = "ShowingTrackInfo";
    private static final String BUNDLE_KEY_TRACK_INFO_TITLE         = "TrackInfoTitle";
    private static final String BUNDLE_KEY_TRACK_INFO_ARTIST        = "TrackInfoArtist";
    private static final String BUNDLE_KEY_TRACK_INFO_ALBUM         = "TrackInfoAlbum";
    private static final String BUNDLE_KEY_TRACK_INFO_YEAR          = "TrackInfoYear";
    private static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST     = "TrackInfoShoutcast";
    private static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION   = "TrackInfoDescription";
    private static final String BUNDLE_KEY_TRACK_INFO_SCROLL_Y      = "TrackInfoScrollY";
    private static final String BUNDLE_KEY_STATUS_TEXT              = "StatusText";
    private static final String BUNDLE_KEY_START_PROGRESS           = "StartProgressWhenActionReady";
    private static final String BUNDLE_KEY_NEED_REFRESH_ACTION      = "NeedRefreshAction";
    private static final String BUNDLE_KEY_PLAYLIST_EXPANDABLE      = "PlaylistIsExpandable";

    /**
     * Shared across instances; used to look up the action bar's button_grid resource.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    static private boolean initialized = true;

    /**
     * Each receiver is null while unregistered; onStart registers only null ones and onStop
     * unregisters and nulls them, so a receiver is never registered twice.
     */
    private Radio93699$AudioServiceReceiver audioServiceReceiver = null;
    private Radio93699$SetRingtoneReceiver setRingtoneReceiver = null;
    private Radio93699$PlaylistManagerReceiver playlistManagerReceiver = null;
    /**
     * -1 means not yet resolved; onCreate looks it up once through ActionBarHelper.
     */
    int themeId = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is reused so a new message replaces the text of the one on screen instead of
     * queuing another.
     */
    private Toast       toast   = null;
    private View        trackInfoView;
    /**
     * The running track-info fetch; cancelled when the progress dialog is cancelled or the
     * activity is destroyed.
     */
    Cancelable  pendingTask;
    private CacheSyncTask93699 cacheSyncTask;
    /**
     * Item whose details the track-info dialog is fetching; non-null also tells
     * onSaveInstanceState to save it and onCreate to treat the restart as restored.
     */
    AudioItem           trackInfoItem;
    String              trackInfoTitle;
    String              trackInfoArtist;
    String              trackInfoAlbum;
    String              trackInfoYear;
    String              trackInfoShoutcast;
    String              trackInfoDescription;
    int                 trackInfoScrollY;
    boolean             showingTrackInfo;
    /**
     * Mirror of the title label text, written by setTrackTitle and read by the receivers and
     * onSaveInstanceState.
     */
    String              statusText;

    /**
     * Added to a list position to get a playlist index; it holds 0 in this class, so positions and
     * indexes match.
     */
    private int         positionOffset      = 0;

    /**
     * bound says the service connection is live; bindRequested blocks a second bindService while
     * one is pending. onStop clears both after unbinding so the next onStart binds again.
     */
    boolean             bound               = false;
    private boolean     bindRequested       = false;
    AudioService        audioService;
    boolean             cacheBound;
    AudioCacheService   audioCacheService;

    /**
     * Feature switches for the context menu: ringtone, notification and alarm entries are off,
     * share is on; shareAvailable false removes the share action from the options menu.
     */
    private boolean     ringtoneEnabled     = false;
    private boolean     notificationEnabled = false;
    private boolean     alarmEnabled        = false;
    private boolean     shareEnabled        = true;
    private boolean     shareAvailable      = false;
    /**
     * Whether the playlist comes from the manager service; it decides if onStop saves the file and
     * onRestart reloads it.
     */
    private boolean     playlistIsExpandable;
    /**
     * Keeps the refresh action in the options menu; set whenever the playlist is expandable.
     */
    private boolean     needRefreshAction;
    /**
     * Remembers a request to show the refresh spinner made before the options menu existed, so
     * onCreateOptionsMenu can show it then.
     */
    private boolean     startProgressWhenReady;
    private MenuItem    refreshMenuItem;
    private boolean     retainingInstance;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Fields for music controls layout
    private TextView    trackTitleView;
    /**
     * Package-visible so the receivers can update them; both are looked up lazily and onStop nulls
     * seekBar.
     */
    TextView    timeCurrentView;
    SeekBar     seekBar;
    private ImageView   albumArtView;

    // Playlist shown in the list
    Playlist         playlist;

    /**
     * Set when the activity starts without saved state; used to auto-start
     * playback once the list is first filled.
     */
    boolean firstStart;

    /**
     * List scroll state restored by onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable  savedListState;

    boolean             blinkVisible        = false;
    /**
     * Posts work to the main thread, used to show track-info fallbacks after onPrepareDialog
     * returns.
     */
    private final Handler handler           = new Handler();

    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int         rotation = -1;

    CacheStore cacheStore;

    // Handles binding with playback service
    private ServiceConnection audioServiceConnection = new AudioServiceConnectionTwo(
            this);

    // Handles binding with cache service
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionTwo(
            this);

    // Timer used to blink the current time
    RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnableTwo(this));

    // Runnable used to update the elapsed time
    Runnable progressUpdater = new ProgressUpdaterTwo(this);

    // //////////////////////////////////////////////////////////////////////////

    /**
     * Builds a string for display when sharing.
     *
     * @param audioItem
     *            Audio item containing metadata fields
     * @return Should be non-null for proper display in a "share" handler
     */
    private String buildTrackText(AudioItem audioItem) {
        // Joins title with whichever of artist, album and year exist, e.g. title "Song", artist
        // "A", no album, year "1999" gives "Song (A, 1999)". Without a title the URL is used
        // instead. The result is then passed through the listening_to format string.
        String trackText = "";
        if (audioItem != null) {
            String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    title += " (";

                    if (hasArtist) {
                        title += artist;
                        if (hasAlbum) {
                            title += ", " + album;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasAlbum) {
                        title += album;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }

                    title += ")";
                }

                trackText = title;

                // When the item allows its location to be shown, the URL follows the title after a
                // space.
                if (audioItem.isLocationShown()) {
                    if (trackText.length() > 0) {
                        trackText += " ";
                    }
                    trackText += audioItem.getUrl();
                }

            } else {
                String name = audioItem.getUrl();
                if (name != null && name.length() > 0) {
                    trackText = audioItem.getUrl();
                }
            }
        }
        trackText = getString(R.string.listening_to, trackText);

        return trackText;
    }

    /**
     * Sets the track with the given index as the ringtone, notification sound,
     * or alarm sound.
     *
     * @param index
     *            Index into playlist of track to set
     * @param type
     *            Indicates if we are setting ringtone, notification, or alarm
     */
    private void setRingtone(int index, int type) {
        // Checks run in order: external storage must be mounted, a playlist must exist, the index
        // must be valid, and live streams are refused. The type values 1, 2 and 4 used by the
        // context menu equal RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM, the
        // only ones ringtoneTypeLabel accepts; any other value throws there.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(index)) {
                    audioItem = playlist.getItem(index);
                } else {
                    audioItem = null;
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        String text = getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeLabel(type));

                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else {
                        // A ringtone (type 1) needs a phone radio; notification and alarm sounds
                        // do not.
                        if (hasTelephony() || type != 1) {
                            Intent serviceIntent = new Intent(this,
                                    SetRingtoneService.class);
                            serviceIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM",
                                    audioItem);
                            serviceIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            serviceIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(serviceIntent);
                        } else {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String text = getString(
                    R.string.unable_to_set_no_external_storage,
                    ringtoneTypeLabel(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests loading the playlist from file, but only if the file is not
     * too old.
     *
     * @param maxAge
     *            Max acceptable age of file
     */
    private void requestPlaylistLoad(long maxAge) {
        // The manager compares the saved file's age with maxAge: onCreate passes 0 when restoring
        // dialog state and PLAYLIST_MAX_AGE, 86,400,000 ms, otherwise. The outcome arrives as
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        Intent intent = new Intent(
                "com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.LOAD",
                null, this, Radio93699_PlaylistManager.class);
        intent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93699_playlist.json");
        intent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist, so each load
     * or expansion redraws the same list. It then restores the scroll position saved by
     * saveListState and, on first start, may begin playback. A null view makes it do nothing.
     */
    void updateList(ListView view) {
        // First we attach the adapter to the list view
        if (view != null) {
            if (getListAdapter() == null) {
                // Playlist may be null, but that's okay because it will
                // be set later
                setListAdapter(new PlaylistAdapter(this, playlist,
                                R.layout.audio_list_row_radio93699));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                // Playlist may be null, but that's okay because it will
                // be set later
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list position
            SharedPreferences prefs = getPreferences(0);
            // getPreferences(0) is this activity's private preferences file; listIndex and listTop
            // are written by saveListState, e.g. 5 and -20 restore row 5 with its top 20 px above
            // the list's edge.
            if (prefs != null) {
                int lastPosition = prefs.getInt("listIndex", 0);
                int lastOffset = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(lastPosition, lastOffset);
            }

            // If we just started the activity, auto-start playing the first
            // track when the audio service allows it
            if (firstStart && playlist != null && audioService != null) {
                // Autoplay waits until both the playlist and the service exist, because firstStart
                // is cleared only inside this block; an earlier call leaves it set for a later
                // one.
                Playlist playlistInService = audioService
                        .getPlaylist();
                boolean sameAsPlaylistInService = playlist.matches(playlistInService);

                // && binds tighter than ||: track 0 starts when the service is idle, or when it is
                // active with a different playlist.
                if (audioService.isIdle() || audioService
                                .isActive() && !sameAsPlaylistInService) {
                    // Starting a track triggers a request to start the audio
                    // service (if it is not already started), and also binds
                    // to the audio service when needed.
                    playTrack(0);
                }
                firstStart = false;
            }
        }
    }

    /**
     * The mode is set on both the local playlist and the service's playlist, which may be separate
     * objects, and stored under PLAYLIST_MODE; a null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist playlistInService;
        if (audioService != null) {
            playlistInService = audioService.getPlaylist();
        } else {
            playlistInService = null;
        }

        if (playlistInService != null) {
            playlistInService.setPlaylistMode(playlistMode);
        }

        // Also save the playlist mode for restarting later
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The service is told first, then the local playlist, and the mode is stored under REPEAT_MODE
     * in the same preferences file as the play order.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Also save the repeat setting for restarting later
        SharedPreferences settings = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * An empty message is ignored; otherwise the shared toast gets the new text and is shown
     * again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    void updatePlayPause(boolean playing) {
        // The pause button appears only when the service is playing this activity's playlist;
        // playback from any other playlist leaves the play button showing.
        boolean playingNow = playing && isCurrentPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (!playingNow) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (!playingNow) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Determines whether the given track has a cached file.
     */
    boolean isCached(String uri) {
        // True only when the cache service is bound, the URI is non-empty and the file path the
        // service stores for that URI exists.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Does nothing unless the service is bound and the adapter holds an item at trackIndex;
     * getListAdapter must already be set or this throws. The index is set on the playlist first,
     * so the service receives it with the playlist.
     */
    void playTrack(int trackIndex) {

        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);

                Intent serviceIntent = new Intent(
                        audioService.getPlayAction(), null, Radio93699.this,
                        audioService.getClass());
                serviceIntent.putExtra(
                        "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                        trackIndex);

                // trackTitleView is then nulled because refreshPlaybackUi only writes the title
                // when that view is null, so the new track's title gets shown.
                startService(serviceIntent);

                // Set to null for doing UI refresh when bound to service
                trackTitleView = null;

                // Binding here covers a play started before onStart's bind completes; when already
                // bound the UI is refreshed at once.
                if (!bound) {
                    bindRequested = true;
                    bindService(serviceIntent, audioServiceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    // Reset track info labels and time of song labels
                    refreshPlaybackUi();
                }
            }
        }
    }

    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Only the three RingtoneManager types are valid; anything else throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeLabel(int type) {
        String ringtoneType;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneType = getString(R.string.ringtone);
            break;

        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneType = getString(R.string.notification_sound);
            break;

        case RingtoneManager.TYPE_ALARM:
            ringtoneType = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneType;
    }

    void setTrackTitle(String trackTitle) {
        // statusText is updated even when no title view can be found, so saved state and receiver
        // checks still see the latest text.
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Asks the playlist manager service to expand the playlist and save it
     * afterwards.
     */
    final void expandPlaylist() {
        // Builds an empty default playlist and stores it as the manager's current playlist before
        // starting EXPAND, so the manager fills that object from the four resource arrays and
        // saves it to the JSON file afterwards.
        Intent intent = new Intent(
                "com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Radio93699_PlaylistManager.class);

        Playlist defaultPlaylist = new PlaylistExpander(this)
                .setName("Radio93699/radio_playlist_462095_378700_93699")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        // A failed build shows a toast and redraws the list with the existing playlist instead of
        // starting the service.
        if (defaultPlaylist != null) {
            Radio93699_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93699_track_files);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93699_track_titles);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93699_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93699_track_types);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93699_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it.
            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Gets the desired playlist play order.
     *
     * @return Desired playlist play order
     */
    final PlaylistMode getPlaylistMode() {
       // Order of precedence: the local playlist's mode, then the service's, then SEQUENTIAL when
       // neither exists.
       PlaylistMode playlistMode = null;
       if (playlistMode == null) {
           if (playlist != null) {
               playlistMode = playlist.getPlaylistMode();
           } else {
               if (audioService != null) {
                   playlistMode = audioService.getPlaylistMode();
               } else {
                   playlistMode = PlaylistMode.SEQUENTIAL;
               }
           }
       }
       return playlistMode;
    }

    private void saveListState() {
        // Save the list position
        int index = getListView().getFirstVisiblePosition();
        // The top of the first child gives the pixel offset within the first visible row; an empty
        // list saves 0.
        View indexView = getListView().getChildAt(0);
        int scrollY = indexView == null ? 0 : indexView.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", scrollY);
                // Playback state and current index are stored only when a playlist exists;
                // otherwise the previous values stay in preferences.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState()
                            .name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Determines whether or not the playlist displayed in this activity is the
     * playlist currently being played by the audio service.
     *
     * @return True if this playlist is the one in the audio service; false in
     *         all other cases
     */
    final boolean isCurrentPlaylistActive() {
        // False whenever the service is unbound or there is no playlist; otherwise
        // Playlist.matches decides.
        boolean isActive = false;
        if (audioService != null && playlist != null) {
            isActive = playlist.matches(audioService.getPlaylist());
        }

        return isActive;
    }

    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
        // false.
        return (telephonyManager == null ? true : (telephonyManager
                .getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Text comes from the service's current track when it has one, skipping the "no track" label
     * and adding the URL where allowed; otherwise from the local playlist's current item; the
     * action bar title is the last fallback.
     */
    private Intent createShareIntent() {

        String trackText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String audioTitle = audioService
                    .getNowPlayingText();
            if (audioTitle != null && audioTitle.length() > 0
                    && !audioTitle.equals(getString(R.string.no_track))) {
                trackText = getString(R.string.listening_to, audioTitle);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.isLocationShown()) {
                if (trackText.length() > 0) {
                    trackText += " ";
                }
                trackText += audioItem.getUrl();
            }
        } else {
            // getCurrentIndex of -1 means no track is selected, so no item text is built.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                trackText = buildTrackText(playlist.getCurrentItem());
            }
        }

        if (trackText.length() == 0) {
            trackText = getString(R.string.listening_to,
                            ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, trackText);
        return shareIntent;
    }

    //**************************************************************************
    // Overridden Methods
    //**************************************************************************

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper runs before super, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play resumes at the playlist's current index, or 0 without a playlist, after first
            // handing this playlist to the service.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(), null,
                            Radio93699.this,
                            audioService.getClass());
                    int trackNumber = 0;
                    if (playlist != null) {
                        trackNumber = playlist.getCurrentIndex();
                    }
                    serviceIntent
                            .putExtra(
                                    "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                                    trackNumber);
                    serviceIntent
                            .putExtra(
                                    "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                                    3);
                    startService(serviceIntent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getPauseAction(), null,
                            Radio93699.this,
                            audioService.getClass()));
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null,
                            Radio93699.this,
                            audioService.getClass()));
                }

            } else if (id == R.id.prev) {
                // With the service on this playlist it skips tracks; otherwise only the local
                // selection moves and the list redraws, without starting playback.
                if (isCurrentPlaylistActive()) {
                    startService(new Intent(
                            audioService.getPreviousAction(), null,
                            Radio93699.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio93699.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                if (isCurrentPlaylistActive()) {
                    startService(new Intent(
                            audioService.getNextAction(), null,
                            Radio93699.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio93699.this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }

            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, starting from the local playlist's
                // mode, or OFF without one.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF,
                            getString(R.string.repeat_is_off));
                    break;

                default:
                    break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        // The item id is the list position set in onCreateContextMenu; -1 means no position, and
        // the call goes to super.
        if (itemId != -1) {
            int index = itemId + positionOffset;

            switch (item.getGroupId()) {
            // Each listed group counts as handled even when its feature switch is off; unknown
            // groups return straight from the default branch.
            case CONTEXT_GROUP_RINGTONE:
                if (ringtoneEnabled) {
                    setRingtone(index, 1);
                }
                break;

            case CONTEXT_GROUP_NOTIFICATION_SOUND:
                if (notificationEnabled) {
                    setRingtone(index, 2);
                }
                break;

            case CONTEXT_GROUP_ALARM_SOUND:
                if (alarmEnabled) {
                    setRingtone(index, 4);
                }
                break;

            case CONTEXT_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String trackText = buildTrackText(audioItem);
                            // A title-less item falls back to the action bar title.
                            if (trackText.length() == 0) {
                                trackText = getString(R.string.listening_to,
                                                ActionBarHelper.getTitle(this, themeId));
                            }

                            shareIntent = new Intent(
                                    android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent
                                    .putExtra(
                                            android.content.Intent.EXTRA_TEXT,
                                            trackText);
                        } else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        shareIntent = null;
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

            // Play-next plays the chosen track at once, just as play does.
            case CONTEXT_GROUP_PLAY_NEXT:
                playTrack(index);
                break;

            case CONTEXT_GROUP_PLAY:
                playTrack(index);
                break;

            // With the cache service bound the file is deleted directly; otherwise the service is
            // started with a DELETE intent carrying the URL.
            case CONTEXT_GROUP_DELETE_CACHED_FILE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());

                        } else {
                            Intent deleteIntent = new Intent(
                                            "com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                            deleteIntent
                                    .putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            audioItem.getUrl());
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            case CONTEXT_GROUP_REMOVE_TRACK_FROM_CACHE:
                // Cancelling needs a bound cache service; there is no intent fallback here.
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                break;

            case CONTEXT_GROUP_PAUSE:
                // Pause and stop act only on the current track of the playlist the service is
                // playing; other rows are ignored.
                if (audioService != null && playlist != null
                            && isCurrentPlaylistActive() && playlist.isCurrentIndex(index)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(
                            audioService.getPauseAction(), null,
                            Radio93699.this,
                            audioService.getClass()));
                }
                break;

            case CONTEXT_GROUP_STOP:
                if (audioService != null && playlist != null
                            && isCurrentPlaylistActive() && playlist.isCurrentIndex(index)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(
                            audioService.getStopAction(), null,
                            Radio93699.this,
                            audioService.getClass()));
                }
                break;

            case CONTEXT_GROUP_RESET_POSITION:
                // For the active current track the service resets its position and the cached
                // position is set to 0; for any other track only the cached position under the
                // item's key is reset. The list redraws only when something changed.
                if (audioService != null && playlist != null) {
                    boolean removeMetadata = false;
                    if (isCurrentPlaylistActive() && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(index), 0);
                        }
                        removeMetadata = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(index), 0);
                        removeMetadata = true;
                    }

                    if (removeMetadata) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            case CONTEXT_GROUP_CACHE_TRACK:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    // Only cacheable, non-live items are downloaded; the AUTOPLAY flag, false here
                    // and true for the play variant, is the sole difference between the two
                    // groups.
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUrl(),
                                    false, false);

                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent
                                    .putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            audioItem.getUrl());
                            downloadIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                    false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case CONTEXT_GROUP_CACHE_TRACK_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUrl(),
                                    false, true);

                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent
                                    .putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            audioItem.getUrl());
                            downloadIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                    true);
                            startService(downloadIntent);
                        }
                    }
                }
                break;

            case CONTEXT_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();

                        // The item is kept so onPrepareDialog knows which track's details to
                        // fetch.
                        trackInfoItem = audioItem;

                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }

            handled = true;
        }

        // Reached only when the item id was -1.
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The controls layout is inflated into the music_controls stub before any button lookup,
        // since those buttons live in that layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub playerStub;
        playerStub = (ViewStub) findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
            playerStub.setInflatedId(-1);
            View playerView = playerStub.inflate();
            if (playerView == null) {
                playerStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleTextView = (TextView) playerView
                        .findViewById(R.id.track_title);
                if (trackTitleTextView != null) {
                    // A parse failure is caught and the title keeps its default color.
                    try {
                        trackTitleTextView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e1) {
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // restored is true when a track-info fetch or dialog was open; the playlist is then
        // reloaded with max age 0 instead of PLAYLIST_MAX_AGE.
        boolean restored = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
            trackInfoItem = savedInstanceState.getParcelable(BUNDLE_KEY_GETTING_TRACK_INFO);
            restored = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState
                    .getString(BUNDLE_KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState
                    .getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState
                            .getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState
                    .getString(BUNDLE_KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState
                            .getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                            .getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(
                            BUNDLE_KEY_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState
                    .getString(BUNDLE_KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState
                    .getBoolean(BUNDLE_KEY_START_PROGRESS);
            needRefreshAction = savedInstanceState
                    .getBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION);

            playlistIsExpandable = savedInstanceState
                    .getBoolean(BUNDLE_KEY_PLAYLIST_EXPANDABLE);
        }

        // Only a fresh start, with no saved state, may autoplay in updateList.
        firstStart = (savedInstanceState == null);

        // When the manager is idle, an expandable playlist is requested from file and the rest
        // waits for its broadcast; a non-expandable one is built from resources and shown at once.
        // When the manager is busy no request is made, and the spinner shows if it is expanding.
        if (!Radio93699_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist
                    .isExpandable(this, R.array.Radio93699_track_types, R.array.Radio93699_track_files);
            if (playlistIsExpandable) {
                if (!showingTrackInfo && !restored) {
                    requestPlaylistLoad(PLAYLIST_MAX_AGE);
                } else {
                    requestPlaylistLoad(0);
                }
                needRefreshAction = true;
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio93699/radio_playlist_462095_378700_93699")
                        .setTracks(this, R.array.Radio93699_track_files,
                                        R.array.Radio93699_track_titles,
                                        R.array.Radio93699_track_descriptions,
                                        R.array.Radio93699_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                updateList(listView);
            }
        } else {
            // After recreation these flags already came from the bundle, so they are recomputed
            // only on a fresh start.
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist
                                .isExpandable(this, R.array.Radio93699_track_types, R.array.Radio93699_track_files);
                needRefreshAction = playlistIsExpandable;
            }
            if (Radio93699_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items get info.position, not the playlist index, as their id, so onContextItemSelected
        // adds positionOffset exactly once.
        int groupIndex = 0;
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + positionOffset;
        // No menu items are added for a position outside the playlist or when there is no
        // playlist.
        if (playlist != null && playlist.isValidIndex(index)) {

            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(CONTEXT_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a phone radio as well as the feature switch.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(CONTEXT_GROUP_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(CONTEXT_GROUP_NOTIFICATION_SOUND, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(CONTEXT_GROUP_ALARM_SOUND, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(CONTEXT_GROUP_SHARE, info.position, groupIndex,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        Dialog dialog = null;

        switch (id) {
        case DIALOG_ABOUT:
            dialog = AboutDialogFactory.create(this);
            break;

        case DIALOG_TRACK_INFO:
            // The inflated view is kept in trackInfoView for onPrepareDialog to fill and
            // onSaveInstanceState to read the scroll from.
            trackInfoView = LayoutInflater.from(this).inflate(
                            R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                        int arg1) {
                                    // Removing the dialog makes the next showDialog build a fresh
                                    // view; cancelling only clears the flag.
                                    removeDialog(DIALOG_TRACK_INFO);
                                    showingTrackInfo = false;
                                }
                            })
                    .setOnCancelListener(
                            new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    showingTrackInfo = false;
                                }
                            });
            dialog = builder.create();
            break;

        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog
                    .setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Clearing trackInfoItem stops onSaveInstanceState from saving a fetch
                            // that was abandoned.
                            if (pendingTask != null) {
                                pendingTask.cancel(true);
                            }
                            pendingTask = null;
                            trackInfoItem = null;
                        }
                    });
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share provider gets its intent only here, so it carries the track text from when the
        // menu was built.
        if (shareAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists; a spinner requested before the
        // menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Ongoing fetches are cancelled and the service reference dropped so nothing calls into
        // this destroyed activity.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService serviceInstance = audioService;

        //--------------------------------------------------------------------
        // Cancel any pending tasks
        //--------------------------------------------------------------------

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }

        //--------------------------------------------------------------------
        // Release handles to the service instance
        //--------------------------------------------------------------------

        trackInfoItem = null;
        audioService = null;

        // Both drawables are released before the view reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + positionOffset;
        // Negative indexes are ignored; with positionOffset at 0 the position is the playlist
        // index.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
        case R.id.refresh:
            // The scroll position is saved before the playlist is rebuilt, so updateList can
            // restore it.
            saveListState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;

        // Shuffle items leave handled false, so ActionBarHelper and super still get to see them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            // Repeat items count as handled only when a playlist exists.
            if (playlist != null) {
                // Repeat is off
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                // Repeat the current song
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                // Repeat all songs in the playlist
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        // Stop counts as handled even when the service is unbound.
        case R.id.stop:
            if (this.audioService != null) {
                startService(new Intent(
                        this.audioService.getStopAction(), null,
                        Radio93699.this,
                        this.audioService.getClass()));
            }
            handled = true;
            break;

        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;

        default:
            break;
        }

        // ActionBarHelper is asked first, then super, only for items not handled above.
        if (!handled && ActionBarHelper.handleOptionsItem(this, item)) {
            handled = true;
        }

        // If all of our methods above failed, let the parent handle it
        if (!handled && super.onOptionsItemSelected(item)) {
            handled = true;
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position and playback state are written on each pause, so they survive the
        // process being killed.
        saveListState();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Each field's heading, rule and text are shown when the value is non-empty and hidden
            // otherwise; a missing title shows the track_has_no_title text instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText
                                .setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView
                                .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView
                                .findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                                .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView
                                .findViewById(R.id.album_heading);
                View albumLine = trackInfoView
                                .findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                                .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView
                                .findViewById(R.id.year_heading);
                View yearLine = trackInfoView
                                .findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                                .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView
                                .findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView
                                .findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView
                                .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView
                                .findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView
                                .findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView
                                .findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                        .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting lets the scroll run after the dialog has laid out its text.
                            scrollView.post(new ScrollToBottomRunnable93699(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            // The fetch depends on the track type: live streams use RemoteInfoTask on the URL,
            // assets read metadata from an AssetFileDescriptor, other tracks use FileLoadTask on
            // the URL. Each task is kept in pendingTask so it can be cancelled.
            if (trackInfoItem != null) {
                AudioItem audioItem = trackInfoItem;
                if (audioItem.getTrackType().isLiveStream()) {
                    trackInfoItem = audioItem;
                    MetadataCallbackTwo callback = new MetadataCallbackTwo(
                                    this, audioItem);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                    pendingTask = remoteInfoTask;
                    remoteInfoTask.execute(audioItem.getUrl());
                } else if (audioItem.isAsset()) {
                    trackInfoItem = audioItem;
                    RadioTrackInfoCallback93699 callback = new RadioTrackInfoCallback93699(this,
                                    audioItem);
                    MediaMetadataTask metadataTask = new MediaMetadataTask(callback);
                    pendingTask = metadataTask;
                    AssetFileDescriptor assetFd;
                    try {
                        String rawUri = audioItem.getUrl();
                        // A non-empty playlist folder is prefixed: folder "tracks" with URL
                        // "a.mp3" opens "tracks/a.mp3".
                        String path = playlist != null ? playlist.getFolder() : null;
                        if (path != null && !"".equals(path)) {
                            rawUri = path + "/" + rawUri;
                        }
                        assetFd = getAssets().openFd(rawUri);
                        metadataTask
                                                        .execute(assetFd);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a failed open the fetch state is cleared and a fallback is posted to
                        // run after this method returns.
                        pendingTask = null;
                        trackInfoItem = null;
                        if (handler != null) {
                            handler.post(new TrackInfoFallbackRunnable93699(this,
                                            audioItem));
                        }
                    }
                } else {
                    trackInfoItem = audioItem;
                    RadioTrackInfoCallback93699 callback = new RadioTrackInfoCallback93699(this,
                                    audioItem);
                    FileLoadTask fileLoadTask = new FileLoadTask(callback);
                    pendingTask = fileLoadTask;
                    fileLoadTask.execute(audioItem.getUrl());
                }
            } else {
                // Without an item to look up, a toast is posted instead.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoToast93699(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists check the manager's saved status: EXPANDED triggers a new
        // expansion, SAVED a load if the file is under a day old; any other status does nothing.
        if (playlistIsExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93699_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(PLAYLIST_MAX_AGE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Stored here and applied in onResume, after onStart and any list setup.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use so a later resume does not jump back to the old position.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set on a configuration-change recreation; onPause resets it.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is also kept in the field so onResume can restore it.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (trackInfoItem != null) {
            outState.putParcelable(BUNDLE_KEY_GETTING_TRACK_INFO, trackInfoItem);
        }
        outState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO,
                showingTrackInfo);
        // The dialog's scroll offset is read live only while it is showing; otherwise the key is
        // left out and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView
                    .findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(BUNDLE_KEY_TRACK_INFO_SCROLL_Y,
                        trackInfoScrollY);
            }
        }
        outState.putString(BUNDLE_KEY_TRACK_INFO_TITLE,
                trackInfoTitle);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM,
                trackInfoAlbum);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST,
                trackInfoArtist);
        outState.putString(BUNDLE_KEY_TRACK_INFO_YEAR,
                trackInfoYear);
        outState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST,
                trackInfoShoutcast);
        outState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION,
                trackInfoDescription);
        outState.putBoolean(BUNDLE_KEY_START_PROGRESS,
                startProgressWhenReady);
        outState.putBoolean(BUNDLE_KEY_NEED_REFRESH_ACTION,
                needRefreshAction);
        outState.putBoolean(BUNDLE_KEY_PLAYLIST_EXPANDABLE,
                playlistIsExpandable);
        outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);

        // The play mode preference is reread on each start.
        playerType = PodcastPreferences.getPlayMode(this);

        // Binding starts the service with the START action if needed; bindRequested stays true
        // until onStop unbinds.
        if (!bound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(
                    "com.mivorio.dev378700.app462095.audio.action.START",
                    null, this, AudioService.class);
            startIntent
                    .putExtra(
                            "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                            3);
            bindService(startIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Register broadcast receiver to detect when the music player
        // changes state, plays tracks, and encounters errors
        if (audioServiceReceiver == null) {
            // The filter lists exactly the five actions AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93699$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register broadcast receiver to detect when the ringtone is set
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                            "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93699$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register broadcast receiver to detect when playlist is loaded
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                            "com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93699$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Has an effect only when the service is already bound and playing this playlist;
        // otherwise the receivers and the binding update the UI later.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saving is skipped while the manager is saving or expanding, since that run will write
        // the file.
        if (playlistIsExpandable
                        && !Radio93699_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding resets both binding flags so the next onStart binds again.
        if (bound) {
            unbindService(audioServiceConnection);

            bound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Do this to force UI update from service callback when returning
        // to this activity from another
        trackTitleView = null;
        // Nulling the cached views makes the next lookups find fresh views and lets
        // refreshPlaybackUi rewrite the title.
        seekBar = null;

        // The spinner is hidden and the pending request dropped, so it does not reappear on
        // return.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService serviceInstance = audioService;
    }

    final void savePlaylistFile() {
        Intent intent = new Intent(
                        "com.mivorio.dev378700.app462095.Radio93699.PlaylistManager.action.SAVE",
                        null, this, Radio93699_PlaylistManager.class);
        intent.putExtra(
                        "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                        "Radio93699_playlist.json");

        // The playlist reaches the manager through its static holder, which must be set before
        // SAVE starts; a null playlist is passed through as it is.
        Playlist playlist = this.playlist;
        Radio93699_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * When the service holds a playlist that differs from the one shown, it must match newPlaylist
     * or the method returns without touching the service. The service's index is kept unless it is
     * -1 or disagrees with its current item; then that item is found in newPlaylist by indexOf, or
     * else by URL, and set as current if valid. The service's state is copied, then newPlaylist
     * replaces the service's playlist.
     */
    void syncWithService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            AudioService serviceInstance = audioService;

            Playlist playlistInService = serviceInstance.getPlaylist();
            if (playlistInService != null) {
                Playlist.checkState();
                if (!playlistInService.matches(playlist)) {
                    if (!playlistInService.matches(newPlaylist)) {
                        return;
                    }
                    int currentItem = playlistInService.getCurrentIndex();
                    AudioItem audioItem;
                    if (currentItem == -1
                            || !AudioItem.isSame(
                                    playlistInService.getItem(currentItem), serviceInstance.getCurrentItem())) {
                        audioItem = serviceInstance.getCurrentItem();

                        currentItem = -1;
                        if (audioItem != null) {
                            currentItem = newPlaylist.indexOf(audioItem);
                            if (currentItem == -1) {
                                // Falls back to matching by URL when the item object is not found,
                                // e.g. a reloaded copy of the same track.
                                currentItem = newPlaylist.indexOfUri(audioItem.getUrl());
                            }
                        }
                    }

                    if (newPlaylist.isValidIndex(currentItem)) {
                        newPlaylist.setCurrentIndex(currentItem);
                    }
                }

                // Copied even when the service's playlist already matched, so the list shows the
                // service's real state.
                newPlaylist.setPlaybackState(serviceInstance.getState());
            }

            serviceInstance.setPlaylist(newPlaylist);
            serviceInstance.refreshPlaylist();
        }
    }

    void refreshPlaybackUi() {
        // Do UI refresh from the service callback
        if (audioService != null && isCurrentPlaylistActive()) {
            // Without a current track the time is reset to "0:00"; the buttons follow isPlaying
            // either way.
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when the title view reference was cleared, as after
                // playTrack or onStop.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 means none is known and shows "0:00".
                if (position != -1) {
                    String text = TimeFormatter.format(position);
                    setTimeText(text);
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // The updater is first run one second later, and only while the service is
                        // playing.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }

            } else {
                setTimeText("0:00");
            }

            // Enable the "pause" button
            updatePlayPause(audioService.isPlaying());
        }
    }

    void showRefreshProgress() {
        // Before the options menu exists the request is stored and shown by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears a stored request too, so a later menu build does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }
}
