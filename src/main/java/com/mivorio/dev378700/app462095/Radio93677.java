/*
 * Shows a radio playlist in a list, binds to AudioService to play it, and keeps the on-screen
 * controls in step with playback. The playlist is either built at once from resource arrays or,
 * when those resources are expandable, obtained through the Radio93677_PlaylistManager service
 * (LOAD, EXPAND and SAVE intents), whose results come back through PlaylistManagerReceiver and its
 * static current-playlist slot. onStart binds the service and registers three receivers, and
 * onStop undoes both; the receivers work on this class's package-private fields. Buttons, options
 * and context menus all end in intents to the audio, cache or ringtone services. Dialog and
 * refresh state is carried across recreation in the instance bundle, and the scroll position in
 * the activity's preferences.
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

public class Radio93677 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Name given to the playlist by both build paths, the direct one in onCreate and
     * expandPlaylist.
     */
    private final static String PLAYLIST_ASSET_FILE = "Radio93677/radio_playlist_462095_378700_93677";
    /**
     * File name the playlist manager loads from and saves to.
     */
    private final static String PLAYLIST_FILENAME = "Radio93677_playlist.json";
    /**
     * 60 × 60 × 24 × 1000 = 86,400,000 ms. Passed as the maximum age on a normal load; 0 is passed
     * instead when the track-info dialog was involved.
     */
    private final static int PLAYLIST_MAX_AGE_MILLISECS = 60 * 60 * 24 * 1000; // 1 day

    private static boolean firstLaunch = true;

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * The list shown on screen. It can be null until a load or expansion completes, and
     * PlaylistManagerReceiver replaces it.
     */
    Playlist playlist;
    /**
     * Overwritten from PodcastPreferences at every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;

    AudioService audioService;
    AudioCacheService cacheService;
    /**
     * serviceConnected guards unbinding in onStop; serviceBinding stops onStart from issuing a
     * second bind while one is pending. onStop resets both only when connected.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    boolean cacheBound;
    private Radio93677$AudioServiceReceiver audioServiceReceiver;

    /**
     * These private flags are never changed in this class. Ringtone, notification and alarm
     * entries therefore stay out of the context menu, the share entry stays in, and the share
     * action is removed from the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private Radio93677$SetRingtoneReceiver ringtoneReceiver;
    private CacheSyncTask17 infoLoadTask;
    boolean blinkVisible = false;
    private Radio93677$PlaylistManagerReceiver playlistReceiver;
    /**
     * True when the resource arrays describe an expandable playlist. It decides whether the list
     * goes through the playlist manager and whether onStop saves it.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainingConfig;
    /**
     * True only for a creation without a saved bundle. restoreListState uses it to auto-play track
     * 0 once, then clears it.
     */
    boolean initialLoad;
    private ServiceConnection cacheConnection = new CacheServiceConnection34(
            this);

    /**
     * Added to adapter positions to get playlist indexes. It is never assigned in this class, so
     * it is always 0.
     */
    private int listOffset;

    private static ThemeHelper actionBarStyler = new ThemeHelper();

    /**
     * Created with the activity, so posted track-info runnables run on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * ListView state from the instance bundle. onResume applies it once and then drops it.
     */
    private Parcelable listState;

    private MenuItem refreshItem;
    /**
     * True when the spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once the item is made.
     */
    private boolean progressPending;
    /**
     * Whether the refresh item stays in the options menu; set only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Item whose track info is being fetched. It is kept in the bundle so the dialog can resume
     * after recreation.
     */
    AudioItem pendingInfoItem;
    private View trackInfoView;
    boolean showingTrackInfo;
    CacheStore expandTask;
    /**
     * Running track-info task; onDestroy cancels it.
     */
    Cancelable trackInfoLoader;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView albumArtView;
    SeekBar seekBar;
    TextView timeCurrentView;
    private int screenRotation = -1;
    /**
     * Track-info fields that onPrepareDialog shows and the instance bundle preserves.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Last text passed to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved and restored across recreation.
     */
    String statusText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must supply the list and the music_controls stub.
        setContentView(R.layout.audio_list);

        ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicStub != null) {
            musicStub.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID, so the inflated controls keep the ids from their own layout and the
            // findViewById calls below find them.
            musicStub.setInflatedId(-1);
            View musicView = musicStub.inflate();
            if (musicView == null) {
                musicStub.setVisibility(View.GONE);
            }
            else {
                TextView title = (TextView)musicView.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // If the color cannot be parsed the title keeps its layout color.
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                        // ignore
                    }
                }
            }
        }

        // Only play, pause and stop are registered here; all three are dispatched by onClick.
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

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(
                    this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        final ListView listView = getListView();

        // Long-pressing a row opens onCreateContextMenu.
        registerForContextMenu(listView);

        final boolean wasLoadingInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            pendingInfoItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // True when the track-info dialog was open or its data was still loading. In that case
            // the playlist is requested with a maximum age of 0 instead of one day.
            wasLoadingInfo = pendingInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title shown before recreation; setTrackTitle stores it in statusText
            // again.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }
        else {
            wasLoadingInfo = false;
        }

        initialLoad = savedInstanceState == null;

        // When the manager is already loading or expanding, no new request is made and its
        // broadcast will deliver the list. Only a fresh creation recomputes the expandable flag; a
        // recreation takes it from the bundle.
        if (Radio93677_PlaylistManager
                .isLoadingOrExpanding(this)) {
            // The playlist manager is already busy; wait for its broadcast.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio93677_track_types,
                        R.array.Radio93677_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93677_PlaylistManager
                    .isExpanding(this)) {
                // Shows the spinner now, or defers it until the options menu exists.
                showRefreshProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93677_track_types,
                    R.array.Radio93677_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final boolean load = !showingTrackInfo && !wasLoadingInfo;
                // The reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
                // then loads or expands.
                loadPlaylist(load ? PLAYLIST_MAX_AGE_MILLISECS : 0L);
            }
            else {
                // Non-expandable playlists are built at once from the four resource arrays, with
                // repeat off and the current shuffle mode, and no manager round trip is needed.
                playlist = new PlaylistExpander(this).setName(PLAYLIST_ASSET_FILE).setTracks(
                        this, R.array.Radio93677_track_files, R.array.Radio93677_track_titles, R.array.Radio93677_track_descriptions, R.array.Radio93677_track_types).setSource(
                        PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
                        getClass().getName()).build();
                restoreListState(listView);
            }
        }

        // The hardware volume keys control the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();

        if (display != null) {
            screenRotation = display.getRotation();
        }
    }

    /**
     * Binds the current playlist to the list, restores the saved scroll position, and on first
     * creation may start playback. It is called from onCreate, PlaylistManagerReceiver and the
     * fallback in expandPlaylist.
     */
    void restoreListState(final ListView listView) {
        final PlaylistAdapter listAdapter;
        if (listView != null) {
            if (getListAdapter() == null) {
                // The adapter is created once; later calls only swap the playlist in, which
                // assumes it is a PlaylistAdapter.
                listAdapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93677);
                setListAdapter(listAdapter);
            }
            else {
                listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            final int index, top;
            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Keys written by saveListState; the 0, 0 defaults mean the top of the list.
                index = prefs.getInt("listIndex", 0);
                top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // This needs the service already bound. If it is not, initialLoad stays true and a
            // later call, for example from the playlist receiver, can still auto-play.
            if (initialLoad && playlist != null && audioService != null) {
                final boolean playingThisPlaylist = playlist
                        .matches(audioService.getPlaylist());
                // For example: an idle service plays track 0, and a service busy with another
                // station switches to track 0. A service already playing this list is left alone.
                if (audioService.isIdle()
                        || (audioService.isActive() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file if it is no older than maxAgeMillisecs.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.LOAD",
                null, this, Radio93677_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Gives the service an updated list without losing its place. When the service holds another
     * playlist instance that does not match, it returns and leaves the service alone. Otherwise
     * the current index is carried over: the old index if it still points at the item being
     * played, else a lookup of that item in the updated list, first by item and then by URL. The
     * updated list also takes the service's playback state before the service gets it.
     */
    void applyPlaylist(Playlist updated) {
        final AudioService service = audioService;
        if (service != null && updated != null) {
            final Playlist old = service.getPlaylist();
            if (old != null) {
                Playlist.checkState();
                // When the service already holds this activity's own playlist instance, the index
                // search is skipped.
                if (!old.isSameInstance(playlist)) {
                    if (!old.matches(updated)) {
                        // Something else is playing now, so don't clobber it.
                        return;
                    }
                    int position = old.getCurrentIndex();
                    // If the old index is -1 or points at a different item than the service plays,
                    // it is recomputed. For example, old index 3 when the playing stream's URL is
                    // now at 5 gives 5.
                    if (position == -1 || !AudioItem.isSame(old.getItem(position), service.getCurrentItem())) {
                        position = -1;
                        final AudioItem current = service.getCurrentItem();
                        if (current != null) {
                            position = updated.indexOf(current);
                            if (position == -1) {
                                final String streamName = current.getUrl();
                                position = updated.indexOfUri(streamName);
                            }
                        }
                    }
                    // A -1 from a failed lookup leaves the updated list's own current index
                    // unchanged.
                    if (updated.isValidIndex(position)) {
                        updated.setCurrentIndex(position);
                    }
                }
                updated.setPlaybackState(service.getState());
            }
            service.setPlaylist(updated);
            service.refreshPlaylist();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only manager-backed playlists are refreshed: EXPANDED status triggers another expansion,
        // and SAVED reloads the file if it is under a day old.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus status = Radio93677_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLISECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept for onResume, which applies it once the list is back.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets its intent now, so it reflects playback at the moment the menu
        // is built.
        if (shareMenuEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(buildShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // The shared default items are appended after this screen's own items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // Refresh exists only when needRefreshAction is set; a spinner requested before the menu
        // existed is shown now.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            // With the item gone, showRefreshProgress only records the request and
            // hideRefreshProgress only clears it.
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Shuffle items leave handled false, so ActionBarHelper and the superclass still see
            // the selection.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false; // don't return
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false; // don't return
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when there is a playlist; otherwise they fall
                // through to ActionBarHelper.
                handled = playlist != null;
                if (!handled) {
                    break;
                }

                setRepeatMode(RepeatMode.OFF, null);
                break;
            case R.id.repeat_mode_single:
                handled = playlist != null;
                if (!handled) {
                    break;
                }

                setRepeatMode(RepeatMode.ONE_TRACK, null);
                break;
            case R.id.repeat_mode_all:
                handled = playlist != null;
                if (!handled) {
                    break;
                }

                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                break;
            case R.id.goto_current_track:
                final Toast toast = Toast.makeText(this,
                        R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();

                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    final Intent i = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(i);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so the expanded list reopens at the same
                // place through restoreListState.
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                final Intent intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        // The superclass is asked only when neither this switch nor ActionBarHelper handled the
        // item.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Applies the mode to both the activity's and the service's playlist, which may be the same
     * object, and stores its name under PLAYLIST_MODE. A toast appears only for non-empty text, so
     * menu calls with null stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode,
            String toastText) {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist servicePlaylist = (audioService != null) ? audioService
                .getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    private void setRepeatMode(RepeatMode mode,
            String toastText) {
        AudioService service = audioService;
        if (service != null) {
            // Repeat goes to the service itself rather than to its playlist, then to the activity
            // playlist, and is stored under REPEAT_MODE.
            service.setRepeatMode(mode);
        }
        Playlist playlist = this.playlist;
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        final SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showToast(toastText);
        }
    }

    private void showToast(String text) {
        if ((text == null) || (text.length() <= 0)) {
            return;
        }

        // One Toast is reused, so rapid taps replace its text instead of queuing a toast for each.
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position,
            long id) {
        // Adapter position plus listOffset gives the playlist index; a negative result is ignored.
        final int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Makes index current in the activity playlist, hands the whole list to the service with
     * auto-resume off, and sends a play intent carrying TRACK_INDEX.
     */
    void playTrack(int index) {
        Playlist playlist = this.playlist;
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // Assumes restoreListState has already installed an adapter.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            final AudioService service = audioService;
            if (service != null) {
                service.setPlaylist(playlist);
                service.refreshPlaylist();
                service.setAutoResume(false);

                final Intent intent = new Intent(
                        service.getPlayAction(), null, this, service.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
                startService(intent);

                // Clearing the cached title view makes the next updateNowPlayingUi fetch the
                // now-playing text again.
                trackTitleView = null;

                // If the service is not connected yet, the same play intent is also used to bind.
                // Otherwise the screen is refreshed at once.
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlayingUi();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Storing the scroll position on every pause lets restoreListState and recreations return
        // to it.
        saveListState();

        retainingConfig = false;
    }

    @Override
    protected void onUserLeaveHint() {
        // Nothing to do when the user leaves.
    }

    /**
     * Stores the first visible row and the pixel offset of its top. For example, row 7 scrolled 12
     * px above the edge gives index 7 and top -12, which setSelectionFromTop reproduces. The
     * playback state name and current index are stored as well.
     */
    private void saveListState() {
        final ListView view = getListView();
        int index = view.getFirstVisiblePosition();
        View v = view.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                Playlist playlist = this.playlist;
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The bundle state is applied once and then dropped, so later resumes rely on the
        // preferences instead.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Also kept in the field, so a later onResume in this same instance can apply it.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo",
                    pendingInfoItem);
        }
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset of the track-info dialog is captured only while it is open.
        if (showingTrackInfo && (trackInfoView != null)) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady",
                progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable",
                playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayMode(this);

        // Binding is skipped while connected or while a bind is pending. The intent carries the
        // START action and a PLAYER_TYPE extra for the service.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        // onStop unregisters and nulls each receiver, so each onStart creates and registers them
        // again; the null checks prevent double registration.
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio93677$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter
                    .addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio93677$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio93677$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Has no effect until the service is bound and plays this playlist.
        updateNowPlayingUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves a manager-backed list on stop unless the manager is already saving or expanding,
        // so no second request is queued.
        if (playlistExpandable
                && !Radio93677_PlaylistManager
                        .isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }

        // Both flags are reset so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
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

        // Cleared so the title view and seek bar are looked up again after a restart.
        trackTitleView = null;
        seekBar = null;

        // The spinner is cleared here and shown again by onCreateOptionsMenu if progressPending is
        // set later.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Shows the progress indicator in the action bar, or defers it until the
     * refresh item exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            // onCreateOptionsMenu reads this flag once the refresh item exists.
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        // Clearing the flag keeps a stale request from showing the spinner the next time the menu
        // is built.
        progressPending = false;
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        // Cancels a track-info task still running, so its callback does not reach a destroyed
        // screen.
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Priority order: the activity playlist, then the service's mode, then SEQUENTIAL. For
     * example, with no playlist loaded and the service bound, the service's mode is used.
     */
    final PlaylistMode getPlaylistMode() {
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
     * Uses matches rather than identity, so an equivalent list rebuilt by the manager still counts
     * as playing.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    void setTimeText(String timeText) {
        // Looked up lazily because receivers can call this before the controls are cached.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * The pause button shows only when force is true and this playlist is active. A true force
     * while another list plays still shows play.
     */
    void updatePlayPauseButtons(boolean force) {
        boolean showPaused = force && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPaused) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPaused) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void updateNowPlayingUi() {
        final AudioService service = audioService;
        if (service != null && isPlayingThisPlaylist()) {
            if (service.hasCurrentTrack()) {
                // The title is fetched only when no view is cached, which is the case after
                // playTrack or onStop cleared it.
                if (trackTitleView == null) {
                    setTrackTitle(service.getNowPlayingText());
                }
                int position = service.getPosition();
                // -1 means the service has no position yet and shows as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }

                if (service.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Schedules positionUpdater one second later while playback runs.
                        timeCurrentView.postDelayed(
                                positionUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(service.isPlaying());
        }
    }

    /**
     * Builds an empty playlist with only name, source, mode and owner, parks it in the manager's
     * static slot, and asks the manager to fill it from the four resource arrays and save it.
     * EXPANDED or ERROR ends the spinner. If nothing could be built, a toast appears and the
     * current list is rebound.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio93677_PlaylistManager.class);
        final Playlist playlist = new PlaylistExpander(this).setName(PLAYLIST_ASSET_FILE).setSource(
                PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(
                getClass().getName()).build();
        if (playlist != null) {
            Radio93677_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93677_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93677_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93677_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93677_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93677.PlaylistManager.action.SAVE",
                null, this, Radio93677_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The static slot is set before the service starts, so the manager saves this activity's
        // list.
        Radio93677_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Whether the given URI already has a file in the audio cache.
    boolean isCached(String uri) {
        // The cache service maps a URI to a local path. The result is true only when the cache is
        // bound, the URI is non-empty and that file exists.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getStringValue(uri)).exists();
    }

    void setTrackTitle(String title) {
        // Recorded even when the view is missing, so it can still be saved and compared by the
        // receivers.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Started while paused and stopped on play, stop and prepare by the receivers.
     */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnable16(this));

    /**
     * Posted by updateNowPlayingUi one second ahead while playing.
     */
    Runnable positionUpdater = new ProgressUpdater14(this);

    /**
     * Builds title plus an optional parenthesised artist, album and year in that order, skipping
     * empty parts, then the URL when the item shows its location. For example, title "Night Mix",
     * artist "DJ A" and album "Live" give "Night Mix (DJ A, Live)". Without a title the URL alone
     * is used, and the result is wrapped in the listening_to string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText = "";
        if (item != null) {
            nowPlayingText = item.getTitle();
            if (nowPlayingText != null && nowPlayingText.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlayingText += " (";

                    if (hasArtist) {
                        nowPlayingText += artist;
                        if (hasAlbum) {
                            nowPlayingText += ", " + album;
                        }
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlayingText += album;
                        if (hasYear) {
                            nowPlayingText += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlayingText += year;
                    }

                    nowPlayingText += ")";
                }

                if (item.isLocationShown()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }
                    nowPlayingText += item.getUrl();
                }
            }
            else {
                String displayName = item.getUrl();
                if (displayName == null || displayName.length() <= 0) {
                    nowPlayingText = "";
                }
                else {
                    nowPlayingText = item.getUrl();
                }
            }
        }

        return getString(
                R.string.listening_to, nowPlayingText);
    }

    private String ringtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }
            default: {
                // Callers pass only the three RingtoneManager types used here; any other value
                // throws.
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType);
            }
        }
        return name;
    }

    /**
     * Checks in turn that storage is mounted, a playlist exists, the index is valid, the item is
     * not a live stream, and, for ringtones only, the device has telephony. Each failure shows a
     * toast and returns. Otherwise the item, folder and type go to SetRingtoneService, which
     * answers through SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            final String name = ringtoneTypeName(ringtoneType);
            final String message = getString(
                    R.string.unable_to_set_no_external_storage, name);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        Playlist playlist = this.playlist;
        if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
        if (item == null) {
            Toast.makeText(this,
                    R.string.error_could_not_get_selected_item,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (item.getTrackType().isLiveStream()) {
            final String name = ringtoneTypeName(ringtoneType);
            final String message = getString(
                    R.string.unable_to_set_live_stream, name);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        if (!hasPhoneService() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
            final String message = getString(
                    R.string.unable_to_set_ringtone_on_wifi);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                playlist.getFolder());
        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
                ringtoneType);
        startService(intent);
    }

    private boolean hasPhoneService() {
        final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        final boolean present;
        // A missing TelephonyManager counts as telephony present. PHONE_TYPE_NONE, as on a device
        // without a phone radio, counts as absent.
        if (manager == null) {
            present = true; // assume telephony is available
        }
        else {
            present = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        }
        return present;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id carries the adapter position and the group picks the action;
        // onContextItemSelected adds listOffset back.
        int index = info.position + listOffset;
        Playlist playlist = this.playlist;
        if (playlist != null && playlist.isValidIndex(index)) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a non-null item; otherwise the header falls back
                // to the generic title.
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(
                        R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu
                        .add(
                                MENU_GROUP_RINGTONE,
                                info.position,
                                0,
                                R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu
                        .add(
                                MENU_GROUP_NOTIFICATION,
                                info.position,
                                0,
                                R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu
                        .add(
                                MENU_GROUP_ALARM,
                                info.position,
                                0,
                                R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu
                        .add(
                                MENU_GROUP_SHARE,
                                info.position,
                                0,
                                R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the list position of the selected row.
        final int itemId = item.getItemId();
        // Items whose id is -1 go to the superclass unhandled.
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        final int selectedIndex = listOffset + itemId;
        switch (item.getGroupId()) {
            case MENU_GROUP_RINGTONE: {
                if (ringtoneEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case MENU_GROUP_NOTIFICATION: {
                if (notificationEnabled) {
                    setAsRingtone(selectedIndex,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case MENU_GROUP_ALARM: {
                if (alarmEnabled) {
                    setAsRingtone(selectedIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            case MENU_GROUP_SHARE: {
                if (shareEnabled) {
                    final Intent intent;

                    final Playlist currentPlaylist = playlist;
                    if (currentPlaylist != null) {
                        final AudioItem selectedItem = currentPlaylist
                                .getItem(selectedIndex);
                        if (selectedItem != null) {
                            // The text describes the selected row, not what is currently playing.
                            // An empty result falls back to the screen title.
                            String shareableText = buildNowPlayingText(selectedItem);
                            if (shareableText.length() == 0) {
                                shareableText = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeId));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareableText);
                        }
                        else {
                            Toast.makeText(
                                    this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            return true;
                        }
                    }
                    else {
                        Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                        return true;
                    }

                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;
            }
            case MENU_GROUP_PLAY: {
                playTrack(selectedIndex);

                break;
            }
            case MENU_GROUP_RESUME: {
                playTrack(selectedIndex);
                break;
            }
            case MENU_GROUP_PAUSE: {
                final Playlist currentPlaylist = playlist;
                final AudioService service = audioService;
                if ((service != null) && (currentPlaylist != null)
                        && currentPlaylist.matches(service.getPlaylist())) {
                    // Pause is sent only when the chosen row is the current track of the active
                    // playlist.
                    if (currentPlaylist.isCurrentIndex(selectedIndex)) {
                        service.refreshPlaylist();
                        service.setAutoResume(false);

                        final Intent intent = new Intent(
                                service.getPauseAction(), null, Radio93677.this, service
                                        .getClass());
                        startService(intent);
                    }
                }
                break;
            }
            case MENU_GROUP_STOP: {
                final Playlist currentPlaylist = playlist;
                final AudioService service = audioService;
                if ((service != null) && (currentPlaylist != null)) {
                    if (currentPlaylist.matches(service.getPlaylist())
                            && currentPlaylist.isCurrentIndex(selectedIndex)) {
                        service.refreshPlaylist();
                        service.setAutoResume(false);

                        final Intent intent = new Intent(
                                service.getStopAction(), null, Radio93677.this, service
                                        .getClass());
                        startService(intent);
                    }
                }
                break;
            }
            // Resets the stored position for the item's key to 0. When the item is the one
            // playing, the service's position is reset as well. The list is redrawn only when
            // something was reset.
            case MENU_GROUP_REMOVE_HISTORY: {
                final Playlist currentPlaylist = playlist;
                final AudioService service = audioService;
                if ((service != null) && (currentPlaylist != null)) {
                    boolean handled = false;

                    if (currentPlaylist.matches(service.getPlaylist())
                            && currentPlaylist.isCurrentIndex(selectedIndex)) {
                        service.refreshPlaylist();
                        service.setAutoResume(false);
                        service.resetPosition();
                        if (cacheService != null) {
                            cacheService.putInt(currentPlaylist
                                    .getItemKey(selectedIndex), 0);
                        }
                        handled = true;
                    }
                    else if (cacheService != null) {
                        cacheService.putInt(currentPlaylist
                                .getItemKey(selectedIndex), 0);
                        handled = true;
                    }

                    if (handled) {
                        final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_DELETE: {
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(selectedIndex);
                    if (currentItem != null) {
                        // When the cache service is bound it is called directly; otherwise a
                        // DELETE intent carrying the URI starts it.
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(currentItem.getUrl());
                        }
                        else {
                            final Intent intent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    currentItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            }
            case MENU_GROUP_TRACK_INFO: {
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(selectedIndex);
                    if (currentItem != null) {
                        final boolean isStream = currentItem.getTrackType().isLiveStream();
                        // Only records the item and shows the progress dialog; onPrepareDialog
                        // starts the actual loading.
                        pendingInfoItem = currentItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            }
            case MENU_GROUP_DOWNLOAD: {
                if (playlist == null) {
                    break;
                }
                AudioItem currentItem = playlist.getItem(selectedIndex);
                if (currentItem == null) {
                    break;
                }
                // Items that are not cacheable, and live streams, are skipped silently. Download
                // and cache differ only in the autoplay flag, true here and false below.
                if (!currentItem.isCacheable()) {
                    break;
                }
                if (currentItem.getTrackType().isLiveStream()) {
                    break;
                }
                if (cacheService != null) {
                    cacheService.startDownload(
                            currentItem.getUrl(), false, true);
                }
                else {
                    final Intent intent = new Intent(
                            "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                            currentItem.getUrl());
                    intent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                    startService(intent);
                }
                break;
            }
            case MENU_GROUP_CACHE: {
                if (playlist == null) {
                    break;
                }
                AudioItem currentItem = playlist.getItem(selectedIndex);
                if (currentItem == null) {
                    break;
                }
                if (!currentItem.isCacheable()) {
                    break;
                }
                if (currentItem.getTrackType().isLiveStream()) {
                    break;
                }
                if (cacheService != null) {
                    cacheService
                            .startDownload(currentItem.getUrl(), false, false);
                }
                else {
                    final Intent intent = new Intent(
                            "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(),
                            AudioCacheService.class);
                    intent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                            currentItem.getUrl());
                    intent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                    startService(intent);
                }
                break;
            }
            case MENU_GROUP_CANCEL: {
                if (playlist != null && cacheService != null) {
                    AudioItem currentItem = playlist.getItem(selectedIndex);
                    if (currentItem != null) {
                        cacheService.cancelDownload(currentItem.getUrl());
                    }
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        // Every group handled above reports the selection as consumed, even when its checks made
        // it do nothing.
        return true;
    }

    /**
     * Prefers the service's now-playing text unless it is the no-track string, and appends the URL
     * when the item shows its location. Without a current service track it describes the activity
     * playlist's current item. An empty result falls back to the screen title.
     */
    private Intent buildShareIntent() {
        String nowPlayingText = "";
        final AudioService service = audioService;
        final Playlist currentPlaylist = playlist;
        if (service != null && service.hasCurrentTrack()) {
            final String text = service.getNowPlayingText();
            if (text != null
                    && text.length() > 0
                    && !text.equals(
                            getString(R.string.no_track))) {
                nowPlayingText = getString(R.string.listening_to,
                        text);
            }

            AudioItem item = service.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (nowPlayingText.length() > 0) {
                    nowPlayingText += " ";
                }
                nowPlayingText += item.getUrl();
            }
        }
        else if (currentPlaylist != null) {
            final int index = currentPlaylist.getCurrentIndex();
            if (index != -1) {
                AudioItem currentItem = currentPlaylist.getCurrentItem();
                nowPlayingText = buildNowPlayingText(currentItem);
            }
        }

        if (nowPlayingText.length() == 0) {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
        return intent;
    }

    /**
     * Dialog ids passed to showDialog and dispatched by onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context menu group ids; onContextItemSelected dispatches on them, so each must stay
     * distinct.
     */
    private final static int MENU_GROUP_RINGTONE = 1;
    private final static int MENU_GROUP_NOTIFICATION = 2;
    private final static int MENU_GROUP_ALARM = 3;
    private final static int MENU_GROUP_SHARE = 4;
    private final static int MENU_GROUP_TRACK_INFO = 6;
    private final static int MENU_GROUP_DOWNLOAD = 11;
    private final static int MENU_GROUP_CACHE = 12;
    private final static int MENU_GROUP_CANCEL = 13;
    private final static int MENU_GROUP_PLAY = 14;
    private final static int MENU_GROUP_RESUME = 15;

    private final static int MENU_GROUP_PAUSE = 16;
    private final static int MENU_GROUP_STOP = 17;
    private final static int MENU_GROUP_REMOVE_HISTORY = 18;
    private final static int MENU_GROUP_DELETE = 19;

    /**
     * The framework creates each dialog once per id and runs onPrepareDialog on every show, so the
     * content is filled there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT: {
                dialog = AboutDialogFactory.create(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(
                        R.string.track_info_dialog_title).setView(
                        trackInfoView).setPositiveButton(android.R.string.ok,
                        new ClickDismissListener93677(
                                this)).setOnCancelListener(
                        new CancelDismissListener2(this))
                        .create();
                break;
            }
            case DIALOG_GETTING_TRACK_INFO: {
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelLoadListener3(this));
                dialog = progress;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO: {
                // Filled only while showingTrackInfo is set. Each section's heading, rule and text
                // are shown for a non-empty value and hidden otherwise.
                if (showingTrackInfo && (trackInfoView != null)) {
                    final TextView title = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (title != null) {
                        if ((trackInfoTitle != null)
                                && (trackInfoTitle.length() > 0)) {
                            title.setText(trackInfoTitle);
                        }
                        else {
                            title.setText(getString(
                                    R.string.track_has_no_title));
                        }
                    }

                    final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    final View artistRule = trackInfoView.findViewById(R.id.artist_line);
                    final TextView artist = (TextView) trackInfoView
                            .findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null)
                            && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistRule != null) {
                            artistRule.setVisibility(View.VISIBLE);
                        }
                        if (artist != null) {
                            artist.setText(trackInfoArtist);
                            artist.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistRule != null) {
                            artistRule.setVisibility(View.GONE);
                        }
                        if (artist != null) {
                            artist.setVisibility(View.GONE);
                        }
                    }

                    final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    final View albumRule = trackInfoView.findViewById(R.id.album_line);
                    final TextView album = (TextView) trackInfoView
                            .findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null)
                            && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumRule != null) {
                            albumRule.setVisibility(View.VISIBLE);
                        }
                        if (album != null) {
                            album.setText(trackInfoAlbum);
                            album.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumRule != null) {
                            albumRule.setVisibility(View.GONE);
                        }
                        if (album != null) {
                            album.setVisibility(View.GONE);
                        }
                    }

                    final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    final View yearRule = trackInfoView.findViewById(R.id.year_line);
                    final TextView year = (TextView) trackInfoView
                            .findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearRule != null) {
                            yearRule.setVisibility(View.VISIBLE);
                        }
                        if (year != null) {
                            year.setText(trackInfoYear);
                            year.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearRule != null) {
                            yearRule.setVisibility(View.GONE);
                        }
                        if (year != null) {
                            year.setVisibility(View.GONE);
                        }
                    }

                    final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    final View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
                    final TextView shoutcast = (TextView) trackInfoView
                            .findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null)
                            && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastRule != null) {
                            shoutcastRule.setVisibility(View.VISIBLE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setText(trackInfoShoutcast);
                            shoutcast.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastRule != null) {
                            shoutcastRule.setVisibility(View.GONE);
                        }
                        if (shoutcast != null) {
                            shoutcast.setVisibility(View.GONE);
                        }
                    }

                    final View descHeading = trackInfoView.findViewById(R.id.description_heading);
                    final View descRule = trackInfoView.findViewById(R.id.description_line);
                    final TextView desc = (TextView) trackInfoView
                            .findViewById(R.id.description_text);
                    if ((trackInfoDescription != null)
                            && (trackInfoDescription.length() > 0)) {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if (descRule != null) {
                            descRule.setVisibility(View.VISIBLE);
                        }
                        if (desc != null) {
                            desc.setText(trackInfoDescription);
                            desc.setVisibility(View.VISIBLE);
                            final ScrollView scroller =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if(scroller != null) {
                                // Posted so the scroll runs after the dialog has laid out its
                                // content.
                                scroller.post(new ScrollToEndRunnable3(this, scroller));
                            }
                        }
                    }
                    else {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.GONE);
                        }
                        if (descRule != null) {
                            descRule.setVisibility(View.GONE);
                        }
                        if (desc != null) {
                            desc.setVisibility(View.GONE);
                        }
                    }
                }

                break;
            }
            // Chooses the loader: a live stream gets RemoteInfoTask on its URL, an asset gets
            // MediaMetadataTask on its asset descriptor, and anything else gets FileLoadTask on
            // its URL. The task is kept so it can be cancelled.
            case DIALOG_GETTING_TRACK_INFO: {
                final AudioItem audioItem = pendingInfoItem;
                if (audioItem != null) {
                    final boolean isStream = audioItem.getTrackType().isLiveStream();
                    if (isStream) {
                        pendingInfoItem = audioItem;
                        final MetadataReceivedCallbackSecondary callback = new MetadataReceivedCallbackSecondary(
                                this, audioItem);
                        final RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(audioItem.getUrl());
                    }
                    else {
                        pendingInfoItem = audioItem;
                        final ShowInfoCallback callback = new ShowInfoCallback(
                                this, audioItem);
                        if (audioItem.isAsset()) {
                            final MediaMetadataTask task = new MediaMetadataTask(
                                    callback);
                            trackInfoLoader = task;
                            try {
                                String fileName = audioItem.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Asset paths are relative to the playlist folder. For example,
                                // folder "Radio" with file "a.mp3" opens "Radio/a.mp3".
                                if ((folder != null) && !"".equals(folder)) {
                                    fileName = folder + "/" + fileName;
                                }
                                final AssetFileDescriptor assetFd = getAssets()
                                        .openFd(fileName);

                                task.execute(assetFd);
                            }
                            catch (IOException e) {
                                // If the asset cannot be opened, the loader state is cleared and
                                // the item is handed to a runnable posted on the UI thread.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingInfoItem = null;

                                if (handler != null) {
                                    handler.post(new ShowTrackInfoRunnable4(
                                            this, audioItem));
                                }
                            }
                        }
                        else {
                            final FileLoadTask task = new FileLoadTask(
                                    callback);
                            trackInfoLoader = task;
                            task.execute(audioItem.getUrl());
                        }
                    }
                }
                else {
                    // With no pending item, for example after a recreation that lost it, an error
                    // runnable is posted instead.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable8(this));
                    }
                }
                break;
            }
        }
    }

    /**
     * Used by both bind calls, in onStart and playTrack, and by the unbind in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnectionSecondary(
            this);

    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                final AudioService service = audioService;
                if (service != null) {
                    // Play hands the current list to the service and starts from its current
                    // index, or from 0 when there is no playlist.
                    service.setPlaylist(playlist);
                    service.refreshPlaylist();

                    final Intent intent = new Intent(
                            service.getPlayAction(), null, this, service.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                final AudioService service = audioService;
                if (service != null) {
                    final Intent intent = new Intent(
                            service.getPauseAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                final AudioService service = audioService;
                if (service != null) {
                    final Intent intent = new Intent(
                            service.getStopAction(), null, this, service.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When this playlist is active the service moves to the previous track. Otherwise
                // only the local selection moves and the rows are redrawn.
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(
                            audioService.getPreviousAction(), null, this, audioService
                                    .getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();

                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    final Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }

            else if (id == R.id.indicator_shuffle_box) {
                // The shuffle indicator toggles between sequential and shuffle and shows a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the playlist's
                // field directly. For example, ALL_TRACKS becomes OFF with the "repeat is off"
                // toast. Without a playlist it starts from OFF.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                String toast = null;
                switch (repeatMode) {
                    case OFF:
                        repeatMode = RepeatMode.ONE_TRACK;
                        toast = getString(R.string.repeating_current_song);
                        break;
                    case ONE_TRACK:
                        repeatMode = RepeatMode.ALL_TRACKS;
                        toast = getString(R.string.repeating_all_songs);
                        break;
                    case ALL_TRACKS:
                        repeatMode = RepeatMode.OFF;
                        toast = getString(R.string.repeat_is_off);
                        break;
                    default:
                        repeatMode = RepeatMode.OFF;
                        break;
                }
                setRepeatMode(repeatMode, toast);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper is notified before the superclass handles the back press.
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

}
