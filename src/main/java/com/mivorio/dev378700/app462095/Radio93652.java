/*
 * A list screen that shows a radio playlist built from resource arrays and drives a bound audio
 * service. onCreate either asks a playlist manager service to load a saved playlist or builds one
 * directly. The manager's answers arrive through a receiver that swaps in the new playlist, passes
 * it to the audio service and fills the list. Taps, button clicks and context-menu choices become
 * intents to the audio or cache service. Service broadcasts come back through receivers that
 * onStart registers and onStop removes. A pair of dialogs fetches and shows track metadata, and
 * playlist modes and list scroll position are kept in preferences.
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

/**
 * Acts as its own click listener, so onCreate hands this to the play, pause and stop buttons and
 * onClick dispatches on the view id.
 */
public class Radio93652 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sEnabled;
    private MenuItem refreshMenuItem;
    /**
     * -1 means the theme is not resolved yet. onCreate fills it from ActionBarHelper, and it is
     * then passed to the action bar and share-title helpers.
     */
    int themeStyle;
    private static ThemeHelper styleHelper;
    private PlayerType playerType;
    /**
     * Set when a bind is requested. onStart binds only when neither this nor serviceBound is set,
     * which keeps a second bind from being issued while one is outstanding.
     */
    private boolean bindPending;
    /**
     * onStop unbinds only when this is set, and playTrack binds only when it is clear.
     */
    boolean serviceBound;
    /**
     * These ringtone, notification, alarm and share flags decide which context-menu entries
     * onCreateContextMenu adds. onContextItemSelected checks them again before acting.
     */
    private boolean alarmMenuEnabled;
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean shareActionEnabled;
    private boolean shareMenuEnabled;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is saved and restored across
     * recreation.
     */
    private boolean needRefreshAction;
    /**
     * Records a request to show the refresh spinner that came before the refresh menu item
     * existed. onCreateOptionsMenu replays it once the item is found.
     */
    private boolean startProgressWhenReady;
    /**
     * True when the playlist comes through the manager service. In that case onStop saves it and
     * onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int lastRotation;
    int trackInfoScrollY;
    boolean blinkVisible;
    /**
     * Added to a list position to get a playlist index. The context menu stores the raw position
     * as the item id and adds this offset again on selection, so both paths must use the same
     * value.
     */
    private int listOffset;
    /**
     * Null until a load, an expansion or the direct build in onCreate supplies a playlist. The
     * manager receiver replaces it wholesale.
     */
    Playlist playlist;
    /**
     * True only after a fresh create with no saved state. The first updateListView that sees both
     * a playlist and a bound service may start track 0, and then clears it.
     */
    boolean pendingListSync;
    CacheStore pendingLoader;
    /**
     * The last text passed to setTrackTitle. It is compared with the "no track" string by the
     * receivers and saved as "StatusText".
     */
    String statusText;
    boolean audioCacheBound;
    private View trackInfoView;
    AudioService audioService;
    private CacheSyncTask14 trackInfoTask;
    /**
     * Metadata shown by dialog 2. All six strings are saved in onSaveInstanceState and restored in
     * onCreate, so a rotated dialog shows the same values.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose metadata dialog 3 is loading. It is saved as "GettingTrackInfo" so a
     * recreated activity can resume the load.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running metadata task started by onPrepareDialog. onDestroy cancels it.
     */
    Cancelable trackInfoLoader;
    private Radio93652$AudioServiceReceiver audioServiceReceiver;
    private Radio93652$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93652$PlaylistManagerReceiver playlistManagerReceiver;
    private ServiceConnection audioServiceConnection;
    /**
     * Whether the track info dialog is showing. onPrepareDialog fills the dialog only when this is
     * set, and onSaveInstanceState records the scroll offset only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Posted on the time view one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater;
    /**
     * Created when the activity is constructed, and used to post the fallback tasks for dialog 3.
     */
    private final Handler mainHandler;
    AudioCacheService audioCacheService;
    private ServiceConnection cacheServiceConnection;
    /**
     * Cached title view. playTrack and onStop null it, and updatePlaybackUi sets the title only
     * while it is null, so nulling it forces a fresh title on the next update.
     */
    private TextView trackTitleView;
    /**
     * A single reused toast, so rapid mode toggles replace the shown text instead of queueing
     * several toasts.
     */
    private Toast statusToast;
    /**
     * List scroll state captured in onSaveInstanceState. onResume applies it once and then clears
     * it.
     */
    private Parcelable listState;
    /**
     * Package-visible because the audio receiver reads and looks it up. onStop nulls it.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Started only while this playlist is paused; the receivers stop it in every other state.
     */
    RepeatingTask progressUpdater;

    static {
        Radio93652.sEnabled = true;
        // A shared helper that resolves the "button_grid" resource by name in onCreate.
        Radio93652.styleHelper = new ThemeHelper();
    }

    public Radio93652() {
        super();
        // The constructor runs before onCreate, so only fields, the service connections and the
        // two position tasks can be set here, with no views yet.
        this.themeStyle = -1;
        this.playerType = PlayerType.STREAM;
        this.statusToast = null;
        this.serviceBound = false;
        this.bindPending = false;
        this.ringtoneMenuEnabled = false;
        this.notificationMenuEnabled = false;
        this.alarmMenuEnabled = false;
        this.shareMenuEnabled = true;
        this.shareActionEnabled = false;
        this.blinkVisible = false;
        this.mainHandler = new Handler();
        this.lastRotation = -1;
        this.audioServiceConnection = new PlaybackServiceConnection5(this);
        this.cacheServiceConnection = new CacheServiceConnection28(this);
        this.progressUpdater = new RepeatingTask(new BlinkTaskAlt(this));
        this.positionUpdater = new ProgressTaskAlt(this);
    }

    /**
     * Builds share text in the form "title (artist, album, year) url" and wraps it in the
     * listening_to string. For example, title "Song", no artist, album "A" and year "1999" give
     * "Song (A, 1999)". An item with no title contributes only its URL, and a null item
     * contributes an empty string.
     */
    private String describeTrack(final AudioItem audioItem) {
        String stringId = "";
        if (audioItem != null) {
            final String title = audioItem.getTitle();
            if (title != null && title.length() > 0) {
                stringId = title;
                final String artist = audioItem.getArtist();
                final String album = audioItem.getAlbum();
                final String year = audioItem.getYear();
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of artist, album or year is
                // present. Each present part after the first is prefixed with ", ".
                if (hasArtist || hasAlbum || hasYear) {
                    stringId += " (";
                    if (hasArtist) {
                        stringId += artist;
                        if (hasAlbum) {
                            stringId = stringId + ", " + album;
                        }
                        if (hasYear) {
                            stringId = stringId + ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        stringId += album;
                        if (hasYear) {
                            stringId = stringId + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        stringId += year;
                    }
                    stringId += ")";
                }
                // For a titled item, the URL is appended only when the item asks for its location
                // to be shown.
                if (audioItem.isLocationShown()) {
                    if (stringId.length() > 0) {
                        stringId += " ";
                    }
                    stringId += audioItem.getUrl();
                }
            }
            else {
                // An untitled item falls back to its URL alone, and this path does not check the
                // location flag.
                final String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    stringId = audioItem.getUrl();
                }
            }
        }
        else {
            stringId = "";
        }
        // The result is always the formatted listening_to resource, even when the track
        // description inside it is empty.
        return this.getString(R.string.listening_to, new Object[] { stringId });
    }

    /**
     * soundType is 1 for a ringtone, 2 for a notification sound or 4 for an alarm sound. The
     * checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid, the item is not a live stream, and for ringtones the device has telephony. The first
     * failed check shows its toast and stops.
     */
    private void setTrackAsSound(final int index, final int soundType) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                if (item != null) {
                    // getSoundTypeName is called only when building the failure text, and it
                    // throws for any type other than 1, 2 or 4.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText((Context)this, (CharSequence)this.getString(R.string.unable_to_set_live_stream, new Object[] { this.getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
                    }
                    else if (!this.hasTelephony() && soundType == 1) {
                        Toast.makeText((Context)this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // SetRingtoneService gets the item, the playlist's folder and the type.
                        // Its result broadcasts reach SetRingtoneReceiver.
                        final Intent intent = new Intent((Context)this, (Class)SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", soundType);
                        this.startService(intent);
                    }
                }
                else {
                    Toast.makeText((Context)this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText((Context)this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.unable_to_set_no_external_storage, new Object[] { this.getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
        }
    }

    private void loadPlaylist(final long maxAgeMillis) {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.action.LOAD", null, (Context)this, (Class)Radio93652_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93652_playlist.json");
        // Callers pass either 86400000 (24 hours) or 0. The answer returns to
        // PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Does nothing for a null list view. It creates the adapter on the first call and later swaps
     * the current playlist into the existing one, so a replaced playlist never gets a second
     * adapter.
     */
    void updateListView(final ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93652));
            }
            else {
                final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            // Restores the scroll position that saveListState wrote under "listIndex" and
            // "listTop", with both keys defaulting to 0 for the top of the list.
            final SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                this.getListView().setSelectionFromTop(preferences.getInt("listIndex", 0), preferences.getInt("listTop", 0));
            }
            // If the playlist or the service is still missing, the flag stays set for a later
            // call. Once both exist, track 0 starts only when the service is idle, or active on a
            // playlist that does not match, and the flag is cleared either way.
            if (this.pendingListSync && this.playlist != null && this.audioService != null) {
                final boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isActive() && !samePlaylist)) {
                    this.playTrack(0);
                }
                this.pendingListSync = false;
            }
        }
    }

    /**
     * The activity's playlist and the service's playlist may be separate objects, so each one gets
     * the mode. The name is then written under "PLAYLIST_MODE", and a non-empty message is shown
     * as a toast.
     */
    private void setPlaylistMode(final PlaylistMode playlistMode, final String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", playlistMode.name());
                // commit writes synchronously, so the stored mode is in place before the toast
                // appears.
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * The service receives the repeat mode through its own setter rather than through a playlist,
     * and the activity's playlist is then updated too. The name is stored under "REPEAT_MODE" in
     * the same preferences file.
     */
    private void setRepeatMode(final RepeatMode repeatMode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Null or empty text shows nothing. Otherwise the single reused toast is created on first use
     * and then only has its text replaced.
     */
    private void showToast(final String text) {
        if (text != null && text.length() > 0) {
            if (this.statusToast == null) {
                this.statusToast = Toast.makeText((Context)this, (CharSequence)"", Toast.LENGTH_SHORT);
            }
            if (this.statusToast != null) {
                this.statusToast.setText((CharSequence)text);
                this.statusToast.show();
            }
        }
    }

    /**
     * Exactly one of the play and pause buttons is visible. Pause shows only when playing is true
     * and the service is on this playlist, so playback of another playlist shows play here.
     */
    void updatePlayPauseButtons(final boolean playing) {
        final boolean showPause = playing && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            }
            else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the audio cache holds a downloaded file for the given uri.
    boolean isTrackCached(final String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * The view is looked up lazily, and the call does nothing when the layout has no time view.
     */
    void setCurrentTimeText(final String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText((CharSequence)text);
        }
    }

    /**
     * The index is set on the activity's playlist first. The item is then read from the adapter at
     * the same position, so the adapter must already hold this playlist. If the service is
     * unbound, only the index changes.
     */
    void playTrack(final int currentTrackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(currentTrackIndex);
        }
        final AudioItem audioItem = (AudioItem)this.getListAdapter().getItem(currentTrackIndex);
        if (audioItem != null) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.refreshPlaylist();
                // Auto-resume is turned off before the play intent, and the playlist is handed
                // over before the index arrives, so the TRACK_INDEX extra refers to this playlist.
                this.audioService.setAutoResume(false);
                final Intent intent = new Intent(this.audioService.getPlayAction(), null, (Context)this, (Class)this.audioService.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", currentTrackIndex);
                this.startService(intent);
                // Nulling the cached title view makes the next updatePlaybackUi set the new
                // track's title.
                this.trackTitleView = null;
                if (!this.serviceBound) {
                    this.bindPending = true;
                    // Flag 1 is BIND_AUTO_CREATE. The same play intent is used for binding, and
                    // bindPending keeps onStart from binding a second time.
                    this.bindService(intent, this.audioServiceConnection, 1);
                }
                else {
                    this.updatePlaybackUi();
                }
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping the track it is currently on.
    void syncServicePlaylist(final Playlist newPlaylist) {
        // With no service or no new playlist, nothing happens. A service without a playlist simply
        // receives the new one.
        if (this.audioService != null && newPlaylist != null) {
            final Playlist currentPlaylist = this.audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkState();
                // When the service holds the activity's old playlist object itself, no index is
                // carried over and only the playback state is copied.
                if (!currentPlaylist.isSameInstance(this.playlist)) {
                    if (!currentPlaylist.matches(newPlaylist)) {
                        // A service playlist that neither is the activity's object nor matches the
                        // new one is left in place, and the service receives nothing.
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // The service's stored index is kept only if it still points at the item being
                    // played. Otherwise the playing item is searched for in the new playlist,
                    // first as an item and then by URL. For example, a stored index of 3 whose
                    // playing item now sits at 5 gives 5.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        final AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new playlist, leaves the new playlist's
                    // own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's current playback state, so list rows drawn
                // from it show the same state as the service.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * statusText is recorded even when the layout has no title view, so saved state and the
     * receivers still see the last title.
     */
    void setTrackTitle(final String statusText) {
        this.statusText = statusText;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText((CharSequence)statusText);
        }
    }

    private String getSoundTypeName(final int soundType) {
        String string;
        switch (soundType) {
            // Only 1, 2 and 4 are accepted. The context menu's group 3 is mapped to type 4 before
            // it reaches this method.
            default: {
                throw new IllegalArgumentException("Invalid type: " + soundType);
            }
            case 1: {
                string = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                string = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                string = this.getString(R.string.alarm_sound);
                break;
            }
        }
        return string;
    }

    /**
     * Builds a playlist descriptor without tracks and publishes it through the manager's static
     * slot. The manager receives the ids of the resource arrays to expand and is asked to save the
     * result. The answer returns as PLAYLIST_EXPANDED or ERROR, and the refresh spinner stays up
     * until then.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), (Class)Radio93652_PlaylistManager.class);
        // The name, source, mode, repeat mode and owner match the direct build in onCreate, so
        // both paths produce playlists that describe the same list.
        final Playlist expanded = new PlaylistExpander(this).setName("Radio93652/radio_playlist_462095_378700_93652").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (expanded != null) {
            Radio93652_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93652_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93652_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93652_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93652_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93652_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            // If the refresh menu item does not exist yet, showRefreshProgress only records the
            // request.
            this.showRefreshProgress();
        }
        else {
            // If no descriptor could be built, the user is told and the current playlist is
            // redrawn unchanged.
            Toast.makeText((Context)this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListView(this.getListView());
        }
    }

    /**
     * The mode comes from the activity's playlist first, then from the service, and otherwise
     * defaults to SEQUENTIAL; stored preferences are not consulted.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            }
            else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Records the first visible row and the pixel offset of its top edge, which updateListView
     * later feeds to setSelectionFromTop. For example, row 4 scrolled 12 px off the top gives
     * listIndex 4 and listTop -12. An empty list gives a top of 0.
     */
    private void saveListState() {
        final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        final View child = this.getListView().getChildAt(0);
        int top;
        if (child == null) {
            top = 0;
        }
        else {
            top = child.getTop();
        }
        final SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            final SharedPreferences.Editor edit = preferences.edit();
            if (edit != null) {
                edit.putInt("listIndex", firstVisiblePosition);
                edit.putInt("listTop", top);
                if (this.playlist != null) {
                    // When a playlist exists, its playback state name and current index are saved
                    // with the scroll position.
                    edit.putString("playerState", this.playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * False whenever the service is unbound or either playlist is missing. The receivers and
     * button handlers use it to decide whether the service is playing this playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
        // Only PHONE_TYPE_NONE counts as no telephony, and an unavailable TelephonyManager counts
        // as having one.
        final boolean hasPhone = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return hasPhone;
    }

    /**
     * Share text is chosen in this order: the service's now-playing text, unless it is the "no
     * track" placeholder, plus the URL when shown; otherwise the activity playlist's current item
     * through describeTrack; otherwise listening_to with the action bar title. It returns a
     * plain-text SEND intent.
     */
    private Intent createShareIntent() {
        CharSequence charSequence = "";
        // While the service has a current track, this branch is used even when the track belongs
        // to another playlist.
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            final String nowPlaying = this.audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
                charSequence = this.getString(R.string.listening_to, new Object[] { nowPlaying });
            }
            final AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null && currentItem.isLocationShown()) {
                if (((String)charSequence).length() > 0) {
                    charSequence = (String)charSequence + " ";
                }
                charSequence = (String)charSequence + currentItem.getUrl();
            }
        }
        else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            // This path runs only when the service has no current track and the activity's
            // playlist has a selected index.
            charSequence = this.describeTrack(this.playlist.getCurrentItem());
        }
        // The title fallback also covers the case where the service path produced no text, for
        // example a placeholder now-playing text with no shown location.
        if (((String)charSequence).length() == 0) {
            charSequence = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeStyle) });
        }
        final Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", charSequence);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has found the refresh item, the request is only flagged so it can
     * be replayed later.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        }
        else {
            this.startProgressWhenReady = true;
        }
    }

    /**
     * The deferred flag is cleared as well, so a spinner request made before the menu existed is
     * dropped.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View)null);
        }
        this.startProgressWhenReady = false;
    }

    /**
     * Does nothing unless the service is on this playlist. When there is no current track, the
     * time shows 0:00 and the buttons still follow the service's playing state.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingThisPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                // The title is set only while the cached view is null, which is after playTrack,
                // after onStop, or on first start.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                final int position = this.audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (position != -1) {
                    this.setCurrentTimeText(TimeFormatter.format(position));
                }
                else {
                    this.setCurrentTimeText("0:00");
                }
                // setCurrentTimeText has just looked up the time view, so the one-second poll can
                // be posted on the first call too.
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            }
            else {
                this.setCurrentTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The activity's playlist is published through the manager's static slot before the SAVE
     * request starts, because the service reads it from there. The PLAYLIST_SAVED reply has no
     * effect.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.action.SAVE", null, (Context)this, (Class)Radio93652_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93652_playlist.json");
        Radio93652_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play, pause and stop are sent to the service as intents whenever it is bound. Previous and
     * next move the service only while it is on this playlist; otherwise they just move the
     * activity's playlist cursor.
     */
    @Override
    public void onClick(final View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    final Intent intent = new Intent(this.audioService.getPlayAction(), null, (Context)this, (Class)this.audioService.getClass());
                    int currentTrackIndex;
                    // With no playlist, index 0 is sent. The player type extra is 3, the same
                    // value onStart binds with.
                    if (this.playlist != null) {
                        currentTrackIndex = this.playlist.getCurrentIndex();
                    }
                    else {
                        currentTrackIndex = 0;
                    }
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", currentTrackIndex);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, (Context)this, (Class)this.audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, (Context)this, (Class)this.audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // If the service is not on this playlist, only the playlist cursor moves and the
                // list is redrawn, and nothing starts playing.
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, (Context)this, (Class)this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText((Context)this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, (Context)this, (Class)this.audioService.getClass()));
                }
                else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
                    if (baseAdapter2 != null) {
                        baseAdapter2.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText((Context)this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button
                // toggles between the two modes.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                }
                else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist it
                // counts as OFF, so the first tap picks ONE_TRACK.
                switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                    case OFF: {
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id carries the list position and the group id chooses the action. An id of -1, or a
     * group with no case here, goes to super.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        if (menuItem.getItemId() != -1) {
            // The same offset as in onCreateContextMenu turns the stored position back into a
            // playlist index.
            final int index = menuItem.getItemId() + this.listOffset;
            switch (menuItem.getGroupId()) {
                default: {
                    return super.onContextItemSelected(menuItem);
                }
                // If the item is the current track of the service's matching playlist, the
                // service's playback position is reset. In both paths the cache service then
                // stores 0 under the item's key, and the list is redrawn only when something
                // changed.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean refreshList;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            refreshList = true;
                        }
                        else {
                            refreshList = false;
                        }
                        if (refreshList) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
                            }
                            refreshList = true;
                        }
                        else if (this.audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getItemKey(index), 0);
                            refreshList = true;
                        }
                        if (refreshList) {
                            final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    return true;
                }
                // Stop, and pause below, act only when the item is the current track of the
                // service's matching playlist; for any other row they do nothing.
                case 17: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean isCurrent;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            isCurrent = true;
                        }
                        else {
                            isCurrent = false;
                        }
                        if (isCurrent) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, (Context)this, (Class)this.audioService.getClass()));
                        }
                    }
                    return true;
                }
                case 16: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean isCurrent;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            isCurrent = true;
                        }
                        else {
                            isCurrent = false;
                        }
                        if (isCurrent) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, (Context)this, (Class)this.audioService.getClass()));
                        }
                    }
                    return true;
                }
                // Groups 15 and 14 both start the chosen row through playTrack.
                case 15: {
                    this.playTrack(index);
                    return true;
                }
                case 14: {
                    this.playTrack(index);
                    return true;
                }
                // Cancels a download by the item's URL, and only while the cache service is bound.
                case 13: {
                    if (this.playlist != null && this.audioCacheService != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUrl());
                        }
                    }
                    return true;
                }
                // Only cacheable items that are not live streams are downloaded. Without a bound
                // cache service, the same request is sent as an intent, with the AUTOPLAY extra
                // matching the third startDownload argument. Group 12 passes false and group 11
                // passes true.
                case 12: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item.getUrl(), false, false);
                            }
                            else {
                                final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), (Class)AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    return true;
                }
                case 11: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(item.getUrl(), false, true);
                            }
                            else {
                                final Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), (Class)AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                this.startService(intent2);
                            }
                        }
                    }
                    return true;
                }
                // Deletes the cached file by URL, either directly or, when the cache service is
                // unbound, through a DELETE intent.
                case 19: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(item.getUrl());
                            }
                            else {
                                final Intent intent3 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, this.getApplicationContext(), (Class)AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                this.startService(intent3);
                            }
                        }
                    }
                    return true;
                }
                // Groups 1, 2 and 3 check their menu flag again before acting. Group 3 passes
                // sound type 4.
                case 1: {
                    if (this.ringtoneMenuEnabled) {
                        this.setTrackAsSound(index, 1);
                    }
                    return true;
                }
                case 2: {
                    if (this.notificationMenuEnabled) {
                        this.setTrackAsSound(index, 2);
                    }
                    return true;
                }
                case 3: {
                    if (this.alarmMenuEnabled) {
                        this.setTrackAsSound(index, 4);
                    }
                    return true;
                }
                // Shares a single row rather than the now-playing track. A missing playlist or
                // item shows a toast and starts no activity.
                case 4: {
                    if (this.shareMenuEnabled) {
                        Intent intent4 = null;
                        if (this.playlist == null) {
                            Toast.makeText((Context)this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        else {
                            final AudioItem item = this.playlist.getItem(index);
                            String stringId;
                            if (item != null) {
                                stringId = this.describeTrack(item);
                                // describeTrack returns the formatted listening_to string, so this
                                // fallback applies only when that string itself is empty.
                                if (stringId.length() == 0) {
                                    stringId = this.getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.themeStyle) });
                                }
                                intent4 = new Intent("android.intent.action.SEND");
                                intent4.setType("text/plain");
                                intent4.putExtra("android.intent.extra.TEXT", stringId);
                            }
                            else {
                                Toast.makeText((Context)this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (intent4 != null) {
                            this.startActivity(intent4);
                        }
                    }
                    return true;
                }
                // Stores the item and shows dialog 3, whose onPrepareDialog starts loading the
                // metadata.
                case 6: {
                    if (this.playlist != null) {
                        final AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            this.pendingTrackInfoItem = item;
                            this.showDialog(3);
                        }
                    }
                    return true;
                }
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets up the views and the action bar, restores the track-info and progress state from the
     * bundle, then picks how the playlist arrives. It is either a load request to the manager, a
     * direct build from resources, or, while the manager is already busy, the manager's pending
     * answer. That answer reaches the receiver only once onStart has registered it.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.audio_list);
        // The controls layout is inflated into the stub. If inflation yields nothing, the stub is
        // hidden.
        final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep their own layout id.
            viewStub.setInflatedId(-1);
            final View inflate = viewStub.inflate();
            if (inflate == null) {
                viewStub.setVisibility(View.GONE);
            }
            else {
                final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color that fails to parse leaves the layout's color unchanged.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {}
                }
            }
        }
        // Only play, pause and stop get this activity as their click listener here.
        if (this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener((View.OnClickListener)this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener((View.OnClickListener)this);
        }
        // The theme is resolved only once, while it is still -1.
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        final ActionBar supportActionBar = this.getSupportActionBar();
        if (supportActionBar != null) {
            ActionBarHelper.setupActionBar(supportActionBar, false, Radio93652.styleHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, supportActionBar, this.themeStyle);
        }
        final ListView listView = this.getListView();
        // Long-presses on the list open the context menu built in onCreateContextMenu.
        this.registerForContextMenu((View)listView);
        // This local is true when a metadata load was pending or the info dialog was showing in
        // the saved state.
        boolean showingTrackInfo = false;
        if (bundle != null) {
            this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if (this.pendingTrackInfoItem != null) {
                showingTrackInfo = true;
            }
            else {
                showingTrackInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = bundle.getString("TrackInfoTitle");
            this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            this.trackInfoArtist = bundle.getString("TrackInfoArtist");
            this.trackInfoYear = bundle.getString("TrackInfoYear");
            this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackInfoDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh create may auto-start track 0. A recreation keeps whatever the service is
        // doing.
        this.pendingListSync = (bundle == null);
        if (!Radio93652_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is idle, expandability is recomputed from the track type and file
            // arrays on every create.
            this.playlistExpandable = Playlist.isExpandable((Context)this, R.array.Radio93652_track_types, R.array.Radio93652_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long millis;
                // 86400000 (24 hours) is used normally, and 0 when the track info dialog was up or
                // loading.
                if (!this.showingTrackInfo && !showingTrackInfo) {
                    millis = 86400000L;
                }
                else {
                    millis = 0L;
                }
                this.loadPlaylist(millis);
            }
            else {
                // Unlike expandPlaylist, this build sets the tracks itself, so the list can be
                // filled at once without the manager.
                this.playlist = new PlaylistExpander(this).setName("Radio93652/radio_playlist_462095_378700_93652").setTracks((Context)this, R.array.Radio93652_track_files, R.array.Radio93652_track_titles, R.array.Radio93652_track_descriptions, R.array.Radio93652_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateListView(listView);
            }
        }
        else {
            // While the manager is busy, expandability is computed only on a fresh create; a
            // recreation keeps the restored value.
            if (bundle == null) {
                this.playlistExpandable = Playlist.isExpandable((Context)this, R.array.Radio93652_track_types, R.array.Radio93652_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            // The refresh spinner is shown at once if an expansion is running, and is deferred if
            // the menu is not built yet.
            if (Radio93652_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        // 3 is STREAM_MUSIC, so the hardware volume keys control playback volume on this screen.
        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.lastRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        // The menu info is cast to AdapterContextMenuInfo, which holds because only the list view
        // is registered for context menus.
        final int position = ((AdapterView.AdapterContextMenuInfo)contextMenuInfo).position;
        // Items store the raw position as their id, and the handler adds the offset again. An
        // invalid index adds no entries.
        final int index = position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            final AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                contextMenu.setHeaderTitle((CharSequence)item.getTitle());
                // The track info entry needs a real item, while the other entries depend only on
                // their flags.
                contextMenu.add(6, position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is also hidden on devices that hasTelephony reports as having no
            // phone.
            if (this.ringtoneMenuEnabled && this.hasTelephony()) {
                contextMenu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationMenuEnabled) {
                contextMenu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmMenuEnabled) {
                contextMenu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareMenuEnabled) {
                contextMenu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track metadata and 3 is the progress dialog shown while
     * the metadata loads. Content is filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialogFactory.create(this);
                break;
            }
            case 2: {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll offset.
                this.trackInfoView = LayoutInflater.from((Context)this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder((Context)this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickAlt2(this)).setOnCancelListener(new ResetLoadingOnCancelAlt(this)).create();
                break;
            }
            // Cancelling this dialog goes to a listener that holds the activity.
            case 3: {
                final ProgressDialog progressDialog = new ProgressDialog((Context)this);
                dialog = progressDialog;
                progressDialog.setMessage((CharSequence)this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadOnCancelAlt2(this));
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
    public boolean onCreateOptionsMenu(final Menu menu) {
        final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider's intent is built when the menu is created, so it reflects the track
        // playing at that time.
        if (this.shareActionEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(this.createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needed, and any deferred spinner request is replayed
        // now that the item exists.
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        }
        else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        final boolean onCreateOptionsMenu = super.onCreateOptionsMenu(menu);
        return onCreateOptionsMenu;
    }

    /**
     * Cancels any running metadata load, drops the service reference and clears the album art
     * drawables before the views are released.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService audioService = this.audioService;
        if (this.trackInfoLoader != null) {
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    /**
     * Taps on rows map to playlist indices with the same offset as the context menu, and each tap
     * plays the tapped row.
     */
    @Override
    protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
        final int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * handled starts true. It is set false for unknown items, for the shuffle items and for repeat
     * items when there is no playlist, so those also reach ActionBarHelper and super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean handled = true;
        switch (menuItem.getItemId()) {
            default: {
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, (Context)this, (Class)this.audioService.getClass()));
                    break;
                }
                break;
            }
            // The scroll position is saved first, so the redraw after expansion returns to the
            // same rows.
            case R.id.refresh: {
                this.saveListState();
                this.expandPlaylist();
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    final AudioService audioService = this.audioService;
                }
                Toast.makeText((Context)this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            }
            // The shuffle items change the mode but still pass the item on through the chain.
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            // The repeat items apply only when a playlist exists; otherwise they fall through to
            // the helpers.
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    break;
                }
                handled = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    break;
                }
                handled = false;
                break;
            }
        }
        // The chain stops at the first handler that returns true.
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list scroll position on every pause, so updateListView can restore it later.
        this.saveListState();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 is filled from the stored metadata fields. Dialog 3 starts the right metadata task
     * for the pending item, or posts an error task when there is none.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set and its view exists.
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        textView.setText((CharSequence)this.trackInfoTitle);
                    }
                    else {
                        textView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                final View viewById = this.trackInfoView.findViewById(R.id.artist_heading);
                final View viewById2 = this.trackInfoView.findViewById(R.id.artist_line);
                final TextView textView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                // For artist, album, year, shoutcast and description alike, the heading, divider
                // line and text are shown only for a non-empty value. Otherwise all three are set
                // to GONE.
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (viewById != null) {
                        viewById.setVisibility(View.VISIBLE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.VISIBLE);
                    }
                    if (textView2 != null) {
                        textView2.setText((CharSequence)this.trackInfoArtist);
                        textView2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById != null) {
                        viewById.setVisibility(View.GONE);
                    }
                    if (viewById2 != null) {
                        viewById2.setVisibility(View.GONE);
                    }
                    if (textView2 != null) {
                        textView2.setVisibility(View.GONE);
                    }
                }
                final View viewById3 = this.trackInfoView.findViewById(R.id.album_heading);
                final View viewById4 = this.trackInfoView.findViewById(R.id.album_line);
                final TextView textView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.VISIBLE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.VISIBLE);
                    }
                    if (textView3 != null) {
                        textView3.setText((CharSequence)this.trackInfoAlbum);
                        textView3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById3 != null) {
                        viewById3.setVisibility(View.GONE);
                    }
                    if (viewById4 != null) {
                        viewById4.setVisibility(View.GONE);
                    }
                    if (textView3 != null) {
                        textView3.setVisibility(View.GONE);
                    }
                }
                final View viewById5 = this.trackInfoView.findViewById(R.id.year_heading);
                final View viewById6 = this.trackInfoView.findViewById(R.id.year_line);
                final TextView textView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.VISIBLE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.VISIBLE);
                    }
                    if (textView4 != null) {
                        textView4.setText((CharSequence)this.trackInfoYear);
                        textView4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById5 != null) {
                        viewById5.setVisibility(View.GONE);
                    }
                    if (viewById6 != null) {
                        viewById6.setVisibility(View.GONE);
                    }
                    if (textView4 != null) {
                        textView4.setVisibility(View.GONE);
                    }
                }
                final View viewById7 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                final View viewById8 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView textView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.VISIBLE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.VISIBLE);
                    }
                    if (textView5 != null) {
                        textView5.setText((CharSequence)this.trackInfoShoutcast);
                        textView5.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (viewById7 != null) {
                        viewById7.setVisibility(View.GONE);
                    }
                    if (viewById8 != null) {
                        viewById8.setVisibility(View.GONE);
                    }
                    if (textView5 != null) {
                        textView5.setVisibility(View.GONE);
                    }
                }
                final View viewById9 = this.trackInfoView.findViewById(R.id.description_heading);
                final View viewById10 = this.trackInfoView.findViewById(R.id.description_line);
                final TextView textView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.VISIBLE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.VISIBLE);
                    }
                    if (textView6 != null) {
                        textView6.setText((CharSequence)this.trackInfoDescription);
                        textView6.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll restore is posted, so it runs after the dialog has been
                            // laid out.
                            scrollView.post((Runnable)new ScrollToPositionTaskAlt3(this, scrollView));
                        }
                    }
                }
                else {
                    if (viewById9 != null) {
                        viewById9.setVisibility(View.GONE);
                    }
                    if (viewById10 != null) {
                        viewById10.setVisibility(View.GONE);
                    }
                    if (textView6 != null) {
                        textView6.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Without a pending item, an error task is posted to the main handler instead of
            // loading.
            if (this.pendingTrackInfoItem != null) {
                final AudioItem pendingTrackInfoItem = this.pendingTrackInfoItem;
                // Live streams are queried through their URL by a remote task. Other items use an
                // asset or file task, and every task is stored so onDestroy can cancel it.
                if (pendingTrackInfoItem.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = pendingTrackInfoItem;
                    final StreamMetadataLoadedListener streamListener = new StreamMetadataLoadedListener(this, pendingTrackInfoItem);
                    final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(streamListener);
                    this.trackInfoLoader = remoteInfoTask;
                    remoteInfoTask.execute(new String[] { pendingTrackInfoItem.getUrl() });
                }
                else {
                    this.pendingTrackInfoItem = pendingTrackInfoItem;
                    final MetadataLoadedListenerAlt metadataListener = new MetadataLoadedListenerAlt(this, pendingTrackInfoItem);
                    if (pendingTrackInfoItem.isAsset()) {
                        final MediaMetadataTask mediaMetadataTask = new MediaMetadataTask(metadataListener);
                        this.trackInfoLoader = mediaMetadataTask;
                        try {
                            final String uri = pendingTrackInfoItem.getUrl();
                            final String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Asset paths are prefixed with the playlist's folder when it is
                            // non-empty. For example, folder "radio" and URL "a.mp3" give
                            // "radio/a.mp3".
                            String string = uri;
                            if (folder != null && !"".equals(folder)) {
                                string = folder + "/" + uri;
                            }
                            mediaMetadataTask.execute(new AssetFileDescriptor[] { this.getAssets().openFd(string) });
                        }
                        catch (IOException ex) {
                            // If the asset cannot be opened, the loading state is cleared and a
                            // no-metadata task is posted with the item.
                            ex.printStackTrace();
                            this.trackInfoLoader = null;
                            this.pendingTrackInfoItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler.post((Runnable)new NoMetadataTaskAlt(this, pendingTrackInfoItem));
                            }
                        }
                    }
                    else {
                        final FileLoadTask fileLoadTask = new FileLoadTask(metadataListener);
                        this.trackInfoLoader = fileLoadTask;
                        fileLoadTask.execute(new String[] { pendingTrackInfoItem.getUrl() });
                    }
                }
            }
            else if (this.mainHandler != null) {
                this.mainHandler.post((Runnable)new ShowTrackErrorTaskAlt(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        final boolean onPrepareOptionsMenu = super.onPrepareOptionsMenu(menu);
        return onPrepareOptionsMenu;
    }

    /**
     * Applies only to expandable playlists. An EXPANDED status expands again, SAVED reloads with
     * the 24-hour limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus read = Radio93652_PlaylistManager.readStatus(this);
            if (read == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            }
            else if (read == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is held until onResume, which applies it once the list is ready.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        this.listState = bundle.getParcelable("listState");
    }

    /**
     * The saved list state is applied once and then cleared, so later resumes keep the current
     * scroll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * onPause clears this flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here match the ones onCreate and onRestoreInstanceState read back.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.listState = this.getListView().onSaveInstanceState();
        bundle.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            bundle.putParcelable("GettingTrackInfo", (Parcelable)this.pendingTrackInfoItem);
        }
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is captured only while the dialog is showing.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
            if (viewById != null) {
                this.trackInfoScrollY = viewById.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", this.trackInfoTitle);
        bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
        bundle.putString("TrackInfoArtist", this.trackInfoArtist);
        bundle.putString("TrackInfoYear", this.trackInfoYear);
        bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", this.trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Reads the player type, binds the audio service once, and registers each of the three
     * receivers only when it is absent. onStop nulls the receivers, so each start registers
     * exactly once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeStyle);
        this.playerType = PodcastPreferences.getPlayMode((Context)this);
        // The START intent uses player type 3, like the play button's intent.
        if (!this.serviceBound && !this.bindPending) {
            this.bindPending = true;
            final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, (Context)this, (Class)AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, 1);
        }
        // These actions cover every broadcast that the audio receiver tests for.
        if (this.audioServiceReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio93652$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, intentFilter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            final IntentFilter intentFilter2 = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentFilter2.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentFilter2.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio93652$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, intentFilter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            final IntentFilter intentFilter3 = new IntentFilter("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter3.addAction("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter3.addAction("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter3.addAction("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter3.addAction("com.mivorio.dev378700.app462095.Radio93652.PlaylistManager.broadcast.ERROR");
            intentFilter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio93652$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, intentFilter3);
            }
        }
        // Runs last, so the controls reflect the service as soon as the activity is visible again.
        this.updatePlaybackUi();
    }

    /**
     * Saves the playlist, cancels the info task, unbinds the service, unregisters every receiver
     * and clears cached views. The cleared views make the next start look them up again and reset
     * the title.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // No save is requested while the manager is already saving or expanding.
        if (this.playlistExpandable && !Radio93652_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        // Both bind flags are reset, so the next onStart binds again.
        if (this.serviceBound) {
            this.unbindService(this.audioServiceConnection);
            this.serviceBound = false;
            this.bindPending = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Clearing the title view makes updatePlaybackUi set the title again after the next start.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService audioService = this.audioService;
    }
}
