/*
 * Shows a list of radio tracks, drives a bound audio service that plays them, and mirrors the
 * service's state in play and pause buttons, a track title and a time readout. The playlist is
 * either built straight from string-array resources or, when expandable, loaded or expanded by a
 * separate playlist manager service that replies through broadcasts the nested receivers handle.
 * The field playlist is the activity's own copy. Controls check isPlayingThisPlaylist and talk to
 * the service only when it holds a matching playlist; otherwise they move the local selection.
 * onStart binds the service and registers three receivers, and onStop undoes both, first saving an
 * expandable playlist.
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
import android.os.AsyncTask;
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

public class Radio93645 extends SherlockListActivity implements View.OnClickListener {
    private static boolean initialized = true;
    /**
     * Shared by all instances; onCreate uses it to look up the button_grid resource id for the
     * action bar.
     */
    private static ThemeHelper resourceResolver = new ThemeHelper();
    private Radio93645$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and cleared in onStop when set.
     */
    private AsyncTask loadTask;
    private View trackInfoView;
    /**
     * The trackInfo fields hold the contents of track info dialog 2. onSaveInstanceState stores
     * them and onCreate reads them back, so onPrepareDialog can refill the dialog after
     * recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. Context menu group 6 sets it before progress dialog 3
     * opens, onPrepareDialog reads it, and it is saved across recreation so onCreate notices a
     * pending fetch.
     */
    AudioItem gettingTrackInfo;
    /**
     * The running fetch; onDestroy cancels and clears it.
     */
    Cancelable trackInfoTask;
    private boolean playlistExpandable;
    /**
     * True only after a fresh create; refreshList uses it once to start track 0 and then clears
     * it.
     */
    boolean pendingListSetup;
    private boolean retainingConfig;
    private Parcelable listState;
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made while refreshMenuItem was still null;
     * onCreateOptionsMenu replays it once the item exists.
     */
    private boolean progressPending;
    /**
     * Whether the refresh item is kept in the options menu; set when the playlist is expandable.
     */
    private boolean refreshActionPending;
    boolean showingTrackInfo;
    /**
     * Added to list positions to form playlist indexes in the click and context menu handlers.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore pendingRequest;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle. The receivers compare it with the no-track string, and it
     * is saved so onCreate can restore the title.
     */
    String statusText;
    AudioService audioService;
    private Radio93645$AudioServiceReceiver audioServiceReceiver;
    boolean audioCacheBound;
    AudioCacheService audioCacheService;
    private Radio93645$SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once.
     */
    int themeId = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast statusToast = null;
    /**
     * serviceBound and bindPending together keep binding from starting twice. bindPending is set
     * just before each bindService call, and onStop clears both flags after it unbinds.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareAction = false;
    boolean resumed = false;
    /**
     * Created with the activity, so tasks posted on it run on the activity's thread; used for the
     * track info result tasks.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    /**
     * Used for both bindService calls and for unbindService in onStop, so the same connection
     * object must be kept.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt3(this);
    /**
     * Started when playback pauses and stopped by stopBlinking in the other states.
     */
    RepeatingTask progressBlinker = new RepeatingTask(new BlinkRunnableAlt2(this));
    /**
     * Posted on the time view one second after updateNowPlaying finds the service playing.
     */
    Runnable timeUpdater = new ProgressUpdaterAlt4(this);

    /**
     * Static so the receivers can format positions; the text comes from TimeFormatter.format.
     */
    static String timeText(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share or title line for one item and always wraps it in the listening_to string.
     * A titled item gives "Title (artist, album, year)" with only the non-empty parts, comma
     * separated, and no parentheses when all three are empty. For example, title Song, no artist,
     * album A and year 1999 give "Song (A, 1999)". An untitled item falls back to its URL, and a
     * null item to empty text.
     */
    private String getNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // When the item asks for its location to be shown, the URL follows the title after
                // a space; untitled items already show only the URL.
                if (item.isLocationShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position holds an
     * item, the item is not a live stream and, for type 1, the device can make calls. The first
     * check that fails shows a long toast and stops the method. Otherwise SetRingtoneService gets
     * the item, playlist folder and type, and its result comes back as a broadcast to the ringtone
     * receiver.
     */
    private void setAsSound(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getSoundTypeName throws for values other than 1, 2 and 4; the context
                        // menu passes only these three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG)
                                .show();
                    } else if (!isVoiceCapable() && type == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to read Radio93645_playlist.json, passing the maximum age in
     * milliseconds. The answer arrives later at the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.LOAD", null, this,
                Radio93645_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93645_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Fills the list from playlist: the adapter is created on the first call and only given the
     * new playlist afterwards. The scroll spot saved by saveListState is then restored. A null
     * listView makes the whole call do nothing.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93645));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                // Restores the row index and pixel offset; with nothing saved both default to 0,
                // the top of the list.
                getListView().setSelectionFromTop(index, top);
            }
            // First-run autoplay. Because && binds tighter than ||, track 0 plays when the service
            // is idle, or when it is active on a different playlist. The flag is cleared whether
            // or not it played, so it fires at most once, but it stays set while no service is
            // bound.
            if (pendingListSetup && playlist != null && audioService != null) {
                boolean sameAsService = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !sameAsService) {
                    playTrack(0);
                }
                pendingListSetup = false;
            }
        }
    }

    /**
     * Static bridge so the receivers can call the private refreshList.
     */
    static void updateList(Radio93645 radio, ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * Applies the mode to the activity's playlist and separately to the service's, which may be a
     * different object. It then saves the mode's name under PLAYLIST_MODE in the AudioActivity
     * shared preferences. A null or empty message skips the toast, as the options menu passes.
     */
    private void setShuffleMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * Same pattern as setShuffleMode for the repeat mode, saved under REPEAT_MODE; the service
     * gets the mode directly rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showStatus(message);
        }
    }

    /**
     * One Toast is created on first use and kept, so each call sets the text on that same toast
     * and shows it.
     */
    private void showStatus(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * When both buttons are found, exactly one is visible. Pause shows only when playing is true
     * and the service holds this playlist, so playback of another playlist still shows play here.
     * Views are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Always returns false; the callers in this document ignore the result.
     */
    static boolean playingFlag() {
        return false;
    }

    /**
     * True when the cache service is bound, the URI is non-empty, and the local path the cache
     * service stores for that URI exists as a file.
     */
    static boolean isCached(Radio93645 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Selects the position in the local playlist, then hands that playlist to the service with
     * auto resume off and sends a play intent with TRACK_INDEX. Nothing is sent when the adapter
     * has no item at that position or no service is bound.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view makes the next updateNowPlaying set the title again,
            // because it writes the title only when this view is null.
            trackTitleView = null;
            // When not yet bound, the service is bound with the same intent and the connection
            // takes over once it connects; otherwise the screen is updated now.
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playerConnection, 1);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    static void syncWithService(Radio93645 radio, Playlist newPlaylist) {
        // With no service playlist, the new playlist is handed over as it is. When the service's
        // playlist matches the activity's old one, only the playback state is copied. When it
        // matches neither the old nor the new one, the method returns without handing anything
        // over.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist current = radio.audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                if (!current.matches(radio.playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is reused only if its item there is the one being
                    // played. Otherwise the played item is searched for in the new playlist, first
                    // as an item and then by URL; if it moved from index 3 to 5, indexOf gives 5.
                    // An index of -1 leaves the new playlist's selection alone.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state, so rows and buttons read the same state the
                // service reports.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void updatePlayPause(Radio93645 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    /**
     * Looks the time view up on first use; setting the text is skipped while the view is missing.
     */
    private void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    static boolean positionFlag() {
        return true;
    }

    /**
     * Maps the sound type codes used by setAsSound to display names: 1 is ringtone, 2 notification
     * sound and 4 alarm sound. Any other value throws IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case 1:
                name = getString(R.string.ringtone);
                break;
            case 2:
                name = getString(R.string.notification_sound);
                break;
            case 4:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is updated even when the title view is missing, so the receivers' no-track
     * comparisons and the saved state still see the latest title.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Always returns true; the receiver ignores the result.
     */
    static boolean nowPlayingFlag() {
        return true;
    }

    /**
     * Static helper that clears gettingTrackInfo and returns the value just stored, null.
     */
    static AudioItem clearTrackInfoItem(Radio93645 radio) {
        radio.gettingTrackInfo = null;
        return null;
    }

    /**
     * Always returns false; the callers in this document ignore the result.
     */
    static boolean cacheFlag() {
        return false;
    }

    /**
     * Resets the dialog scroll offset to the top and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Radio93645 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Loaded and expanded playlists get this mode from the playlist receiver, so a REPEAT_MODE
     * saved by setRepeatMode is not applied there.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Drops the reference to the track info task without cancelling it, and returns null.
     */
    static Cancelable clearTrackInfoTask(Radio93645 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist with the activity's name, shuffle mode and repeat OFF, and publishes it
     * through the manager's static slot. It then sends the EXPAND request with the four track
     * resource arrays; unlike onCreate's builder call, setTracks is not used here.
     * SAVE_AFTER_EXPANDING makes the manager write the result to the file loadPlaylist reads. The
     * refresh spinner runs until the playlist receiver gets PLAYLIST_EXPANDED or ERROR_EXPANDING.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93645_PlaylistManager.class);
        Playlist expanded = new PlaylistExpander(this).setName("Radio93645/radio_playlist_462095_378700_93645")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (expanded != null) {
            Radio93645_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93645_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93645_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93645_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93645_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93645_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, the current playlist stays and the list is redrawn from
            // it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Prefers the activity's playlist, then the service's mode, and falls back to SEQUENTIAL when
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
     * Saves the first visible row and its pixel offset. For example, row 12 scrolled 30 pixels up
     * gives listIndex 12 and listTop -30, which refreshList passes to setSelectionFromTop. When a
     * playlist exists, its playback state name and current index are saved too. Called from
     * onPause and before a refresh.
     */
    private void saveListState() {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // An empty list has no child, so the offset falls back to 0.
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void showTrackTitle(Radio93645 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showTimeText(Radio93645 radio, String text) {
        radio.setTimeText(text);
    }

    /**
     * True only with a bound service whose playlist Playlist.matches the activity's. Controls and
     * receivers use it to decide whether to act through the service.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Does nothing until the time view is known. Otherwise it stops the blinker and forces the
     * time readout visible, whatever state the blinker left it in.
     */
    static void stopBlinking(Radio93645 radio) {
        if (radio.progressBlinker != null && radio.currentTimeView != null) {
            radio.progressBlinker.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony manager counts as voice capable; only a phone type of PHONE_TYPE_NONE
     * blocks ringtones.
     */
    private boolean isVoiceCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order of priority. First comes the service's current track text
     * inside listening_to, unless it is empty or the no-track string, with the URL appended when
     * the item shows its location. Next is the local current item through getNowPlayingText, and
     * last listening_to with the action bar title. Used by the share action provider and the share
     * menu item.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getNowPlayingText(playlist.getCurrentItem());
        }
        // The title fallback is used whenever the chosen branch produced no text, such as a
        // service track whose text is the no-track string and whose location is hidden.
        String shareText = text.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Until the refresh item exists, the request is only recorded in progressPending;
     * onCreateOptionsMenu calls this again once the item exists.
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
     * Sets the seek bar to 0, looking it up first if needed, and the time text to 0:00; used for
     * the Stopped broadcast.
     */
    static void resetProgress(Radio93645 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Also clears any recorded spinner request, so a later options menu does not show a stale
     * spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Acts only while the service holds this playlist. The title is written only when the title
     * view is not cached, which after playTrack or onStop forces a refresh, and a position of -1
     * shows 0:00. While playing, the time updater is posted once after 1000 ms, and the buttons
     * follow isPlaying.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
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
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(timeUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes playlist through the manager's static slot before starting the SAVE request, so
     * the manager saves this playlist to Radio93645_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.action.SAVE", null, this,
                Radio93645_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93645_playlist.json");
        Radio93645_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blinker if it exists; stopBlinking ends it.
     */
    static void startBlinking(Radio93645 radio) {
        if (radio.progressBlinker != null) {
            radio.progressBlinker.start();
        }
    }

    /**
     * Static bridge to the private playTrack with index 0.
     */
    static void playFirstTrack(Radio93645 radio) {
        radio.playTrack(0);
    }

    /**
     * Clears pendingListSetup, so first-run autoplay will not happen, and returns false.
     */
    static boolean clearPendingListSetup(Radio93645 radio) {
        radio.pendingListSetup = false;
        return false;
    }

    /**
     * Drops the pending cache request and returns null.
     */
    static CacheStore clearPendingRequest(Radio93645 radio) {
        radio.pendingRequest = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle helper runs before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control and indicator buttons. Play always gives the service this playlist and
     * its current index, or 0 without a playlist; pause and stop only send the service's own
     * actions. Previous and next go to the service when it holds this playlist; otherwise they
     * move the local selection and redraw the rows. Shuffle flips between SEQUENTIAL and SHUFFLE,
     * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF, each with a toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // The same PLAYER_TYPE value 3 is sent when onStart binds the service.
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // With no playlist the cycle starts from OFF, so the first tap asks for ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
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
     * Menu item ids carry adapter positions, so listOffset is added to reach the playlist index;
     * an id of -1 or an unknown group goes to the superclass. Groups 1 to 3 set sounds of types 1,
     * 2 and 4 when enabled, 4 shares and 6 fetches track info. Groups 11 to 13 download or cancel,
     * 14 and 15 play, and 16 and 17 pause and stop. Group 18 resets the saved position and 19
     * deletes the cached copy.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(position, 1);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(position, 2);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(position, 4);
                    }
                    break;
                case 4:
                    // Shares the long-pressed item's own text rather than the playing track, with
                    // the same title fallback as createShareIntent.
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getNowPlayingText(audioItem);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId))
                                        : text;
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Remembers the item and opens progress dialog 3; onPrepareDialog then
                        // starts the fetch whose result fills dialog 2.
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackInfo = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only cacheable, non-live items are downloaded: directly when the cache
                        // service is bound, else through a DOWNLOAD intent that starts it. Here
                        // the autoplay value is true; group 12 is the same with false.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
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
                    // Pause and stop apply only when the row is the current track of the playlist
                    // the service holds; auto resume is turned off first.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // Clears the resume position stored under the item key, and for the
                        // playing row also resets the service's position. Rows are redrawn only
                        // when something changed; a non-playing row with no cache service bound
                        // changes nothing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes the cached file directly when the cache service is bound,
                            // else through a DELETE intent naming the URL.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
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
     * Sets up the controls, theme and context menu, and restores the saved dialog and refresh
     * state. It then chooses how to get a playlist: load or expand it through the manager, build
     * it from resources, or wait for a manager job already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // an unparsable colour keeps the default text colour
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
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, resourceResolver.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        boolean trackInfoPending;
        if (savedInstanceState != null) {
            // A fetch in progress counts as pending track info even if the dialog was not yet
            // showing.
            boolean showing = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            gettingTrackInfo = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = gettingTrackInfo != null ? true : showing;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionPending = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }
        // Only a fresh start without saved state asks refreshList to autoplay.
        pendingListSetup = savedInstanceState == null;
        if (!Radio93645_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93645_track_types,
                    R.array.Radio93645_track_files);
            if (playlistExpandable) {
                refreshActionPending = true;
                // The saved file may be up to 86400000 ms, 24 hours, old; when track info was
                // showing or pending, the age passed is 0 instead.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays and shown at once.
                playlist = new PlaylistExpander(this).setName("Radio93645/radio_playlist_462095_378700_93645")
                        .setTracks(this, R.array.Radio93645_track_files, R.array.Radio93645_track_titles,
                                R.array.Radio93645_track_descriptions, R.array.Radio93645_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshList(listView);
            }
        } else {
            // The manager is still busy, so its broadcast will deliver the playlist. After a fresh
            // start the expandable flag is computed again, and a running expansion shows the
            // spinner.
            if (savedInstanceState == null) {
                refreshActionPending = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio93645_track_types, R.array.Radio93645_track_files);
            }
            if (Radio93645_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust music volume on this screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Items are added with the adapter position as their id, which onContextItemSelected turns
     * back into an index with listOffset. Only valid rows get items. The track info item needs a
     * non-null item and the ringtone item a voice capable device, while the other sound items and
     * share follow their enable flags.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterInfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isVoiceCapable()) {
                menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, and 2 the track info view, kept in trackInfoView so
     * onPrepareDialog can fill it. Dialog 3 is an indeterminate progress dialog shown while
     * details are fetched, and other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogDismissListener(this))
                        .setOnCancelListener(new LoadCancelListener3(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoCancelListener3(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share item is kept only when showShareAction is set, and it then gets a fresh share
     * intent. The refresh item is kept only when refreshActionPending is set, and a recorded
     * spinner request is replayed on it. Without refresh, refreshMenuItem is nulled so later
     * spinner requests are only recorded.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (refreshActionPending) {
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
     * Cancels a running info fetch and drops the service and artwork references; unbinding happens
     * in onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfo = null;
        this.audioService = null;
        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }

    /**
     * Taps that give a negative index after adding listOffset start nothing.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Shuffle items report handled as false, so after the mode is set they still reach
     * ActionBarHelper and the superclass. Repeat items count as handled only with a playlist. The
     * final expression tries each handler in turn and stops at the first one that returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = this.audioService;
                }
                // The current track item always ends in the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll spot on every pause so refreshList can restore it later.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills the title, artist, album, year, Shoutcast and description sections from
     * the saved fields. Each section shows its heading, line and text when the value is non-empty
     * and hides all three otherwise; an empty title shows track_has_no_title instead. For dialog
     * 3, starts the fetch for gettingTrackInfo.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        // The scroll view gets a task posted to run later on the UI thread, after
                        // the description text set above.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionTask3(this, scrollView));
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
        } else if (id == 3) {
            // Live streams are queried remotely by URL, bundled assets are read through a file
            // descriptor, and anything else is loaded by URL. Each task is stored in trackInfoTask
            // so onDestroy can cancel it.
            AudioItem item = gettingTrackInfo;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    gettingTrackInfo = item;
                    MetadataCallback5 streamCallback = new MetadataCallback5(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(streamCallback);
                    trackInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUrl()});
                } else {
                    gettingTrackInfo = item;
                    TrackInfoLoadedListener trackCallback = new TrackInfoLoadedListener(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask metadataTask = new MediaMetadataTask(trackCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String uri = item.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths get the playlist folder as a prefix: folder radio and
                            // URL a.mp3 give radio/a.mp3, while a null or empty folder leaves
                            // a.mp3.
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            metadataTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and a task
                            // carrying the item is posted instead of a result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfo = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoTask3(this, item));
                            }
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(trackCallback);
                        trackInfoTask = fileTask;
                        fileTask.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, an error task is posted instead.
                handler.post(new ShowTrackInfoErrorTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists. A manager status of EXPANDED runs the expansion again,
     * SAVED reloads the file with the 24 hour limit, and other statuses do nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93645_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list scroll state is kept here and applied to the list in onResume.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then cleared, so later resumes do not reset the scroll again.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The dialog scroll offset is read from the live view and
     * written only while dialog 2 is showing; otherwise no offset is saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfo != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfo);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionPending);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service with a START intent unless it is bound or already binding. It
     * then registers each of the three receivers not yet registered, and refreshes the now playing
     * display from any service already known.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            // Flag 1 is Context.BIND_AUTO_CREATE, so binding creates the service if needed.
            bindService(intent, playerConnection, 1);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio93645$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio93645$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93645.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio93645$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * The mirror of onStart. It saves an expandable playlist unless the manager is already saving
     * or expanding, then unbinds. It unregisters and nulls the receivers so onStart registers
     * fresh ones, and clears cached views so the title and seek bar are looked up again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio93645_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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
        // Also clears any recorded spinner request.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
