/*
 * Screen that lists the tracks of a playlist built from the Radio93714 resource arrays and drives
 * a bound AudioService to play them. onCreate either asks Radio93714_PlaylistManager to load a
 * saved JSON playlist, when the track list is expandable, or builds the playlist directly; the
 * receivers registered in onStart then feed back playlist results and playback state, and onStop
 * saves, unbinds and unregisters. Taps on the list, buttons, options and context menu become
 * intents for AudioService, AudioCacheService, SetRingtoneService and the playlist manager. State
 * shared with the receivers and helper classes lives in package-private fields and static access$
 * methods, and track-info results are kept across recreation in the instance-state bundle.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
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

public class Radio93714 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Context-menu group ids; onContextItemSelected switches on the group, and the three ringtone
     * groups map to ringtone types 1, 2 and 4 for setRingtoneFromItem.
     */
    private final static int MENU_CONTEXT_TRACK_INFO = 6;
    private final static int MENU_CONTEXT_SHARE = 4;
    private final static int MENU_CONTEXT_SET_RINGTONE_1 = 1;
    private final static int MENU_CONTEXT_SET_RINGTONE_2 = 2;
    private final static int MENU_CONTEXT_SET_RINGTONE_4 = 3;

    /**
     * Keys in getPreferences(0) written by saveListPosition; the two list keys are read back by
     * updateListView to restore the scroll position.
     */
    private final static String PLAYER_STATE_KEY = "playerState";
    private final static String CURRENT_TRACK_KEY = "currentTrack";

    private final static String LIST_INDEX_KEY = "listIndex";
    private final static String LIST_TOP_KEY = "listTop";

    /**
     * Instance-state bundle keys written in onSaveInstanceState and read in onCreate.
     */
    private final static String TrackInfoTitleKey = "TrackInfoTitle";
    private final static String TrackInfoAlbumKey = "TrackInfoAlbum";
    private final static String TrackInfoArtistKey = "TrackInfoArtist";
    private final static String TrackInfoYearKey = "TrackInfoYear";
    private final static String TrackInfoShoutcastKey = "TrackInfoShoutcast";
    private final static String TrackInfoDescriptionKey = "TrackInfoDescription";

    private final static String StatusTextKey = "StatusText";

    private final static String TrackInfoScrollYKey = "TrackInfoScrollY";
    private final static String ShowingTrackInfoKey = "ShowingTrackInfo";
    private final static String GettingTrackInfoKey = "GettingTrackInfo";
    private final static String StartProgressWhenActionReadyKey = "StartProgressWhenActionReady";
    private final static String NeedRefreshActionKey = "NeedRefreshAction";
    private final static String PlaylistIsExpandableKey = "PlaylistIsExpandable";

    /**
     * Milliseconds before progressUpdater runs after updateNowPlayingUi posts it.
     */
    private final static int PROGRESS_UPDATE_DELAY = 1000;

    private static boolean sDefaultFlag = true;

    /**
     * Used in onCreate to look up the button_grid resource for the action bar.
     */
    private static ThemeHelper sButtonGridHelper = new ThemeHelper();

    /**
     * -1 until onCreate asks ActionBarHelper.getThemeId; then reused for action-bar styling and
     * for the title placed in share texts.
     */
    int themeStyle = -1;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, the maximum age passed when loading the saved playlist
     * on a normal start or restart.
     */
    private final static long MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;

    /**
     * Set from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Single Toast reused by showToast.
     */
    private Toast toast = null;

    private Radio93714$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Playlist shown in the list; may be null until loading finishes, is replaced by
     * PlaylistManagerReceiver and is null-checked by most handlers.
     */
    Playlist playlist;

    private CacheSyncTask5 playlistLoadTask;

    CacheStore loaderTask;

    /**
     * Bound audio service, null while unbound; besides the service connection and receivers, this
     * class only clears it in onDestroy.
     */
    AudioService audioService;

    boolean cacheServiceBound;

    AudioCacheService audioCacheService;

    private Radio93714$AudioServiceReceiver audioReceiver;

    private Radio93714$SetRingtoneReceiver ringtoneReceiver;

    /**
     * serviceBound and bindPending keep onStart and playTrackAt from binding twice; onStop clears
     * both after unbinding.
     */
    boolean serviceBound = false;

    private boolean bindPending = false;

    /**
     * Flags that gate the ringtone, notification, alarm and share context entries and the share
     * action provider in the options menu.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = false;

    TextView currentTimeView;

    SeekBar seekBar;

    boolean blinkVisible = false;

    /**
     * True only after a create without saved state; updateListView then may play track 0 and
     * clears it.
     */
    boolean initialSelectionPending;

    /**
     * Main-thread handler used to post track-info results and errors from onPrepareDialog.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * True when the track arrays form an expandable playlist; such a playlist comes from the
     * playlist manager, is saved in onStop and is reloaded in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Whether the refresh item stays in the options menu; true whenever the playlist is
     * expandable.
     */
    private boolean needRefreshAction;

    /**
     * Set when showRefreshProgress runs before the menu exists, so onCreateOptionsMenu can show
     * the spinner later; kept in the bundle.
     */
    private boolean progressPending;

    /**
     * Refresh menu item, null when the menu has not been built or refresh was removed.
     */
    private MenuItem refreshMenuItem;

    private ServiceConnection audioConnection = new AudioServiceConnection93714(this);

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Cached title view; playTrackAt and onStop clear it, and updateNowPlayingUi only rewrites the
     * title while it is null.
     */
    private TextView trackTitleView;

    private ImageView albumArtView;

    private View trackInfoView;

    /**
     * Metadata task started in onPrepareDialog; cancelled in onDestroy.
     */
    Cancelable trackInfoTask;

    /**
     * Item whose info is being fetched; saved in the bundle, and its presence makes onCreate load
     * the playlist with maximum age 0 instead of one day.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Fetched track details shown by onPrepareDialog; a null or empty value hides that section of
     * the dialog.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    boolean showingTrackInfo;

    /**
     * Scroll offset of the info dialog, saved only while the dialog is showing.
     */
    int trackInfoScrollY;

    /**
     * Last text given to setTrackTitle; kept in the bundle and compared with the no-track string
     * by the audio receiver.
     */
    String statusText;

    /**
     * List scroll state from onRestoreInstanceState, applied once in onResume and then cleared.
     */
    private Parcelable listState;

    /**
     * Added to adapter positions to get playlist indexes in the click and context-menu handlers.
     */
    private int listOffset;

    private ServiceConnection cacheConnection = new Radio93714CacheConnection(this);

    /**
     * Repeating task around Radio93714BlinkTask; started while playback is paused and stopped on
     * the other playback states.
     */
    RepeatingTask updateTimer = new RepeatingTask(new Radio93714BlinkTask(this));

    /**
     * Posted on the time view by updateNowPlayingUi while the service is playing.
     */
    Runnable progressUpdater = new Radio93714ProgressTask(this);

    /**
     * Formats a SEEK_POSITION value for the time text; used by the audio receiver.
     */
    static String access$2800(int i) {
        return TimeFormatter.format(i);
    }

    /**
     * Builds the text for listening_to: the title followed by the non-empty album, artist and year
     * in parentheses, then the URL when the item shows its location. Without a title, the URL
     * alone is used whether or not the location is shown, and a null item formats an empty string.
     * Example: title Song, empty album, artist Band and year 1999 give Song (Band, 1999).
     */
    private String buildNowPlayingText(AudioItem audioitem) {
        boolean flag = false;
        boolean flag1 = false;
        boolean flag2 = false;
        String s = "";
        if (audioitem != null) {
            String s1 = audioitem.getTitle();
            if (s1 == null || s1.length() <= 0) {
                String s6 = audioitem.getUrl();
                if (s6 == null || s6.length() <= 0) {
                    s = "";
                } else {
                    s = audioitem.getUrl();
                }
            } else {
                s = s1;
                String s2 = audioitem.getAlbum();
                String s3 = audioitem.getArtist();
                String s4 = audioitem.getYear();
                if (s2 != null && s2.length() > 0) {
                    flag = true;
                }
                if (s3 != null && s3.length() > 0) {
                    flag1 = true;
                }
                if (s4 != null && s4.length() > 0) {
                    flag2 = true;
                }
                // Commas go only between present parts, so an album alone gives Song (Album) and a
                // year alone gives Song (Year).
                if (flag || flag1 || flag2) {
                    s = s + " (";
                    if (flag) {
                        String s5 = s + s2;
                        if (flag1) {
                            s5 = s5 + ", " + s3;
                        }
                        if (flag2) {
                            s5 = s5 + ", " + s4;
                        }
                        s = s5;
                    } else if (flag1) {
                        s = s + s3;
                        if (flag2) {
                            s = s + ", " + s4;
                        }
                    } else if (flag2) {
                        s = s + s4;
                    }
                    s = s + ")";
                }
                // A space separates the URL from the text before it, which is never empty here
                // because the title is non-empty.
                if (audioitem.isLocationShown()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + audioitem.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, new Object[] { s });
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for type 1, the device has a phone; the first failing check
     * shows a toast, otherwise SetRingtoneService is started with the item, the playlist folder
     * and the type. getRingtoneTypeName throws for types other than 1, 2 and 4, but only the
     * storage and live-stream toasts call it.
     */
    private void setRingtoneFromItem(int index, int type) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    new Object[] { getRingtoneTypeName(type) }),
                    Toast.LENGTH_LONG).show();
        else if (playlist != null) {
            AudioItem audioitem;
            if (playlist.isValidIndex(index)) {
                audioitem = playlist.getItem(index);
            } else {
                audioitem = null;
            }
            if (audioitem != null) {
                if (audioitem.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                            new Object[] { getRingtoneTypeName(type) }),
                            Toast.LENGTH_LONG).show();
                } else if (!hasPhoneService() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioitem);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Radio93714_playlist.json with l as the maximum age in
     * milliseconds; PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylist(long l) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.LOAD", null, this,
                Radio93714_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93714_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and later only swaps its playlist, then scrolls to the row
     * and pixel offset saved by saveListPosition (0 and 0 when nothing was saved).
     */
    private void updateListView(ListView listview) {
        if (listview == null) {
            return;
        }
        PlaylistAdapter adapter;
        if (getListAdapter() == null) {
            adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93714);
            setListAdapter(adapter);
        } else {
            adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restores the list position every time the list is refreshed, so a reload or expansion
        // keeps the user's place.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int pos = prefs.getInt(LIST_INDEX_KEY, 0);
            int top = prefs.getInt(LIST_TOP_KEY, 0);
            getListView().setSelectionFromTop(pos, top);
        }
        // The first time after a fresh create, track 0 is started when the service is idle, or
        // when it is playing or paused on a different list. The flag is then cleared, so this
        // happens only once.
        if (initialSelectionPending && playlist != null && audioService != null) {
            boolean sameList = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isActive() && !sameList)) {
                playTrackAt(0);
            }
            initialSelectionPending = false;
        }
    }

    static void access$2900(Radio93714 radio, ListView view) {
        radio.updateListView(view);
    }

    /**
     * Sets the mode on both the activity's and the service's playlist, stores its name under
     * PLAYLIST_MODE in the AudioActivity preferences and toasts s when it is non-empty; the
     * options menu passes null, so no toast appears there.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistmode);
        }
        Playlist audioservice_playlist = null;
        if (audioService != null) {
            audioservice_playlist = audioService.getPlaylist();
        }
        if (audioservice_playlist != null) {
            audioservice_playlist.setPlaylistMode(playlistmode);
        }
        SharedPreferences.Editor preferenceseditor;
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (sharedpreferences != null) {
            preferenceseditor = sharedpreferences.edit();
            if (preferenceseditor != null) {
                preferenceseditor.putString("PLAYLIST_MODE", playlistmode.name());
                preferenceseditor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * The service gets the mode directly and the activity's playlist through setRepeatMode; the
     * name is stored under REPEAT_MODE in the same preferences file as the playlist mode.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatmode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatmode);
        }
        SharedPreferences.Editor preferenceseditor;
        SharedPreferences sharedpreferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (sharedpreferences != null) {
            preferenceseditor = sharedpreferences.edit();
            if (preferenceseditor != null) {
                preferenceseditor.putString("REPEAT_MODE", repeatmode.name());
                preferenceseditor.commit();
            }
        }
        if (s != null && s.length() > 0) {
            showToast(s);
        }
    }

    /**
     * Keeps one Toast and only changes its text, so repeated calls reuse a single instance; null
     * or empty text shows nothing.
     */
    private void showToast(String s) {
        if (s != null && s.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Pause is visible only when flag is true and this list is the one the service plays;
     * otherwise play is visible, so exactly one of the two shows when both views exist.
     */
    private void updatePlayPauseButtons(boolean flag) {
        boolean flag2 = flag && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (flag2) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (flag2) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean access$3000() {
        return false;
    }

    /**
     * True only when the cache service is bound, s is non-empty and the path the cache service
     * returns for key s exists as a file.
     */
    static boolean access$3100(Radio93714 radio, String s) {
        return radio.audioCacheService != null && s != null && s.length() > 0
                && new File(radio.audioCacheService.getStringValue(s)).exists();
    }

    /**
     * Marks index i current, hands the playlist to the service and starts its play action with
     * TRACK_INDEX i; the list adapter must already be set because item i is read from it. If the
     * service is not bound yet, binding starts with the same intent; otherwise the now-playing UI
     * is refreshed at once.
     */
    private void playTrackAt(int i) {
        if (playlist != null) {
            playlist.setCurrentIndex(i);
        }
        AudioItem audioitem = (AudioItem)getListAdapter().getItem(i);
        if (audioitem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", i);
            startService(intent);
            // Dropping the cached title view makes the next updateNowPlayingUi write the new
            // track's title.
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, audioConnection, Service.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Gives playlist to the service while keeping the service's position. When the service has no
     * playlist, the list is handed over directly; when its list matches neither the activity's
     * list nor playlist, nothing changes; otherwise the playback state is copied and the list is
     * handed over.
     */
    static void access$3500(Radio93714 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // If the service already plays the activity's list, only the state is copied; the
                // index is synced only when the service's list matches the new playlist.
                if (!servicePlaylist.matches(radio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // When the service's index is -1 or points to another item than the one it
                    // plays, the playing item is searched in the new list by item and then by URL,
                    // giving -1 if neither finds it or nothing is playing.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem audioitem = radio.audioService.getCurrentItem();
                        if (audioitem != null) {
                            index = playlist.indexOf(audioitem);
                            if (index == -1) {
                                index = playlist.indexOfUri(audioitem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An invalid index such as -1 leaves the new list's own current index
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                playlist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void access$3600(Radio93714 radio, boolean flag) {
        radio.updatePlayPauseButtons(flag);
    }

    /**
     * Looks the time view up lazily; the cached view is also used by access$5800 and
     * updateNowPlayingUi.
     */
    void setCurrentTimeText(String s) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    static boolean access$3700() {
        return true;
    }

    /**
     * Maps the context-menu type codes (1 ringtone, 2 notification sound, 4 alarm sound) to a
     * label; any other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int i) {
        String s;
        switch (i) {
        case 1:
            s = getString(R.string.ringtone);
            break;

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + i);
        }

        return s;
    }

    /**
     * statusText is set even when the view is missing, so the text is still saved across
     * recreation.
     */
    private void setTrackTitle(String s) {
        statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
    }

    static boolean access$4000() {
        return true;
    }

    /**
     * Clears the pending track-info item for helper classes; always returns null.
     */
    static AudioItem access$4200(Radio93714 radio) {
        radio.pendingTrackInfoItem = null;
        return null;
    }

    static boolean access$4400() {
        return false;
    }

    /**
     * Resets the saved dialog scroll offset; always returns 0.
     */
    static int access$4600(Radio93714 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode given to every freshly loaded or expanded playlist.
     */
    static RepeatMode access$4700() {
        return RepeatMode.OFF;
    }

    /**
     * Drops the finished track-info task; always returns null.
     */
    static Cancelable access$5000(Radio93714 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist with the fixed name, automatic source, current playlist mode, repeat OFF
     * and this class as owner, publishes it as the manager's current playlist and sends EXPAND
     * with the resource ids of the four track arrays, asking the manager to save the result. The
     * refresh spinner stays until PlaylistManagerReceiver hides it on an EXPANDED broadcast or an
     * ERROR_EXPANDING error.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio93714_PlaylistManager.class);
        Playlist playlist1 = new PlaylistExpander(this)
                .setName("Radio93714/radio_playlist_462095_378700_93714")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        // When the builder returns null the user is told and the list is redrawn with the existing
        // playlist.
        if (playlist1 != null) {
            Radio93714_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93714_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93714_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93714_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93714_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93714_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Order of sources: the activity's playlist, then the bound service, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its pixel top so updateListView can return to the same
     * spot; an empty list stores top 0. The playback state name and current index are stored only
     * when a playlist exists.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View node = getListView().getChildAt(0);
        int top = node == null ? 0 : node.getTop();
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, listIndex);
                editor.putInt(LIST_TOP_KEY, top);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlaybackState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void access$5500(Radio93714 radio, String s) {
        radio.setTrackTitle(s);
    }

    static void access$5600(Radio93714 radio, String s) {
        radio.setCurrentTimeText(s);
    }

    /**
     * True only when the service is bound, a playlist exists and it matches the service's
     * playlist; gates most updates driven by the service.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the repeating timer and makes the time view visible again; does nothing until the time
     * view has been looked up.
     */
    static void access$5800(Radio93714 radio) {
        if (radio.updateTimer != null && radio.currentTimeView != null) {
            radio.updateTimer.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE counts as
     * none.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonymanager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes first from the service's current track, skipping the no-track placeholder
     * and adding the URL when the item shows its location. Without a current service track, the
     * activity playlist's current item is used, and when both give nothing, listening_to is filled
     * with the action-bar title.
     */
    private Intent buildShareIntent() {
        String s = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String audioServiceTitle = audioService.getNowPlayingText();
            if (audioServiceTitle != null && audioServiceTitle.length() > 0
                    && !audioServiceTitle.equals(getString(R.string.no_track))) {
                s = getString(R.string.listening_to, new Object[] { audioServiceTitle });
            }
            AudioItem audioservice_audioitem = audioService.getCurrentItem();
            if (audioservice_audioitem != null && audioservice_audioitem.isLocationShown()) {
                if (s.length() > 0) {
                    s = s + " ";
                }
                s = s + audioservice_audioitem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            s = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (s.length() == 0) {
            s = getString(R.string.listening_to,
                    new Object[] { ActionBarHelper.getTitle(this, themeStyle) });
        }
        Intent result = new Intent("android.intent.action.SEND");
        result.setType("text/plain");
        result.putExtra("android.intent.extra.TEXT", s);
        return result;
    }

    /**
     * Without a menu item the request is kept in progressPending and replayed by
     * onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Rewinds the seek bar to 0 and the time text to 0:00, looking the seek bar up first because
     * onStop clears it.
     */
    static void access$6000(Radio93714 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setCurrentTimeText("0:00");
    }

    /**
     * Also clears progressPending, so a later menu creation does not bring the spinner back.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only when this list is the service's. The title is rewritten only while the cached
     * title view is null, a service position of -1 shows 0:00, and while playing progressUpdater
     * is posted on the time view 1000 ms later. The buttons follow the service's playing flag.
     */
    final void updateNowPlayingUi() {
        if (audioService == null || !isPlaylistActive()) {
            return;
        }
        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null) {
                setTrackTitle(audioService.getNowPlayingText());
            }
            String s1;
            int audioServicePosition = audioService.getPosition();
            if (audioServicePosition != -1) {
                s1 = TimeFormatter.format(audioServicePosition);
            } else {
                s1 = "0:00";
            }
            setCurrentTimeText(s1);
            if (audioService.isPlaying() && currentTimeView != null) {
                currentTimeView.postDelayed(progressUpdater, PROGRESS_UPDATE_DELAY);
            }
        } else {
            setCurrentTimeText("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The playlist is published as the manager's current playlist before the SAVE intent is sent,
     * so it is already set when the request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.action.SAVE", null, this, Radio93714_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93714_playlist.json");
        Radio93714_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the repeating updateTimer; used when playback is paused.
     */
    static void access$6300(Radio93714 radio) {
        if (radio.updateTimer != null) {
            radio.updateTimer.start();
        }
    }

    /**
     * Lets helper classes start track 0 through playTrackAt.
     */
    static void access$6900(Radio93714 radio) {
        radio.playTrackAt(0);
    }

    /**
     * Cancels the pending first-track selection; always returns false.
     */
    static boolean access$7000(Radio93714 radio) {
        radio.initialSelectionPending = false;
        return false;
    }

    /**
     * Drops the loader task reference; always returns null.
     */
    static CacheStore access$7100(Radio93714 radio) {
        radio.loaderTask = null;
        return null;
    }

    protected void onActivityResult(int i, int j, Intent intent) {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service again and starts play at the playlist's current index
     * (0 without a playlist) with PLAYER_TYPE 3; pause and stop only need a bound service.
     */
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int i = view.getId();
        if (i == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else if (i == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        } else if (i == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        } else if (i == R.id.prev) {
            if (isPlaylistActive()) {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.moveToPrevious();
                BaseAdapter baseadapter = (BaseAdapter) getListAdapter();
                if (baseadapter != null) {
                    baseadapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (i == R.id.next) {
            if (isPlaylistActive()) {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            } else if (playlist != null) {
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter baseadapter1 = (BaseAdapter) getListAdapter();
                if (baseadapter1 != null) {
                    baseadapter1.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (i == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast naming the new state.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (i == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist the cycle
            // starts from OFF, so the next mode is ONE_TRACK.
            switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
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

    /**
     * The item id carries the adapter position, as added in onCreateContextMenu, and the group id
     * picks the action; an id of -1 and unknown groups go to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem) {
        int itemId = menuitem.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(menuitem);
        }
        // Example: adapter position 3 with listOffset 0 addresses playlist index 3.
        int itemIndex = listOffset + itemId;
        switch (menuitem.getGroupId()) {
        case MENU_CONTEXT_SET_RINGTONE_1:
            if (ringtoneEnabled) {
                setRingtoneFromItem(itemIndex, 1);
            }
            break;

        case MENU_CONTEXT_SET_RINGTONE_2:
            if (notificationEnabled) {
                setRingtoneFromItem(itemIndex, 2);
            }
            break;

        case MENU_CONTEXT_SET_RINGTONE_4:
            if (alarmEnabled) {
                setRingtoneFromItem(itemIndex, 4);
            }
            break;

        case MENU_CONTEXT_SHARE:
            if (shareEnabled) {
                Intent intent = null;
                if (playlist != null) {
                    AudioItem audioitem = playlist.getItem(itemIndex);
                    if (audioitem != null) {
                        String s1 = buildNowPlayingText(audioitem);
                        String s2;
                        // The item's own text is used, falling back to listening_to with the
                        // action-bar title when it is empty.
                        if (s1.length() == 0) {
                            s2 = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeStyle) });
                        } else {
                            s2 = s1;
                        }
                        intent = new Intent("android.intent.action.SEND");
                        intent.setType("text/plain");
                        intent.putExtra("android.intent.extra.TEXT", s2);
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

        case MENU_CONTEXT_TRACK_INFO:
            if (playlist != null) {
                AudioItem audioitem1 = playlist.getItem(itemIndex);
                if (audioitem1 != null) {
                    audioitem1.getTrackType().isLiveStream();
                    // Remembers the item; onPrepareDialog for DIALOG_GETTING_TRACK_INFO then
                    // starts the fetch.
                    pendingTrackInfoItem = audioitem1;
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;

        // Groups 11 and 12 download a cacheable, non-live item and differ only in the autoplay
        // flag (true for 11), passed as the third startDownload argument or as the AUTOPLAY extra
        // when the cache service is not bound.
        case 11:
            if (playlist != null) {
                AudioItem audioitem5 = playlist.getItem(itemIndex);
                if (audioitem5 != null && audioitem5.isCacheable() && !audioitem5.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(audioitem5.getUrl(), false, true);
                    } else {
                        Intent intent3 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent3.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioitem5.getUrl());
                        intent3.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                        startService(intent3);
                    }
                }
            }
            break;

        case 12:
            if (playlist != null) {
                AudioItem audioitem3 = playlist.getItem(itemIndex);
                if (audioitem3 != null && audioitem3.isCacheable() && !audioitem3.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(audioitem3.getUrl(), false, false);
                    } else {
                        Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioitem3.getUrl());
                        intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                        startService(intent2);
                    }
                }
            }
            break;

        // Cancelling needs the bound cache service; without it nothing happens.
        case 13:
            if (playlist != null && audioCacheService != null) {
                AudioItem audioitem4 = playlist.getItem(itemIndex);
                if (audioitem4 != null) {
                    audioCacheService.cancelDownload(audioitem4.getUrl());
                }
            }
            break;

        // Both groups play the item at that index.
        case 14:
        case 15:
            playTrackAt(itemIndex);
            break;

        case 16:
            // Pause (16) and stop (17) act only on the current item of the list the service is
            // playing, and turn off auto-resume first.
            if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
            break;

        case 17:
            if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            break;

        // Clears the stored position: on the current item of the active list the service position
        // is reset too, and whenever the cache service is bound the item's key is set to 0. The
        // list is redrawn only if one of these happened.
        case 18:
            if (audioService != null && playlist != null) {
                boolean flag1;
                if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    audioService.resetPosition();
                    if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(itemIndex), 0);
                    }
                    flag1 = true;
                } else if (audioCacheService != null) {
                    audioCacheService.putInt(playlist.getItemKey(itemIndex), 0);
                    flag1 = true;
                } else {
                    flag1 = false;
                }
                if (flag1) {
                    BaseAdapter baseadapter4 = (BaseAdapter) getListAdapter();
                    if (baseadapter4 != null) {
                        baseadapter4.notifyDataSetChanged();
                    }
                }
            }
            break;

        // Deletes the cached file through the bound cache service, or by starting
        // AudioCacheService with a DELETE intent when it is not bound.
        case 19:
            if (playlist != null) {
                AudioItem audioitem2 = playlist.getItem(itemIndex);
                if (audioitem2 != null) {
                    if (audioCacheService != null) {
                        audioCacheService.deleteCachedFile(audioitem2.getUrl());
                    } else {
                        Intent intent1 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent1.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioitem2.getUrl());
                        startService(intent1);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }

        return true;
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // Inflates radio_controls into the controls stub; an inflated id of -1 (View.NO_ID) keeps
        // the layout's own id, and if inflation yields no view the stub is hidden.
        ViewStub viewstub = (ViewStub)this.findViewById(R.id.music_controls);
        if (viewstub != null) {
            viewstub.setLayoutResource(R.layout.radio_controls);
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if (view == null) {
                viewstub.setVisibility(View.GONE);
            } else {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if (textview != null) {
                    try {
                        // A parse failure is ignored and the layout's colour stays.
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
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
        // Computed once; themeStyle keeps its value for the life of this instance.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            ActionBarHelper.setupActionBar(actionbar, false, sButtonGridHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionbar, themeStyle);
        }
        ListView listview = getListView();
        // Needed for onCreateContextMenu to be called on long presses in the list.
        registerForContextMenu(listview);
        boolean flag = false;
        // Restores the track-info dialog state, the title text and the refresh flags; a pending
        // track-info item marks that a fetch was running.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean(ShowingTrackInfoKey);
            pendingTrackInfoItem = (AudioItem) bundle.getParcelable(GettingTrackInfoKey);
            if (pendingTrackInfoItem != null) {
                flag = true;
            }
            trackInfoTitle = bundle.getString(TrackInfoTitleKey);
            trackInfoAlbum = bundle.getString(TrackInfoAlbumKey);
            trackInfoArtist = bundle.getString(TrackInfoArtistKey);
            trackInfoYear = bundle.getString(TrackInfoYearKey);
            trackInfoShoutcast = bundle.getString(TrackInfoShoutcastKey);
            trackInfoDescription = bundle.getString(TrackInfoDescriptionKey);
            trackInfoScrollY = bundle.getInt(TrackInfoScrollYKey, 0);
            statusText = bundle.getString(StatusTextKey);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = bundle.getBoolean(StartProgressWhenActionReadyKey);
            needRefreshAction = bundle.getBoolean(NeedRefreshActionKey);
            playlistExpandable = bundle.getBoolean(PlaylistIsExpandableKey);
        }
        // True only on a fresh start, so a recreated activity does not jump to track 0.
        initialSelectionPending = bundle == null;

        // When the manager is idle, an expandable list is loaded from the saved JSON with maximum
        // age 0 if track info was showing or being fetched, else one day; otherwise the playlist
        // is built from the resource arrays and shown at once.
        if (!Radio93714_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93714_track_types, R.array.Radio93714_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 0;
                if (!(showingTrackInfo || flag)) {
                    maxAge = MILLISECONDS_PER_DAY;
                }
                loadPlaylist(maxAge);
            } else {
                playlist = (new PlaylistExpander(this))
                        .setName("Radio93714/radio_playlist_462095_378700_93714")
                        .setTracks(this, R.array.Radio93714_track_files, R.array.Radio93714_track_titles, R.array.Radio93714_track_descriptions, R.array.Radio93714_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListView(listview);
            }
        } else {
            // While the manager is loading or expanding, no new request is sent; after a fresh
            // start the refresh flags are still computed, and an expansion in progress shows the
            // spinner.
            if (bundle == null) {
                playlistExpandable = needRefreshAction = Playlist.isExpandable(this, R.array.Radio93714_track_types, R.array.Radio93714_track_files);
            }
            if (Radio93714_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each entry uses the adapter position as item id and the action as group id, which
     * onContextItemSelected relies on. Nothing is added for positions outside the playlist, the
     * track-info entry needs a non-null item and the ringtone entry also needs a phone.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i)) {
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null) {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(MENU_CONTEXT_TRACK_INFO, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                if (hasPhoneService()) {
                    contextmenu.add(MENU_CONTEXT_SET_RINGTONE_1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
                }
            }
            if (notificationEnabled) {
                contextmenu.add(MENU_CONTEXT_SET_RINGTONE_2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                contextmenu.add(MENU_CONTEXT_SET_RINGTONE_4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                contextmenu.add(MENU_CONTEXT_SHARE, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the about dialog, the track-info dialog whose view is kept in trackInfoView for
     * onPrepareDialog, and the cancelable progress dialog whose cancel listener is
     * CancelTaskListener93714.
     */
    protected Dialog onCreateDialog(int i) {
        Object obj;
        switch (i) {
        case DIALOG_ABOUT:
            obj = AboutDialogFactory.create(this);
            break;
        case DIALOG_TRACK_INFO:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            obj = (new AlertDialog.Builder(this))
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DismissClickListener93714(this))
                    .setOnCancelListener(new DismissCancelListener93714(this))
                    .create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            obj = new ProgressDialog(this);
            ((ProgressDialog) obj).setMessage(getString(R.string.getting_track_info));
            ((ProgressDialog) obj).setIndeterminate(true);
            ((ProgressDialog) obj).setOnCancelListener(new CancelTaskListener93714(this));
            break;

        default:
            obj = super.onCreateDialog(i);
            break;
        }
        return ((Dialog) (obj));
    }

    /**
     * The share provider gets an intent built now, so its text reflects the track at menu
     * creation. The refresh item is kept only when needRefreshAction is set, and a spinner
     * requested earlier is applied once the item exists.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null) {
                ShareActionProvider shareactionprovider = (ShareActionProvider) menuitem.getActionProvider();
                if (shareactionprovider != null) {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track-info task, clears the pending item and service reference, and
     * releases the album art drawables; unbinding already happens in onStop.
     */
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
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
     * A negative playlist index is ignored; otherwise the tapped track starts.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l) {
        int offsetItemIndex = listOffset + i;
        if (offsetItemIndex >= 0) {
            playTrackAt(offsetItemIndex);
        }
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * rc true means the item was handled here. Shuffle items, repeat items without a playlist and
     * unknown items return false, so ActionBarHelper and the superclass get a chance at them.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        boolean rc = true;
        switch (menuitem.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this,
                        audioService.getClass());
                startService(intent);
            }
            break;

        case R.id.refresh:
            // The scroll position is saved first, so updateListView returns to it after the
            // expansion.
            saveListPosition();
            expandPlaylist();
            break;

        case R.id.share:
            Intent intent2 = buildShareIntent();
            startActivity(intent2);
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            rc = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            rc = false;
            break;

        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                break;
            }
            rc = false;
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                break;
            }
            rc = false;
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                break;
            }
            rc = false;
            break;

        case R.id.goto_current_track:
            // Always ends with the no-current-track toast.
            if (playlist != null) {
                AudioService audioservice = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;

        default:
            rc = false;
            break;
        }

        return rc || ActionBarHelper.handleOptionsItem(this, menuitem)
                || super.onOptionsItemSelected(menuitem);
    }

    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the scroll position each time the screen leaves the foreground.
        saveListPosition();
        retainingInstance = false;
    }

    protected void onPrepareDialog(int i, Dialog dialog) {
        super.onPrepareDialog(i, dialog);
        if (i == DIALOG_TRACK_INFO) {
            // Filled only while showingTrackInfo is set and the dialog view exists; otherwise the
            // views keep their previous content.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textview1 = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textview1 != null) {
                    // A missing title shows the no-title text instead of hiding the line, unlike
                    // the other fields.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textview1.setText(trackInfoTitle);
                    } else {
                        textview1.setText(getString(R.string.track_has_no_title));
                    }
                }
                View view1 = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream info and description each show their heading,
                // divider and text only when non-empty, and are hidden otherwise.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view1 != null) {
                        view1.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textview2 != null) {
                        textview2.setText(trackInfoArtist);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view1 != null) {
                        view1.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textview2 != null) {
                        textview2.setVisibility(View.GONE);
                    }
                }
                View view3 = trackInfoView.findViewById(R.id.album_heading);
                View view4 = trackInfoView.findViewById(R.id.album_line);
                TextView textview3 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                    if (view4 != null) {
                        view4.setVisibility(View.VISIBLE);
                    }
                    if (textview3 != null) {
                        textview3.setText(trackInfoAlbum);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view3 != null) {
                        view3.setVisibility(View.GONE);
                    }
                    if (view4 != null) {
                        view4.setVisibility(View.GONE);
                    }
                    if (textview3 != null) {
                        textview3.setVisibility(View.GONE);
                    }
                }
                View view5 = trackInfoView.findViewById(R.id.year_heading);
                View view6 = trackInfoView.findViewById(R.id.year_line);
                TextView textview4 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view5 != null) {
                        view5.setVisibility(View.VISIBLE);
                    }
                    if (view6 != null) {
                        view6.setVisibility(View.VISIBLE);
                    }
                    if (textview4 != null) {
                        textview4.setText(trackInfoYear);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view5 != null) {
                        view5.setVisibility(View.GONE);
                    }
                    if (view6 != null) {
                        view6.setVisibility(View.GONE);
                    }
                    if (textview4 != null) {
                        textview4.setVisibility(View.GONE);
                    }
                }
                View view7 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view8 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview5 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view7 != null) {
                        view7.setVisibility(View.VISIBLE);
                    }
                    if (view8 != null) {
                        view8.setVisibility(View.VISIBLE);
                    }
                    if (textview5 != null) {
                        textview5.setText(trackInfoShoutcast);
                        textview5.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view7 != null) {
                        view7.setVisibility(View.GONE);
                    }
                    if (view8 != null) {
                        view8.setVisibility(View.GONE);
                    }
                    if (textview5 != null) {
                        textview5.setVisibility(View.GONE);
                    }
                }
                View views9 = trackInfoView.findViewById(R.id.description_heading);
                View view10 = trackInfoView.findViewById(R.id.description_line);
                TextView textview6 = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (views9 != null) {
                        views9.setVisibility(View.VISIBLE);
                    }
                    if (view10 != null) {
                        view10.setVisibility(View.VISIBLE);
                    }
                    if (textview6 != null) {
                        textview6.setText(trackInfoDescription);
                        textview6.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            // ScrollToTopTask93714 is posted to the scroll view so it runs after
                            // the current layout pass.
                            scrollview.post(new ScrollToTopTask93714(this, scrollview));
                        }
                    }
                } else {
                    if (views9 != null) {
                        views9.setVisibility(View.GONE);
                    }
                    if (view10 != null) {
                        view10.setVisibility(View.GONE);
                    }
                    if (textview6 != null) {
                        textview6.setVisibility(View.GONE);
                    }
                }
            }
        } else if (i == DIALOG_GETTING_TRACK_INFO) {
            // The fetch starts here: live streams go through RemoteInfoTask on the URL, assets
            // through MediaMetadataTask on an asset descriptor and other items through
            // FileLoadTask on the URL, and trackInfoTask keeps the task for cancelling.
            AudioItem audioitem = pendingTrackInfoItem;
            if (audioitem != null) {
                if (audioitem.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = audioitem;
                    MetadataCallback93714 nvmetadatacallback = new MetadataCallback93714(this, audioitem);
                    RemoteInfoTask remoteinfotask = new RemoteInfoTask(nvmetadatacallback);
                    trackInfoTask = remoteinfotask;
                    remoteinfotask.execute(new String[] { audioitem.getUrl() });
                } else {
                    pendingTrackInfoItem = audioitem;
                    TrackInfoCallback93714 nvtrackinfocallback = new TrackInfoCallback93714(this, audioitem);

                    if (audioitem.isAsset()) {
                        MediaMetadataTask mediametadatatask = new MediaMetadataTask(nvtrackinfocallback);
                        trackInfoTask = mediametadatatask;
                        try {
                            String filepath = audioitem.getUrl();
                            // The asset path is the playlist folder joined with the item URL when
                            // the folder is not empty; no folder while the playlist is not loaded yet.
                            String playlistFolder = playlist != null ? playlist.getFolder() : null;

                            if (playlistFolder != null && !playlistFolder.equals("")) {
                                filepath = playlistFolder + "/" + filepath;
                            }
                            // openFd throws IOException for a missing or compressed asset; the
                            // pending state is then cleared and TrackInfoRunnable93714 is posted
                            // with the item.
                            mediametadatatask.execute(new AssetFileDescriptor[] { getAssets().openFd(filepath) });
                        } catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            Handler handler1 = handler;
                            if (handler1 != null) {
                                handler1.post(new TrackInfoRunnable93714(this, audioitem));
                            }
                        }
                    } else {
                        FileLoadTask fileloadtask = new FileLoadTask(nvtrackinfocallback);
                        trackInfoTask = fileloadtask;
                        fileloadtask.execute(new String[] { audioitem.getUrl() });
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorToast93714 is posted instead.
                Handler handler2 = handler;
                if (handler2 != null) {
                    handler2.post(new TrackInfoErrorToast93714(this));
                }
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart() {
        super.onRestart();
        // For expandable lists the manager's last status decides: EXPANDED runs expansion again
        // and SAVED reloads with a one-day maximum age; other statuses do nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93714_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MILLISECONDS_PER_DAY);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Kept until onResume applies it to the list view.
        listState = bundle.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The list scroll state is saved alongside the track-info fields and flags. The dialog's
     * scroll offset is read from the live view only while the info dialog is showing; otherwise
     * the key is absent and onCreate reads 0.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            bundle.putParcelable(GettingTrackInfoKey, pendingTrackInfoItem);
        }
        bundle.putBoolean(ShowingTrackInfoKey, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                bundle.putInt(TrackInfoScrollYKey, trackInfoScrollY);
            }
        }
        bundle.putString(TrackInfoTitleKey, trackInfoTitle);
        bundle.putString(TrackInfoAlbumKey, trackInfoAlbum);
        bundle.putString(TrackInfoArtistKey, trackInfoArtist);
        bundle.putString(TrackInfoYearKey, trackInfoYear);
        bundle.putString(TrackInfoShoutcastKey, trackInfoShoutcast);
        bundle.putString(TrackInfoDescriptionKey, trackInfoDescription);
        bundle.putBoolean(StartProgressWhenActionReadyKey, progressPending);
        bundle.putBoolean(NeedRefreshActionKey, needRefreshAction);
        bundle.putBoolean(PlaylistIsExpandableKey, playlistExpandable);
        bundle.putString(StatusTextKey, statusText);
    }

    /**
     * Binds with the START action and PLAYER_TYPE 3 unless a bind is already done or pending. Each
     * receiver is registered only when its field is null, and onStop unregisters and clears it, so
     * every start and stop pair stays balanced.
     */
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Service.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio93714$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, intentfilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio93714$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentfilter1);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93714.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio93714$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentfilter2);
            }
        }
        // Refreshes the now-playing area from the service if it is already bound.
        updateNowPlayingUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * unbinds, unregisters the receivers and drops the cached title view and seek bar, so later
     * calls look them up again.
     */
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio93714_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }
}
