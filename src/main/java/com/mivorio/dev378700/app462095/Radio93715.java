/*
 * Shows the radio playlist as a list with transport controls and drives the bound AudioService by
 * sending it explicit intents. The playlist is built directly from the track arrays, or, when
 * expandable, loaded, expanded and saved by Radio93715_PlaylistManager, whose results come back to
 * the playlist receiver. onStart binds the service and registers three receivers; onStop saves the
 * playlist, unbinds and unregisters them. Context menu actions set sounds, share, show track info
 * and manage cached downloads. Track info, refresh state and list scroll survive recreation
 * through saved state and preferences.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

/**
 * Besides the play, pause and stop buttons wired in onCreate, onClick also recognizes the prev,
 * next, shuffle and repeat views by id.
 */
public class Radio93715 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Static, shared by all instances; onCreate uses it to resolve the "button_grid" resource id
     * for the action bar.
     */
    private static ThemeHelper styler = new ThemeHelper();
    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is then
     * passed to every theme and title call.
     */
    int themeIndex = -1;
    /**
     * Replaced from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * True when the track arrays need expanding; it decides whether onStop saves the playlist and
     * whether onRestart reloads or re-expands it, and it is kept across recreation.
     */
    private boolean playlistExpandable;
    /**
     * True while the track info dialog is to be filled; it is saved and restored with the instance
     * state.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored by a
     * task posted to the scroll view.
     */
    int trackInfoScrollY;
    /**
     * Fetched track details shown in dialog 2; empty or null fields hide their heading, line and
     * text in onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched; it is saved as "GettingTrackInfo" so a recreated
     * activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The running info fetch, cancelled and cleared in onDestroy.
     */
    Cancelable trackInfoTask;
    /**
     * Inflated when dialog 2 is created; null until then, so onPrepareDialog and
     * onSaveInstanceState check it first.
     */
    private View trackInfoView;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state read in onRestoreInstanceState and applied once in onResume, after which
     * it is cleared.
     */
    private Parcelable listState;
    /**
     * The refresh action item; null before the menu is built or when the refresh item was removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show refresh progress that arrived before the menu item existed;
     * onCreateOptionsMenu honours it later.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; it follows playlistExpandable in onCreate.
     */
    private boolean needRefreshAction;
    /**
     * The displayed playlist; the playlist receiver replaces it when the manager finishes loading
     * or expanding.
     */
    Playlist playlist;
    /**
     * True only when the activity was created without saved state; refreshList uses it to start
     * playback once.
     */
    boolean needsInitialSync;
    /**
     * Gates for the context menu's ringtone, notification, alarm and share entries and the actions
     * behind them; only sharing starts enabled.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean shareMenuEnabled = false;
    boolean blinkVisible = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Looked up lazily; setting it to null also makes updateNowPlaying write the service's title
     * again.
     */
    private TextView trackTitleView;
    private ImageView coverImage;
    /**
     * Looked up lazily by setTimeText; the receiver forces it visible again when blinking stops.
     */
    TextView timeCurrentView;
    /**
     * Cleared in onStop and looked up again where needed.
     */
    SeekBar seekBar;
    /**
     * Added to list positions to turn them into playlist indices.
     */
    private int listOffset;
    /**
     * The last title passed to setTrackTitle, kept even when no title view exists so it can be
     * saved and restored as "StatusText".
     */
    String statusText;
    /**
     * Created with the activity, so runnables posted to it run on the thread that created the
     * activity.
     */
    private final Handler handler = new Handler();
    /**
     * Started while paused and stopped on preparing, playing or stopped broadcasts.
     */
    RepeatingTask throttle;
    /**
     * Posted to the time view with a one-second delay while the service plays.
     */
    Runnable progressUpdater;
    /**
     * Null until the service is bound and again after onDestroy; every use checks it first,
     * directly or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * Each receiver is non-null only between its registration in onStart and its unregistration in
     * onStop.
     */
    private Radio93715$AudioServiceReceiver audioServiceReceiver;
    private Radio93715$SetRingtoneReceiver ringtoneReceiver;
    private Radio93715$PlaylistManagerReceiver playlistReceiver;
    CacheStore cacheStore;
    AudioCacheService audioCacheService;
    boolean cacheEnabled;
    /**
     * Reused by showToast so a new mode message replaces the previous one instead of queueing
     * behind it.
     */
    private Toast toast = null;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;
    /**
     * serviceBound and bindPending together keep onStart and playTrack from binding twice; onStop
     * clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    private ServiceConnection playerConnection;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask4 playlistLoadTask;
    private ServiceConnection cacheConnection;
    private static boolean firstRun = true;

    //
    // Class constructor
    //
    public Radio93715() {
        super();

        // These objects are created once per instance and hold this activity; unbindService needs
        // the same connection object that was passed to bindService.
        cacheConnection = new CacheServiceConnection12(this);

        throttle = new RepeatingTask(new PlayingBlinkTask(this));

        playerConnection = new AudioServiceConnection9(this);

        progressUpdater = new ProgressUpdater6(this);

    }

    //
    // Returns share label for the specified item
    //
    private String buildTrackLabel(AudioItem item) {
        // Starts empty so a null item yields the listening-to text with an empty label.
        String label = "";
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Details are appended in parentheses in artist, album, year order, skipping empty
                // ones; for title "Song", artist "A", no album and year "1999" the label becomes
                // "Song (A, 1999)".
                if (hasArtist || hasAlbum || hasYear) {
                    label = label + " (";
                    if (hasArtist) {
                        label = label + artist;
                        if (hasAlbum) {
                            label = label + ", " + album;
                        }
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    } else if (hasAlbum) {
                        label = label + album;
                        if (hasYear) {
                            label = label + ", " + year;
                        }
                    } else if (hasYear) {
                        label = label + year;
                    }
                    label = label + ")";
                }
                // When the item shows its location, its URL follows the label after a space,
                // giving "Song (A, 1999) <url>".
                if (item.isLocationShown()) {
                    if (label.length() > 0) {
                        label = label + " ";
                    }
                    label = label + item.getUrl();
                }
            } else {
                //  No title -> use URL as label
                String url = item.getUrl();
                // Without a title the URL alone becomes the label, or an empty string if there is
                // none.
                label = (url != null && url.length() > 0 ? item.getUrl() : "");
            }
        }

        // Every result is wrapped in the listening_to format string.
        return getString(R.string.listening_to, label);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {

        // The lifecycle helper sees the back press before the super-class finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();

    }

    //
    // Handles clicks on buttons
    //
    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                //  Create explicit intent for service
                if (audioService != null) {
                    // Play always hands this activity's playlist to the service first, so it
                    // replaces whatever the service was playing.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    // Starts at the playlist's current index, or 0 when no playlist exists.
                    int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
                    // The same player type value 3 is sent in the bind intent in onStart.
                    playIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    //  Start service
                    startService(playIntent);
                }
            } else if (viewId == R.id.pause) {
                //  Create explicit intent for service
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    //  Start service
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                //  Create explicit intent for service
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    //  Start service
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // isPlayingPlaylist also guarantees audioService is non-null here.
                if (isPlayingPlaylist()) {
                    //  Create explicit intent for service
                    Intent prevIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    //  Start service
                    startService(prevIntent);
                } else if (playlist != null) {
                    // When the service plays something else, the move only changes this playlist's
                    // current index, and the list is redrawn to show it.
                    playlist.moveToPrevious();
                    ListAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        BaseAdapter baseAdapter = (BaseAdapter)adapter;
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    //  Report error
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingPlaylist()) {
                    //  Create explicit intent for service
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    //  Start service
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    ListAdapter adapter = getListAdapter();
                    if (adapter != null) {
                        BaseAdapter baseAdapter = (BaseAdapter)adapter;
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    //  Report error
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between two modes; any mode other than SEQUENTIAL switches to
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // cycle starts from OFF, so a tap selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    //
    // Called when a context menu item is selected
    //
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // The item id is the list position stored by onCreateContextMenu; -1 marks an item without
        // a position.
        int position = item.getItemId();
        //  Ensure item is valid
        if (position != -1) {
            //  OK, item is valid; now compute index of item in adapter
            position += listOffset;
            // The group id picks the action, matching the groups used when the menu was built.
            switch (item.getGroupId()) {
                case 1:
                    //  Conditional on ringtone being allowed
                    if (ringtoneAllowed) {
                        setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    // The item counts as handled even when its permission flag is off, so the
                    // super-class never receives it.
                    handled = true;
                    break;
                case 2:
                    //  Conditional on notifications being allowed
                    if (notificationAllowed) {
                        setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3:
                    //  Conditional on alarms being allowed
                    if (alarmAllowed) {
                        setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4:
                    //  Conditional on sharing being allowed
                    if (shareAllowed) {
                        Intent shareIntent = null;
                        //  Send audio item
                        if (playlist != null) {
                            // getItem may return null for an index the playlist does not hold,
                            // which reports an error instead of sharing.
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String label = buildTrackLabel(audioItem);
                                if (label.length() == 0) {
                                    label = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeIndex));
                                }
                                shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, label);
                            } else {
                                //  Report that we could not get current item
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            //  Report that there is not playlist
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                        //  Share item
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                case 6:
                    //  Get item
                    AudioItem audioItem = (playlist != null ?
                            playlist.getItem(position) : null);
                    if (audioItem !=null) {
                        if (!audioItem.getTrackType().isLiveStream()) {
                            //  Get track info
                            trackInfoItem = audioItem;
                            // Remembering the item and showing dialog 3 starts the fetch, because
                            // onPrepareDialog launches the task for trackInfoItem.
                            showDialog(3);
                        } else {
                            //  Get track info (OK for streams)
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11:
                    //  Get item
                    audioItem = (playlist != null ?
                            playlist.getItem(position) : null);
                    if (audioItem !=null) {
                        //  Cache track
                        if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            }
                            else {
                                Intent download = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        audioItem.getUrl());
                                download.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                        true);
                                startService(download);
                            }
                        }
                    }
                    handled = true;
                    break;
                // Same as the previous case but with autoplay off.
                case 12:
                    //  Get item
                    audioItem = (playlist != null ?
                            playlist.getItem(position) : null);
                    if (audioItem !=null) {
                        //  Download track to cache
                        if (audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            } else {
                                Intent download = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                download.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        audioItem.getUrl());
                                download.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                        false);
                                startService(download);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13:
                    //  Get item
                    audioItem = (playlist != null ?
                            playlist.getItem(position) : null);
                    if (audioItem !=null) {
                        //  Cancel download of track
                        if (audioCacheService != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;
                // Both play groups play the selected track through playTrack with the offset
                // already applied.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;
                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                case 16:
                    // Pause applies only to the service's current track in this same playlist,
                    // with auto-resume turned off before the pause intent.
                    if (audioService != null && playlist != null &&
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, this, audioService.getClass());
                        //  Start service
                        startService(pauseIntent);
                    }
                    handled = true;
                    break;
                case 17:
                    if (audioService != null && playlist != null &&
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, this, audioService.getClass());
                        //  Start service
                        startService(stopIntent);
                    }
                    handled = true;
                    break;
                case 18:
                    // Restart sets the item's stored position to 0; for the track the service is
                    // on, the service position is reset too.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                                changed = true;
                            }
                        }
                        // The list is redrawn only when a position was actually reset.
                        if (changed) {
                            ListAdapter adapter = getListAdapter();
                            if (adapter != null) {
                                BaseAdapter baseAdapter = (BaseAdapter)adapter;
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19:
                    //  Get selected item
                    audioItem = (playlist != null ?
                            playlist.getItem(position) : null);
                    if (audioItem !=null) {
                        //  Delete cached file for item
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        }
                        else {
                            // Without a bound cache service the deletion is requested through a
                            // DELETE intent naming the item's URL.
                            Intent delete = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            delete.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            startService(delete);
                        }
                    }
                    handled = true;
                    break;
            }
        }
        //  Invoke super-class to handle unhandled items
        if (!handled) {
            // Only items not handled above reach the super-class.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    //
    // Called when an activity is first created
    //
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before the controls stub and buttons below can be found.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        //  Inflate controls
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            // The stub is replaced by the radio controls layout; if inflation yields nothing the
            // stub is hidden.
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View controls = controlsStub.inflate();
            if (controls != null) {
                //  Colorize track title view
                TextView trackTitleView = (TextView)controls.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        // A malformed colour string throws IllegalArgumentException, which leaves
                        // the default text colour.
                        int color = ColorParser.parseColor("#bebebe");
                        trackTitleView.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                        //  Do nothing
                    }
                }
            } else {
                controlsStub.setVisibility(View.GONE);
            }
        }
        // Buttons are looked up only if not already held, and are registered only when found.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is resolved once; later calls keep the first value.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styler.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Registering the list lets long presses open the context menu built in
        // onCreateContextMenu.
        registerForContextMenu(listView);

        boolean restoredTrackInfo = false;
        // Restores what onSaveInstanceState wrote, under the same keys.
        if (savedInstanceState != null) {
            //  Restore track info

            showingTrackInfo = savedInstanceState.getBoolean(
                    "ShowingTrackInfo");


            // A restored item means a track info fetch was in progress, which affects the load age
            // below.
            trackInfoItem = savedInstanceState.getParcelable(
                    "GettingTrackInfo");
            if (trackInfoItem != null) {
                restoredTrackInfo = true;
            }

            //  Get allocated info
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restoring the title through setTrackTitle updates both the view and statusText.
                setTrackTitle(statusText);
            }

            //  Restore refresh status
            refreshInProgress = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable");
        }
        // Only a fresh start triggers the initial playback sync in refreshList.
        needsInitialSync = (savedInstanceState == null);

        //  Restore saved playlist
        if (!Radio93715_PlaylistManager.isLoadingOrExpanding(this)) {
            //  Check whether the playlist needs expanding
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93715_track_types, R.array.Radio93715_track_files);
            // An expandable playlist is loaded from its saved file; otherwise the playlist is
            // built directly from the track arrays and shown at once.
            if (playlistExpandable) {
                needRefreshAction = true;

                // While track info is being shown or fetched, the load asks for a maximum age of 0
                // instead of one day.
                long maxAgeMS = ((showingTrackInfo || restoredTrackInfo) ? 0 :
                DateUtils.DAY_IN_MILLIS);
                //  Load saved playlist
                loadPlaylist(maxAgeMS);
            } else {
                //  Playlist does not need expanding
                playlist = new PlaylistExpander(this).
                        setName("Radio93715/radio_playlist_462095_378700_93715").
                        setTracks(this,
                               R.array.Radio93715_track_files,
                               R.array.Radio93715_track_titles,
                               R.array.Radio93715_track_descriptions,
                               R.array.Radio93715_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).
                        build();
                //  Refresh list view
                refreshList(listView);
            }
        } else {
            //  Redisplay expand button
            if (savedInstanceState == null) {
                // When the manager is already busy, a fresh start still decides whether the
                // refresh item is needed; a restored start keeps its saved flags.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio93715_track_types, R.array.Radio93715_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion already running shows its progress so the user sees it continue.
            if (Radio93715_PlaylistManager.isExpanding(this)) {
                //  Show expand progress bar
                showRefreshProgress();
            }
        }

        //  Allow volume up/down buttons to control media volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The lifecycle helper runs after the playlist setup and before application
        // initialization.
        ActivityLifecycleHelper.onCreate(this);

        //  Initialize application
        AppInitializer.initialize(this);
        // The rotation is read once here and kept in the rotation field.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    //
    // Called when a context menu is created
    //
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo items) {
        // The menu info is cast to the adapter form, so this menu must only be registered for
        // adapter views such as the list.
        super.onCreateContextMenu(menu, v, items);
        //  Save menu info request
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)items;
        //  Compute index in adapter
        int position = menuInfo.position + listOffset;
        //  Only build menu for a valid playlist position
        if (playlist != null && playlist.isValidIndex(position)) {
            //  Get playlist item at position of context menu
            AudioItem audioItem = playlist.getItem(position);
            // The track info entry appears only when the item exists; its item id is the raw list
            // position, offset again when selected.
            if (audioItem != null) {
                //  Update context menu title
                menu.setHeaderTitle(audioItem.getTitle());
                //  Add menu item for track info
                menu.add(6, menuInfo.position, 0,
                        R.string.audio_context_menu_track_info);

            } else {
                //  Set context menu title
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            }
            //  Add menu items for setting sounds if a phone is available
            if (ringtoneAllowed && isPhoneAvailable()) {
                // The ringtone entry also needs telephony, so devices without a phone type do not
                // offer it.
                menu.add(1, menuInfo.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(2, menuInfo.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(3, menuInfo.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, menuInfo.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog ids: 0 is the about box, 2 shows fetched track info, 3 is the progress shown
        // while info is fetched.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                LayoutInflater dialogInflater = LayoutInflater.from(this);
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its children.
                trackInfoView = dialogInflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
                        .setOnCancelListener(new DismissCancelListener3(this))
                        .create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog goes to a listener that holds this activity.
                progressDialog.setOnCancelListener(new CancelTaskListener5(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    //
    // Constructs the menu for the activity
    //
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //  Inflate menu based on resources
        MenuInflater inflater = getSupportMenuInflater();
        // The radio menu is inflated first, then the default menu is added to the same menu.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        //  Add or remove share menu item
        if (shareMenuEnabled) {
            //  Add share menu item
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                // The share provider receives an intent built from the current track when the menu
                // is created.
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                            "share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            //  Remove share menu item
            menu.removeItem(R.id.share);
        }
        //  Inflate default menu
        inflater.inflate(R.menu.default_options_menu, menu);
        //  Find refresh item in menu
        if (needRefreshAction) {
            // With a pending refresh request, showRefreshProgress now finds the item, sets the
            // spinner and clears the request.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            // Clearing the field keeps showRefreshProgress from using a removed item.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    //
    // Called when activity is destroyed
    //
    @Override
    protected void onDestroy() {
        // The lifecycle helper runs before the super-class tears the activity down.
        ActivityLifecycleHelper.onDestroy(this);

        //  Defer to super-class
        super.onDestroy();
        if (trackInfoTask != null) {
            // A running info fetch is cancelled so it cannot report to a destroyed activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (this.coverImage != null) {
            // Drawables are removed from the cover image before the reference is dropped.
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    //
    // Called when a list item is clicked
    //
    @Override
    protected void onListItemClick(ListView listView, View view,
                                   int itemIndex, long itemId) {
        // List positions are shifted by listOffset; a negative result is ignored and the click
        // only reaches the super-class.
        int dataIndex = listOffset + itemIndex;
        //  Ensure data index is valid
        if (dataIndex >= 0) {
            playTrack(dataIndex);
        }
        //  Let super-class handle event
        super.onListItemClick(listView, view, itemIndex, itemId);
    }

    //
    // Handles select option menu items
    //
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Handled items stop here; the rest go to ActionBarHelper and then to the super-class.
        switch (item.getItemId()) {
            case R.id.stop:
                //  Create explicit intent for service
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    //  Start service
                    startService(stopIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the new list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            // The shuffle cases leave handled false, so the same item is also offered to
            // ActionBarHelper and the super-class.
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat modes are applied only when a playlist exists; without one the item falls
                // through to the other handlers.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // This item only shows a toast.
            case R.id.goto_current_track:
                //  Current index not available
                Toast.makeText(this,
                   R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        //  Pass unhandled events to library
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        //  Pass unhandled events to super-class
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    //
    // Called before activity destruction
    //
    @Override
    protected void onPause() {
        // Each pause saves the scroll position and clears retainingConfig.
        ActivityLifecycleHelper.onPause(this);

        //  Propagate to super class
        super.onPause();
        //  Save position and list offset
        saveListPosition();
        //  Player is not retaining configuration
        retainingConfig = false;

    }

    //
    // Called when a dialog is about to be shown
    //
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Dialog 2 is filled only while showingTrackInfo is set and its view has been
            // inflated.
            case 2:
                //  Show track info if necessary
                if (showingTrackInfo && trackInfoView != null) {
                    //  Set title info
                    TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the no-title text; every other field is
                        // hidden when empty.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    //  Show track artist if available
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    // Each field drives three views together, heading, separator line and text, so
                    // they appear or vanish as one group.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        //  Show artist info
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
                        //  Hide artist info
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
                    //  Show track album if available
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        //  Show album info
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
                        //  Hide album info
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
                    //  Show track release year if available
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        //  Show year info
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
                        //  Hide year info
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
                    //  Show ShoutCast info if available
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        //  Show ShoutCast info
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
                        //  Hide ShoutCast info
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
                    //  Show description if available
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        //  Show description
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            //  Scroll restored position into view if available
                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the view so it runs after layout, when
                                // the saved offset can be applied.
                                scrollView.post(new ScrollToPositionTask2(
                                        this, scrollView));
                            }
                        }
                    } else {
                        //  Hide description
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
                break;
            case 3:
                //  Load info for track if available
                AudioItem audioItem = trackInfoItem;
                // Dialog 3 starts the fetch for the remembered item; with none, an error toast is
                // posted instead.
                if (audioItem != null) {
                    //  Get track info
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Live streams are queried remotely by their URL.
                        trackInfoItem = audioItem;

                        MetadataUpdateListener listener = new MetadataUpdateListener(this, audioItem);
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(audioItem.getUrl());
                    } else {
                        //  Create string info loaded listener
                        trackInfoItem = audioItem;
                        InfoLoadedListener listener = new InfoLoadedListener(this, audioItem);
                        // Assets are opened from the app's assets and read as media metadata;
                        // other items are loaded by URL from a file.
                        if (audioItem.isAsset()) {
                            MediaMetadataTask task = new MediaMetadataTask(listener);
                            trackInfoTask = task;
                            try {
                                String file = audioItem.getUrl();
                                String folder = (playlist != null ? playlist.getFolder() : null);
                                // The playlist folder is prefixed to asset paths, so folder
                                // "music" and URL "a.mp3" open "music/a.mp3".
                                if (folder != null && !"".equals(folder)) {
                                    file = folder + "/" + file;
                                }
                                task.execute(getAssets().openFd(file));
                            } catch (IOException ex) {
                                ex.printStackTrace();
                                // On a failed open the fetch state is cleared and a task is posted
                                // with the item, so the dialog is not left waiting.
                                trackInfoTask = null;
                                trackInfoItem = null;
                                //  Report error
                                if (handler != null) {
                                    handler.post(new ShowTrackInfoTask2(
                                            this, audioItem));
                                }
                            }

                        } else {
                            FileLoadTask task = new FileLoadTask(listener);
                            trackInfoTask = task;
                            task.execute(audioItem.getUrl());
                        }
                    }
                } else {
                    //  Report error
                    if (handler != null) {
                        // The toast is posted rather than shown directly, so it runs after the
                        // dialog is prepared.
                        handler.post(new TrackInfoErrorToast3(this));
                    }
                }
                break;
        }
    }

    //
    // Called before menu is shown
    //
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean shown = super.onPrepareOptionsMenu(menu);
        return shown;
    }

    //
    // Called when activity restarts
    //
    @Override
    protected void onRestart() {
        //  Propagate event
        super.onRestart();
        // Only expandable playlists are refreshed on restart, according to the status the manager
        // recorded.
        if (playlistExpandable) {

            ActivityLifecycleHelper.onRestart();


            //  Get playlist expansion status
            PlaylistStatus status = Radio93715_PlaylistManager.
                    readStatus(this);
            // An expanded status expands again; a saved status reloads the file with a one-day
            // maximum age; other statuses do nothing.
            if (status == PlaylistStatus.EXPANDED) {
                //  Expand playlist
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                //  Load saved playlist
                long maxAgeMS = DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMS);
            }
        }
    }

    //
    // Called when activity instance state is restored
    //
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is kept for onResume, where it can be applied once the list has its data.
        super.onRestoreInstanceState(savedInstanceState);
        //  Save list state
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The state is applied once, then cleared so later resumes keep the user's scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);

    }

    //
    //  Called when the activity is being recreated
    //  for a configuration change
    //
    @Override
    public Object onRetainNonConfigurationInstance() {
        //  Save
        retainingConfig = true;
        //  Defer to super-class
        return super.onRetainNonConfigurationInstance();
    }

    //
    //  Called before activity instance state is saved
    //
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys written here are read back in onCreate and onRestoreInstanceState.
        super.onSaveInstanceState(outState);
        //  Save list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        //  Save info about item being gotten
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        //  Save track info if necessary
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the track info dialog is showing and inflated.
        if (showingTrackInfo && trackInfoView != null) {
            //  Get and save scroll position
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        //  Save allocated track info
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        //  Save refresh status
        outState.putBoolean("StartProgressWhenActionReady",
                refreshInProgress);
        // The pending spinner request, the refresh item flag and expandability are kept so a
        // recreated activity rebuilds its menu the same way.
        outState.putBoolean("NeedRefreshAction",
                needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);

        // The title text is saved so onCreate can show it again before the service reports.
        outState.putString("StatusText", statusText);

    }

    @Override
    protected void onStart() {
        //  Propagate call to super-class
        super.onStart();

        // The lifecycle helper runs before the theme and player type are refreshed.
        ActivityLifecycleHelper.onStart(this);

        //  Apply theme if specified
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        //  Restore player type
        playerType = PodcastPreferences.getPlayMode(this);

        //  Bind to player service if necessary
        if (!serviceBound && !bindPending) {
            // bindPending is set before binding, so a second onStart before the connection
            // completes does not bind again.
            bindPending = true;
            Intent bindIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START",
                    null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                    3);

            // BIND_AUTO_CREATE creates the service if it is not running.
            bindService(bindIntent, playerConnection, BIND_AUTO_CREATE);
        }
        //  Register audio service broadcast receiver
        if (audioServiceReceiver == null) {
            //  Add actions for intents we listen to
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            // The filter lists every action the audio receiver handles.
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            //  Create receiver
            audioServiceReceiver = new Radio93715$AudioServiceReceiver(this);
            // Each receiver is registered only when its field was null, and onStop unregisters and
            // clears it, so registrations stay paired.
            if (audioServiceReceiver != null) {
                //  Register our receiver
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        //  Register ringtone change broadcast receiver
        if (ringtoneReceiver == null) {
            //  Add actions for intents we listen to
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            //  Create receiver
            ringtoneReceiver = new Radio93715$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                //  Register our receiver
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        //  Register playlist manager broadcast receiver
        if (playlistReceiver == null) {
            //  Add actions for intents we listen to
            IntentFilter intentFilter =
                    new IntentFilter("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            //  Create receiver
            playlistReceiver = new Radio93715$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                //  Register our receiver
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        //  Update now playing
        updateNowPlaying();

    }

    @Override
    protected void onStop() {

        //  Propagate call to super-class
        super.onStop();

        //  Save list if expandable and the playlist
        //  manager isn't saving or expanding
        if (playlistExpandable &&
            !Radio93715_PlaylistManager.isSavingOrExpanding(this)) {
            // The playlist is saved on stop only when the manager is not already saving or
            // expanding.
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        //  Unbind player service
        if (serviceBound) {
            // Unbinding uses the same connection object that bindService received.
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }

        //  Unregister audio service broadcast receiver if bound
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        //  Unregister ringtone change broadcast receiver if bound
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        //  Unregister playlist manager broadcast receiver if bound
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        //  Null-out data binding
        trackTitleView = null;
        // Clearing the cached views makes the next title and seek updates look them up again.
        seekBar = null;

        //  Hide refresh progress
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);

    }

    //
    //  Called when user decides to leave
    //
    @Override
    protected void onUserLeaveHint() {
        //  Nothing to do when the user leaves
    }

    //
    // Plays the track at the specified index in the current playlist
    //
    void playTrack(int trackIndex) {
        //  Set track index in playlist
        if (playlist != null) {
            // The playlist's current index is set even when no service is bound, so the selection
            // shows in the list.
            playlist.setCurrentIndex(trackIndex);
        }

        //  Get item at index
        ListAdapter adapter = getListAdapter();
        // The adapter is indexed with the same value as the playlist, so callers pass playlist
        // indices with any offset already applied.
        AudioItem audioItem = (AudioItem)adapter.getItem(trackIndex);
        if (audioItem != null) {

            //  Create and start player service
            if (audioService != null) {
                // The service receives this playlist and the index, with auto-resume off, through
                // a started play intent.
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
                startService(playIntent);
                // Clearing the title view makes updateNowPlaying write the service's title again.
                trackTitleView = null;
                // Without a bound service the play intent is also used to bind; otherwise the
                // display refreshes at once.
                if (!serviceBound) {
                    bindPending = true;
                    bindService(playIntent, playerConnection, BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    //
    // Hands the specified playlist to the audio service, keeping its current track
    //
    void syncServicePlaylist(Playlist newPlaylist) {
        // With no service or no new playlist nothing happens; with a service that has no playlist,
        // the new one is handed over directly.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.checkState();
                // When the service's playlist matches the displayed one, no index transfer is done
                // here.
                if (!oldPlaylist.matches(playlist)) {
                    //  Leave the service alone if it plays another playlist
                    if (!oldPlaylist.matches(newPlaylist)) {
                        // The service is left alone when it plays a playlist matching neither the
                        // displayed nor the new one.
                        return;
                    }
                    // The old index is kept if its item is still the service's current item;
                    // otherwise the current item is searched in the new playlist, first as an
                    // item, then by URL.
                    int index = oldPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(oldPlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        //  Find current track by item, then by URI
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            // For example, old index 3 whose item differs from the service's
                            // current item, found at position 5 of the new list, gives index 5.
                            index = newPlaylist.indexOf(trackItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(trackItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    //  Restore current index if valid
                    if (newPlaylist.isValidIndex(index)) {
                        // When the search finds nothing the index is -1, and the new playlist
                        // keeps its own current index.
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                //  Update player state
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    //
    // Returns whether a cached file exists for the specified track URI
    //
    boolean isCachedFile(String uri) {
        // The cache service maps the URI to a stored path, and the item counts as cached only if
        // that file exists.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getStringValue(uri)).exists();
    }

    //
    // Returns whether a phone is available on this device
    //
    private boolean isPhoneAvailable() {
        // Without a telephony manager the phone is assumed present; otherwise any phone type
        // except none counts.
        TelephonyManager phoneManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        //  If unable to get manager, assume phone is available
        //  otherwise return whether phone type is not none
        return (phoneManager == null ?
            true : phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    //
    // Builds intent for sharing the current audio item
    //
    private Intent buildShareIntent() {
        //  Build message
        String message = "";
        // The service's now-playing text is used unless it is empty or the no-track text.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, title);
            }

            //  Add track subtitle if available
            AudioItem item = audioService.getCurrentItem();
            // The item's URL is appended when its location is shown.
            if (item != null && item.isLocationShown()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            //  Return label for current item
            message = buildTrackLabel(playlist.getCurrentItem());
        }
        // Whatever path is taken, an empty message falls back to the listening-to text with the
        // action bar title.
        if (message.length() == 0) {
            message = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeIndex));
        }
        //  Build intent
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        return intent;
    }

    //
    // Shows the refresh progress bar
    //
    private void showRefreshProgress() {
        // With the menu item present the spinner is set and the pending flag cleared; without it
        // the request is recorded for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    //
    // Hides the refresh progress bar
    //
    final void hideRefreshProgress() {
        // Hiding always clears the pending request as well, even when no menu item exists yet.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    //
    // Updates static media player display
    //
    final void updateNowPlaying() {
        //  Ensure audio service is available
        if (audioService != null) {
            //  If player is playing playlist media
            if (isPlayingPlaylist()) {
                // Nothing changes while the service plays another playlist.
                if (audioService.hasCurrentTrack()) {
                    //  Show track title if necessary
                    if (trackTitleView == null) {
                        // The title is written only when the view was cleared, so a title set
                        // elsewhere is not overwritten on every call.
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    //  Get position
                    int position = audioService.getPosition();
                    //  Setup time display
                    if (position != -1) {
                        // A position of -1 is shown as 0:00.
                        setTimeText(TimeFormatter.format(position));
                    } else {
                        setTimeText("0:00");
                    }

                    // The per-second update is scheduled only while playing and when the time view
                    // exists.
                    if (audioService.isPlaying() && timeCurrentView != null) {
                        //  Call time update method every second
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    //  Set default track info
                    setTimeText("0:00");
                }
                //  Show play and pause buttons if necessary
                boolean playing = audioService.isPlaying();
                updatePlayPauseButtons(playing);
            }
        }
    }


    //
    // Saves currently expanded playlist
    //
    final void savePlaylist() {
        // The intent carries only the file name; the playlist reaches the manager through its
        // static setter, which runs before the service starts.
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.SAVE",
                null, this, Radio93715_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93715_playlist.json");
        Radio93715_PlaylistManager.setCurrentPlaylist(playlist);
        //  Start playlist manager to save current playlist
        startService(intent);
    }

    //
    // Loads playlist from a file
    //
    private void loadPlaylist(long maxAgeMilliseconds) {
        //  Create intent to load current playlist from file
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.LOAD",
                null, this, Radio93715_PlaylistManager.class);
        // Load requests name the same file the save action writes.
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93715_playlist.json");
        // The age limit is passed unchanged; callers use one day, or 0 while track info is
        // involved.
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliseconds);
        //  Start playlist manager to load current playlist
        startService(intent);
    }

    //
    // Starts the playlist manager service to expand the playlist
    //
    final void expandPlaylist() {
        // The application context is used for the expand intent.
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93715.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio93715_PlaylistManager.class);

        //  Build default playlist and set it as the current playlist
        Playlist defaultPlaylist =
                new PlaylistExpander(this).setName("Radio93715/radio_playlist_462095_378700_93715").
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlaylistMode(getPlaylistMode()).
                        setRepeatMode(RepeatMode.OFF).
                        setOwner(getClass().getName()).
                        build();
        // The default playlist is built without tracks; the manager receives the track resource
        // ids to fill it.
        if (defaultPlaylist != null) {
            //  Set playlist manager's current playlist
            Radio93715_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
            //  Set resource ids
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93715_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93715_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93715_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93715_track_types);
            //  Set filename to save
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93715_playlist.json");
            // The expanded playlist is saved after expanding; the PLAYLIST_EXPANDED broadcast then
            // hides the spinner shown below.
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            //  Start playlist manager to expand playlist
            startService(intent);
            //  Show refresh progress
            showRefreshProgress();
        } else {
            //  Unable to build default playlist
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            //  Refresh list
            refreshList(getListView());
        }

    }

    //
    //  Returns the playlist mode for this list
    //
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            // The mode comes from the displayed playlist, then from the service, and defaults to
            // SEQUENTIAL when neither exists.
            playlistMode = (playlist != null ?
                playlist.getPlaylistMode() :
                (audioService != null ? audioService.getPlaylistMode() :
                PlaylistMode.SEQUENTIAL));
        }
        return playlistMode;
    }

    //
    // Returns whether the active playlist matches the displayed playlist
    //
    final boolean isPlayingPlaylist() {
        // True only when both the service and a playlist exist and the service's playlist matches
        // the displayed one.
        return (audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist()));
    }

    //
    // Saves the current list position and offset
    //
    private void saveListPosition() {
        // The first visible row and its top offset are saved so refreshList can restore the exact
        // scroll.
        int listIndex = getListView().getFirstVisiblePosition();
        View listTop = getListView().getChildAt(0);
        int top = (listTop == null ? 0 : listTop.getTop());
        //  Save list position and offset
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", listIndex);
                // For example, first row 12 scrolled 30 pixels up saves 12 and -30, and
                // refreshList calls setSelectionFromTop(12, -30).
                prefsEditor.putInt("listTop", top);
                if (playlist != null) {
                    // The playback state name and current index are saved with the scroll position
                    // when a playlist exists.
                    prefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    //
    // Updates contents of list view
    //
    void refreshList(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only hand it the current playlist.
            if (getListAdapter() == null) {
                //  Set adapter
                int layoutId = R.layout.audio_list_row_radio93715;
                setListAdapter(new PlaylistAdapter(this, playlist, layoutId));



            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            //  Scroll list until saved index is top-most
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Without saved values the list scrolls to the first row at offset 0.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The initial sync waits until both a playlist and the service exist, then runs once.
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                        (audioService.isActive() && !samePlaylist)) {
                    // The first track starts when the service is idle, or when it is active on
                    // another playlist.
                    playTrack(0);
                }
                needsInitialSync = false;
            }
        }
    }

    //
    // Applies specified playlist mode
    //
    private void applyPlaylistMode(PlaylistMode newPlaylistMode, String toastText) {
        // The mode is applied to both the displayed playlist and the service's playlist, which may
        // differ.
        if (playlist != null) {
            playlist.setPlaylistMode(newPlaylistMode);
        }
        Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newPlaylistMode);
        }
        // The mode is stored by name under PLAYLIST_MODE in the named preferences file, not in the
        // activity's own preferences used for scroll state.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newPlaylistMode.name());
                editor.commit();
            }
        }
        // Menu selections pass null text, so only button taps show a toast.
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    //
    // Applies specified repeat mode
    //
    private void applyRepeatMode(RepeatMode newRepeatMode, String toastText) {
        // The service and the displayed playlist both receive the mode, and it is stored under
        // REPEAT_MODE.
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newRepeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    //
    // Shows a toast with specified message
    //
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            // A single toast is created lazily and its text replaced on each call.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }

    //
    // Sets the item at the specified index as a sound
    //
    private void setItemAsSound(int itemIndex, int soundType) {
        //  Ensure external storage is available
        String state = Environment.getExternalStorageState();
        // The checks run in order: external storage mounted, playlist present, valid index, not a
        // live stream, and a phone present for ringtones.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            //  Get playlist
            if (playlist != null) {
                //  Get selected item
                AudioItem selectedItem = (playlist.isValidIndex(itemIndex) ?
                        playlist.getItem(itemIndex) : null);
                if (selectedItem != null) {
                    // Live streams cannot be set as sounds, so the message names the requested
                    // sound type.
                    if (selectedItem.getTrackType().isLiveStream()) {
                        //  Cannot use media streams as sounds
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        //  Report inability to set ringtones on Wifi-only tablets
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        //  Set selected item as sound
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The intent carries the item, the playlist folder and the sound type to
                        // the ringtone service.
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }
                } else {
                    //  Report that we could not get current item
                    Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                //  Report that there is not playlist
                Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            //  Report that external storage is not available
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getTypeLabel(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    //
    // Sets the time text view
    //
    void setTimeText(String time) {
        // The view is looked up lazily, and a layout without it leaves the time undisplayed.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    //
    // Shows the pause button while this playlist plays, else the play button
    //
    void updatePlayPauseButtons(boolean playing) {
        // The pause button shows only while playing and the service's playlist is this one; every
        // other case shows play.
        boolean showPause = playing && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    //
    // Sets the track title
    //
    void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the title can still be saved
        // and restored.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }


    }

    /**
     * Maps the RingtoneManager sound types to their labels for messages.
     */
    private String getTypeLabel(int type) {
        String label = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                // Any other type throws IllegalArgumentException, so callers must pass one of the
                // three RingtoneManager types.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

}
