/*
 * Runs the radio screen: a list of playlist tracks with play, pause, stop, previous and next
 * controls that drive a bound audio service through intents. On start it binds the service and
 * registers three receivers, which change this activity's package-visible fields. On stop it
 * unbinds, unregisters them, drops cached views and, for expandable playlists, saves the playlist.
 * The playlist is either built straight from resource arrays or, when expandable, loaded or
 * expanded by a playlist manager service that answers by broadcast. Shuffle and repeat choices are
 * copied into the local playlist, the service and shared preferences.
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

/**
 * List activity in which an adapter position plus listOffset gives a playlist index. The receiver
 * classes read and write its package-visible fields.
 */
public class Radio93642 extends SherlockListActivity implements  View.OnClickListener {

    private static boolean playlistEnabled = true;
    /**
     * Playlist behind the list, replaced by the playlist receiver after a load or expansion.
     * Comparing it with the service's playlist through matches decides whether service broadcasts
     * and buttons apply to this screen.
     */
    Playlist playlist;
    private static ThemeHelper themeHelper = new ThemeHelper();


    /**
     * Views looked up lazily by id. onStop nulls seekBar, and only the state receiver's Stopped
     * case looks it up again.
     */
    TextView timeCurrentView;
    SeekBar seekBar;

    private ImageView coverImage;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * -1 means not yet resolved. onCreate reads the theme id only while it is still -1.
     */
    int actionBarStyle = -1;

    private PlayerType mediaSource = PlayerType.STREAM;
    /**
     * One toast is reused by showToast, so each new message replaces the text of the existing
     * toast.
     */
    private Toast toast = null;
    private Radio93642$AudioServiceReceiver audioReceiver;
    /**
     * When this is null, cache actions fall back to starting the cache service with an intent.
     * Cancelling a download needs it to be set.
     */
    AudioCacheService audioCacheService;
    private Radio93642$PlaylistManagerReceiver playlistReceiver;
    private Cancelable playlistExpanderTask;
    private Radio93642$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Every use checks for null, and onDestroy clears it.
     */
    AudioService audioService;
    /**
     * These two flags prevent a double bind. onStart binds only when both are false, and onStop
     * resets both after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    boolean cacheReady;
    /**
     * These private flags are not reassigned anywhere in this class. The context menu therefore
     * offers only track info and share, and the options menu drops its share item.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;



    /**
     * Added to list positions to form playlist indexes. Nothing in this class assigns it, so it
     * stays 0 and positions equal indexes.
     */
    private int listOffset;
    /**
     * Nulled by playTrack and onStop. updateNowPlaying treats null as the cue to set the title
     * from the service.
     */
    private TextView trackTitleView;

    /**
     * True only when the activity is created without saved state. refreshListAdapter may auto-play
     * track 0 once and then clears it.
     */
    boolean firstLoad;
    private int rotation;
    /**
     * refreshInProgress records a spinner request made before the options menu existed.
     * onCreateOptionsMenu applies it once the refresh item is available.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;

    /**
     * playlistExpandable selects the manager-backed load path. needRefreshAction keeps the refresh
     * item in the options menu.
     */
    private boolean playlistExpandable;
    private boolean needRefreshAction;
    /**
     * The info dialog's flag, texts and scroll offset are kept in fields so onSaveInstanceState
     * can carry them across recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Item whose info fetch is pending. It is saved in the instance state, and onCreate reads it
     * back to tell that a fetch was interrupted.
     */
    AudioItem pendingTrackInfoItem;
    String trackInfoTitle;
    String trackInfoDescription;
    boolean blinkVisible = false;
    String trackInfoArtist;
    Cancelable trackInfoTask;
    int trackInfoScrollY;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    private Parcelable listState;
    /**
     * Last text passed to setTrackTitle, stored even when no title view exists. It is saved across
     * recreation and compared with the no-track string by the state receiver.
     */
    String statusText;
    private boolean retainingConfig;
    CacheStore pendingLoader;

    /**
     * Created in the constructor, so its runnables run on the thread that builds the activity.
     */
    private final Handler mainHandler;
    private ServiceConnection playerConnection;
    private ServiceConnection cacheConnection;
    /**
     * The state receiver starts the timer on Paused and stops it on the other states.
     * progressUpdater is posted one second ahead by updateNowPlaying while audio plays.
     */
    RepeatingTask progressTimer;
    Runnable progressUpdater;

    /**
     * The connections, timer and updater are built once here and reused for every bind and unbind.
     * rotation stays -1 until onCreate reads the display.
     */
    public Radio93642() {
        mainHandler = new Handler();
        rotation = -1;

        playerConnection = new Radio93721AudioServiceConnection(this);
        cacheConnection = new Radio93642CacheConnection(this);

        progressTimer = new RepeatingTask(new Radio93642ProgressTickTask(this));
        progressUpdater = new ProgressTask(this);
    }

    /**
     * Builds the shared "listening to" caption. A titled item gets a parenthesised list of artist,
     * album and year joined by ", ", followed by its URL when its location is shown. An untitled
     * item uses the URL alone, and its metadata is skipped. Example: title "Song", artist "A", no
     * album, year "1999" gives "Song (A, 1999)". A null item fills the format with an empty
     * caption.
     */
    private String describeItem(AudioItem audio) {
        String caption = "";
        if (audio != null) {
            caption = audio.getTitle();
            if (caption == null || caption.length() <= 0) {
                caption = audio.getUrl();
                if (caption == null || caption.length() <= 0) {
                    caption = "";
                } else {
                    caption = audio.getUrl();
                }
            } else {
                final String artist = audio.getArtist();
                final String album = audio.getAlbum();
                final String year = audio.getYear();
                final boolean hasFirst = artist != null && artist.length() > 0;
                final boolean hasSecond = album != null && album.length() > 0;
                final boolean hasThird = year != null && year.length() > 0;
                // The parentheses are added only when at least one of the three parts is
                // non-empty, so a bare title gets none.
                if (hasFirst || hasSecond || hasThird) {
                    caption = caption + " (";
                    if (hasFirst) {
                        caption = caption + artist;
                        if (hasSecond) {
                            caption = caption + ", " + album;
                        }
                        if (hasThird) {
                            caption = caption + ", " + year;
                        }
                    } else if (hasSecond) {
                        caption = caption + album;
                        if (hasThird) {
                            caption = caption + ", " + year;
                        }
                    } else if (hasThird) {
                        caption = caption + year;
                    }

                    caption = caption + ")";
                }
                // The URL is appended with one separating space only when the caption already has
                // text.
                if (audio.isLocationShown()) {
                    if (caption.length() > 0) {
                        caption = caption + " ";
                    }
                    caption = caption + audio.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, caption);
    }

    /**
     * Hands a playlist item to SetRingtoneService as a ringtone, notification or alarm sound. Each
     * refusal shows a long toast instead: no mounted external storage, no playlist, an index
     * outside the playlist, a live stream, or a ringtone request on a device where isNotTelephone
     * returns false. Results arrive as the ringtone receiver's broadcasts.
     */
    private void setAsSound(int index, int toneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem audio = null;
                if (playlist.isValidIndex(index)) {
                    audio = playlist.getItem(index);
                }
                if (audio == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else if (audio.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeSoundType(toneType)), Toast.LENGTH_LONG).show();
                } else if (isNotTelephone() || toneType != RingtoneManager.TYPE_RINGTONE) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audio);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", toneType);
                    startService(intent);
                } else {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeSoundType(toneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the manager's LOAD action for the JSON playlist file with the caller's maximum age in
     * milliseconds. Callers pass 86400000, which is 24 hours, or 0 while a track-info request is
     * being restored.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.LOAD",
                null, this, Radio93642_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93642_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the playlist adapter on first use and otherwise swaps its playlist, then restores
     * the scroll saved by saveListPosition. On a first load it starts track 0 when the service is
     * idle, or active on a playlist that does not match. firstLoad is cleared only when both the
     * playlist and the service exist, so a later call can still auto-play. A null list view makes
     * the call do nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            final ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93642);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) adapter;
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                // Defaults of 0 put the list at the top when no position was saved.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                listView = getListView();
                listView.setSelectionFromTop(index, top);
            }
            if (firstLoad && playlist != null && audioService != null) {
                boolean contains = playlist.matches(audioService.getPlaylist());
                // Example: a service active on another playlist gives contains false, so track 0
                // of this playlist starts.
                if (audioService.isIdle() || (audioService.isActive() && !contains)) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Sets shuffle or sequential on the local playlist and on the service's playlist, then stores
     * the mode name under PLAYLIST_MODE in a named preferences file. The message is toasted only
     * when non-empty, and menu callers pass null to stay silent.
     */
    private void applyPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        final Playlist audioPlaylist;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        } else {
            audioPlaylist = null;
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
        }
        final SharedPreferences activityPreferences =
                getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                        Context.MODE_PRIVATE);
        if (activityPreferences != null) {
            final SharedPreferences.Editor editor = activityPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes the preference before returning, on the calling thread.
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unlike the playlist mode, the repeat mode is set on the service itself rather than on its
     * playlist, and then on the local playlist. It is stored under REPEAT_MODE in the same
     * preferences file.
     */
    private void applyRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        final SharedPreferences activityPreferences =
                getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                        Context.MODE_PRIVATE);
        if (activityPreferences != null) {
            final SharedPreferences.Editor editor = activityPreferences.edit();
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
     * Null or empty messages are ignored. The toast is created once with empty text, and its text
     * is swapped on each call.
     */
    private void showToast(String message) {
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
     * Shows exactly one of the play and pause buttons when both views exist. showPlay is false
     * only when makePlayVisible is true and the service holds this playlist, and then pause is
     * shown. Passing true while the service holds another playlist still shows play.
     */
    void updatePlayPauseVisibility(boolean makePlayVisible) {
        boolean showPlay = !makePlayVisible || !isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.VISIBLE);
            }
        }
    }

    // true when the source has already been downloaded to the audio cache
    boolean isCached(String source) {
        // The cache's string value for the source is used as a file path. A download counts as
        // cached only while that file exists.
        return audioCacheService != null && source != null && source.length() > 0
                && new File(audioCacheService.getStringValue(source)).exists();
    }

    /**
     * Plays the item at an index that serves both as a playlist index and as an adapter position,
     * so the two must line up. The playlist is pushed to the service with auto-resume off, and the
     * play action is started with the index. The title view cache is dropped so the title is
     * looked up and set again. With no item or no service, only the playlist's current index
     * changes.
     */
    void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        final AudioItem audio = (AudioItem) getListAdapter().getItem(index);
        if (audio != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            startService(intent);
            trackTitleView = null;
            if (!serviceConnected) {
                // serviceBinding stops onStart from starting a second bind while this one is
                // pending. Once connected, updateNowPlaying runs right away instead.
                serviceBinding = true;
                bindService(intent, playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws, so callers
     * must pass one of those three.
     */
    private String describeSoundType(int toneType) {
        String description;
        switch (toneType) {
            case RingtoneManager.TYPE_ALARM: {
                description = getString(R.string.alarm_sound);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                description = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_RINGTONE: {
                description = getString(R.string.ringtone);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + toneType);
            }

        }
        return description;
    }

    /**
     * statusText is set before the view check, so the title is kept for recreation even when the
     * layout has no title view.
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
     * Builds a named playlist without calling setTracks, using the current shuffle mode and repeat
     * off. It publishes that playlist as the manager's current one and asks the manager to expand
     * it from the track resource arrays and save the result to the JSON file. The spinner it shows
     * is cleared by the expanded or expanding-error broadcast. If the builder returns null, a
     * toast is shown and the list is rebuilt from the existing playlist.
     */
    final void expandPlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93642_PlaylistManager.class);
        final PlaylistExpander expander = new PlaylistExpander(this);
        final Playlist expandedPlaylist = expander.setName("Radio93642/radio_playlist_462095_378700_93642")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Radio93642_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93642_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93642_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93642_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93642_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93642_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            final ListView listView = getListView();
            refreshListAdapter(listView);
        }
    }

    /**
     * Prefers the local playlist's mode, then the service's, then SEQUENTIAL when neither exists.
     * The playlist receiver calls it before swapping playlists, so the mode carries over.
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
     * Stores the first visible row and its pixel offset, so setSelectionFromTop can put the list
     * back exactly, plus the playlist's state and current index. Example: row 7 scrolled 20 px off
     * the top is saved as index 7, top -20.
     */
    private void saveListPosition() {
        final ListView listView = getListView();
        final int index = listView.getFirstVisiblePosition();
        View view = listView.getChildAt(0);
        // With no child laid out, the offset is 0.
        final int top = (view == null) ? 0 : view.getTop();
        final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * No playback check is made here. The result is true whenever the service is bound and its
     * playlist matches this one, even while stopped or paused.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Returns true when no telephony manager is available or the device reports any phone type
     * other than none. It is false only on devices that report no phone radio.
     */
    private boolean isNotTelephone() {
        final TelephonyManager telephonyManager;
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share caption in order. First comes the service's now-playing text, unless it is
     * empty or the no-track string, followed by the URL when the item shows its location. Without
     * a current service track, the playlist's current item is described. Otherwise the action bar
     * title is used. The caption is returned in a plain-text send intent.
     */
    private Intent createShareIntent() {
        String caption = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            final String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0
                    && !trackTitle.equals(getString(R.string.no_track))) {
                caption = getString(R.string.listening_to, trackTitle);
            }
            final AudioItem audio = audioService.getCurrentItem();
            if (audio != null) {
                if (audio.isLocationShown()) {
                    if (caption.length() > 0) {
                        caption += " ";
                    }
                    caption += audio.getUrl();
                }
            }
        } else if (playlist != null) {
            if (playlist.getCurrentIndex() != -1) {
                caption = describeItem(playlist.getCurrentItem());
            }
        }
        // An empty caption, including one left empty by the service branch, falls back to the
        // action bar title.
        if (caption.length() == 0) {
            caption = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, actionBarStyle));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        return intent;
    }

    /**
     * With a refresh item present, the spinner replaces its action view and nothing is left
     * pending. Otherwise refreshInProgress defers the spinner until onCreateOptionsMenu runs.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears both the visible spinner and any deferred request.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Updates title, time and buttons only while the service holds this playlist. The title is set
     * only when trackTitleView is null, and a position of -1 shows 0:00. Buttons follow isPlaying,
     * so a paused or stopped service shows play.
     */
    final void updateNowPlaying() {
        if (audioService != null) {
            if (isServicePlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int streamPos = audioService.getPosition();
                    if (streamPos != -1) {
                        setCurrentTimeText(TimeFormatter.format(streamPos));
                    } else {
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        if (timeCurrentView != null) {
                            // The update can be posted only after the time label has been found;
                            // otherwise no progress update is scheduled.
                            timeCurrentView.postDelayed(progressUpdater, 1000L);
                        }
                    }
                } else {
                    setCurrentTimeText("0:00");
                }
                updatePlayPauseVisibility(audioService.isPlaying());
            }
        }
    }

    /**
     * The intent carries only the file name, so the playlist itself is published through the
     * manager's static slot before the SAVE action is started.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.action.SAVE",
                null, this, Radio93642_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93642_playlist.json");
        Radio93642_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        // The lifecycle helper sees the back press before the default handling finishes the
        // activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons. Play pushes the playlist to the service and plays its current
     * index, or 0 without a playlist. Previous and next go to the service only while it holds this
     * playlist. Otherwise they move the local index and redraw the list, or toast when there is no
     * playlist. Pause and stop send their service actions whenever a service is bound.
     */
    public void onClick(View view) {
        int actionID;

        if (view != null) {
            actionID = view.getId();
            final Intent intent;
            if (actionID == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    intent = new Intent(
                            audioService.getPlayAction(),
                            null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    // Player type 3 is the same value onStart sends when binding the service.
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (actionID == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getPauseAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (actionID == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(
                            audioService.getStopAction(),
                            null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (actionID == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (actionID == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (actionID == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the box flips
                // between the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (actionID == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. With no playlist the mode
                // reads as OFF, so a click sets ONE_TRACK on the service alone.
                switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                    case OFF: {
                        applyRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        applyRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        applyRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id carries the adapter position the menu was built for. Adding listOffset turns it
     * into a playlist index, and the group id selects the action. An id of -1 or an unknown group
     * is passed to the superclass, and every other path reports the item as handled.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1: {
                    // The sound groups act only while their enable flag is set.
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    // Shares a caption for the chosen item, using the action bar title if the
                    // caption is empty. When the playlist or item is missing, a toast is shown and
                    // no activity starts.
                    Intent intent = null;
                    if (shareEnabled) {
                        if (playlist != null) {
                            final AudioItem audio = playlist.getItem(index);
                            if (audio != null) {
                                String caption = describeItem(audio);
                                if (caption.length() == 0) {
                                    caption = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this,
                                                    actionBarStyle));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, caption);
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
                }
                case 6: {
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            audio.getTrackType().isLiveStream();
                            // The item is stored before showDialog(3) because onPrepareDialog
                            // reads it to start the info fetch.
                            pendingTrackInfoItem = audio;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            final String source = audio.getUrl();
                            // Only cacheable items that are not live streams are downloaded. Group
                            // 11 passes true where group 12 passes false, both in the direct
                            // startDownload call and in the AUTOPLAY extra of the intent used when
                            // no cache service is bound.
                            if (audio.isCacheable() && !audio.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(source, false, true);
                                } else {
                                    final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", source);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            final String source = audio.getUrl();
                            if (audio.isCacheable() && !audio.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(source, false, false);
                                } else {
                                    final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", source);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs a bound cache service; without one, nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            final String source = audio.getUrl();
                            audioCacheService.cancelDownload(source);
                        }
                    }
                    break;
                }
                case 14: {
                    // Groups 14 and 15 both play the chosen index.
                    playTrack(index);
                    break;
                }
                case 15: {
                    playTrack(index);
                    break;
                }
                case 16: {
                    if (audioService != null) {
                        if (playlist != null) {
                            // Pause and stop act only when the service holds this playlist and the
                            // chosen index is its current track.
                            boolean playlistLoaded = playlist.matches(audioService.getPlaylist());
                            if (playlistLoaded && playlist.isCurrentIndex(index)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                final Intent serviceIntent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                }
                case 17: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playlistLoaded = playlist.matches(audioService.getPlaylist());
                            if (playlistLoaded && playlist.isCurrentIndex(index)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                final Intent serviceIntent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(serviceIntent);
                            }
                        }
                    }
                    break;
                }
                // For the current track, the service's position is reset as well. For any other
                // item only the stored position under its key is set to 0, which needs the cache
                // service. The list redraws only when one of those happened.
                case 18: {
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean playlistLoaded = playlist.matches(audioService.getPlaylist());
                            boolean success = false;
                            if (playlistLoaded && playlist.isCurrentIndex(index)) {
                                audioService.refreshPlaylist();
                                audioService.setAutoResume(false);
                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.putInt(playlist.getItemKey(index), 0);
                                }
                                success = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(index), 0);
                                success = true;
                            }
                            if (success) {
                                final BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    if (playlist != null) {
                        final AudioItem audio = playlist.getItem(index);
                        if (audio != null) {
                            final String source = audio.getUrl();
                            if (audioCacheService != null) {
                                // Deleting goes straight to a bound cache service, or through a
                                // DELETE intent when none is bound.
                                audioCacheService.deleteCachedFile(source);
                            } else {
                                final Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", source);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    handled = super.onContextItemSelected(item);
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Sets up the views and the action bar and restores dialog and refresh state from the bundle.
     * It then asks the manager to load the playlist, builds the playlist straight from resources,
     * or waits on a load or expansion already running. Binding the audio service is left to
     * onStart.
     */
    public void onCreate(Bundle bundle) {
        boolean gettingTrackInfo = false;
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            // The stub is switched to the radio controls layout. NO_ID keeps the inflated layout's
            // own root id instead of replacing it with the stub's.
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(View.NO_ID);
            View musicControls = musicControlsStub.inflate();
            if (musicControls == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleText = (TextView) musicControls.findViewById(R.id.track_title);
                if (trackTitleText != null) {
                    try {
                        // A color the parser rejects leaves the layout's default text color in
                        // place.
                        trackTitleText.setTextColor(
                                ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // invalid color string, ignore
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
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }
        final ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        if (bundle != null) {
            // Restores the track-info texts and refresh flags written by onSaveInstanceState. A
            // non-null pending item marks an info fetch that was interrupted.
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingTrackInfoItem != null);
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // Auto-play in refreshListAdapter is allowed only on a fresh start, not after recreation.
        firstLoad = (bundle == null);
        // When the manager is idle, an expandable playlist is requested from the saved file.
        // Otherwise the playlist is built from the resource arrays and shown at once.
        if (!Radio93642_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93642_track_types, R.array.Radio93642_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                final boolean ready = !showingTrackInfo && !gettingTrackInfo;
                // 86400000 ms is 24 hours. 0 is passed while the info dialog or an info fetch is
                // being restored.
                final long maxAgeMillis = (ready) ? 86400000L : 0L;
                requestPlaylistLoad(maxAgeMillis);
            } else {
                // A non-expandable playlist needs no manager round trip: the builder reads the
                // four resource arrays and the list is filled immediately.
                playlist = new PlaylistExpander(this)
                        .setName("Radio93642/radio_playlist_462095_378700_93642")
                        .setTracks(this, R.array.Radio93642_track_files, R.array.Radio93642_track_titles,
                                R.array.Radio93642_track_descriptions, R.array.Radio93642_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        } else {
            // A load or expansion is already running. The flags are computed only on a fresh
            // start, since recreation restored them, and the spinner comes back if the manager is
            // expanding.
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93642_track_types, R.array.Radio93642_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93642_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        final Display defaultDisplay = ((WindowManager) getSystemService(
                WINDOW_SERVICE)).getDefaultDisplay();
        if (defaultDisplay != null) {
            // rotation stays -1 when no display is returned.
            rotation = defaultDisplay.getRotation();
        }
    }

    /**
     * Builds the row menu only for a valid playlist index. Each item's id is the adapter position,
     * read back in onContextItemSelected, and its group id names the action. Track info is offered
     * only when the item exists, and the ringtone entry also needs isNotTelephone to be true.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int index = info.position + listOffset;
        if (playlist != null) {
            final boolean canGetInfo = playlist.isValidIndex(index);
            if (canGetInfo) {
                final AudioItem audio = playlist.getItem(index);
                if (audio != null) {
                    menu.setHeaderTitle(audio.getTitle());
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && isNotTelephone()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Dialog 0 is the about box. Dialog 2 shows the track-info layout with an OK button and a
     * cancel listener. Dialog 3 is the indeterminate progress shown while info loads. The
     * track-info view is kept in a field so onPrepareDialog can fill it.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = AboutDialogFactory.create(this);
                break;
            }
            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagClickListener2(this))
                        .setOnCancelListener(new DismissFlagCancelListener(this))
                        .create();
                break;
            }
            case 3: {
                final ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener8(this));
                dialog = progress;
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * The share item is removed because the provider flag is off. The refresh item is kept only
     * when needRefreshAction is set, and a spinner requested before the menu existed is applied
     * now. Otherwise refreshMenuItem is cleared so the spinner methods skip the menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareProviderEnabled) {
            final MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info fetch still running and drops the service, pending item and cover image
     * references, so later callbacks find nothing to update.
     */
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;
        if (coverImage != null) {
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundDrawable(null);
            coverImage = null;
        }
    }

    /**
     * Negative indexes are ignored. With listOffset at 0, the clicked position is played directly.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Unhandled items go to ActionBarHelper and then to the superclass. These include both shuffle
     * items, which still apply their mode first. Repeat items need a playlist; otherwise they fall
     * through the same way.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so the rebuilt list can return to it.
                saveListPosition();
                expandPlaylist();
                break;
            }
            case R.id.share: {
                final Intent intent = createShareIntent();
                startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_on: {
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            }
            case R.id.goto_current_track: {
                boolean scrolled = false;
                if (playlist != null) {
                    final AudioService service = audioService;
                }
                if (!scrolled) {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;
            }
            default: {
                handled = false;
            }
        }
        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Saves the scroll and playback position each time the screen leaves the foreground.
     */
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, fills in the title, then shows the artist, album, year, shoutcast and
     * description sections only when their text is non-empty, hiding heading, line and text
     * together otherwise. For dialog 3, starts the fetch for the pending item. Live streams use a
     * remote task on the URL, assets use a metadata task on the opened asset, and other items use
     * a file task on the URL.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView text;
                    text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            text.setText(trackInfoTitle);
                        } else {
                            // An empty title shows a placeholder rather than hiding the field.
                            text.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoArtist);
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

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoAlbum);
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

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoYear);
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

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoShoutcast);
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

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);

                            final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                // The scroll is posted, so it runs on a later pass of the main
                                // thread after the description text is set.
                                scroller.post(new ScrollToPositionRunnable7(this, scroller));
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
            }
        } else if (id == 3) {
            AudioItem audio = pendingTrackInfoItem;
            if (audio != null) {
                // Live streams are queried by URL while the item stays pending.
                if (audio.getTrackType().isLiveStream()) {
                    pendingTrackInfoItem = audio;
                    MetadataLoadedCallbackAlt callback =
                            new MetadataLoadedCallbackAlt(this, audio);
                    trackInfoTask = new RemoteInfoTask(callback);
                    ((RemoteInfoTask) trackInfoTask).execute(audio.getUrl());
                } else {
                    pendingTrackInfoItem = audio;
                    final TrackInfoListener2 callback =
                            new TrackInfoListener2(this, audio);
                    if (audio.isAsset()) {
                        trackInfoTask = new MediaMetadataTask(callback);
                        try {
                            String source = audio.getUrl();
                            final String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder prefixes the asset path. Folder "music"
                            // and URL "a.mp3" open "music/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                source = folder + "/" + source;
                            }
                            ((MediaMetadataTask) trackInfoTask)
                                    .execute(getAssets().openFd(source));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared, and the failure runnable is posted to the main handler.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoRunnable3(this, audio));
                            }
                        }
                    } else {
                        trackInfoTask = new FileLoadTask(callback);
                        ((FileLoadTask) trackInfoTask).execute(audio.getUrl());
                    }
                }
            } else {
                // Without a pending item there is nothing to load, and a runnable is posted
                // instead.
                if (mainHandler != null) {
                    mainHandler.post(new UnableTrackInfoToast(this));
                }
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, reads the manager's stored status. An expanded playlist is
     * expanded again, a saved one is reloaded with a 24-hour maximum age, and any other status
     * does nothing.
     */
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            final PlaylistStatus status = Radio93642_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here. onResume applies it and then clears it, so it is
        // applied once.
        listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();
        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance() {
        // Set here and cleared in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate reads back. The dialog scroll offset is captured only while
     * the info dialog is showing, and a null pending item writes no key, so onCreate sees no
     * interrupted fetch.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        final ListView listView = getListView();
        listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                final View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    trackInfoScrollY = scroller.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service unless it is already bound or binding, then registers the three
     * receivers. Each receiver is created only when null, and onStop unregisters and nulls it, so
     * no receiver is registered twice. Ends with a now-playing refresh.
     */
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
        mediaSource = PodcastPreferences.getPlayMode(this);
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            // BIND_AUTO_CREATE creates the service if needed, and the connection object receives
            // the binding.
            bindService(intent, playerConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio93642$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93642$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            final IntentFilter filter =
                    new IntentFilter("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93642.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio93642$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the expander task. It unbinds only when connected, unregisters the receivers, and drops
     * cached views so they are looked up again after the next start.
     */
    protected void onStop() {
        super.onStop();
        if (playlistExpandable && !Radio93642_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (playlistExpanderTask != null) {
            playlistExpanderTask.cancel(true);
            playlistExpanderTask = null;
        }
        if (serviceConnected) {
            // Resetting both flags lets the next onStart bind again.
            unbindService(playerConnection);
            serviceConnected = false;
            serviceBinding = false;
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
        trackTitleView = null;
        seekBar = null;
        // Also clears any deferred spinner request left in refreshInProgress.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

}
