/*
 * Shows a radio playlist in a list screen and drives playback through AudioService with
 * startService intents built from the service's own action strings. onCreate builds the playlist
 * from string-array resources or asks Radio93662_PlaylistManager to load or expand it; results
 * return as broadcasts whose receiver writes the playlist field. onStart binds the service and
 * registers three receivers, and onStop unbinds and unregisters them, so the two stay paired. The
 * receivers share package-level fields with this activity, such as playlist, audioService,
 * statusText, seekBar and timeCurrentView. Context menus add ringtone, share, caching and
 * track-information actions, the last filled into a dialog by background tasks.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

public class Radio93662 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared across instances; onCreate uses it to resolve the button_grid resource id for the
     * action bar.
     */
    private static ThemeHelper buttonGridHelper = new ThemeHelper();
    private static boolean debugFlag = true;

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper and later calls reuse
     * it.
     */
    int actionBarTheme = -1;

    /**
     * Last title passed to setTrackTitle, kept even when the title view is missing; saved across
     * recreation and compared by the audio receiver with the no_track string.
     */
    String statusText;

    /**
     * Reread from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Set only when the options menu keeps the refresh action; while null, progress requests are
     * deferred through showProgressWhenReady.
     */
    private MenuItem refreshItem;
    private int displayRotation = -1;
    /**
     * List scroll state captured in onRestoreInstanceState and applied once in the next onResume,
     * then cleared.
     */
    private Parcelable listState;
    /**
     * One toast is reused, so a new status message replaces the text of the one on screen instead
     * of queuing behind it.
     */
    private Toast statusToast = null;
    /**
     * True only when the activity starts without saved state; the first updateListView that sees
     * both a playlist and a service may start track 0 and then clears it.
     */
    boolean initialLoad;

    private View trackInfoView;

    Playlist playlist;
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so onStart and playTrack don't bind twice before the
     * connection arrives; reset with serviceBound in onStop.
     */
    private boolean bindRequested = false;
    private boolean retainingConfig = false;
    /**
     * Context-menu permissions: the ringtone, notification-sound, alarm-sound and share items are
     * added and handled only while the matching flag is true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Remembers a progress request made before the refresh menu item exists; onCreateOptionsMenu
     * replays it.
     */
    private boolean showProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; set when the playlist can be expanded.
     */
    private boolean needRefreshAction;
    /**
     * Whether the resource track lists are turned into a playlist through the playlist manager
     * rather than being built directly.
     */
    private boolean playlistExpandable;
    /**
     * Track-information dialog state, saved in onSaveInstanceState and restored in onCreate so the
     * dialog can be refilled after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose information dialog 3 is fetching; saved as GettingTrackInfo, and its presence on
     * restore makes onCreate load with a zero max age.
     */
    AudioItem pendingTrack;
    /**
     * Running information task, cancelled in onDestroy.
     */
    Cancelable infoTask;
    private boolean showShareAction = false;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the thread that constructed it.
     */
    private final Handler uiHandler = new Handler();

    private Radio93662$AudioServiceReceiver audioReceiver;

    private Radio93662$PlaylistManagerReceiver playlistReceiver;

    private Radio93662$SetRingtoneReceiver ringtoneReceiver;

    private ServiceConnection audioConnection = new AudioServiceConnection5(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection493662(this);

    private CacheSyncTask93662 loadTask;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView albumArtView;

    AudioCacheService audioCacheService;
    AudioService audioService;
    boolean hasPendingStart = false;

    /**
     * Added to list positions to turn them into playlist indexes in clicks and context menus.
     */
    private int listOffset;

    CacheStore pendingLoader;
    /**
     * Started by the receivers while the service is paused and stopped on the other states.
     */
    RepeatingTask seekTicker = new RepeatingTask(new BlinkRunnable93662(this));

    /**
     * Posted one second after updatePlaybackUi finds the service playing.
     */
    Runnable positionUpdater = new ProgressUpdater293662(this);

    /**
     * Builds the sharing text for a track: the title, then whichever of album, artist and year are
     * present in brackets, then the URL when the item says its location is shown. Example: title
     * "Song", album "A", no artist, year "1999" gives "Song (A, 1999)". A null track gives an
     * empty description, and every result is wrapped in the listening_to string.
     */
    private String describeTrack(AudioItem track) {
        String message = "";

        if (track != null) {
            message = track.getTitle();
            // With no title the URL alone stands in, and no bracketed details or second URL are
            // added.
            if (message == null || message.length() <= 0) {
                String filename = track.getUrl();
                if (filename != null && filename.length() > 0) {
                    message = track.getUrl();
                } else {
                    message = "";
                }
            } else {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    message += " (";
                    if (haveAlbum) {
                        message += album;
                        if (haveArtist) {
                            message += ", " + artist;
                        }
                        if (haveYear) {
                            message += ", " + year;
                        }
                    } else if (haveArtist) {
                        message += artist;
                        if (haveYear) {
                            message += ", " + year;
                        }
                    } else if (haveYear) {
                        message += year;
                    }
                    message += ")";
                }

                if (track.isLocationShown()) {
                    if (message.length() > 0) {
                        message += " ";
                    }
                    message += track.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, message);
    }

    /**
     * Sends the track at a list position to SetRingtoneService as a ringtone, notification or
     * alarm sound. A failed check shows a long toast instead: external storage must be mounted, a
     * playlist must exist, the position must hold an item, live streams are refused for any type
     * and ringtones need telephony. type must be one of the three RingtoneManager types, since the
     * failure messages format it through getSoundTypeLabel, which throws otherwise.
     */
    private void setAsSound(int position, int type) {
        String message;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        message = getString(R.string.unable_to_set_live_stream, getSoundTypeLabel(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist's folder and the type travel as extras; the
                        // outcome comes back as a RINGTONE_SET or ERROR broadcast.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeLabel(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAge through unchanged;
     * onCreate passes one day, or 0 when track information was being shown or fetched. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.LOAD", null, this, Radio93662_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93662_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list, creating the adapter the first time and swapping its
     * playlist afterwards, then restores the scroll position savePlaybackPosition stored. A null
     * list view makes the whole call do nothing.
     */
    void updateListView(ListView listView) {
        SharedPreferences prefs;
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93662));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // listIndex and listTop default to 0, so a first run scrolls to the top.
            prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Auto-play on first load: track 0 starts when the service is idle, or active on a
            // different playlist. initialLoad stays true while the playlist or service is missing,
            // so a later call can still do it; once checked it is cleared whether or not playback
            // started.
            if (initialLoad && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Applies the mode to the activity playlist and to the service's playlist, which may be the
     * same object, stores it under PLAYLIST_MODE, and toasts only a non-empty message, so menu
     * calls passing null stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }

        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: the service, the activity playlist and the
     * REPEAT_MODE preference are updated, and a toast appears only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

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

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Null or empty messages are ignored.
     */
    private void showToast(String statusMsg) {
        if (statusMsg != null && statusMsg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(statusMsg);
                statusToast.show();
            }
        }
    }

    /**
     * Once both buttons are found, exactly one of them is visible: pause only when the caller says
     * playing and this activity's playlist is the one the service plays, play in every other case.
     * Each button is looked up on first use if still null.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingHere = false;
        if (isPlaying && isPlayingHere()) {
            isPlayingHere = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlayingHere) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlayingHere) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the audio cache already holds a file for the given path.
    boolean isTrackCached(String path) {
        // The cache's string value stored under the path is treated as a file path; a null or
        // empty path, or no cache service, gives false.
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getStringValue(path)).exists();
    }

    /**
     * Makes a list position the current track and asks the service to play it. The list adapter
     * must already be set, since the item is read from it. The playlist is handed to the service
     * and auto-resume turned off before the play request is sent with TRACK_INDEX.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the title view reference makes the next updatePlaybackUi, which sets the
            // title only when this reference is null, show the new track's text.
            trackTitleView = null;

            // If not yet bound, the same play intent is used to bind; otherwise the controls
            // refresh immediately.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }

        }
    }

    /**
     * The time view is looked up on first use and again after onStop clears it.
     */
    void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * statusText is updated even when no title view exists, so saved state keeps the latest title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps a RingtoneManager type to its label string; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int type) {
        String label = null;

        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return label;
    }

    /**
     * Requests a rebuild of the playlist from the four track resource arrays. A bare playlist
     * carrying name, source, shuffle mode, repeat OFF and owner is placed in the manager's static
     * slot, and the EXPAND intent carries the resource ids and file name with saving after
     * expansion turned on. The result arrives as PLAYLIST_EXPANDED or an ERROR broadcast, and both
     * hide the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93662_PlaylistManager.class);

        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist playlist = builder.setName("Radio93662/radio_playlist_462095_378700_93662").setSource(PlaylistSource.AUTOMATIC).
                setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (playlist != null) {
            Radio93662_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93662_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93662_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93662_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93662_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93662_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            String message = getString(R.string.unable_to_expand_playlist);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Priority order: the activity's playlist, then the service's setting, then SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset so updateListView can restore the exact
     * scroll: row 5 scrolled 12 pixels up is saved as listIndex 5, listTop -12. The playback state
     * and current index are added when a playlist exists.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both a service and a playlist are held and the service's playlist matches
     * this one; the controls and the audio receiver use it to act only on their own playlist.
     */
    final boolean isPlayingHere() {
        if (audioService == null || playlist == null) {
            return false;
        }

        return playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE gives false.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Text for sharing: the service's now-playing text, unless empty or equal to no_track, plus
     * the item's URL when its location is shown; with no current service track, the playlist's
     * current item through describeTrack; and when that still leaves nothing, listening_to with
     * the app title.
     */
    private Intent buildShareIntent() {
        String message = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0) {
                String noTrack = getString(R.string.no_track);
                if (!title.equals(noTrack)) {
                    message = getString(R.string.listening_to, title);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeTrack(item);
        }

        if (message.length() == 0) {
            String app = ActionBarHelper.getTitle(this, actionBarTheme);
            message = getString(R.string.listening_to, app);
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, message);

        return intent;
    }

    /**
     * Before the options menu has created the refresh item, the request is only remembered;
     * onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        } else {
            showProgressWhenReady = true;
        }
    }

    /**
     * Clears the deferred request too, so a hide before the menu exists cancels a pending show.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        showProgressWhenReady = false;
    }

    /**
     * Refreshes title, time and buttons, but only while this activity's playlist is the one
     * playing. The title comes from the service only when the title view reference is null. A
     * position of -1 and a service without a current track both show 0:00, and a playing service
     * also schedules positionUpdater one second later.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlayingHere()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its static current-playlist slot, set before the
     * SAVE request is sent; only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.action.SAVE", null, this, Radio93662_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93662_playlist.json");
        Radio93662_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle helper runs before the default back handling.
     */
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons. Play hands the playlist to the service and starts from its
     * current index, or 0 without a playlist; pause and stop send the service's own actions.
     * Without a service these three buttons do nothing.
     */
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (viewId == R.id.prev) {
                String message;
                // When this playlist is not the one playing, previous and next only move its
                // cursor and redraw the list without starting playback; with no playlist an error
                // toast appears.
                if (isPlayingHere()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                String message;
                if (isPlayingHere()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    message = getString(R.string.error_no_playlist);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; with no playlist the mode counts
                // as OFF, so a tap sets ONE_TRACK on the service and in preferences only.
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

    /**
     * Menu item ids hold the list position and group ids pick the action; onCreateContextMenu adds
     * groups 1 to 4 and 6. Handled groups return true, while an item id of -1 or an unknown group
     * defers to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean isChecked;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // listOffset turns the list position back into a playlist index, as in
            // onCreateContextMenu.
            int position = item.getItemId() + listOffset;
            Intent intent;
            switch (item.getGroupId()) {
                case 1:
                    // The sound actions check their permission flag again, so the item does
                    // nothing while its flag is false.
                    if (ringtoneAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundAllowed) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    intent = null;
                    // Shares one chosen track with describeTrack text, falling back to the app
                    // title if that text is empty; a missing playlist or item shows an error toast
                    // and starts nothing.
                    if (shareAllowed) {
                        AudioItem audioItem = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String message = describeTrack(audioItem);
                                if (message.length() == 0) {
                                    String app = ActionBarHelper.getTitle(this, actionBarTheme);
                                    message = getString(R.string.listening_to, app);
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            } else {
                                String message = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String message = getString(R.string.error_no_playlist);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The track is stored before progress dialog 3 is shown, because its
                            // onPrepareDialog starts the information fetch for pendingTrack.
                            pendingTrack = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Download requests skip items that are not cacheable and live
                            // streams. Without a bound cache service the request goes through a
                            // DOWNLOAD intent carrying the URI and autoplay flag; group 11 asks
                            // for autoplay, group 12 doesn't.
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    String fromUri = audioItem.getUrl();

                                    if (audioCacheService == null) {
                                        intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri);
                                        intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                        startService(intent);
                                    } else {
                                        audioCacheService.startDownload(fromUri, false, true);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getTrackType().isLiveStream()) {
                                String fromUri = audioItem.getUrl();

                                if (audioCacheService == null) {
                                    Intent intent1 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent1.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", fromUri);
                                    intent1.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                    startService(intent1);
                                } else {
                                    audioCacheService.startDownload(fromUri, false, false);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; otherwise nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16:
                    // Pause and stop apply only when the position is the current track of the
                    // playlist the service plays; otherwise nothing is sent.
                    if (audioService != null && playlist != null &&
                            (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent2);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null &&
                            (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent3 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent3);
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        // Resetting the current playing track rewinds the service and zeroes the
                        // value the cache stores under the item's key; another track only has that
                        // value zeroed. When neither can be done, the adapter is not refreshed.
                        boolean resetNow = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
                        if (resetNow) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                        } else {
                            break;
                        }

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file directly when the cache service is bound, else
                    // through a DELETE intent.
                    if (playlist != null) {
                        AudioItem cachedItem = playlist.getItem(position);
                        if (cachedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(cachedItem.getUrl());
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", cachedItem.getUrl());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            isChecked = true;
        } else {
            isChecked = super.onContextItemSelected(item);
        }

        return isChecked;
    }

    /**
     * Sets up the screen and then gets a playlist. The control stub is replaced by the radio
     * controls, buttons are wired, the action-bar theme applied and the list registered for
     * context menus before saved state is read back.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView)inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    // An unparseable colour leaves the title with its layout colour.
                    try {
                        int titleColor = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {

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

        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, buttonGridHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        boolean wasGettingTrackInfo = false;
        // Restores the track-information dialog, the status title and the refresh flags that
        // onSaveInstanceState writes; the keys on both sides must match.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                wasGettingTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        initialLoad = savedInstanceState == null;

        // Playlist work starts only when the manager is not already loading or expanding. An
        // expandable playlist is loaded from its saved file, with the age limit dropped to 0 while
        // track information was showing or being fetched; otherwise the playlist is built straight
        // from the resource arrays.
        if (!Radio93662_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93662_track_types, R.array.Radio93662_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = DateUtils.DAY_IN_MILLIS;
                if (showingTrackInfo || wasGettingTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // Create and display the playlist
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder.setName("Radio93662/radio_playlist_462095_378700_93662").setTracks(this,
                        R.array.Radio93662_track_files, R.array.Radio93662_track_titles, R.array.Radio93662_track_descriptions, R.array.Radio93662_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // A request is already running: expandability is recomputed only on a fresh start,
            // because restored state already carries the flags, and the progress indicator is
            // shown if the manager is expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93662_track_types, R.array.Radio93662_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93662_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        // The display rotation is recorded at creation.
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a row. Each item's id is the raw list position, which
     * onContextItemSelected offsets again, and its group id names the action. An invalid index
     * leaves the menu empty; the track-information item appears only when the item exists, and the
     * ringtone item only on devices with telephony.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = listOffset + info.position;
        if ((this.playlist == null) || (!this.playlist.isValidIndex(position))) {
            return;
        }
        AudioItem audioItem = this.playlist.getItem(position);
        if (audioItem != null) {
            menu.setHeaderTitle(audioItem.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        if (ringtoneAllowed) {
            boolean isPhone = hasTelephony();
            if (isPhone) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
        }

        if (notificationSoundAllowed) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmSoundAllowed) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareAllowed) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about box, 2 the track-information dialog whose view is kept in
     * trackInfoView for onPrepareDialog to fill, and 3 an indeterminate progress dialog shown
     * while information is fetched, with cancellation going to CancelTaskListener93662.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new ClickDismissListener(this));
                builder.setOnCancelListener(new DismissCancelListener93662(this));
                dialog = builder.create();
                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                String message = getString(R.string.getting_track_info);
                progress.setMessage(message);
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener93662(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share action is removed unless showShareAction is set. The refresh item is kept only
     * when needRefreshAction holds, and keeping it also replays a progress request made before the
     * menu existed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = buildShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (showProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any information fetch and drops the pending track, service and album art references
     * so they don't outlive the activity.
     */
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        pendingTrack = null;

        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Clicking a row plays it; a negative index after applying listOffset is ignored.
     */
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Refresh saves the scroll position before expanding again. Shuffle choices leave status
     * false, so they also pass to ActionBarHelper and the superclass; repeat choices count as
     * handled only when a playlist exists.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                status = true;
                break;
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                status = true;
                break;
            case R.id.share:
                Intent intent = buildShareIntent();
                startActivity(intent);
                status = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    status = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    status = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    status = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                String message = getString(R.string.no_current_track);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                status = true;
                break;
            default:
                break;
        }

        // Unhandled items go to ActionBarHelper and then the superclass, whose answer is returned;
        // anything handled above or by the helper returns true.
        if (!status && !ActionBarHelper.handleOptionsItem(this, item)) {
            boolean baseStatus = super.onOptionsItemSelected(item);
            if (!baseStatus) {
                status = false;
            } else {
                status = true;
            }
        } else {
            status = true;
        }

        return status;
    }

    /**
     * Saves the list scroll and player state each time the screen is paused, and clears the flag
     * that onRetainNonConfigurationInstance sets.
     */
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields, or starts the fetch for dialog 3.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            // The dialog view is reused between tracks, so each optional section (artist, album,
            // year, shoutcast, description) is shown with its heading and rule only for non-empty
            // text and hidden explicitly otherwise; an empty title shows the track_has_no_title
            // string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textTitle = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textTitle != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textTitle.setText(trackInfoTitle);
                    } else {
                        String none = getString(R.string.track_has_no_title);
                        textTitle.setText(none);
                    }
                }

                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistRule = trackInfoView.findViewById(R.id.artist_line);
                TextView textArtist = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }

                    if (artistRule != null) {
                        artistRule.setVisibility(View.VISIBLE);
                    }

                    if (textArtist != null) {
                        textArtist.setText(trackInfoArtist);
                        textArtist.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }

                    if (artistRule != null) {
                        artistRule.setVisibility(View.GONE);
                    }

                    if (textArtist != null) {
                        textArtist.setVisibility(View.GONE);
                    }
                }

                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumRule = trackInfoView.findViewById(R.id.album_line);
                TextView textAlbum = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }

                    if (albumRule != null) {
                        albumRule.setVisibility(View.VISIBLE);
                    }

                    if (textAlbum != null) {
                        textAlbum.setText(trackInfoAlbum);
                        textAlbum.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }

                    if (albumRule != null) {
                        albumRule.setVisibility(View.GONE);
                    }

                    if (textAlbum != null) {
                        textAlbum.setVisibility(View.GONE);
                    }
                }

                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearRule = trackInfoView.findViewById(R.id.year_line);
                TextView textYear = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }

                    if (yearRule != null) {
                        yearRule.setVisibility(View.VISIBLE);
                    }

                    if (textYear != null) {
                        textYear.setText(trackInfoYear);
                        textYear.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }

                    if (yearRule != null) {
                        yearRule.setVisibility(View.GONE);
                    }

                    if (textYear != null) {
                        textYear.setVisibility(View.GONE);
                    }
                }

                View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastRule = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastRule != null) {
                        shoutcastRule.setVisibility(View.VISIBLE);
                    }

                    if (textShoutcast != null) {
                        textShoutcast.setText(trackInfoShoutcast);
                        textShoutcast.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }

                    if (shoutcastRule != null) {
                        shoutcastRule.setVisibility(View.GONE);
                    }

                    if (textShoutcast != null) {
                        textShoutcast.setVisibility(View.GONE);
                    }
                }

                View descLabel = trackInfoView.findViewById(R.id.description_heading);
                View descRule = trackInfoView.findViewById(R.id.description_line);
                TextView textDesc = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descLabel != null) {
                        descLabel.setVisibility(View.VISIBLE);
                    }

                    if (descRule != null) {
                        descRule.setVisibility(View.VISIBLE);
                    }

                    if (textDesc != null) {
                        textDesc.setText(trackInfoDescription);
                        textDesc.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs on a later turn of the UI thread, after the new
                            // description text has been set.
                            scrollView.post(new ScrollToPositionRunnable93662(this, scrollView));
                        }
                    }

                } else {
                    if (descLabel != null) {
                        descLabel.setVisibility(View.GONE);
                    }

                    if (descRule != null) {
                        descRule.setVisibility(View.GONE);
                    }

                    if (textDesc != null) {
                        textDesc.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Picks a fetcher by track kind: live streams by URL through RemoteInfoTask, bundled
            // assets through MediaMetadataTask on a file descriptor, and everything else by URL
            // through FileLoadTask. The task is kept in infoTask so onDestroy can cancel it.
            AudioItem audioItem = pendingTrack;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingTrack = audioItem;
                    MetadataCallback93662 callback = new MetadataCallback93662(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoTask = task;
                    task.execute(new String[]{audioItem.getUrl()});
                } else {
                    pendingTrack = audioItem;
                    TrackInfoCallback593662 callback = new TrackInfoCallback593662(this, audioItem);
                    if (audioItem.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        infoTask = task;
                        try {
                            String filename = audioItem.getUrl();
                            // Assets live under the playlist's folder when it is non-empty: folder
                            // "music" and file "a.mp3" open "music/a.mp3".
                            String assetFolder = playlist != null ? playlist.getFolder() : null;
                            if (assetFolder != null && !"".equals(assetFolder)) {
                                filename = assetFolder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            // If the asset can't be opened, the fetch state is cleared and
                            // ShowTrackInfoRunnable93662 is posted with the item instead.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrack = null;
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable93662(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        infoTask = task;
                        task.execute(new String[]{audioItem.getUrl()});
                    }
                }
            } else if (uiHandler != null) {
                // With no pending track, UnableToGetInfoRunnable93662 is posted instead.
                uiHandler.post(new UnableToGetInfoRunnable93662(this));
            }

        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Returning from the background refreshes an expandable playlist according to the manager's
     * last status: EXPANDED starts another expansion, SAVED a load with a one-day limit, and any
     * other status nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93662_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        // The scroll state restored in onRestoreInstanceState is applied once here and then
        // dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining state; onPause clears the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state plus the fields onCreate reads back under the same keys. The
     * dialog's scroll offset is read from the live view only while the dialog shows; otherwise no
     * offset is written and onCreate falls back to 0.
     */
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrack != null) {
            state.putParcelable("GettingTrackInfo", pendingTrack);
        }

        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless a bind is already made or pending, then registers the three
     * receivers. Each receiver is created only when its field is null, and onStop nulls it after
     * unregistering, so each is registered at most once per start. The playback controls are then
     * refreshed from the service.
     */
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

        playbackMode = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // The bind intent uses the START action with player type 3, the same type the play
            // button sends.
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.audioReceiver = new Radio93662$AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.ringtoneReceiver = new Radio93662$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93662.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            this.playlistReceiver = new Radio93662$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                registerReceiver(this.playlistReceiver, filter);
            }
        }

        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * load task, unbinds only when bound, and unregisters each receiver that is registered.
     */
    protected void onStop() {
        super.onStop();
        if ((this.playlistExpandable) && (!Radio93662_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(this.audioConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        // Cached views are dropped so they are looked up again; a null title view also lets the
        // next updatePlaybackUi rewrite the title from the service. Any refresh progress is
        // removed.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
