/*
 * Shows a fixed radio playlist in a list with transport controls and drives playback through a
 * bound AudioService. The playlist comes from four parallel resource arrays, either built directly
 * or, when expandable, loaded from or expanded into a JSON file by Radio93679_PlaylistManager;
 * intents start that work, results return as broadcasts to Radio93679$PlaylistManagerReceiver, and
 * the playlist itself passes through the manager's static current-playlist slot. Playback commands
 * go to the service as startService intents, and state, position and title come back through
 * Radio93679$AudioServiceReceiver, which calls the static helpers here. onStart binds and
 * registers the receivers and onStop saves, unbinds and unregisters, so the two must stay paired.
 * A long press offers ringtone, share, download and track-info actions.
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

public class Radio93679 extends SherlockListActivity implements android.view.View.OnClickListener {

    /**
     * Dialog ids for showDialog. onCreateDialog builds each dialog, and onPrepareDialog either
     * fills the track-info dialog or starts the metadata fetch behind the progress dialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;

    // Context menu
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * Context-menu group ids. onCreateContextMenu adds entries under them with the list position
     * as item id, and onContextItemSelected switches on the group to choose the action.
     */
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;

    private static boolean s_enabled = true;

    private View m_trackInfoView;

    // Task for retrieving track info
    Cancelable m_trackInfoTask;

    // Track info cache
    AudioItem m_trackInfoItem;
    /**
     * Metadata shown by the track-info dialog; these strings are written to and read back from the
     * instance-state bundle, so a recreated activity can refill the dialog.
     */
    String m_trackInfoTitle;
    String m_trackInfoArtist;
    String m_trackInfoAlbum;
    String m_trackInfoYear;
    String m_trackInfoDescription;
    String m_trackInfoShoutcast;
    /**
     * True while the track-info dialog should show its data; onPrepareDialog leaves the dialog
     * untouched when it is false.
     */
    boolean m_showingTrackInfo;
    /**
     * Scroll offset of the dialog's scroll view; onSaveInstanceState stores it only while the
     * dialog is showing, and onCreate reads 0 otherwise.
     */
    int m_trackInfoScrollY;

    /**
     * ListView state captured in onSaveInstanceState, read back in onRestoreInstanceState, and
     * applied once in onResume before being cleared.
     */
    private Parcelable m_listState;
    /**
     * Set when a refresh spinner is requested before the options menu exists; onCreateOptionsMenu
     * then starts it. Cleared once the spinner is shown or hidden.
     */
    private boolean m_refreshInProgress;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set only when the playlist is
     * expandable.
     */
    private boolean m_needRefreshAction;
    private boolean m_playlistExpandable;
    /**
     * True only after a fresh create; the first updateListView that sees both a playlist and a
     * bound service may start track 0, and then clears it.
     */
    boolean m_pendingSync;
    private boolean m_retainingInstance;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and the share fallback
     * and action-bar update reuse it.
     */
    int m_themeStyle = -1;
    private MenuItem m_refreshMenuItem;
    private static ThemeHelper s_styler = new ThemeHelper();

    /**
     * Added to each list position to get a playlist index in the click and context-menu handlers.
     */
    private int m_playlistOffset;

    // Media Playlist and audio items
    Playlist m_playlist;
    /**
     * Refreshed from PodcastPreferences each time onStart runs.
     */
    private PlayerType m_playerType = PlayerType.STREAM;

    /**
     * One Toast is created lazily and reused, so a new message replaces the text of the previous
     * one instead of stacking a new toast.
     */
    private Toast m_toast = null;

    // Audio Playback Service and bindings
    AudioService m_audioService;
    boolean m_serviceBound = false;
    /**
     * Keeps onStart and playTrack from calling bindService again while a bind is pending; onStop
     * clears it together with m_serviceBound after unbinding.
     */
    private boolean m_bindRequested = false;
    private ServiceConnection m_audioConnection = new PlaybackServiceConnection7(this);

    // Settings
    private boolean m_ringtoneEnabled = false;
    /**
     * These flags gate both adding a context-menu entry and acting on it. The ringtone entry also
     * needs telephony, and only sharing starts enabled.
     */
    private boolean m_notificationEnabled = false;
    private boolean m_alarmEnabled = false;
    private boolean m_shareEnabled = true;
    private boolean m_shareMenuEnabled = false;

    // Now playing View widgets
    private ImageButton m_playButton;
    private ImageButton m_pauseButton;
    private ImageButton m_stopButton;
    private TextView m_trackTitleView;
    /**
     * Found lazily; receivers check it for null, and onStop drops it so that it is looked up again
     * after the next start.
     */
    SeekBar m_seekBar;
    TextView m_currentTimeView;
    private ImageView m_albumArtView;
    /**
     * Last text passed to setTrackTitle, even when no title view was found. The receivers compare
     * it with the "no track" string, and it is kept in the instance state.
     */
    String m_statusText;

    // Broadcast receivers
    private Radio93679$AudioServiceReceiver m_audioServiceReceiver;
    private Radio93679$SetRingtoneReceiver m_ringtoneReceiver;
    private Radio93679$PlaylistManagerReceiver m_playlistReceiver;

    // Other UI
    boolean blinkVisible = false;

    // Caching
    AudioCacheService m_audioCacheService;
    private ServiceConnection m_cacheConnection = new CacheServiceConnection35(this);
    CacheStore m_trackInfoLoader;

    // Other
    private PlaybackCacheSyncTask m_loadTask;
    private final Handler m_handler = new Handler();
    boolean m_cacheReady;
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int m_lastRotation = -1;
    /**
     * Repeats a BlinkRunnable17 for this activity; it is started while paused and stopped on
     * Playing, Preparing and Stopped.
     */
    RepeatingTask m_progressTimer = new RepeatingTask(new BlinkRunnable17(this));

    // Runnables
    Runnable m_progressRunnable = new ProgressUpdateRunnable10(this);

    /**
     * Formats a service position for the time view, delegating to TimeFormatter.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (artist, album, year)", leaving out empty parts and dropping the parentheses
     * when all three are empty; e.g. title "Song", artist "A", no album, year "1999" gives "Song
     * (A, 1999)". Without a title, the URL is used instead. The result is always wrapped in the
     * listening_to string, even when the text is empty or the item is null.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String text = "";
        String title;
        if (trackItem != null) {
            title = trackItem.getTitle();
            if (title != null && title.length() > 0) {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();

                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                text = title;
                if (haveArtist || haveAlbum || haveYear) {
                    text += " (";
                    if (haveArtist) {
                        text += artist;
                        if (haveAlbum) {
                            text += ", " + album;
                        }
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveAlbum) {
                        text += album;
                        if (haveYear) {
                            text += ", " + year;
                        }
                    } else if (haveYear) {
                        text += year;
                    }
                    text += ")";
                }
                // The URL is appended only in the titled branch; an untitled item already shows
                // its URL.
                if (trackItem.isLocationShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + trackItem.getUrl();
                }
            } else {
                title = trackItem.getUrl();
                if (title != null && title.length() > 0) {
                    text = trackItem.getUrl();
                }
            }
        }
        title = getString(R.string.listening_to, text);
        return title;
    }

    /**
     * Checks, in order, external storage, playlist, index, live-stream type and, for ringtones
     * only, telephony; each failure shows its own toast. On success it hands the item, the
     * playlist folder and the sound type to SetRingtoneService, whose RINGTONE_SET and ERROR
     * actions Radio93679$SetRingtoneReceiver listens for.
     */
    private void setTrackAsSound(int trackIndex, int ringtoneType) {
        AudioItem trackToSet = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (m_playlist != null) {
                if (m_playlist.isValidIndex(trackIndex)) {
                    trackToSet = m_playlist.getItem(trackIndex);
                }
                if (trackToSet != null) {
                    boolean error = false;
                    if (trackToSet.getTrackType().isLiveStream()) {
                        // The source URI is a stream, not a saved file
                        error = true;
                        // getSoundTypeName throws for any type except the three RingtoneManager
                        // constants, which are the only ones onContextItemSelected passes.
                        Toast.makeText(Radio93679.this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasTelephony = hasTelephony();
                        // Only ringtones need a phone radio; notification and alarm sounds may
                        // still be set on a device without telephony.
                        if (!hasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            // WiFi device - warn user
                            error = true;
                            Toast.makeText(Radio93679.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (!error) {
                        Intent setRingtoneIntent = new Intent(Radio93679.this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", trackToSet);
                        setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", m_playlist.getFolder());
                        setRingtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(setRingtoneIntent);
                    }
                } else {
                    Toast.makeText(Radio93679.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Radio93679.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Radio93679.this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge in milliseconds.
     * The outcome arrives at the playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.LOAD", null, this, Radio93679_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93679_playlist.json");
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Creates the PlaylistAdapter the first time and rebinds it to m_playlist afterwards, restores
     * the scroll position saved by savePlaylistState, and then performs the one-time pending sync.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, m_playlist, R.layout.audio_list_row_radio93679));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(m_playlist);
                }
            }

            // Scroll to previous position if available
            int index;
            int top;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                index = prefs.getInt("listIndex", 0);
                top = prefs.getInt("listTop", 0);
                // With nothing saved, both values default to 0 and the list shows its top row.
                getListView().setSelectionFromTop(index, top);
            }

            if (m_pendingSync && m_playlist != null && m_audioService != null) {
                Playlist servicePlaylist = m_audioService.getPlaylist();
                boolean syncTrack = m_playlist.matches(servicePlaylist);
                // Playback of track 0 starts automatically when the service is idle, or when it is
                // active on a playlist that does not match this one.
                if (m_audioService.isIdle() || (m_audioService.isActive() && !syncTrack)) {
                    playTrack(0);
                }
                // Cleared whether or not a track was started, so the automatic start happens at
                // most once per fresh create.
                m_pendingSync = false;
            }
        }

    }

    /**
     * Static entry point for the playlist receiver, which reaches the private updateListView
     * through it.
     */
    static void refreshListView(Radio93679 activity, ListView listView) {
        activity.updateListView(listView);
    }

    /**
     * Applies the mode to both the activity's playlist and the service's copy, then persists the
     * mode name under PLAYLIST_MODE. Menu callers pass null text, so they get no toast.
     */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
        if (m_playlist != null) {
            m_playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (m_audioService != null) {
            servicePlaylist = m_audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity", 0);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }

    }

    /**
     * Sets the mode on the service and on the activity's playlist and persists it under
     * REPEAT_MODE in the same preferences file as the shuffle mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
        if (m_audioService != null) {
            m_audioService.setRepeatMode(repeatMode);
        }
        if (m_playlist != null) {
            m_playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = this.getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity", 0);

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", repeatMode.name());
                edit.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (m_toast == null) {
                m_toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (m_toast != null) {
                m_toast.setText(text);
                m_toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and the
     * service plays this playlist; e.g. isPlaying true with another playlist playing still shows
     * play.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = isPlaying && isPlayingThisPlaylist();

        if (m_playButton == null) {
            m_playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (m_playButton != null) {
            if (showPause) {
                m_playButton.setVisibility(View.GONE);
            } else {
                m_playButton.setVisibility(View.VISIBLE);
            }
        }

        if (m_pauseButton == null) {
            m_pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (m_pauseButton != null) {
            if (showPause) {
                m_pauseButton.setVisibility(View.VISIBLE);
            } else {
                m_pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean isAlbumArtShown() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the file path the cache
     * service stores for that URI exists.
     */
    static boolean isCached(Radio93679 activity, String uri) {
        return activity.m_audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.m_audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Marks the track current, pushes the whole playlist to the service with auto-resume off, and
     * sends the play action with TRACK_INDEX. It binds if no binding exists yet; otherwise it
     * refreshes the now-playing area at once.
     */
    private void playTrack(int index) {

        if (m_playlist != null) {
            m_playlist.setCurrentIndex(index);
        }

        // Reads the item through the list adapter, so an adapter must already be set and index
        // must be within it.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);

        if (item != null && m_audioService != null) {
            m_audioService.setPlaylist(m_playlist);
            m_audioService.refreshPlaylist();
            m_audioService.setAutoResume(false);

            Intent startIntent = new Intent(m_audioService.getPlayAction(), null, this,
                    m_audioService.getClass());
            startIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            startService(startIntent);

            // Reset ui elements, since the title may be different for each item
            m_trackTitleView = null;

            // Call startService first, then bind if not bound yet
            if (!m_serviceBound) {
                // Flags the pending bind so onStart does not issue a second one; bindService
                // reuses the play intent.
                m_bindRequested = true;
                bindService(startIntent, m_audioConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }
        }
    }

    /**
     * Brings the UI playlist's current index and playback state in line with the service, then
     * hands the UI playlist to the service. If the service plays a different, non-matching
     * playlist, it returns early without pushing anything. A service with no playlist simply
     * receives playlistUi.
     */
    static void syncPlaylist(Radio93679 activity, Playlist playlistUi) {

        if (activity.m_audioService != null && playlistUi != null) {
            // Sync the current track and state with the service's playlist
            Playlist playing = activity.m_audioService.getPlaylist();
            if (playing != null) {
                Playlist.checkState();
                if (!playing.isSameInstance(activity.m_playlist)) {
                    if (!playing.matches(playlistUi)) {
                        return;
                    }

                    // When the service's own index is -1 or no longer points at its current item,
                    // the item is located in playlistUi, first by the item itself and then by its
                    // URL; e.g. a station moved from position 3 to 5 is still found at 5 by URL.
                    int index = playing.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(playing.getItem(index), activity.m_audioService.getCurrentItem())) {
                        AudioItem from = activity.m_audioService.getCurrentItem();
                        if (from != null) {
                            // Look up the item, then its uri
                            index = playlistUi.indexOf(from);
                            if (index == -1) {
                                index = playlistUi.indexOfUri(from.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is not found stays -1 and fails this check, leaving the UI
                    // playlist's current index unchanged.
                    if (playlistUi.isValidIndex(index)) {
                        playlistUi.setCurrentIndex(index);
                    }
                }
                playlistUi.setPlaybackState(activity.m_audioService.getState());
            }
            activity.m_audioService.setPlaylist(playlistUi);
            activity.m_audioService.refreshPlaylist();
        }
    }

    static void showPlayPauseButtons(Radio93679 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks up the time view on first use; if it cannot be found, the text is silently dropped.
     */
    private void setCurrentTimeText(String text) {
        if (m_currentTimeView == null) {
            m_currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (m_currentTimeView != null) {
            m_currentTimeView.setText(text);
        }
    }

    static boolean isProgressShown() {
        return true;
    }

    /**
     * Maps a RingtoneManager sound type to its display name for toasts; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * m_statusText is updated before the view lookup, so it holds the text even when no title view
     * exists.
     */
    private void setTrackTitle(String text) {
        m_statusText = text;
        if (m_trackTitleView == null) {
            m_trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (m_trackTitleView != null) {
            m_trackTitleView.setText(text);
        }
    }

    static boolean isNowPlayingTextShown() {
        return true;
    }

    static AudioItem clearTrackInfoItem(Radio93679 activity) {
        activity.m_trackInfoItem = null;
        return null;
    }

    static boolean isCachingEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio93679 activity) {
        activity.m_trackInfoScrollY = 0;
        return 0;
    }

    /**
     * The playlist receiver applies this value to every playlist it loads or expands, replacing
     * whatever repeat mode that playlist carried.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancelable clearTrackInfoTask(Radio93679 activity) {
        activity.m_trackInfoTask = null;
        return null;
    }

    /**
     * Builds an empty playlist shell with the fixed name, the current shuffle mode and repeat OFF,
     * and gives it to the manager through its static slot. It then sends EXPAND with the four
     * resource-array ids, the JSON file name and a save request, and shows the spinner. If the
     * builder returns null, a toast is shown and the list is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio93679_PlaylistManager.class);
        Playlist temp = new PlaylistExpander(this)
                .setName("Radio93679/radio_playlist_462095_378700_93679")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (temp != null) {
            // Provide playlist for PlaylistManager
            Radio93679_PlaylistManager.setCurrentPlaylist(temp);
            // Build intent
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93679_track_files);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93679_track_titles);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93679_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93679_track_types);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93679_playlist.json");
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Precedence is the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode pm = null;
        if (pm == null) {
            if (m_playlist != null) {
                pm = m_playlist.getPlaylistMode();
            } else if (m_audioService != null) {
                pm = m_audioService.getPlaylistMode();
            } else {
                pm = PlaylistMode.SEQUENTIAL;
            }
        }
        return pm;
    }

    /**
     * Records the first visible row and its pixel offset; e.g. row 7 scrolled 20 px above the top
     * saves listIndex 7 and listTop -20, which updateListView later restores with
     * setSelectionFromTop(7, -20). The playback state and current track are stored alongside in
     * the activity's private preferences.
     */
    private void savePlaylistState() {
        // Save list state
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (m_playlist != null) {
                    edit.putString("playerState", m_playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", m_playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    static void showTrackTitle(Radio93679 activity, String text) {
        activity.setTrackTitle(text);
    }

    static void showCurrentTime(Radio93679 activity, String text) {
        activity.setCurrentTimeText(text);
    }

    /**
     * False when either the service or the playlist is missing; otherwise it compares the
     * activity's playlist with the service's playlist through matches.
     */
    final boolean isPlayingThisPlaylist() {
        if (m_audioService != null && m_playlist != null) {
            return m_playlist.matches(m_audioService.getPlaylist());
        } else {
            return false;
        }
    }

    /**
     * Acts only once the time view has been found; stopping also forces that view visible.
     */
    static void stopProgressTimer(Radio93679 activity) {
        if (activity.m_progressTimer != null && activity.m_currentTimeView != null) {
            activity.m_progressTimer.stop();
            activity.m_currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present, so only a manager that reports
     * PHONE_TYPE_NONE marks the device as phone-less.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) Radio93679
                .this.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Share text comes, in order of preference, from the service's now-playing text (skipping the
     * "no track" placeholder) plus the URL when the item shows its location, then from the
     * playlist's current item, and finally from the action-bar title.
     */
    private Intent buildShareIntent() {
        String shareText = "";

        if (m_audioService != null && m_audioService.hasCurrentTrack()) {
            // Share currently playing track
            String currentTitle = m_audioService.getNowPlayingText();
            if (currentTitle != null
                    && currentTitle.length() > 0
                    && !currentTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, currentTitle);
            }

            AudioItem item = m_audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (shareText.length() > 0) {
                    shareText = shareText + " ";
                }
                shareText = shareText + item.getUrl();
            }
        } else if (m_playlist != null && m_playlist.getCurrentIndex() != -1) {
            shareText = buildNowPlayingText(m_playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            // Last resort
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, m_themeStyle));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        return shareIntent;
    }

    /**
     * With the refresh item present, its action view becomes an indeterminate progress bar.
     * Without it, only the flag is set, so onCreateOptionsMenu starts the spinner later.
     */
    private void showRefreshProgress() {
        if (m_refreshMenuItem != null) {
            m_refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            m_refreshInProgress = false;
        } else {
            // Menu hasn't been created yet - delay starting
            m_refreshInProgress = true;
        }
    }

    /**
     * Finds the seek bar if it has not been looked up yet, zeroes it, and shows 0:00.
     */
    static void resetProgress(Radio93679 activity) {
        if (activity.m_seekBar == null) {
            activity.m_seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.m_seekBar != null) {
            activity.m_seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * The pending flag is cleared even when the menu does not exist yet, so a spinner requested
     * earlier is not started afterwards.
     */
    final void hideRefreshProgress() {
        if (m_refreshMenuItem != null) {
            m_refreshMenuItem.setActionView(null);
        }
        m_refreshInProgress = false;
    }

    /**
     * Acts only when the service plays this playlist. The title is set from the service only while
     * m_trackTitleView is null, which is the case after playTrack or onStop drop it. A position of
     * -1 shows 0:00. While playing, m_progressRunnable is posted on the time view after 1000 ms.
     */
    final void updateNowPlayingUi() {
        // Update PlaylistActivity music controller
        if (m_audioService != null && this.isPlayingThisPlaylist()) {
            if (m_audioService.hasCurrentTrack()) {
                if (m_trackTitleView == null) {
                    setTrackTitle(m_audioService.getNowPlayingText());
                }
                int pos = m_audioService.getPosition();
                if (pos != -1) {
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (m_audioService.isPlaying()) {
                    if (m_currentTimeView != null) {
                        m_currentTimeView.postDelayed(m_progressRunnable, 1000L);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(m_audioService.isPlaying());
        }
    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE intent is sent, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.action.SAVE", null, this, Radio93679_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93679_playlist.json");
        Radio93679_PlaylistManager.setCurrentPlaylist(m_playlist);
        startService(saveIntent);
    }

    static void startProgressTimer(Radio93679 activity) {
        if (activity.m_progressTimer != null) {
            activity.m_progressTimer.start();
        }
    }

    static void playFirstTrack(Radio93679 activity) {
        activity.playTrack(0);
    }

    static boolean clearPendingSync(Radio93679 activity) {
        activity.m_pendingSync = false;
        return false;
    }

    static CacheStore clearTrackInfoLoader(Radio93679 activity) {
        activity.m_trackInfoLoader = null;
        return null;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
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
     * Play sends the activity's playlist and its current index (0 without a playlist); pause and
     * stop only send their actions. Prev and next go to the service when it plays this playlist;
     * otherwise they just move the UI cursor and redraw, without starting playback. Shuffle
     * toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (m_audioService != null) {
                    m_audioService.setPlaylist(m_playlist);
                    m_audioService.refreshPlaylist();

                    Intent startIntent = new Intent(m_audioService.getPlayAction(), null, Radio93679.this,
                            m_audioService.getClass());
                    startIntent
                            .putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", m_playlist != null ? m_playlist.getCurrentIndex()
                                    : 0);
                    startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (m_audioService != null) {
                    Intent startIntent = new Intent(m_audioService.getPauseAction(), null, Radio93679.this,
                            m_audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (m_audioService != null) {
                    Intent startIntent = new Intent(m_audioService.getStopAction(), null, Radio93679.this,
                            m_audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    // isPlayingThisPlaylist returned true, which guarantees m_audioService is
                    // non-null here.
                    Intent startIntent = new Intent(m_audioService.getPreviousAction(), null, Radio93679.this,
                            m_audioService.getClass());
                    startService(startIntent);
                } else if (m_playlist != null) {
                    m_playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio93679.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent startIntent = new Intent(m_audioService.getNextAction(), null, Radio93679.this,
                            m_audioService.getClass());
                    startService(startIntent);
                } else if (m_playlist != null) {
                    m_playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Radio93679.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode pm = getPlaylistMode();
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (pm == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode mode = m_playlist != null ? m_playlist.repeatMode : RepeatMode.OFF;
                switch (mode) {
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

    /**
     * The item id holds the raw list position, so m_playlistOffset is added to reach the playlist
     * index. An id of -1, or an unknown group, goes to the superclass. Groups 11 to 19 download,
     * play, pause, stop, reset or delete a single track.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int index = item.getItemId();
        if (index != -1) {
            int pos = index + m_playlistOffset;
            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE:
                    if (m_ringtoneEnabled) {
                        setTrackAsSound(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case MENU_GROUP_NOTIFICATION:
                    if (m_notificationEnabled) {
                        setTrackAsSound(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case MENU_GROUP_ALARM:
                    if (m_alarmEnabled) {
                        setTrackAsSound(pos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case MENU_GROUP_SHARE:
                    if (m_shareEnabled) {
                        // sendIntent stays null when the playlist or item is missing, and those
                        // paths show an error toast instead of starting the chooser.
                        Intent sendIntent = null;
                        if (m_playlist != null) {
                            AudioItem audioItem = m_playlist.getItem(pos);
                            if (audioItem != null) {
                                String text = buildNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    // Last resort
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, m_themeStyle));
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case MENU_GROUP_TRACK_INFO:
                    if (m_playlist != null) {
                        AudioItem audioItem = m_playlist.getItem(pos);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Stores the item for onPrepareDialog, which starts the actual
                            // metadata fetch when the progress dialog appears.
                            m_trackInfoItem = audioItem;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;

                case 11:
                    // Download and play
                    if (m_playlist != null) {
                        AudioItem downloadItem = m_playlist.getItem(pos);
                        if (downloadItem != null) {
                            // Only cacheable tracks that are not live streams are downloaded. With
                            // the cache service bound the call is direct; otherwise
                            // AudioCacheService is started with a DOWNLOAD intent. Its AUTOPLAY
                            // extra is true here, and the direct call passes true as its last
                            // argument.
                            if (downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
                                if (m_audioCacheService != null) {
                                    m_audioCacheService.startDownload(downloadItem.getUrl(),
                                            false, true);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            downloadItem.getUrl());
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    // Download
                    if (m_playlist != null) {
                        AudioItem downloadItem = m_playlist.getItem(pos);
                        if (downloadItem != null) {
                            if (downloadItem.isCacheable() && !downloadItem.getTrackType().isLiveStream()) {
                                if (m_audioCacheService != null) {
                                    m_audioCacheService.startDownload(
                                            downloadItem.getUrl(), false, false);
                                } else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            downloadItem.getUrl());
                                    downloadIntent.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancel download
                    if (m_playlist != null && m_audioCacheService != null) {
                        AudioItem downloadItem = m_playlist.getItem(pos);
                        if (downloadItem != null) {
                            m_audioCacheService.cancelDownload(downloadItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Play track
                    playTrack(pos);
                    break;
                case 15:
                    // Play track
                    playTrack(pos);
                    break;
                case 16:
                    // Pause track
                    if (m_audioService != null && m_playlist != null
                            && m_playlist.matches(m_audioService.getPlaylist()) && m_playlist.isCurrentIndex(pos)) {
                        m_audioService.refreshPlaylist();
                        m_audioService.setAutoResume(false);
                        Intent startIntent = new Intent(m_audioService.getPauseAction(), null, Radio93679.this,
                                m_audioService.getClass());
                        startService(startIntent);
                    }
                    break;
                case 17:
                    // Stop track
                    if (m_audioService != null && m_playlist != null
                            && m_playlist.matches(m_audioService.getPlaylist()) && m_playlist.isCurrentIndex(pos)) {
                        m_audioService.refreshPlaylist();
                        m_audioService.setAutoResume(false);
                        Intent startIntent = new Intent(m_audioService.getStopAction(), null, Radio93679.this,
                                m_audioService.getClass());
                        startService(startIntent);
                    }
                    break;
                case 18:
                    // Reset playback position
                    if (m_audioService != null && m_playlist != null) {
                        boolean doUpdate = false;
                        // For the playing track, the service position is reset as well as the
                        // cached progress. For any other track only the cache entry is zeroed, and
                        // only when the cache service is bound.
                        if (m_playlist.matches(m_audioService.getPlaylist()) && m_playlist.isCurrentIndex(pos)) {
                            m_audioService.refreshPlaylist();
                            m_audioService.setAutoResume(false);
                            m_audioService.resetPosition();
                            if (m_audioCacheService != null) {
                                m_audioCacheService.putInt(m_playlist.getItemKey(pos), 0);
                            }
                            doUpdate = true;
                        } else {
                            // Only update progress in cache
                            if (m_audioCacheService != null) {
                                m_audioCacheService.putInt(m_playlist.getItemKey(pos), 0);
                                doUpdate = true;
                            }
                        }
                        if (doUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Delete file
                    if (m_playlist != null) {
                        AudioItem downloadItem = m_playlist.getItem(pos);
                        if (downloadItem != null) {
                            // Deletes directly through the bound cache service; otherwise a DELETE
                            // intent to AudioCacheService carries the URL.
                            if (m_audioCacheService != null) {
                                m_audioCacheService.deleteCachedFile(downloadItem.getUrl());
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                        "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        downloadItem.getUrl());
                                startService(downloadIntent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Inflates the radio control bar into the stub, wires play, pause and stop, applies the
        // theme, and restores track-info and refresh state from the bundle. It then chooses how to
        // obtain the playlist, depending on whether the manager is already busy.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub music = (ViewStub) findViewById(R.id.music_controls);
        if (music != null) {
            music.setLayoutResource(R.layout.radio_controls);
            // An id of -1 is passed to setInflatedId for the inflated control bar.
            music.setInflatedId(-1);
            View inflated = music.inflate();
            if (inflated == null) {
                music.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView) inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        // An IllegalArgumentException from ColorParser leaves the layout's own
                        // color in place.
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore - leave color as it is
                    }
                }
            }
        }

        // Setup controller buttons in player portion
        if (m_playButton == null) {
            m_playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (m_playButton != null) {
            m_playButton.setOnClickListener(this);
        }

        if (m_pauseButton == null) {
            m_pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (m_pauseButton != null) {
            m_pauseButton.setOnClickListener(this);
        }

        if (m_stopButton == null) {
            m_stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (m_stopButton != null) {
            m_stopButton.setOnClickListener(this);
        }

        // Grid & Sub-theme
        if (m_themeStyle == -1) {
            m_themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            int gridId = s_styler.getResourceId(this, "button_grid");
            ActionBarHelper.setupActionBar(bar, false, gridId);
            ActionBarHelper.applyTheme(this, bar, m_themeStyle);
        }

        ListView listView = getListView();

        // Context Menu
        registerForContextMenu(listView);

        boolean trackInfoPending;
        if (savedInstanceState != null) {
            m_showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");

            m_trackInfoItem = savedInstanceState
                    .getParcelable("GettingTrackInfo");
            // Track info counts as pending when an item was being fetched or the dialog was
            // showing; it drives the load's max age below.
            trackInfoPending = m_trackInfoItem != null ? true : m_showingTrackInfo;

            m_trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            m_trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            m_trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            m_trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            m_trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            m_trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            m_trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",
                    0);

            m_statusText = savedInstanceState.getString("StatusText");
            if (m_statusText != null) {
                setTrackTitle(m_statusText);
            }

            m_refreshInProgress = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady", false);
            m_needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction", false);

            m_playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        // Set pending if simply create
        m_pendingSync = (savedInstanceState == null);

        // When the manager is idle, an expandable playlist is loaded from the saved file, and a
        // fixed one is built from the resource arrays and bound at once.
        if (!Radio93679_PlaylistManager.isLoadingOrExpanding(this)) {
            // Check whether the playlist can be expanded
            m_playlistExpandable = Playlist.isExpandable(this, R.array.Radio93679_track_types, R.array.Radio93679_track_files);
            if (m_playlistExpandable) {
                // The max age is 24 × 60 × 60 × 1000 = 86,400,000 ms, the same value onRestart
                // uses; 0 is passed instead while track info is pending.
                m_needRefreshAction = true;
                // Load the saved playlist
                loadPlaylist(!m_showingTrackInfo && !trackInfoPending ? 24L * 60L * 60L * 1000L : 0L);
            } else {
                m_playlist = new PlaylistExpander(this)
                        .setName("Radio93679/radio_playlist_462095_378700_93679")
                        .setTracks(this, R.array.Radio93679_track_files,
                                R.array.Radio93679_track_titles,
                                R.array.Radio93679_track_descriptions,
                                R.array.Radio93679_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName()).build();
                updateListView(listView);
            }
        } else {
            // The manager is already loading or expanding, so the expandability check is redone
            // only on a fresh create, and the spinner is restored if an expansion is in progress.
            if (savedInstanceState == null) {
                // Check whether the playlist can be expanded
                m_playlistExpandable = Playlist.isExpandable(this, R.array.Radio93679_track_types, R.array.Radio93679_track_files);
                m_needRefreshAction = m_playlistExpandable;
            }
            if (Radio93679_PlaylistManager.isExpanding(this)) {
                // Is expanding - enable progress indicator if the menu has been created
                showRefreshProgress();
            }
        }

        // Hardware volume keys then adjust the music stream while this screen is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            m_lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // Each entry uses the raw list position as its item id. Track info needs a non-null item,
        // and the ringtone entry also needs telephony. Positions outside the playlist get no
        // entries at all.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int pos = adapterInfo.position + m_playlistOffset;
        if (m_playlist != null) {
            if (m_playlist.isValidIndex(pos)) {
                AudioItem item = m_playlist.getItem(pos);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(MENU_GROUP_TRACK_INFO, adapterInfo.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (m_ringtoneEnabled && hasTelephony()) {
                    menu.add(MENU_GROUP_RINGTONE, adapterInfo.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (m_notificationEnabled) {
                    menu.add(MENU_GROUP_NOTIFICATION, adapterInfo.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (m_alarmEnabled) {
                    menu.add(MENU_GROUP_ALARM, adapterInfo.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (m_shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, adapterInfo.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        // Each dialog id is built here; onPrepareDialog supplies the contents. The track-info view
        // is kept in m_trackInfoView for onPrepareDialog and onSaveInstanceState.
        Dialog dialog = null;
        ProgressDialog pd = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                m_trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info, null);
                AlertDialog.Builder ad2 = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(m_trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickListener10(this))
                        .setOnCancelListener(new DialogCancelListener12(this));

                dialog = ad2.create();
                break;

            case DIALOG_TRACK_INFO_PROGRESS:
                pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TaskCancelListener4(this));
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The share provider is kept only when m_shareMenuEnabled is set, and it is primed with
        // the current share intent. The refresh item is kept only when m_needRefreshAction is set,
        // and a spinner requested earlier starts now. Otherwise m_refreshMenuItem stays null, so
        // showRefreshProgress only records the request.
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (m_shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider sharer = (ShareActionProvider) item
                        .getActionProvider();
                if (sharer != null) {
                    sharer.setShareHistoryFileName("share_history.xml");
                    sharer.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (m_needRefreshAction) {
            m_refreshMenuItem = menu.findItem(R.id.refresh);
            if (m_refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            m_refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {

        // Cancels any running metadata fetch, drops the service and track-info references, and
        // releases the album art drawables.
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService temp = m_audioService;
        if (m_trackInfoTask != null) {
            m_trackInfoTask.cancel(true);
            m_trackInfoTask = null;
        }
        m_trackInfoItem = null;
        m_audioService = null;

        // Release the album art view
        if (m_albumArtView != null) {
            m_albumArtView.setImageDrawable(null);
            m_albumArtView.setBackgroundDrawable(null);
            m_albumArtView = null;
        }

    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView list, View v, int position, long id) {

        // Negative playlist positions are ignored; every other tap starts that track.
        final int pos = position + m_playlistOffset;
        if (pos >= 0) {
            playTrack(pos);
        }

        super.onListItemClick(list, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handled items return true. The shuffle items leave result false, so they also reach
        // ActionBarHelper and the superclass. Repeat items count as handled only when a playlist
        // exists.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (m_audioService != null) {
                    Intent startIntent = new Intent(m_audioService.getStopAction(), null, Radio93679.this,
                            m_audioService.getClass());
                    startService(startIntent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so the list returns to it when the expanded
                // playlist is bound.
                savePlaylistState();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;

            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                if (m_playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (m_playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }

                break;
            case R.id.repeat_mode_all:
                if (m_playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }

                break;

            case R.id.goto_current_track:
                if (m_playlist != null) {
                    AudioService service = m_audioService;
                }

                // This item always shows the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track,
                        Toast.LENGTH_LONG).show();
                result = true;
                break;

        }
        return result || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onPause()
     */
    @Override
    protected void onPause() {

        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Saves the scroll position and player state on every pause.
        savePlaylistState();

        m_retainingInstance = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // For the track-info dialog, the title falls back to track_has_no_title, and each optional
        // section (artist, album, year, Shoutcast, description) shows its heading and divider only
        // when its text is non-empty. For the progress dialog, a fetch task is chosen by track
        // type and its handle is stored in m_trackInfoTask so onDestroy can cancel it.
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Before any metadata has arrived the dialog is left as it is.
            if (!m_showingTrackInfo || m_trackInfoView == null) {
                return;
            }
            TextView tv = (TextView) m_trackInfoView
                    .findViewById(R.id.title_text);
            if (tv != null) {
                if (m_trackInfoTitle != null && m_trackInfoTitle.length() > 0) {
                    tv.setText(m_trackInfoTitle);
                } else {
                    tv.setText(getString(R.string.track_has_no_title));
                }
            }

            // Artist
            View heading = m_trackInfoView.findViewById(R.id.artist_heading);
            View line = m_trackInfoView.findViewById(R.id.artist_line);
            tv = (TextView) m_trackInfoView.findViewById(R.id.artist_text);
            if (m_trackInfoArtist != null && m_trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(m_trackInfoArtist);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            // Album
            heading = m_trackInfoView.findViewById(R.id.album_heading);
            line = m_trackInfoView.findViewById(R.id.album_line);
            tv = (TextView) m_trackInfoView.findViewById(R.id.album_text);
            if (m_trackInfoAlbum != null && m_trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(m_trackInfoAlbum);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            // Year
            heading = m_trackInfoView.findViewById(R.id.year_heading);
            line = m_trackInfoView.findViewById(R.id.year_line);
            tv = (TextView) m_trackInfoView.findViewById(R.id.year_text);
            if (m_trackInfoYear != null && m_trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(m_trackInfoYear);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            // Shoutcast info
            heading = m_trackInfoView.findViewById(R.id.shoutcast_heading);
            line = m_trackInfoView.findViewById(R.id.shoutcast_line);
            tv = (TextView) m_trackInfoView.findViewById(R.id.shoutcast_text);
            if (m_trackInfoShoutcast != null
                    && m_trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(m_trackInfoShoutcast);
                    tv.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }

            // Description
            heading = m_trackInfoView.findViewById(R.id.description_heading);
            line = m_trackInfoView.findViewById(R.id.description_line);
            tv = (TextView) m_trackInfoView.findViewById(R.id.description_text);
            if (m_trackInfoDescription != null
                    && m_trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (tv != null) {
                    tv.setText(m_trackInfoDescription);
                    tv.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) m_trackInfoView
                            .findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // The ScrollToBottomRunnable4 is posted rather than run at once, so it
                        // runs after the scroll view has been laid out.
                        scrollView.post(new ScrollToBottomRunnable4(this, scrollView));
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            if (m_trackInfoItem != null) {
                AudioItem item = m_trackInfoItem;
                // Live streams are queried remotely by URL through RemoteInfoTask with the
                // Shoutcast listener.
                if (item.getTrackType().isLiveStream()) {
                    // Streaming
                    m_trackInfoItem = item;
                    ShoutcastMetadataListener2 listener2 = new ShoutcastMetadataListener2(
                            this, item);
                    RemoteInfoTask task2 = new RemoteInfoTask(listener2);
                    m_trackInfoTask = task2;
                    task2.execute(item.getUrl());
                } else {
                    // Local file
                    m_trackInfoItem = item;
                    TrackInfoDialogListener listener = new TrackInfoDialogListener(
                            this, item);

                    // If the track is a stored file in the assets folder, we can
                    // retrieve the metadata simply by using an
                    // AssetFileDescriptor.
                    // Otherwise it must be accessed via the URI
                    if (item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(
                                listener);
                        m_trackInfoTask = task;

                        AssetFileDescriptor afd = null;
                        try {
                            String uri = item.getUrl();
                            // Asset paths are prefixed with the playlist folder; e.g. folder
                            // "audio" and URL "a.mp3" open "audio/a.mp3".
                            String parent = m_playlist != null ? m_playlist.getFolder() : null;
                            if (parent != null && !"".equals(parent)) {
                                uri = parent + "/" + uri;
                            }
                            afd = getAssets().openFd(uri);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the task and item are cleared and
                            // ShowTrackInfoRunnable5 is posted for the item.
                            m_trackInfoTask = null;
                            m_trackInfoItem = null;
                            if (m_handler != null) {
                                m_handler.post(new ShowTrackInfoRunnable5(this, item));
                            }
                        }
                    } else {
                        // Files that are not assets are read by URL through FileLoadTask.
                        FileLoadTask task = new FileLoadTask(listener);
                        m_trackInfoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else if (m_handler != null) {
                // Post error runnable
                m_handler.post(new TrackInfoErrorRunnable9(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // Only an expandable playlist is rechecked: an EXPANDED status from the manager
        // re-expands, and a SAVED status reloads with the same 86,400,000 ms max age as onCreate.
        super.onRestart();

        if (m_playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            // Check for playlist expansion/loading
            PlaylistStatus status = Radio93679_PlaylistManager
                    .readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore ListView state
        m_listState = savedInstanceState.getParcelable("listState");
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onResume()
     */
    @Override
    protected void onResume() {

        super.onResume();

        // Restore ListView state
        if (m_listState != null) {
            getListView().onRestoreInstanceState(m_listState);
            m_listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being retained across a configuration change; onPause clears
        // the flag.
        m_retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys here must match those read in onCreate and onRestoreInstanceState. The dialog
        // scroll offset is written only while track info is showing.
        super.onSaveInstanceState(outState);

        // Save ListView state
        m_listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", m_listState);

        if (m_trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", m_trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", m_showingTrackInfo);
        if (m_showingTrackInfo && m_trackInfoView != null) {
            View scrollView = m_trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                m_trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", m_trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", m_trackInfoTitle);
        outState.putString("TrackInfoAlbum", m_trackInfoAlbum);
        outState.putString("TrackInfoArtist", m_trackInfoArtist);
        outState.putString("TrackInfoYear", m_trackInfoYear);
        outState.putString("TrackInfoShoutcast", m_trackInfoShoutcast);
        outState.putString("TrackInfoDescription", m_trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady",
                m_refreshInProgress);
        outState.putBoolean("NeedRefreshAction", m_needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", m_playlistExpandable);
        outState.putString("StatusText", m_statusText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {

        // Refreshes the action bar and player type, binds the service once, registers the three
        // receivers only when their fields are null, and then updates the now-playing area.
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(this.getSupportActionBar(), m_themeStyle);

        m_playerType = PodcastPreferences.getPlayMode(this);

        // No bind is issued while one is established or already requested, so repeated starts do
        // not bind twice.
        if (!m_serviceBound && !m_bindRequested) {
            // Bind to the audio service
            m_bindRequested = true;
            Intent startIntent = new Intent(
                    "com.mivorio.dev378700.app462095.audio.action.START", null, this,
                    AudioService.class);
            // Sends the same PLAYER_TYPE value as the play button.
            startIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(startIntent, m_audioConnection, Context.BIND_AUTO_CREATE);
        }

        // /////////////////////////////////////////////////////////////////////
        // Initialize broadcast receivers
        // /////////////////////////////////////////////////////////////////////
        IntentFilter broadcastFilter;

        if (m_audioServiceReceiver == null) {
            // The filter lists exactly the actions that Radio93679$AudioServiceReceiver
            // distinguishes.
            broadcastFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");

            broadcastFilter
                    .addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter
                    .addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            broadcastFilter
                    .addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            broadcastFilter
                    .addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

            m_audioServiceReceiver = new Radio93679$AudioServiceReceiver(this);

            if (m_audioServiceReceiver != null) {
                registerReceiver(m_audioServiceReceiver, broadcastFilter);
            }
        }

        if (m_ringtoneReceiver == null) {
            broadcastFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");

            broadcastFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");

            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

            m_ringtoneReceiver = new Radio93679$SetRingtoneReceiver(this);

            if (m_ringtoneReceiver != null) {
                registerReceiver(m_ringtoneReceiver, broadcastFilter);
            }
        }

        // Register playlist manager receiver
        if (m_playlistReceiver == null) {
            broadcastFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastFilter.addAction("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            broadcastFilter.addAction("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_SAVED");
            broadcastFilter.addAction("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastFilter.addAction("com.mivorio.dev378700.app462095.Radio93679.PlaylistManager.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
            m_playlistReceiver = new Radio93679$PlaylistManagerReceiver(this);
            if (m_playlistReceiver != null) {
                registerReceiver(m_playlistReceiver, broadcastFilter);
            }

        }

        // /////////////////////////////////////////////////////////////////////
        // Update UI based on last-known values
        // /////////////////////////////////////////////////////////////////////
        updateNowPlayingUi();
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onStop()
     */
    @Override
    protected void onStop() {

        // Saves an expandable playlist unless the manager is already saving or expanding it. It
        // then cancels the load task, unbinds, and unregisters and nulls each receiver, so the
        // next onStart registers them again. The title view and seek bar are dropped so they are
        // looked up afresh, and the spinner is hidden.
        super.onStop();

        if (m_playlistExpandable && !Radio93679_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (m_loadTask != null) {
            m_loadTask.cancel(true);
            m_loadTask = null;
        }

        if (m_serviceBound) {
            unbindService(m_audioConnection);
            m_serviceBound = false;
            m_bindRequested = false;
        }

        // Unregister receivers
        if (m_audioServiceReceiver != null) {
            unregisterReceiver(m_audioServiceReceiver);
            m_audioServiceReceiver = null;
        }

        if (m_ringtoneReceiver != null) {
            unregisterReceiver(m_ringtoneReceiver);
            m_ringtoneReceiver = null;
        }

        // Unregister playlist manager receiver
        if (m_playlistReceiver != null) {
            unregisterReceiver(m_playlistReceiver);
            m_playlistReceiver = null;
        }

        m_trackTitleView = null;
        m_seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = m_audioService;
    }
}
