/*
 * Activity that lists a radio playlist and controls playback through a bound AudioService. The
 * playlist is either built in place from resource arrays or loaded and expanded by the
 * Radio93635_PlaylistManager service, whose broadcasts come back through a receiver that calls
 * into this activity. Three receivers are registered in onStart and removed in onStop; they share
 * this activity's package-visible fields for views, the service and the playlist. The list scroll
 * position, the track info dialog contents and the refresh state survive restarts through
 * preferences and the saved instance state.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListAdapter;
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

public class Radio93635 extends SherlockListActivity implements View.OnClickListener {
    private static boolean verbose = true;
    /**
     * Shared by all instances; onCreate uses it to resolve the "button_grid" resource id for the
     * action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is then used when
     * theming the action bar and reading the page title.
     */
    int themeId = -1;
    /**
     * The activity's own playlist, null until it is built in onCreate or delivered by the playlist
     * receiver, which replaces it on each load or expansion.
     */
    Playlist playlist;
    /**
     * Overwritten from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so each new message replaces the text of the
     * same toast.
     */
    private Toast statusToast = null;

    /**
     * Cleared in onStop after unbinding; while false, onStart and playTrack may bind again.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart from issuing a second bindService before the first connection completes;
     * onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * These three flags gate both the matching context menu entries and their handlers in
     * onContextItemSelected.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    /**
     * Gates the per-item share entry in the context menu and its handler.
     */
    private boolean shareAllowed = true;
    /**
     * Decides whether the options menu keeps the share item with its action provider or removes
     * it.
     */
    private boolean shareVisible = false;
    /**
     * True when the playlist is managed by the playlist manager service rather than built in
     * place; it decides whether onStop saves the playlist and onRestart reloads it, and survives
     * in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * True only when onCreate ran without saved state; refreshList consumes it once both the
     * playlist and the service exist, starting track 0 at most once.
     */
    boolean pendingAutoPlay;

    boolean blinkVisible = false;
    boolean ready;
    /**
     * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
     * can show it later.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps the refresh item.
     */
    private boolean needRefresh;
    /**
     * List view state from onRestoreInstanceState, applied and cleared in onResume.
     */
    private Parcelable listState;
    private boolean configChanging;

    // Set when track info dialog is being shown by user request
    boolean showingTrackInfo;
    // So user can safely rotate screen and keep the info dialog on-screen
    AudioItem infoItem;
    /**
     * The running track info task started by onPrepareDialog for dialog 3, cancelled in onDestroy.
     */
    Cancelable infoLoader;
    /**
     * The track info fields fill dialog 2 and are written to and read from the saved instance
     * state.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Mirrors the last text passed to setTrackTitle, even when no title view exists; the receivers
     * compare it against the no-track string.
     */
    String statusText;
    /**
     * The track info dialog's scroll offset, captured in onSaveInstanceState and read back in
     * onCreate.
     */
    int scrollY;

    /**
     * Added to list positions to get playlist indexes in the click and context menu handlers; it
     * keeps its default of 0 here, so indexes equal list positions.
     */
    private int listOffset;
    /**
     * Posts the track info follow-up tasks to the main thread after dialog 3 is prepared.
     */
    private final Handler uiHandler = new Handler();

    private ImageView albumArtView;
    /**
     * Looked up lazily by setTimeText; the receivers and updateNowPlaying post work on it.
     */
    TextView timeView;
    /**
     * onStop sets this to null, so the state receiver finds the view again when it needs it.
     */
    SeekBar seekBar;
    private TextView titleView;
    /**
     * Null until the service connection supplies it and again after onDestroy, so every use checks
     * it first.
     */
    AudioService audioService;
    private Radio93635$AudioServiceReceiver audioReceiver;
    
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The refresh menu item, or null when the menu has removed it or does not exist yet; the
     * spinner methods swap its action view.
     */
    private MenuItem refreshItem;
    /**
     * Cancelled and released in onStop.
     */
    private CacheSyncTask12 infoTask;
    PendingTask pendingTask;
    /**
     * Content view of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * The display rotation read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    private ServiceConnection audioConnection = new AudioServiceConnection13(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection19(this);

    /**
     * When this is null, the cache actions fall back to starting AudioCacheService with an intent.
     */
    AudioCacheService cacheService;
    private Radio93635$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Delay in milliseconds before positionUpdater runs after updateNowPlaying.
     */
    private static final long POSITION_CHANGED_INTERVAL = 1000L;
    /**
     * Started while playback is paused on this playlist and stopped on the other states by the
     * receivers.
     */
    RepeatingTask ticker = new RepeatingTask(new BlinkTask3(this));

    Runnable positionUpdater = new ProgressUpdateTask2(this);

    private Radio93635$PlaylistManagerReceiver playlistReceiver;

    /**
     * Builds the share label for one item. A title with details gets them in parentheses in the
     * order artist, album, year; for example title "Song", artist "A" and year "1999" give "Song
     * (A, 1999)". With no title the URL is used instead, and a null item gives an empty label.
     */
    private String buildTrackLabel(AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.getTitle();
            if (track == null || track.length() <= 0) {
                track = item.getUrl();
                if (track != null && track.length() > 0) {
                    track = item.getUrl();
                } else {
                    track = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // At least one detail is present here, so the parentheses never come out empty.
                if (hasArtist || hasAlbum || hasYear) {
                    track += " (";
                    if (hasArtist) {
                        track += artist;
                        if (hasAlbum) {
                            track += ", " + album;
                        }
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasAlbum) {
                        track += album;
                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }
                    track += ")";
                }
                // When the item allows its location to be shown, the URL is appended after a
                // space.
                if (item.isLocationShown()) {
                    if (track.length() > 0)
                    track += " ";
                    track += item.getUrl();
                }
            }
        }
        // Even an empty label is passed through the listening_to format string.
        return getString(R.string.listening_to, track);
    }

    /**
     * Checks in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and the device has telephony when a ringtone is requested. Each
     * failure shows a long toast. On success SetRingtoneService gets the item, the playlist folder
     * and the type, and reports back through the ringtone receiver's broadcasts.
     */
    private void setAsRingtone(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // ringtoneTypeName throws for anything but the three RingtoneManager types, so callers
            // must pass one of those.
            String typeName = ringtoneTypeName(type);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        String typeName = ringtoneTypeName(type);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                            ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds;
     * the outcome arrives at the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.LOAD", null, this, Radio93635_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93635_playlist.json");
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Shows the current playlist and restores the scroll position; a null list view makes this a
     * no-op.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = getListAdapter();
            // The first call creates the adapter; later calls swap the playlist into the existing
            // adapter, which must be a PlaylistAdapter.
            if (adapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93635));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // listIndex and listTop are written by savePosition; with nothing saved the list
                // goes to the top.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView lview = getListView();
                lview.setSelectionFromTop(index, top);
            }
            // pendingAutoPlay is only consumed once both the playlist and the service exist, so a
            // later call can still start playback.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean accepts = playlist.matches(servicePlaylist);
                // Starts track 0 when the service is idle, or when it is active on a different
                // playlist; it does not interrupt the service while it plays this same playlist.
                if (audioService.isIdle() || (audioService.isActive() && !accepts)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    // Moves the service's current track onto the new playlist and hands the playlist to the service
    void transferPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already holds the activity's current playlist, no index is
                // carried over and only the playback state is copied.
                if (!servicePlaylist.matches(playlist)) {
                    // If the service holds a playlist that matches neither one, the method returns
                    // without handing over the new playlist.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int servicePos = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only when its item is the service's current
                    // item. Otherwise the current item is searched in the new playlist by item,
                    // then by URL; for example, an item missing by both searches gives -1, which
                    // fails isValidIndex and leaves the new playlist's index unchanged.
                    if (servicePos == -1 || !AudioItem.isSame(servicePlaylist.getItem(servicePos), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            servicePos = newPlaylist.indexOf(trackItem);
                            if (servicePos == -1) {
                                servicePos = newPlaylist.indexOfUri(trackItem.getUrl());
                            }
                        } else {
                            servicePos = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(servicePos)) {
                        newPlaylist.setCurrentIndex(servicePos);
                    }
                }
                // Copies the service's playback state onto the new playlist whenever the service
                // had a playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The cache service maps the URI to a local path; the result is true only when the service is
     * bound, the URI is non-empty and that file exists.
     */
    boolean isCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getStringValue(uri)).exists();
    }

    /**
     * Applies the mode to both the activity's and the service's playlist and stores it under
     * PLAYLIST_MODE; menu callers pass a null message, so no toast is shown for them.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Unlike the shuffle mode, the repeat mode reaches the service through its own setter rather
     * than through its playlist; it is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        showToast(message);
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null)
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * The buttons show the playing state only when playback runs on this activity's playlist; for
     * example, a service playing another playlist leaves play visible and pause hidden.
     */
    void updatePlayState(boolean isPlaying) {
        boolean state = isPlaying;
        state = state && isPlayingPlaylist() ? true : false;
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            if (state)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            if (state)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * Plays one row of the list. The item comes from the list adapter, so an adapter must already
     * be set and the index must be valid for it.
     */
    void playTrack (int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = null;
        item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service gets this playlist and has auto-resume turned off before the play intent
            // with the track index is sent.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            startService(playIntent);
            // Clearing titleView makes the next updateNowPlaying call refresh the title, since it
            // only sets the title while the view reference is null.
            titleView = null;
            // When not bound yet, the same intent also binds the service; otherwise the screen is
            // refreshed right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }
    
    void setTimeText(String text) {
        if (timeView == null)
            timeView = (TextView) findViewById(R.id.time_current);
        if (timeView != null)
            timeView.setText(text);
    }

    private String ringtoneTypeName (int type) {
        String name = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /* (non-Javadoc)
 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * statusText is updated even when the title view cannot be found.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View listItem, int listPos, long id) {
        // Negative indexes are ignored, but the superclass is still notified.
        int index = listOffset + listPos;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, listItem, listPos, id);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.audio_list);
        // The music controls stub is replaced by the radio control layout; when inflating yields
        // no view, the stub is hidden instead.
        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.radio_controls);
            controlsView.setInflatedId(View.NO_ID);
            View controls = controlsView.inflate();
            if (controls != null) {
                TextView titleText = (TextView) controls.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A color that fails to parse keeps the layout's default color.
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch(IllegalArgumentException ex) {
                        // Keep the default text color
                    }
                }
            } else {
                controlsView.setVisibility(View.GONE);
            }
        }
        // Play, pause and stop all route to onClick.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        ActionBar bar = null;
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        // Restores the keys written by onSaveInstanceState and puts the saved status text back on
        // the title.
        if (state != null) {
            showingTrackInfo = state.getBoolean("ShowingTrackInfo");
            infoItem = (AudioItem) state.getParcelable("GettingTrackInfo");
            trackTitle = state.getString("TrackInfoTitle");
            trackAlbum = state.getString("TrackInfoAlbum");
            trackArtist = state.getString("TrackInfoArtist");
            trackYear = state.getString("TrackInfoYear");
            trackShoutcast = state.getString("TrackInfoShoutcast");
            trackDescription = state.getString("TrackInfoDescription");
            scrollY = state.getInt("TrackInfoScrollY", 0);
            statusText = state.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = state.getBoolean("StartProgressWhenActionReady");
            needRefresh = state.getBoolean("NeedRefreshAction");
            playlistExpandable = state.getBoolean("PlaylistIsExpandable");
        }

        // Auto-play is only armed on a fresh launch, not after a rotation or restore.
        pendingAutoPlay = state == null;

        // When the manager is idle, an expandable playlist is loaded through it, while any other
        // playlist is built here from the resource arrays and shown at once. When the manager is
        // busy, its broadcasts later deliver the playlist to the receiver.
        if (!Radio93635_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93635_track_types, R.array.Radio93635_track_files);
            if (playlistExpandable) {
                // 86400 seconds times 1000 gives 86,400,000 milliseconds.
                long maxAge = 86400L * 1000L; // 24 hours in milliseconds
                // If app was rotated or restored with info open, disable update check
                if (showingTrackInfo || infoItem != null) {
                    maxAge = 0;
                }
                needRefresh = true;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio93635/radio_playlist_462095_378700_93635")
                        .setTracks(this,
                                R.array.Radio93635_track_files,
                                R.array.Radio93635_track_titles,
                                R.array.Radio93635_track_descriptions,
                                R.array.Radio93635_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(currentPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (state == null) {
                // Only a fresh start recomputes the flags; a restore keeps the values read from
                // the saved state.
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93635_track_types, R.array.Radio93635_track_files);
            }
            // Put up a spinner while it is expanding
            if (Radio93635_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            // Kept in displayRotation, whose default -1 remains when no display is returned.
            displayRotation = display.getRotation();
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo listMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id is the list position; onContextItemSelected adds listOffset back, and
        // the group id picks the action: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
        // share.
        int index = listOffset + listMenuInfo.position;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                String title = item.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, listMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneAllowed && hasTelephony()) {
                menu.add(1, listMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, listMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, listMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, listMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.radio_list_options_menu, menu);
	    // With sharing visible, the action provider gets a share intent built from the current
	    // track; otherwise the share item is dropped from the menu.
	    if (shareVisible) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    shareProvider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
	    // Now that the refresh item exists, a spinner requested earlier through refreshPending is
	    // shown on it.
	    if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
	    return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Dialog ids: 0 is the about dialog, 2 shows track info and keeps its view in
        // trackInfoView for onPrepareDialog, and 3 is the progress dialog shown while the info
        // loads.
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogDismissListenerB(this))
                .setOnCancelListener(new LoadCancelListenerB(this))
                .create();
                break;
            case 3:
                    dialog = new ProgressDialog(this);
                    ((ProgressDialog) dialog).setMessage(getString(R.string.getting_track_info));
                    ((ProgressDialog) dialog).setIndeterminate(true);
                    ((ProgressDialog) dialog).setOnCancelListener(new TrackInfoCancelListenerB(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        
        AudioService playerService = audioService;
        // Cancels any running track info load and drops the service and info references.
        if (infoLoader != null) {
            infoLoader.cancel(true);
            infoLoader = null;
        }
        infoItem = null;
        audioService = null;
        // The album art drawables are detached before the view reference is released.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        boolean accepted = false;
        int itemId = item.getItemId();
        switch (itemId) {
        case R.id.stop:
            accepted = true;
            intent = null;
            if (audioService != null) {
                intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;
        case R.id.share:
            accepted = true;
            intent = createShareIntent();
            startActivity(intent);
            break;
        case R.id.refresh:
            savePosition();
            expandPlaylist();
            accepted = true;
            break;
        // The shuffle cases leave accepted false, so after the mode changes the item still goes on
        // to ActionBarHelper and the superclass.
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.repeat_mode_off:
            // The repeat items are only accepted when a playlist exists; otherwise they fall
            // through to the default handlers.
            if (playlist != null) {
                accepted = true;
                setRepeatMode(RepeatMode.OFF, null);
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                accepted = true;
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                accepted = true;
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            }
            break;
        case R.id.goto_current_track:
            accepted = true;
            if (playlist != null) {
                AudioService playerService = audioService;
            }
            // This toast is shown in every case, with or without a playlist.
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        default:
            break;
        }

        if (!accepted) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                accepted = true;
            } else {
                accepted = super.onOptionsItemSelected(item);
            }
        }

        return accepted;
    }


    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved here so refreshList can restore it later.
        savePosition();
        configChanging = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 fills each field from the saved track info. Each empty value hides its heading,
        // divider line and text together, and an empty title shows track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            textView.setText(trackTitle);
                        } else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View textHead = trackInfoView.findViewById(R.id.artist_heading);
                    View textLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (textHead != null)
                            textHead.setVisibility(View.VISIBLE);
                        if (textLine != null)
                            textLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHead != null)
                            textHead.setVisibility(View.GONE);
                        if (textLine != null)
                            textLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    textHead = trackInfoView.findViewById(R.id.album_heading);
                    textLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (textHead != null)
                            textHead.setVisibility(View.VISIBLE);
                        if (textLine != null)
                            textLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHead != null)
                            textHead.setVisibility(View.GONE);
                        if (textLine != null)
                            textLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    textHead = trackInfoView.findViewById(R.id.year_heading);
                    textLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackYear != null && trackYear.length() > 0) {
                        if (textHead != null)
                            textHead.setVisibility(View.VISIBLE);
                        if (textLine != null)
                            textLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHead != null)
                            textHead.setVisibility(View.GONE);
                        if (textLine != null)
                            textLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    textHead = trackInfoView.findViewById(R.id.shoutcast_heading);
                    textLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (textHead != null)
                            textHead.setVisibility(View.VISIBLE);
                        if (textLine != null)
                            textLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHead != null)
                            textHead.setVisibility(View.GONE);
                        if (textLine != null)
                            textLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                    textHead = trackInfoView.findViewById(R.id.description_heading);
                    textLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (textHead != null)
                            textHead.setVisibility(View.VISIBLE);
                        if (textLine != null)
                            textLine.setVisibility(View.VISIBLE);
                        if (textView != null) {
                            textView.setText(trackDescription);
                            textView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Only a shown description restores the saved scroll position,
                                // posted so it runs after layout.
                                scrollView.post(new ScrollToPositionTaskB(this, scrollView));
                            }
                        }
                    } else {
                        if (textHead != null)
                            textHead.setVisibility(View.GONE);
                        if (textLine != null)
                            textLine.setVisibility(View.GONE);
                        if (textView != null)
                            textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the loader that fits the item: stream metadata for live streams,
            // media metadata from an asset file descriptor for assets, and a file load for other
            // URLs.
            AudioItem item = infoItem;
            if (item != null) {
                String filename = item.getUrl();
                if (item.getTrackType().isLiveStream()) {
                    StreamMetadataListener2 listener = new StreamMetadataListener2(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                    infoLoader = remoteTask;
                    remoteTask.execute(new String[] {filename});
                } else {
                    TrackInfoLoadedListenerB itemListener = new TrackInfoLoadedListenerB(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask remoteTask = new MediaMetadataTask(itemListener);
                        infoLoader = remoteTask;
                        try {
                            Playlist listPlaylist = playlist;
                            String itemFilename = item.getUrl();
                            // No folder while the playlist is not loaded yet.
                            String folder = listPlaylist != null ? listPlaylist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                // For example, folder "radio" and URL "a.mp3" open the asset
                                // "radio/a.mp3".
                                itemFilename = folder + "/" + itemFilename;
                            }
                            remoteTask.execute(new AssetFileDescriptor[] {getAssets().openFd(itemFilename)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The failed load clears the info state and posts the follow-up task
                            // directly with the item.
                            infoLoader = null;
                            infoItem = null;
                            // AsyncTask won't run if thrown
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoTaskB(this, item));
                            }
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(itemListener);
                        infoLoader = fileTask;
                        fileTask.execute(new String[] {filename});
                    }
                }
            } else {
                if (uiHandler != null) {
                    // Without an item to load, an error task is posted instead.
                    uiHandler.post(new ShowTrackInfoErrorTaskB(this));
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only an expandable playlist is refreshed: an EXPANDED status expands it again, a SAVED
        // status reloads the file with a 24-hour max age, and other statuses change nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93635_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = 86400L * 1000L; // 24 hours in milliseconds
                loadPlaylist(maxAge);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, which applies it to the list view and clears it.
        listState = state.getParcelable("listState");
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView view = getListView();
            view.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change in progress; onPause clears it again.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state goes into both the field and the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (infoItem != null) {
            outState.putParcelable("GettingTrackInfo", infoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only refreshed while the info dialog is showing; otherwise the last
        // known value is saved.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // Binds at most once per start, using the START action and player type 3; bindRequested
        // stays set until onStop unbinds.
        playerType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent playIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
                playIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only when the previous one was removed, which
        // onStop does by setting the field to null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio93635$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93635$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio93635$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Brings the controls and title up to date with the service's current state.
        updateNowPlaying();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable) {
            if (!Radio93635_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinding also resets bindRequested so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached view references are dropped so they are found again after the activity returns.
        titleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityLifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService playerService = audioService;
    }

    /*
     * Saves position of the list view.
     */
    private void savePosition() {
        // Stores the first visible row and its pixel offset from the top; an empty list stores 0
        // for the offset.
        int firstVisible = getListView().getFirstVisiblePosition();
        View child = getListView().getChildAt(0);
        int top = child == null ? 0 : child.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                // The playback state name and current index are stored along with the list
                // position when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Check whether this playlist is the one loaded into the player service.
     */
    final boolean isPlayingPlaylist() {
        // The answer is true only when the service is connected, a local playlist exists and it
        // matches the service's playlist.
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        return audioService != null && playlist != null && playlist.matches(servicePlaylist);
    }

    private boolean hasTelephony() {
        // Without a telephony manager the device is treated as having telephony
        boolean telephony = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            int type = manager.getPhoneType();
            if (type == TelephonyManager.PHONE_TYPE_NONE) {
                telephony = false;
            }
        }
        return telephony;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            Intent playIntent = null;
            int id = view.getId();
            // Play hands this playlist to the service and resumes at its current index, or 0 when
            // there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = playlist == null ? 0 : playlist.getCurrentIndex();
                    playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
                    playIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(playIntent);
                }
            } else if (id == R.id.prev) {
                // Previous and next go through the service only when it plays this playlist;
                // otherwise they move the local cursor and redraw the list without playing
                // anything.
                if (isPlayingPlaylist()) {
                    playIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    playIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(playIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = currentPlaylistMode();
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93635_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        PlaylistMode startMode = currentPlaylistMode();
        // The playlist is built without tracks; the track resource array ids travel in the intent
        // instead, and the manager reads the playlist through its static current playlist.
        Playlist expandable = expander
                .setName("Radio93635/radio_playlist_462095_378700_93635")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(startMode)
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandable != null) {
            Radio93635_PlaylistManager.setCurrentPlaylist(expandable);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93635_track_files);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93635_track_titles);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93635_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93635_track_types);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93635_playlist.json");
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            // The spinner stays until the playlist receiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshSpinner();
        } else {
            // When no playlist can be built, the existing list is refreshed instead.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode currentPlaylistMode() {
        /* Get playlist mode */
        PlaylistMode startMode = null;
        if (startMode == null) {
            if (playlist != null)
                startMode = playlist.getPlaylistMode();
            else if (audioService != null)
                startMode = audioService.getPlaylistMode();
            else
                startMode = PlaylistMode.SEQUENTIAL;
        }
        return startMode;
    }

    /**
     * Without a refresh item the request is stored in refreshPending, and onCreateOptionsMenu
     * shows it once the menu exists.
     */
    final void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    final void updateNowPlaying() {
        // Only acts while the service plays this playlist.
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only set while the cached view is null, which is the case after
                // playTrack or onStop cleared it.
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int length = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (length != -1) {
                    setTimeText(TimeFormatter.format(length));
                } else {
                    setTimeText("0:00");
                }
                // While playing, positionUpdater is scheduled on the time view after one second.
                if (audioService.isPlaying() && timeView != null) {
                    long delayMillis = POSITION_CHANGED_INTERVAL;
                    timeView.postDelayed(positionUpdater, delayMillis);
                }
            } else {
                setTimeText("0:00");
            }
            boolean isPlaying = audioService.isPlaying();
            updatePlayState(isPlaying);
        }
    }

    final void savePlaylist() {
        Intent savePlaylistIntent = new Intent("com.mivorio.dev378700.app462095.Radio93635.PlaylistManager.action.SAVE", null, this, Radio93635_PlaylistManager.class);
        savePlaylistIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93635_playlist.json");
        // The manager reads the playlist to save through its static current playlist, so it is set
        // before the SAVE intent is sent.
        Radio93635_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /*
     * Create intent for sharing current now playing info.
     */
    private Intent createShareIntent() {
        String share_text = "";
        // The service's track is preferred; the no-track text counts as empty. Without a service
        // track the label comes from the local playlist's current item, when it has one.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String track = audioService.getNowPlayingText();
            if (track == null || track.length() <= 0 || track.equals(getString(R.string.no_track))) {
                track = "";
            } else {
                track = getString(R.string.listening_to, track);
            }
            share_text = track;
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
                if (currentItem.isLocationShown()) {
                    if (share_text.length() > 0)
                        share_text += " ";
                    share_text += currentItem.getUrl();
                }
            }
        } else {
            Playlist listPlaylist = playlist;
            boolean hasTrackPosition = listPlaylist != null && listPlaylist.getCurrentIndex() != -1;
            if (hasTrackPosition) {
                share_text = buildTrackLabel(listPlaylist.getCurrentItem());
            }
        }
        
        // Fall back on the page title
        if (share_text.length() == 0) {
            String pageTitle = ActionBarHelper.getTitle(this, themeId);
            String label = getString(R.string.listening_to, pageTitle);
            share_text = label;
        }
        
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, share_text);
        
        return intent;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean accepted = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // The item id carries the list position, so the playlist index is listOffset plus that
            // id; the group id selects the action.
            int index = listOffset + itemId;
            int groupId = item.getGroupId();
            switch (groupId) {
                // Deletes the item's cached file through the bound cache service, or by a DELETE
                // intent to AudioCacheService when it is not bound.
                case 19:
                    accepted = true;
                    if (playlist != null) {
                        AudioItem deleteItem = playlist.getItem(index);
                        if (deleteItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(deleteItem.getUrl());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", deleteItem.getUrl());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                case 18:
                    accepted = true;
                    if (audioService != null && playlist != null) {
                        // The service's position is reset only when it holds this playlist and the
                        // index is valid; in both branches 0 is stored under the item's key when
                        // the cache service is bound, and the list is redrawn after a change.
                        boolean servicingItem = playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(index);
                        boolean changed;
                        if (servicingItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(index), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.putInt(playlist.getItemKey(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            // Refresh local section of list
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 17:
                    accepted = true;
                    if (audioService != null && playlist != null) {
                        // Stop and pause only reach the service when it holds this playlist and
                        // the index is valid.
                        boolean servicingItem = playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(index);
                        if (servicingItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent playIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                case 16:
                    accepted = true;
                    if (audioService != null && playlist != null) {
                        boolean servicingItem = playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(index);
                        if (servicingItem) {
                            Intent playIntent;
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            playIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(playIntent);
                        }
                    }
                    break;
                case 15:
                    accepted = true;
                    playTrack(index);
                    break;
                case 14:
                    accepted = true;
                    playTrack(index);
                    break;
                case 13:
                    accepted = true;
                    // Cancels a running download of the item's URL; nothing happens without a
                    // bound cache service.
                    if (playlist != null && cacheService != null) {
                        AudioItem cancelItem = playlist.getItem(index);
                        if (cancelItem != null) {
                            cacheService.cancelDownload(cancelItem.getUrl());
                        }
                    }
                    break;
                case 12:
                    accepted = true;
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        // Non-cacheable items and live streams are skipped. Group 12 downloads
                        // without auto-play, group 11 with auto-play, through the cache service or
                        // by a DOWNLOAD intent.
                        if (cacheItem != null && cacheItem.isCacheable()
                            && !cacheItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(cacheItem.getUrl(), false, false);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", cacheItem.getUrl());
                                cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 11:
                    accepted = true;
                    if (playlist != null) {
                        AudioItem cacheItem = playlist.getItem(index);
                        if (cacheItem != null && cacheItem.isCacheable()
                            && !cacheItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(cacheItem.getUrl(), false, true);
                            } else {
                                Intent cacheIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                  null,
                                  getApplicationContext(),
                                  AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", cacheItem.getUrl());
                                cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 6:
                    accepted = true;
                    if (playlist != null) {
                        AudioItem trackInfo = playlist.getItem(index);
                        if (trackInfo != null) {
                            trackInfo.getTrackType().isLiveStream();
                            // Stores the item for dialog 3, whose onPrepareDialog starts the
                            // matching loader.
                            infoItem = trackInfo;
                            showDialog(3);
                        }
                    }
                    break;
                case 4:
                    accepted = true;
                    // Shares the selected item's label, falling back on the page title when the
                    // label is empty, and shows a toast when the playlist or item is missing.
                    if (shareAllowed) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem shareItem = playlist.getItem(index);
                            if (shareItem != null) {
                                String label = buildTrackLabel(shareItem);
                                String shareText = label;
                                if (shareText.length() == 0) {
                                    String pageTitle = ActionBarHelper.getTitle(this, themeId);
                                    label = getString(R.string.listening_to, pageTitle);
                                    shareText = label;
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 3:
                    accepted = true;
                    // The sound groups only act when the matching flag allows them; setAsRingtone
                    // runs its own checks.
                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 2:
                    accepted = true;
                    if (notificationAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 1:
                    accepted = true;
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                default:
                    break;
            }
        }
        // Items not handled here go to the superclass.
        if (!accepted) {
            accepted = super.onContextItemSelected(item);
        }

        return accepted;
    }

}
