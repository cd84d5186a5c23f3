/*
 * Shows a fixed radio playlist in a list and controls its playback through a bound AudioService.
 * On create, the playlist either comes from the Radio93648_PlaylistManager service, which loads a
 * saved JSON copy or expands the resource track arrays, or is built directly from those arrays.
 * The manager's answers arrive as broadcasts handled by PlaylistManagerReceiver. onStart binds the
 * audio service and registers the three receivers, and onStop saves, unbinds and unregisters them.
 * The static helpers let those receivers reach private members. The activity treats itself as the
 * active player only while its playlist matches the service's playlist; refreshPlaybackUi, the
 * button states and the audio receiver check that first.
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
 * Activity to list audio tracks and play them.
 */
public class Radio93648 extends SherlockListActivity implements View.OnClickListener {
    private static boolean verbose = true;
    /**
     * Theme lookup shared by all instances; onCreate uses it to find the "button_grid" resource
     * for the action bar.
     */
    private static ThemeHelper actionBarStyle = new ThemeHelper();
    /**
     * -1 means not yet resolved. onCreate reads it from ActionBarHelper, and it later selects the
     * action-bar title and theme.
     */
    int themeId = -1;

    /**
     * Replaced in onStart by the play mode stored in PodcastPreferences.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One reusable toast, so a second mode change replaces the first message instead of queueing
     * behind it.
     */
    private Toast toast = null;

    /**
     * True while bound to the audio service. onStop unbinds and clears it only when it is set.
     */
    boolean serviceConnected = false;
    /**
     * Set when a bind call has been made but not yet completed, so onStart does not bind a second
     * time.
     */
    private boolean bindingPending = false;

    /**
     * These flags decide which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts. With these initial values, only sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShareAction = false;
    boolean stateFlag = false;

    /**
     * True when the playlist is managed by the playlist manager service rather than built in
     * place. It is kept across recreation and decides whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;

    /**
     * True only for a launch without saved state. updateList may then start track 0 once and
     * clears the flag.
     */
    boolean needsPlaylistSync;

    /**
     * Display rotation captured at the end of onCreate.
     */
    private int rotation = -1;

    /**
     * Set by onRetainNonConfigurationInstance and cleared by the next onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, which applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * The refresh menu item whose action view becomes a spinner. It is null before the options
     * menu exists or when the refresh item was removed.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before refreshItem existed, so onCreateOptionsMenu can show
     * the spinner later.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog content is being shown. It is saved so the dialog fields and
     * scroll position survive recreation.
     */
    boolean showingTrackInfo;
    /**
     * Added to a list position to get the playlist index; at its default of 0 the two are equal.
     */
    private int listOffset;

    /**
     * Main-thread handler that onPrepareDialog uses to post fallback tasks when a metadata request
     * cannot start.
     */
    private final Handler handler = new Handler();

    /**
     * The activity's own playlist. Comparing it with the service's playlist through matches
     * decides whether this screen controls playback.
     */
    Playlist playlist;
    /**
     * Cleared through clearExpandTask.
     */
    CacheStore expandTask;
    /**
     * Looked up lazily by resetProgress and dropped in onStop.
     */
    SeekBar seekBar;
    TextView timeCurrent;
    private Radio93648$AudioServiceReceiver audioReceiver;
    private Radio93648$SetRingtoneReceiver ringtoneReceiver;
    private Radio93648$PlaylistManagerReceiver playlistReceiver;
    private TextView trackTitleView;
    private ImageView albumArt;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    String statusText;
    /**
     * The bound playback service; it is null-checked before use here and cleared in onDestroy.
     */
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Bound cache service. When it is null, the download and delete actions fall back to sending
     * intents to AudioCacheService.
     */
    AudioCacheService cacheService;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask8 loadTask;
    /**
     * The track-info fetch started by onPrepareDialog; onDestroy cancels it.
     */
    Cancelable pendingTask;

    /**
     * playerConnection is the connection passed to bindService in onStart and playTrack and to
     * unbindService in onStop.
     */
    private ServiceConnection playerConnection = new RadioPlaybackConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection26(this);
    /**
     * Started while playback is paused and stopped by stopTicker, which also makes the time text
     * visible again.
     */
    RepeatingTask ticker = new RepeatingTask(new BlinkTask5(this));

    /**
     * Posted to the time view one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater12(this);

    /**
     * Values shown by the track info dialog. They are saved in onSaveInstanceState and read back
     * in onCreate so onPrepareDialog can redraw them.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    private View trackInfoView;
    /**
     * Vertical scroll of the dialog's description area, captured in onSaveInstanceState.
     */
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched. A non-null value restored in onCreate marks the info
     * request as still open.
     */
    AudioItem trackInfoItem;

    /**
     * Formats a position for the time text through TimeFormatter; used for POSITION_CHANGED
     * broadcasts.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the "listening to" text for an item. With a title, any of album, artist and year are
     * added in brackets, comma separated and in that order, and the URL is appended when the item
     * shows its location. Without a title, the URL alone is used. For example, title "Song", no
     * album, artist "Band" and year "1999" give "Song (Band, 1999)". A null item still yields the
     * listening_to string with an empty value.
     */
    private String describeTrack(AudioItem item) {
        String status = "";
        if (item != null) {
            status = item.getTitle();
            // An empty title falls back to the URL, or to an empty string when there is no URL
            // either. The location flag is not consulted on this path.
            if (status == null || status.length() <= 0) {
                status = item.getUrl();
                if (status != null && status.length() > 0) {
                    status = item.getUrl();
                } else {
                    status = "";
                }
            } else {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Brackets are added only when at least one part is present, so a bare title stays
                // bare.
                if (hasAlbum || hasArtist || hasYear) {
                    status = status + " (";
                    if (hasAlbum) {
                        status = status + album;
                        if (hasArtist) {
                            status = status + ", " + artist;
                        }

                        if (hasYear) {
                            status = status + ", " + year;
                        }
                    } else if (hasArtist) {
                        status = status + artist;
                        if (hasYear) {
                            status = status + ", " + year;
                        }
                    } else if (hasYear) {
                        status = status + year;
                    }

                    status = status + ")";
                }

                // A space separates the description from the URL only when the description is
                // non-empty.
                if (item.isLocationShown()) {
                    if (status.length() > 0) {
                        status = status + " ";
                    }

                    status = status + item.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, status);
    }

    /**
     * Asks SetRingtoneService to install the track at a playlist position as a ringtone (1),
     * notification sound (2) or alarm sound (4). Each failed precondition shows its own toast and
     * stops. External storage must be mounted, a playlist must exist, the position must hold an
     * item, the item must not be a live stream, and a ringtone also needs a phone radio.
     */
    private void setAsSound(int position, int ringtoneType) {
        String sdState = Environment.getExternalStorageState();
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(sdState)) {
            Playlist current = this.playlist;
            if (current != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null, which leads to the could-not-get-item
                // toast instead of an exception.
                if (current.isValidIndex(position)) {
                    item = this.playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, this.getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasPhoneService() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as intent extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, this.getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Asks the playlist manager service to load the saved JSON copy of this playlist, passing
     * maxAge as the MAX_AGE_MILLISECS extra. PlaylistManagerReceiver handles the PLAYLIST_LOADED
     * and PLAYLIST_NOT_LOADED broadcasts registered for this request.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.action.LOAD", null, this, Radio93648_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93648_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Points the list adapter at the current playlist and restores the scroll position written by
     * savePlaybackState. On a fresh launch it may also start playback. A null listView skips all
     * of it.
     */
    private void updateList(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only swap its playlist, so the ListView
            // keeps the same adapter.
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93648));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            // The restore uses the activity's own list view, not the listView argument. Index and
            // top default to 0, the head of the list.
            SharedPreferences prefs = this.getPreferences(0);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }

            // One-shot start on a fresh launch: track 0 plays when the service is idle, or when it
            // is active on another playlist. The flag is cleared even when nothing is played, so
            // this check passes at most once per creation.
            if (this.needsPlaylistSync && this.playlist != null && this.audioService != null) {
                boolean isSamePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || this.audioService.isActive() && !isSamePlaylist) {
                    this.playTrack(0);
                }

                this.needsPlaylistSync = false;
            }
        }

    }

    /**
     * Gives the receivers access to the private updateList.
     */
    static void refreshList(Radio93648 radio, ListView listView) {
        radio.updateList(listView);
    }

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object. It stores the mode name under PLAYLIST_MODE in shared preferences and
     * shows the message if it has text.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }

        Playlist current = this.audioService != null ?
                this.audioService.getPlaylist() : null;
        if (current != null) {
            current.setPlaylistMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the value is stored before the toast appears.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Same steps as setPlaylistMode, but for the repeat mode. The service is told through its own
     * setRepeatMode, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            this.showToast(message);
        }

    }

    /**
     * Null or empty messages show nothing. The single toast is created on first use and afterwards
     * only has its text replaced.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }

    }

    /**
     * Pause appears only when the caller reports playing and this activity's playlist is the one
     * the service plays; otherwise play appears. When both buttons exist, exactly one is visible.
     * Buttons are looked up on first use and skipped if the layout lacks them.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && this.isPlaylistActive();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            if (isPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            if (isPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Constant false; calls to it change nothing.
     */
    static boolean usesAudioCache() {
        return false;
    }

    /**
     * True when the cache service maps the URI to a path that exists on disk. The checks run in
     * order, so a null service or a null or empty URI returns false before the lookup.
     */
    static boolean isCached(Radio93648 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getStringValue(uri)).exists();
    }

    /**
     * Selects the track, hands the playlist to the service with auto-resume off, and sends the
     * play action with the track index. The list adapter must already be set, because the item is
     * read through it. Clearing trackTitleView makes the next refreshPlaybackUi read the title
     * from the service again. A binding is also requested here if none exists.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }

        // A null item, or no bound service, leaves only the index change.
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null,
                    this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            this.startService(intent);
            this.trackTitleView = null;
            // When already connected, the screen is refreshed at once; otherwise it waits for the
            // binding.
            if (!this.serviceConnected) {
                this.bindingPending = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }

    }

    // Hands the given playlist to the service, keeping the service's current track selected in it.
    static void syncServicePlaylist(Radio93648 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist current = radio.audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // If the service already plays the activity's current playlist, only the playback
                // state is copied. A service playlist that matches neither the current nor the new
                // playlist makes the method return without handing anything over.
                if (!current.matches(radio.playlist)) {
                    if (!current.matches(playlist)) {
                        return;
                    }

                    // Starts from the service's own index. When that index is -1 or no longer
                    // points at the service's current item, the new playlist is searched for that
                    // item, first with indexOf and then by URL. Without a current item, the index
                    // becomes -1.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one out of range, keeps the new playlist's current
                    // selection.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }

                // Copies the service's playback state onto the playlist that is about to be handed
                // over.
                playlist.setPlaybackState(radio.audioService.getState());
            }

            // Also reached when the service had no playlist at all; the service then simply
            // receives the new one.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }

    /**
     * Static entry point for the receivers.
     */
    static void showPlaying(Radio93648 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * The view is looked up on first use; without it the text is dropped.
     */
    private void setTimeText(String text) {
        if (this.timeCurrent == null) {
            this.timeCurrent = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.timeCurrent != null) {
            this.timeCurrent.setText(text);
        }

    }

    /**
     * Constant true.
     */
    static boolean showsTimeText() {
        return true;
    }

    /**
     * Maps the type codes used by setAsSound to their labels: 1 ringtone, 2 notification sound, 4
     * alarm sound. Any other value throws IllegalArgumentException, and the context menu passes
     * only these three.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case 1:
                label = this.getString(R.string.ringtone);
                break;
            case 2:
                label = this.getString(R.string.notification_sound);
                break;
            case 4:
                label = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * statusText is updated even when the view is missing, because the receivers compare it with
     * the no-track placeholder and onSaveInstanceState stores it.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }

    }

    /**
     * Constant true.
     */
    static boolean showsNowPlayingText() {
        return true;
    }

    /**
     * This and the other small static helpers clear a field for callers outside the class and
     * return the cleared value: null, 0 or false.
     */
    static AudioItem clearTrackInfoItem(Radio93648 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    /**
     * Constant false.
     */
    static boolean showsCacheStatus() {
        return false;
    }

    static int resetTrackInfoScroll(Radio93648 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Constant OFF. PlaylistManagerReceiver applies it to each loaded or expanded playlist, so a
     * stored repeat mode is not reapplied there.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancelable clearPendingTask(Radio93648 radio) {
        radio.pendingTask = null;
        return null;
    }

    /**
     * Starts a rebuild of the playlist from the resource arrays. An empty named playlist is built
     * first and placed in the manager's static current-playlist slot. The manager service is then
     * asked to expand it from the file, title, description and type arrays and to save the result.
     * The spinner stays until PlaylistManagerReceiver hides it on PLAYLIST_EXPANDED or on an
     * ERROR_EXPANDING status.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio93648_PlaylistManager.class);
        // Carries the current playlist mode over and resets repeat to OFF.
        Playlist newPlaylist = (new PlaylistExpander(this)).setName("Radio93648/radio_playlist_462095_378700_93648").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newPlaylist != null) {
            Radio93648_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93648_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93648_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93648_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93648_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93648_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshSpinner();
        } else {
            // If building failed, the list is refreshed with whatever playlist the activity
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }

    }

    /**
     * Prefers the activity's playlist, then the bound service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset from the top, so updateList can restore
     * the exact scroll position. When a playlist exists, it also stores the playlist's playback
     * state and current track. An empty list stores offset 0.
     */
    private void savePlaybackState() {
        int index = this.getListView().getFirstVisiblePosition();
        View topItem = this.getListView().getChildAt(0);
        int top = topItem == null ? 0 : topItem.getTop();
        SharedPreferences prefs = this.getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }

    }

    /**
     * Static entry points for the receivers, forwarding to the private setters.
     */
    static void updateTrackTitle(Radio93648 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void updateTimeText(Radio93648 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * True only when a service is bound, the activity has a playlist and the two playlists match.
     * It is false during startup, before binding.
     */
    final boolean isPlaylistActive() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Acts only when both the ticker and the time view exist; it then stops the ticker and leaves
     * the time visible.
     */
    static void stopTicker(Radio93648 radio) {
        if (radio.ticker != null && radio.timeCurrent != null) {
            radio.ticker.stop();
            radio.timeCurrent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "phone" is Context.TELEPHONY_SERVICE. A missing manager counts as having a phone, and only
     * PHONE_TYPE_NONE returns false.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService("phone");
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the plain-text share intent. While the service has a current track, its now-playing
     * text is used unless it is the no-track placeholder, followed by the URL when the item shows
     * its location. Otherwise the activity's current item is described. If all of that is empty,
     * the text names the action-bar title.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, title);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }

                shareText = shareText + item.getUrl();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.describeTrack(this.playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Without the menu item yet, the request is remembered, and onCreateOptionsMenu shows the
     * spinner once the item exists.
     */
    private void showRefreshSpinner() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.startProgressWhenReady = false;
        } else {
            this.startProgressWhenReady = true;
        }

    }

    /**
     * Looks up the seek bar if needed, then sets it and the time text back to the start.
     */
    static void resetProgress(Radio93648 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }

        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }

        radio.setTimeText("0:00");
    }

    /**
     * Also cancels any deferred spinner request.
     */
    final void hideRefreshSpinner() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.startProgressWhenReady = false;
    }

    /**
     * Brings the controls in line with the service, but only when this playlist is the one being
     * played. The title is taken from the service only while trackTitleView is null, which is the
     * case after playTrack or onStop has cleared it. A position of -1 shows 0:00. While the
     * service is playing, positionUpdater is posted one second later.
     */
    final void refreshPlaybackUi() {
        if (this.audioService != null && this.isPlaylistActive()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }

                if (this.audioService.isPlaying() && this.timeCurrent != null) {
                    this.timeCurrent.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }

            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }

    }

    /**
     * The playlist travels through the manager's static current-playlist slot rather than the
     * intent. It is placed there before the service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.action.SAVE", null, this, Radio93648_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93648_playlist.json");
        Radio93648_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Starts the ticker if one exists.
     */
    static void startTicker(Radio93648 radio) {
        if (radio.ticker != null) {
            radio.ticker.start();
        }
    }

    /**
     * Static entry point that plays the first track.
     */
    static void playFirstTrack(Radio93648 radio) {
        radio.playTrack(0);
    }

    static boolean clearPlaylistSync(Radio93648 radio) {
        radio.needsPlaylistSync = false;
        return false;
    }

    static CacheStore clearExpandTask(Radio93648 radio) {
        radio.expandTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets the lifecycle helper see the press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play, pause and stop send the service's own action strings.
     * Previous and next go to the service only while it plays this playlist; otherwise they move
     * the selection in the local playlist and redraw the list. Shuffle toggles between SEQUENTIAL
     * and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    // The playlist is handed over first so the service plays the index from this
                    // list; with no playlist, the index sent is 0.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null,
                            this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getPauseAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlaylistActive()) {
                    Intent intent = new Intent(this.audioService.getPreviousAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlaylistActive()) {
                    Intent intent = new Intent(this.audioService.getNextAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // A null playlist counts as OFF, so the first press turns on single-track repeat.
                switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }

        }
    }

    /**
     * The item id carries the list position set by onCreateContextMenu, and the group id selects
     * the action; listOffset turns the position into a playlist index. onCreateContextMenu adds
     * groups 1, 2, 3, 4 and 6, and any group not listed here goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int index = item.getItemId();
        // INVALID_POSITION is -1; such items go straight to the superclass.
        if (index != AdapterView.INVALID_POSITION) {
            index += this.listOffset;

            AudioItem audioItem;
            Intent intent;
            switch (item.getGroupId()) {
                case 1:
                    if (this.ringtoneAllowed) {
                        this.setAsSound(index, 1);
                    }
                    break;
                case 2:
                    if (this.notificationAllowed) {
                        this.setAsSound(index, 2);
                    }
                    break;
                case 3:
                    if (this.alarmAllowed) {
                        // The alarm group passes type code 4, matching getTypeLabel.
                        this.setAsSound(index, 4);
                    }
                    break;
                case 4:
                    // Shares the description of one row. If that text is empty, the action-bar
                    // title is used instead.
                    if (this.shareAllowed) {
                        intent = null;
                        if (this.playlist != null) {
                            audioItem = this.playlist.getItem(index);
                            if (audioItem != null) {
                                String shareText = this.describeTrack(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Remembers the item and opens the progress dialog (id 3);
                            // onPrepareDialog then starts fetching info for trackInfoItem.
                            this.trackInfoItem = audioItem;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        // Downloads are offered only for cacheable items that are not live
                        // streams. With a bound cache service, the download starts directly and
                        // the break skips the intent; otherwise AudioCacheService receives a
                        // DOWNLOAD intent. Groups 11 and 12 differ only in the last startDownload
                        // argument and the AUTOPLAY extra.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(audioItem.getUrl(), false, true);
                                break;
                            }

                            intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                            this.startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (this.cacheService != null) {
                                this.cacheService.startDownload(audioItem.getUrl(), false, false);
                                break;
                            }

                            intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                    null, this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                            this.startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (this.playlist != null && this.cacheService != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            this.cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                // Both groups start the track at that index.
                case 14:
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service plays.
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Resets the saved position of a row. For the service's current track, the service
                // position is reset too, and the value stored under the item's key in the cache
                // service becomes 0. The list is redrawn only when something changed; for example,
                // a non-current row with no cache service changes nothing.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean changed;
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if (this.cacheService != null) {
                                this.cacheService.putInt(this.playlist.getItemKey(index), 0);
                            }
                            changed = true;
                        } else if (this.cacheService != null) {
                            this.cacheService.putInt(this.playlist.getItemKey(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (this.playlist != null) {
                        audioItem = this.playlist.getItem(index);
                        if (audioItem != null) {
                            // Deletes directly through the bound cache service, or otherwise by a
                            // DELETE intent to AudioCacheService.
                            if (this.cacheService != null) {
                                this.cacheService.deleteCachedFile(audioItem.getUrl());
                                break;
                            }

                            intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                    this.getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            this.startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the list screen and decides where the playlist comes from. When the manager service
     * is not already loading or expanding, an expandable playlist is loaded from its saved copy,
     * and a fixed one is built from the resource arrays and shown immediately. While the manager
     * is busy, nothing is started, and the spinner is shown if it is expanding. Saved state
     * restores the track info dialog and the title.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            // The controls stub is filled with the radio control layout. -1 is View.NO_ID, so the
            // inflated view keeps its own id.
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(-1);
            View inflatedView = musicControlsStub.inflate();
            if (inflatedView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // A colour string that fails to parse leaves the default colour.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }

        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }

        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyle.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView listView = this.getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        boolean open3rd = false;
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // An item still being inspected marks the info request as open, which later selects a
            // zero max age for the playlist load.
            if (this.trackInfoItem != null) {
                open3rd = true;
            }

            this.trackTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackYear = savedInstanceState.getString("TrackInfoYear");
            this.trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Restores the title view from the saved status text.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh launch may auto-start playback in updateList.
        this.needsPlaylistSync = savedInstanceState == null;
        if (!Radio93648_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93648_track_types,
                    R.array.Radio93648_track_files);

            if (this.playlistExpandable) {
                this.needRefreshAction = this.playlistExpandable;
                // 24 × 60 × 60 × 1000 = 86,400,000 ms, one day. While the track info dialog is
                // showing or its info is being fetched, 0 is passed instead.
                long cacheAge = !this.showingTrackInfo && !open3rd ?
                        24L * 60L * 60L * 1000L : 0L;
                this.loadPlaylist(cacheAge);
            } else {
                // A non-expandable playlist is built in place from the four resource arrays, with
                // the current mode and repeat OFF, then listed at once.
                this.playlist = (new PlaylistExpander(this)).setName("Radio93648/radio_playlist_462095_378700_93648").setTracks(this, R.array.Radio93648_track_files, R.array.Radio93648_track_titles, R.array.Radio93648_track_descriptions, R.array.Radio93648_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            // On a fresh launch the flags are computed here, since there is no saved state to
            // supply them.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable =
                        Playlist.isExpandable(this,
                                R.array.Radio93648_track_types,
                                R.array.Radio93648_track_files);
            }

            if (Radio93648_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }

        // Stream 3 is AudioManager.STREAM_MUSIC, so the volume keys control media volume on this
        // screen.
        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        // "window" is Context.WINDOW_SERVICE.
        WindowManager wm = (WindowManager) this.getSystemService("window");
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }

    }

    /**
     * Items carry the list position as their id, and onContextItemSelected adds listOffset again.
     * Entries are added only for a valid playlist index, and the ringtone entry also needs a
     * phone.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (this.ringtoneAllowed && this.hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (this.notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 is the track info view, kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Dialog 3 is an indeterminate progress dialog shown
     * while info is fetched.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = (new AlertDialog.Builder(this))
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this))
                        .setOnCancelListener(new DialogCancelListener9(this))
                        .create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(this.getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new CancelLoadingListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Builds the options menu from two resources. The share item is removed unless showShareAction
     * is set. The refresh item is kept only when needRefreshAction is set, and in that case a
     * deferred spinner request is honoured now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.showShareAction) {
            MenuItem settingsItem = menu.findItem(R.id.share);
            if (settingsItem != null) {
                ShareActionProvider share = (ShareActionProvider) settingsItem.getActionProvider();
                if (share != null) {
                    share.setShareHistoryFileName("share_history.xml");
                    share.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch and drops the references to the service, the info item and the
     * album art images. Unbinding is done in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }

        this.trackInfoItem = null;
        this.audioService = null;

        if (this.albumArt != null) {
            this.albumArt.setImageDrawable(null);
            this.albumArt.setBackgroundDrawable(null);
            this.albumArt = null;
        }

    }

    /**
     * Position plus listOffset gives the playlist index; a negative index is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + this.listOffset;
        if (index >= 0) {
            this.playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position before asking for a rebuild. The shuffle cases apply the
     * mode but leave handled false, so ActionBarHelper and the superclass still see the item.
     * Repeat cases count as handled only when a playlist exists. goto_current_track shows the
     * no-current-track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null,
                            this, this.audioService.getClass());
                    this.startService(intent);
                }

                handled = true;
                break;
            case R.id.refresh:
                this.savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * The list position and playback state are saved on each pause so updateList can restore them.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.retainingInstance = false;
    }

    /**
     * Dialog 2 fills the track info view. Artist, album, year, shoutcast and description each have
     * a heading, a divider and a text; all three are shown for a non-empty value and hidden
     * otherwise. Dialog 3 starts the info fetch for trackInfoItem: a live stream through
     * RemoteInfoTask on its URL, an asset through MediaMetadataTask on the opened asset file, and
     * anything else through FileLoadTask. The started task is kept in pendingTask so it can be
     * cancelled.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // Fields are filled only while showingTrackInfo is set and the view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView label;
                View heading;
                TextView text;
                label = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (label != null) {
                    if (this.trackTitle != null && this.trackTitle.length() > 0) {
                        label.setText(this.trackTitle);
                    } else {
                        // An empty title shows a placeholder instead of hiding the row.
                        label.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackArtist != null && this.trackArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackYear != null && this.trackYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackDescription != null && this.trackDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(this.trackDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so the saved scroll position is applied after the description
                            // has been laid out.
                            scrollView.post(new ScrollToPositionTask5(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem infoItem = this.trackInfoItem;
            if (infoItem != null) {
                if (infoItem.getTrackType().isLiveStream()) {
                    this.trackInfoItem = infoItem;
                    ShoutcastMetadataListener metadataListener = new ShoutcastMetadataListener(this, infoItem);
                    RemoteInfoTask task = new RemoteInfoTask(metadataListener);
                    this.pendingTask = task;
                    task.execute(new String[]{infoItem.getUrl()});
                } else {
                    this.trackInfoItem = infoItem;
                    TrackInfoReceiver infoReceiver = new TrackInfoReceiver(this, infoItem);
                    if (infoItem.isAsset()) {
                        MediaMetadataTask metadataTask = new MediaMetadataTask(infoReceiver);
                        this.pendingTask = metadataTask;

                        try {
                            String uri = infoItem.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // Folder "radio" and URL "a.mp3" give "radio/a.mp3"; a null or empty
                            // folder uses the URL as the asset path.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the pending task and item are cleared
                            // and ShowTrackInfoTask4 is posted for the item.
                            e.printStackTrace();
                            this.pendingTask = null;
                            this.trackInfoItem = null;
                            if (this.handler != null) {
                                this.handler.post(new ShowTrackInfoTask4(this, infoItem));
                            }
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(infoReceiver);
                        this.pendingTask = fileTask;
                        fileTask.execute(new String[]{infoItem.getUrl()});
                    }
                }
            } else if (this.handler != null) {
                // With no item to inspect, UnableToGetInfoToast is posted instead.
                this.handler.post(new UnableToGetInfoToast(this));
            }
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a managed playlist, the manager's last status decides the reload. EXPANDED expands
     * again, and SAVED reloads the saved copy with a one-day max age (86,400,000 ms). Other
     * statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93648_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }

    }

    /**
     * Held until onResume applies it to the list.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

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
     * Marks the instance as being carried across a configuration change; onPause resets it.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back. The dialog
     * scroll position is written only while the dialog content is shown, so otherwise onCreate
     * reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackTitle);
        outState.putString("TrackInfoAlbum", this.trackAlbum);
        outState.putString("TrackInfoArtist", this.trackArtist);
        outState.putString("TrackInfoYear", this.trackYear);
        outState.putString("TrackInfoShoutcast", this.trackShoutcast);
        outState.putString("TrackInfoDescription", this.trackDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to the audio service unless a binding exists or is pending, then registers the three
     * receivers. Each receiver is created only when null, and onStop nulls them, so each start
     * registers one fresh set. The final refreshPlaybackUi does nothing while audioService is
     * null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerMode = PodcastPreferences.getPlayMode(this);
        if (!this.serviceConnected && !this.bindingPending) {
            this.bindingPending = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START",
                    null, this, AudioService.class);
            // The START action carries player type 3, in the same extra the play button uses.
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (this.audioReceiver == null) {
            IntentFilter f = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            f.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            f.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            f.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            f.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            f.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio93648$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, f);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio93648$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.mivorio.dev378700.app462095.Radio93648.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio93648$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, playlistFilter);
            }
        }

        this.refreshPlaybackUi();
    }

    /**
     * Saves a managed playlist unless the manager is already saving or expanding, then cancels the
     * load task, unbinds, unregisters the receivers and drops cached views. Clearing
     * trackTitleView makes the next refreshPlaybackUi fetch the title again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio93648_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        // Unbinding happens only after a completed connection; both flags are then reset so
        // onStart binds again.
        if (this.serviceConnected) {
            this.unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.bindingPending = false;
        }

        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshSpinner();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
