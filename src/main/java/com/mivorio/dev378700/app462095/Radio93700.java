/*
 * Runs the radio playlist screen: a list of tracks with play, pause, stop, previous and next
 * controls that drive a bound AudioService by sending it action intents. onStart binds to the
 * service and registers the playback, ringtone and playlist-manager receivers, which then update
 * fields here; onStop undoes each step. The playlist comes either straight from resource arrays
 * or, when expandable, from Radio93700_PlaylistManager. The manager loads, expands and saves it
 * through its static current playlist and replies by broadcast. Track info is fetched by a
 * background task when its loading dialog is prepared. List position, shuffle and repeat choices
 * are kept in preferences.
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

public class Radio93700 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Bound player, read directly by the receivers; it is null until assigned and again after
     * onDestroy, so callers check it or isPlayingFromPlaylist first.
     */
    AudioService audioService;
    /**
     * The list this screen shows; isPlayingFromPlaylist compares it with the service's list, and
     * the playlist receiver replaces it after a load or expansion.
     */
    Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * onStart binds only when neither serviceBound nor bindRequested is set, and onStop clears
     * both after unbinding so the next start can bind again.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Elapsed-time label, found on first use by setElapsedText.
     */
    TextView elapsedTimeView;
    /**
     * Looked up lazily by resetSeekBar and cleared in onStop; the receivers null-check it before
     * use.
     */
    SeekBar seekBar;
    /**
     * Cached title view; onStop and playTrackAt null it, and refreshPlaybackUi rewrites the title
     * only while it is null.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Fixed switches for menu entries: with these values the context menu offers only sharing, and
     * the share action provider is removed from the options menu.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderEnabled = false;
    /**
     * Added to adapter positions to turn them into playlist indexes in the row click and
     * context-menu handlers.
     */
    private int listOffset;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, applied once there and
     * then cleared.
     */
    private Parcelable listState;
    /**
     * -1 means not yet resolved; onCreate reads the theme id only in that case.
     */
    int themeIndex = -1;
    boolean settingsVisible = false;
    private Radio93700$AudioServiceReceiver audioServiceReceiver;
    private Radio93700$SetRingtoneReceiver ringtoneReceiver;
    private Radio93700$PlaylistManagerReceiver playlistReceiver;
    /**
     * Item whose track info is wanted; it is set before the loading dialog is shown because
     * onPrepareDialog reads it to choose the fetch, and it is saved across recreation.
     */
    AudioItem pendingTrackInfoItem;
    private View trackInfoView;
    private final Handler mainHandler = new Handler();
    private static ThemeHelper themeHelper;
    private static boolean isFirstLaunch = true;
    /**
     * True only on a fresh create; refreshListView uses it to start the first track once.
     */
    boolean initialLoad;
    /**
     * Whether the track arrays describe a playlist the manager must expand; it decides loading in
     * onCreate, reloading in onRestart and saving in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Refresh action item, kept only while needRefreshAction is set; its action view carries the
     * progress spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Progress was requested before the options menu existed; onCreateOptionsMenu shows it once
     * refreshMenuItem is available.
     */
    private boolean showProgressOnReady;
    private boolean needRefreshAction;
    private boolean retainingConfiguration;
    private int displayRotationValue = -1;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTask93700 trackLoadTask;
    CacheStore pendingOperation;

    static {
    	themeHelper = new ThemeHelper();
    }
	
    /**
     * Connection used by every bind and unbind of AudioService in this class.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection93700(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection93700(this);
    /**
     * Bound cache service or null; download and delete fall back to starting AudioCacheService
     * with an intent when it is null, while cancel needs it bound.
     */
    AudioCacheService audioCacheService;
    boolean cachingAvailable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle helper is notified before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Returns true when telephony is unavailable or the device reports any phone type other than
     * PHONE_TYPE_NONE: a GSM phone gives true, and a device reporting PHONE_TYPE_NONE gives false.
     * The ringtone menu entry and the ringtone type in setAsRingtone both require true.
     */
    private boolean hasNoCellularRadio() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // The service gets this playlist first so the play action applies to it, starting
                // at the playlist's current index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service follows this playlist it moves the track itself; otherwise only
                // the local cursor moves and the rows are redrawn, without starting playback.
                if (isPlayingFromPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so from any such mode the
                // toggle returns to SEQUENTIAL.
                if (getCurrentPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycle through the repeat modes.
                switch (getRepeatMode()) {
                    // The cycle runs OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a
                    // toast naming the new mode.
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

    /**
     * Menu entries carry the action in the group id and the row's adapter position in the item id,
     * and listOffset is added to get the playlist index. Groups 1 to 4 and 6 match those created
     * in onCreateContextMenu. An unknown group, or an item id of -1, goes to the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int pos = item.getItemId();
        if (pos != -1) {
            pos = listOffset + pos;

            switch (item.getGroupId()) {
                // Ringtone, notification and alarm entries act only while their menu switch is on,
                // even if such an entry arrives.
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the selected track's label as plain text; a missing playlist or item
                    // shows a toast and sends nothing.
                    if (shareMenuEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(pos);
                            if (selectedItem != null) {
                                String title = getTrackLabel(selectedItem);
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            // The item is stored before the dialog is shown, since onPrepareDialog
                            // for LOADING_TRACK_INFO_DIALOG starts the fetch from
                            // pendingTrackInfoItem.
                            pendingTrackInfoItem = selectedItem;
                            showDialog(LOADING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        // Only cacheable, non-live items are downloaded. This case asks for
                        // autoplay after the download, and group 12 makes the same request without
                        // it. When the cache service isn't bound, the request goes as a DOWNLOAD
                        // intent that also starts the service.
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(selectedItem.getUrl(), false, true);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                                downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(selectedItem.getUrl(), false, false);
                            }
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                                downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(pos);
                    break;
                case 15:
                    playTrackAt(pos);
                    break;
                case 16:
                    // Pauses only when the service is on this same list and the chosen row is its
                    // current track; auto-resume is turned off before the pause is sent.
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.matches(audioService.getPlaylist());
                        boolean selectedTrackIsCurrent = sameList && playlist.isCurrentIndex(pos);

                        if (sameList && selectedTrackIsCurrent) {
                            // Reset.
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            // Pause.
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    // Same checks as the pause entry, but sends stop.
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.matches(audioService.getPlaylist());
                        boolean selectedTrackIsCurrent = sameList && playlist.isCurrentIndex(pos);

                        if (sameList && selectedTrackIsCurrent) {
                            // Reset.
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            // Stop.
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    // Resets the row's saved position. For the service's current track it also
                    // resets the service's position. In both cases the value stored under the
                    // item's key in the cache service becomes 0. Rows are redrawn only when
                    // something was reset, so a non-current row with no cache service changes
                    // nothing.
                    if (audioService != null && playlist != null) {
                        boolean sameList = playlist.matches(audioService.getPlaylist());
                        boolean selectedTrackIsCurrent = sameList && playlist.isCurrentIndex(pos);
                        boolean updated = false;

                        if (sameList && selectedTrackIsCurrent) {
                            // Reset.
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            // Clear queue.
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(pos), 0);
                            }
                            updated = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(pos), 0);
                                updated = true;
                            }
                        }

                        if (updated) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached copy through the bound cache service, or by a DELETE
                    // intent when it isn't bound.
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(pos);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUrl());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the controls and the action bar, and restores dialog and progress state. It then
     * either asks the manager to load the expandable playlist or builds a fixed one from resource
     * arrays. When the manager is already loading or expanding, no new request is made and its
     * later broadcast supplies the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub controlStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            controlStub.setInflatedId(-1);
            View controlView = controlStub.inflate();
            if (controlView == null) {
                controlStub.setVisibility(View.GONE);
            }
            else {
                // Set track title color.
                TextView trackTitle = (TextView)controlView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                                // A parse failure is swallowed below, leaving the title at its
                                // layout color.
                                int labelColor = ColorParser.parseColor("#bebebe");
                                trackTitle.setTextColor(labelColor);
                    }
                    catch (IllegalArgumentException exc) { }
                }
            }
        }

        // Buttons are looked up once and all route clicks to onClick.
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

        // Apply theme.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        
		   ActionBar actionBar;
		   actionBar = getSupportActionBar();
		    if (actionBar != null) {
		        ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
		        ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		    }   

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        boolean viewingTrackInfo = false;
        if (savedInstanceState != null) {
            // Restores what onSaveInstanceState wrote: the info dialog text and scroll offset, the
            // title, and the progress and refresh flags. A saved pending item means a track info
            // fetch was under way.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                viewingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Goes through setTrackTitle so statusText and the title view agree.
                setTrackTitle(statusText);
            }
            showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady"); 
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction"); 
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable"); 
        }

        initialLoad = (savedInstanceState == null); 
        
        if (!Radio93700_PlaylistManager.isLoadingOrExpanding(this)) {
            // An expandable list is loaded from the saved file, and the manager replies with
            // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93700_track_types, R.array.Radio93700_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;   // Show an indeterminate progress indicator.

                // Normally the load passes one day (PlaylistMaxAge) as the maximum age of the
                // saved file.
                long preferredMaxAge = PlaylistMaxAge;
                if (showingTrackInfo || viewingTrackInfo) {
                    // Use cached version.
                    preferredMaxAge = 0;
                }

                requestPlaylistLoad(preferredMaxAge);
            }
            else {
                // Fixed playlist, built straight from the resource arrays with the current shuffle
                // order and repeat off, then shown at once.
                playlist = new PlaylistExpander(this)
                        .setName("Radio93700/radio_playlist_462095_378700_93700")
                        .setTracks(this, R.array.Radio93700_track_files, R.array.Radio93700_track_titles, R.array.Radio93700_track_descriptions, R.array.Radio93700_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getCurrentPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                refreshListView(listView);
            }
        }
        else {
            // While the manager is busy only the flags are set, and only on a fresh create; a
            // recreated activity already restored them from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93700_track_types, R.array.Radio93700_track_files);
                needRefreshAction = playlistExpandable;   // Show an indeterminate progress indicator.
            }

            // Progress is shown for an expansion but not for a plain load.
            if (Radio93700_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
            
        // Hardware volume keys adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay(); 
        if (d != null) {
            displayRotationValue = d.getRotation();
        }
    }

    /**
     * Builds the row menu for valid playlist rows only. The item id stores the adapter position,
     * not the playlist index, because onContextItemSelected adds listOffset itself.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int pos = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem menuItem = playlist.getItem(pos);
            if (menuItem != null) {
                menu.setHeaderTitle(menuItem.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            // The ringtone entry also needs hasNoCellularRadio to be true.
            if (ringtoneMenuEnabled && hasNoCellularRadio()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            
            if (notificationMenuEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            
            if (alarmMenuEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareMenuEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each managed dialog once per id; the platform then calls onPrepareDialog before
     * every showing, which is where content is filled and fetches start.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.create(this);
                break;
            case TRACK_INFO_DIALOG:
                // Kept so onPrepareDialog and onSaveInstanceState can reach the info fields and
                // the scroll view.
                trackInfoView = (View)LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DialogClickListener93700(this))
                                .setOnCancelListener(new DialogCancelListener93700(this))
                                .create();
                break;
            case LOADING_TRACK_INFO_DIALOG:
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new CancelTrackLoadListener93700(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);
        
        // With the provider on, the share item shares the same intent the share action builds;
        // otherwise the item is removed.
        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        mi.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only while a refresh action is needed, and a progress request
        // made before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Show a progress indicator if one was requested.
            if (showProgressOnReady) {
                showProgressIndicator();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * After the default teardown, cancels a running track info fetch and drops the pending item,
     * the service reference and the album art images.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService svc = audioService;
        if (trackInfoTask != null) {
        	trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Tapping a row plays it; listOffset turns the row position into a playlist index, and
     * negative results are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int pos = listOffset + position;
        if (pos >= 0) {
            playTrackAt(pos);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handled items return true. Anything else, including the shuffle items that leave handled
     * false, falls through to ActionBarHelper and then to the default handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved before expanding, because the new list is shown
                // through refreshListView, which restores the position from these preferences.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistOrder(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Repeat changes need a playlist; without one the item is left to the other
                // handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                }
                // This entry shows the no-current-track message whether or not a playlist exists.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves list position and playback state each time the screen leaves the foreground.
     * retainingConfiguration is reset here and set again only by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingConfiguration = false;
    }

    /**
     * Fills the track info dialog from the trackInfo fields, or starts the track info fetch when
     * the loading dialog is about to show.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);

        // The info dialog is filled only while showingTrackInfo is set and its view exists;
        // otherwise it keeps what it showed before.
        if (dialogId == TRACK_INFO_DIALOG) {
            // Update dialog.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    // An empty or missing title shows the no-title text rather than hiding the
                    // row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // The artist, album, year, shoutcast and description sections follow one rule:
                // heading, divider line and text are shown together when the value is non-empty,
                // and all hidden otherwise.
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        
                        final ScrollView sc = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sc != null) {
                            sc.post(new ScrollToBottomRunnable93700(this, sc));
                        }
                    }
                }
                else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (dialogId == LOADING_TRACK_INFO_DIALOG) {
            // Picks the fetch by item kind: live items use RemoteInfoTask on the URL, local assets
            // use MediaMetadataTask on an asset descriptor, and other items use FileLoadTask.
            // The task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem menuItem = pendingTrackInfoItem;
            // With no pending item a toast runnable is posted instead of starting a fetch.
            if (menuItem != null) {
                if (menuItem.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = menuItem;
                    final StreamStatusCallback93700 callback = new StreamStatusCallback93700(this, menuItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(new String[] { menuItem.getUrl() });
                }
                else {
                    pendingTrackInfoItem = menuItem;

                    RadioTrackInfoCallback93700 callback = new RadioTrackInfoCallback93700(this, menuItem);
                    if (menuItem.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String filename = menuItem.getUrl();
                            // Asset names are relative to the playlist folder when it is
                            // non-empty: folder "radio" and URL "a.mp3" open "radio/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
                        }
                        catch (IOException ex) {
                            // When the asset can't be opened, no task runs; both references are
                            // cleared so nothing later cancels or saves them, and the item goes to
                            // the fallback runnable on the main thread.
                            ex.printStackTrace();

                            // Unable to start extraction process.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoFallbackRunnable93700(this, menuItem));
                            }
                        }
                    }
                    else {
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { menuItem.getUrl() });
                    }
                }
            }
            else {
                if (mainHandler != null) {
                    mainHandler.post(new UnableToGetTrackInfoToast93700(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * Only expandable playlists react here. The manager's stored status decides: EXPANDED expands
     * again, and SAVED reloads the saved file with the one-day limit. Any other status leaves the
     * list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus playlistStatus = Radio93700_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                // Expand the playlist again.
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                // Reload the saved playlist.
                requestPlaylistLoad(PlaylistMaxAge);
            }
        }
    }

    /**
     * The scroll state is held until onResume applies it to the list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so a later resume doesn't jump back to this position.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves everything onCreate and onRestoreInstanceState read back: list scroll state, the
     * pending track info item, the info dialog fields, the progress and refresh flags and the
     * status title.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing; otherwise no
        // TrackInfoScrollY key is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View sc = trackInfoView.findViewById(R.id.scrollview);
            if (sc != null) {
                scrollY = sc.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", showProgressOnReady); 
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable); 
        outState.putString("StatusText", statusText); 
    }

	/**
	 * Finds the label on first use and does nothing if the layout has none.
	 */
	void setElapsedText(String text) {
        if (elapsedTimeView == null) {
            elapsedTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (elapsedTimeView != null) {
            elapsedTimeView.setText(text);
        }
	}
	
    /**
     * Reads the play mode, binds to the player once and registers the three receivers, then syncs
     * the controls with whatever the service already reports.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayMode(this);

        // A bind starts only when none is active or pending; BIND_AUTO_CREATE creates the service
        // if it isn't running.
        if (!serviceBound && !bindRequested) {
            // Bind to the service, creating it if needed.
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // nulls the field. A repeated onStart therefore never registers twice, and each start
        // after a stop registers afresh.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93700$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93700$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio93700$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Does nothing until the service is bound and on this playlist.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save playlist.
        if (playlistExpandable && !Radio93700_PlaylistManager.isSavingOrExpanding(this)) {
            // A save is skipped while the manager is already saving or expanding.
            savePlaylist();
        }

        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }

        // Unbinds only if bound; clearing bindRequested lets the next onStart bind again.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Views are dropped so they are looked up again after a restart; refreshPlaybackUi relies
        // on a null title view to rewrite the title.
        trackTitleView = null;
        seekBar = null;

        // Hides the spinner and clears any deferred request, so it isn't shown on return unless
        // requested again.
        hideProgressIndicator();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        // User is un-focusing the activity (home, or another dialog).
        AudioService svc = audioService;
    }

    /**
     * Checks in order that external storage is mounted, that a playlist and a valid item exist,
     * that the item isn't a live stream and, for the ringtone type, that hasNoCellularRadio is
     * true. The first failure shows a toast. Otherwise SetRingtoneService gets the item, the
     * playlist folder and the type, and reports back through SetRingtoneReceiver.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selectedItem = playlist.isValidIndex(itemIndex) ? playlist.getItem(itemIndex) : null;
                if (selectedItem != null) {
                    if (selectedItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasNoCellularRadio() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to the display names used in toasts; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Play and pause get opposite visibility, with pause shown only when playing is true and the
     * service follows this playlist. For example, playing=true while the service plays another
     * list still shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPauseButton = playing && isPlayingFromPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        
        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        
        if (pauseButton != null) {
            if (showPauseButton) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is bound, the uri is non-empty, and the path the cache service
     * stores under that uri names an existing file.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

   /**
    * Hands newPlaylist to the service while keeping its place. If the service has no list, or its
    * list is the same instance as the activity's playlist, the new list is passed straight over. A
    * different instance that doesn't match leaves the service untouched.
    */
   void syncPlaylist(Playlist newPlaylist) {
        AudioService svc = audioService;
        if (svc != null && newPlaylist != null) {
            Playlist activeList = svc.getPlaylist();
            if (activeList != null) {
                // Check for match.
                boolean itemIsPlaying = false;
                int trackIndex = -1;
                boolean hasValidTrackIndex = false;
                Playlist.checkState();
                // Compares with the playlist field, which the playlist receiver has already set to
                // newPlaylist before calling.
                boolean sameList = activeList.isSameInstance(playlist);
                if (!sameList) {
                    if (!activeList.matches(newPlaylist)) {
                        // Playlists differ; leave the service untouched.
                        return;
                    }

                    // Try to replace in place.
                    int currentTrackIndex = activeList.getCurrentIndex();
                    // If the service is playing the item at the active list's current index, that
                    // index is reused without a search, provided it is in range in the new list.
                    // Only otherwise is the service's current item looked up in the new list,
                    // first as an item and then by URL. For example, playing item X at index 3 of
                    // the old list keeps index 3.
                    AudioItem playingItem = null;
                    if (currentTrackIndex != -1) {
                        playingItem = activeList.getItem(currentTrackIndex);
                        itemIsPlaying = AudioItem.isSame(playingItem, svc.getCurrentItem());
                        if (itemIsPlaying) {
                            // Playing current track.
                            trackIndex = currentTrackIndex;
                            hasValidTrackIndex = newPlaylist.isValidIndex(trackIndex);
                        }
                    }
                    
                    if (!itemIsPlaying) {
                        // Not playing current track in the list.  Try to find it.
                        playingItem = svc.getCurrentItem();
                        if (playingItem != null) {
                            trackIndex = newPlaylist.indexOf(playingItem);
                            if (trackIndex == -1) {
                                // Look for filename match.
                                trackIndex = newPlaylist.indexOfUri(playingItem.getUrl());
                            }

                            hasValidTrackIndex = newPlaylist.isValidIndex(trackIndex);
                        }
                    }

                    if (hasValidTrackIndex) {
                        // An index that wasn't found (-1) or is out of range leaves the new list's
                        // current index unchanged.
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }

                // The new list takes the service's playback state whenever the service had a list,
                // including the same-instance case.
                newPlaylist.setPlaybackState(svc.getState());
            }

            // Reached unless the match check returned early, including when the service had no
            // list.
            svc.setPlaylist(newPlaylist);
            svc.refreshPlaylist();
        }
    }

    /**
     * Zeroes the seek bar if the layout has one, and in either case shows 0:00.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        
        setElapsedText("0:00");
    }

    /**
     * Records the title in statusText, which is saved with the instance state and compared by the
     * receivers, then shows it if the title view exists.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds an empty named playlist with the current shuffle order and repeat off and publishes
     * it as the manager's current playlist. It then starts EXPAND with the track resource arrays
     * and the save file name. The manager answers with PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * error, and both hide the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93700_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
                        .setName("Radio93700/radio_playlist_462095_378700_93700")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getCurrentPlaylistOrder())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
        if (newPlaylist != null) {
            // Published before the service starts; the PLAYLIST_EXPANDED handler later reads the
            // result back through getCurrentPlaylist.
            Radio93700_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93700_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93700_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93700_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93700_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93700_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Show the progress indicator.
            showProgressIndicator();
        }
        else {
            // Without a playlist to expand, the list is refreshed with the current one.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps in the current playlist. It
     * then restores the list position written by savePlaybackState. On the first refresh after a
     * fresh create with the service bound, it may start the first track.
     */
    void refreshListView(ListView aListView) {
        if (aListView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93700));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list position.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Start the first track if needed.
            if (initialLoad && playlist != null && audioService != null) {
                boolean loadedPlaylist = playlist.matches(audioService.getPlaylist());

                // Track 0 starts when the service is idle, or is active on another list, and a
                // service already on this list is left alone. initialLoad is cleared only once the
                // service and the playlist both exist, so the check is retried on later refreshes
                // until then.
                if (audioService.isIdle() || (audioService.isActive() && !loadedPlaylist)) {
                    playTrackAt(0);
                }
                
                initialLoad = false;
            }
        }
    }
    /**
     * Publishes the activity's playlist to the manager and starts SAVE to the JSON file; the
     * manager's PLAYLIST_SAVED reply needs no handling.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.action.SAVE", null, this, Radio93700_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93700_playlist.json");
        Radio93700_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Applies the order to this screen's playlist and to the service's own list, which can be a
     * different object. It then stores the order's name under PLAYLIST_MODE, written synchronously
     * by commit. A non-empty message is shown in the shared toast.
     */
    private void setPlaylistOrder(PlaylistMode order, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(order);
        }
        
        AudioService newSvc = audioService;
        Playlist svcPlaylist = newSvc != null ? newSvc.getPlaylist() : null;
        if (svcPlaylist != null) {
            svcPlaylist.setPlaylistMode(order);
        }

        // Save order preference.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern for repeat: the service, this playlist, and REPEAT_MODE in the same preferences
     * file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save repeat mode preference.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Reuses one Toast so repeated mode changes replace the text instead of queueing new toasts.
     */
    private void showToast(final String message) {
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

    /**
     * trackIndex is a playlist index that also serves as the adapter position, so the adapter's
     * rows must match the playlist one to one. The service gets this playlist and auto-resume is
     * turned off, then play starts at that index.
     */
    void playTrackAt(int trackIndex) {
        Playlist plist = playlist;
        if (plist != null) {
            plist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
        
        AudioService svc = audioService;
        if (item != null) {
            if (svc != null) {
                svc.setPlaylist(playlist);
                svc.refreshPlaylist();
                svc.setAutoResume(false);

                Intent playIntent = new Intent(svc.getPlayAction(), null, this, svc.getClass());
                playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);

                // Start the player.
                startService(playIntent);

                // Clearing the cached title view makes refreshPlaybackUi set the title from the
                // service.
                trackTitleView = null;

                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * With a current track, the text is listening_to the now-playing text, skipped when empty or
     * the no-track message, followed by the URL when the item shows its location. Without one, the
     * playlist's current item is labelled with getTrackLabel. For example, now-playing "Song" with
     * location shown and URL "u" gives the listening_to text for "Song", a space, then "u". An
     * empty result falls back to listening_to the screen title.
     */
    private Intent buildShareIntent() {
        String labelText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
            {
                labelText = getString(R.string.listening_to, title);
            }

            AudioItem playingItem = audioService.getCurrentItem();
            if (playingItem != null) {
                if (playingItem.isLocationShown()) {
                    if (labelText.length() > 0) {
                        labelText += " ";
                    }
                
                    labelText += playingItem.getUrl();
                }
            }
        }
        else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    labelText = getTrackLabel(playlist.getCurrentItem());
                }
            }
        }
          
        if (labelText.length() == 0) {
            // Default message.
            labelText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, labelText);

        return intent;
    }


    /**
     * Shows the spinner in the refresh item if the menu exists; otherwise sets showProgressOnReady
     * so onCreateOptionsMenu shows it later.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            // Start the animation.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressOnReady = false;
        }
        else {
            // Just remember that we need to show progress.
            showProgressOnReady = true;
        }
    }

    /**
     * Stops the spinner and cancels any deferred request to show it.
     */
    final void hideProgressIndicator() {
        // Stop the animation.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        
        showProgressOnReady = false;
    }

    /**
     * Acts only when the service follows this playlist. With a current track it shows the elapsed
     * time, or 0:00 when the position is -1, and while playing it posts positionUpdater one second
     * later on the elapsed view. Without a track it shows 0:00. In both cases the buttons follow
     * isPlaying.
     */
    final void refreshPlaybackUi() {
        AudioService svc = audioService;
        if (svc != null && isPlayingFromPlaylist()) {
            if (svc.hasCurrentTrack()) {
                // Track is playing or paused.
                if (trackTitleView == null) {
                    setTrackTitle(svc.getNowPlayingText());
                }
                
                int trackPos = svc.getPosition();
                if (trackPos != -1) {
                    final String pos = TimeFormatter.format(trackPos);
                    setElapsedText(pos);
                }
                else {
                    setElapsedText("0:00");
                }

                if (svc.isPlaying()) {
                    if (elapsedTimeView != null) {
                        elapsedTimeView.postDelayed(positionUpdater, 1000);
                    }
                }
            }
            else {
                setElapsedText("0:00");
            }
            updatePlayPauseButtons(svc.isPlaying());
        }
    }

    /**
     * Order comes from this playlist, else from the service, else SEQUENTIAL; the saved
     * PLAYLIST_MODE preference is not read here.
     */
    final PlaylistMode getCurrentPlaylistOrder() {
        
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Repeat mode of this playlist, or OFF without one.
     */
    final RepeatMode getRepeatMode() {
        return playlist != null ? playlist.repeatMode : RepeatMode.OFF;
    }

    /**
     * Saves the first visible row and its top offset, which refreshListView passes to
     * setSelectionFromTop, with the top offset left at 0 when no rows are laid out. When a
     * playlist exists, its playback state and current index are saved too.
     */
    private void savePlaybackState() {
        // Save the current position.
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        final View firstView = getListView().getChildAt(0);
        if (firstView != null) {
            listTop = firstView.getTop();
        }
        
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Save the list position.
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                // Save playback mode and current track.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist, passing preferredMaxAge as
     * MAX_AGE_MILLISECS; the reply is PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private final void requestPlaylistLoad(long preferredMaxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93700.PlaylistManager.action.LOAD", null, this, Radio93700_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93700_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", preferredMaxAge);
        startService(intent);
    }
    /**
     * Gate for most playback UI: true only when the service is bound, a playlist exists and the
     * two lists match.
     */
    final boolean isPlayingFromPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops progressTimer and makes the elapsed label visible, but only when both exist.
     */
    final void stopProgressAndShowElapsed() {
        if (progressTimer != null && elapsedTimeView != null) {
            progressTimer.stop();

            elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }
    
	/**
	 * Starts progressTimer; the receivers call this when playback is paused.
	 */
	void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.start();
        }
     }

/**
 * Track info dialog contents and scroll offset, saved and restored across recreation and read by
 * onPrepareDialog.
 */
boolean showingTrackInfo;
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;
int scrollY;
/**
 * Last title set through setTrackTitle; the receivers compare it with the no-track text.
 */
String statusText;
/**
 * Running track info fetch, cancelled in onDestroy.
 */
Cancelable trackInfoTask;
static final int TRACK_INFO_DIALOG = 2;

/**
 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
 */
static final long PlaylistMaxAge = 24 /* hours */ * 60 /* minutes */ * 60 /* secs */ * 1000 /* ms */;


/**
 * Started for paused playback and stopped on the other states.
 */
RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable93700(this));

/**
 * Posted by refreshPlaybackUi one second after it finds the service playing.
 */
Runnable positionUpdater = new ProgressUpdateRunnable93700(this);

/**
 * Dialog ids ABOUT_DIALOG 0, TRACK_INFO_DIALOG 2 and LOADING_TRACK_INFO_DIALOG 3 are distinct, and
 * onCreateDialog switches on them.
 */
static final int ABOUT_DIALOG = 0;
static final int LOADING_TRACK_INFO_DIALOG = 3;

	/**
	 * Builds share text for an item: its title, or its URL when the title is empty. A titled item
	 * gets whichever of album, artist and year are present in parentheses, then its URL if the
	 * location is shown. For example, title "Song", no album, artist "Band" and year "1999" give
	 * "Song (Band, 1999)". The result, even for a null item, is wrapped in the listening_to
	 * string.
	 */
	private String getTrackLabel(AudioItem selectedItem) {
	    String title = "";
	    if (selectedItem != null) {
	        title = selectedItem.getTitle();
	        if (title == null || title.length() == 0) {
	            title = selectedItem.getUrl();
	            if (title == null || title.length() == 0) {
	                title = "";
	            }
	            else {
	                title = selectedItem.getUrl();
	            }
	        }
            else {
                String album = selectedItem.getAlbum();
                String artist = selectedItem.getArtist();
                String year = selectedItem.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
        
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        title += year;
                    }
                    
                    title += ")";
                }

                if (selectedItem.isLocationShown()) {
                    if (title.length() > 0) {
                        title = title + " ";
                    }

                    title = title + selectedItem.getUrl();
                }
            }
	    }

	    title = getString(R.string.listening_to, title);
	    
	    return title;
	}


}
