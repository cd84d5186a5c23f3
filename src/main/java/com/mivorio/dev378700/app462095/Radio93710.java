/*
 * Activity that lists a playlist of audio tracks and controls playback through a bound
 * AudioService. onCreate either builds the playlist directly from resource arrays or asks
 * Radio93710_PlaylistManager to load or expand it. The manager's answers arrive as broadcasts in
 * Radio93710$PlaylistManagerReceiver, which replaces the playlist field and passes it on to the
 * service, while Radio93710$AudioServiceReceiver mirrors playback state into the title, time text,
 * seek bar and play/pause buttons. The fields playlist, audioService, statusText and the cached
 * views are shared with these receivers, directly and through static access$ helpers. onStart
 * binds the service and registers the receivers, and onStop undoes both and saves the playlist.
 * Context menus and the options menu add sharing, ringtone setting, cache downloads, position
 * reset and a track-info dialog.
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

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Radio93710 extends com.actionbarsherlock.app.SherlockListActivity implements android.view.View.OnClickListener {

    /**
     * May be null. The context-menu cache actions then send the same request as an intent to
     * AudioCacheService, and position reset and download cancel do nothing.
     */
    AudioCacheService cacheService;
    private ServiceConnection cacheConnection = new CacheServiceConnection11(this);
    boolean isCacheBound;
    /**
     * Null until the service connection supplies it, and set to null again in onDestroy. Every use
     * checks it first or goes through isServicePlayingPlaylist.
     */
    AudioService audioService;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Used only in onCreate to look up the "button_grid" resource id for the action bar.
     */
    private static ThemeHelper sThemeResolver = new ThemeHelper();
    private static boolean sDefaultEnabled = true;
    /**
     * True only after a fresh create with no saved state. updateListAdapter then starts track 0
     * once, at the first call where the service is known, and clears the flag.
     */
    boolean pendingListRestore;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
     * replays it, and it survives rotation through instance state.
     */
    private boolean progressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
     * expandable.
     */
    private boolean needRefreshAction;
    private boolean playlistExpandable;
    private boolean isRetainingConfig;
    /**
     * The track-info dialog's text and state. All of it is written to the saved instance state and
     * read back in onCreate, so the dialog survives a rotation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist;
    String trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    private View trackInfoView;
    /**
     * The item whose info is being fetched. It is stored as "GettingTrackInfo", and when it is
     * present after a restore, onCreate loads the saved playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    int trackInfoScrollY;
    Cancelable trackInfoTask;
    /**
     * Started by access$6300 when playback pauses and stopped by access$5800, which also makes the
     * time text visible again.
     */
    RepeatingTask positionTimer = new RepeatingTask(new BlinkRunnable7(this));
    /**
     * Posted one second ahead by refreshPlayerUi while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdateRunnable(this);
    /**
     * -1 means the theme has not been resolved yet. onCreate fills it in once from
     * ActionBarHelper.
     */
    int themeStyle = -1;
    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no_track string to
     * decide whether to blank the title, and it is restored after rotation.
     */
    String statusText;
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * These flags control both which context-menu entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on groups 1 to 4.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean showShareAction = false;
    boolean blinkVisible = false;
    /**
     * Added to adapter positions to turn them into playlist indexes. Menu item ids hold the
     * adapter position, and the handlers add this offset back.
     */
    private int listOffset;
    private int screenRotationValue = -1;
    Playlist playlist;
    PendingTask pendingTask;
    private Radio93710$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Converts a position from the POSITION_CHANGED extra into the time text via TimeFormatter.
     */
    static String access$2800(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Starts the manager's LOAD action for the fixed JSON filename. The manager answers with
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver turns the latter into an expansion.
     * The max age is in milliseconds.
     */
    private void requestPlaylistLoad(final long maxAgeMs) {
        Intent intent = new Intent(
                "com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.action.LOAD", 
                null, 
                this,
                com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.class);

        intent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93710_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMs);
        startService(intent);
    }

    /**
     * Builds the "listening to" text for an item from its title, artist, album and year, and its
     * URL when isLocationShown is true. For example, title "Song", artist "A", no album and year
     * "1999" give "Song (A, 1999)". With location shown this becomes "Song (A, 1999) " plus the
     * URL, and the result is then passed through the listening_to format string. A null item
     * formats an empty string.
     */
    private String formatNowPlaying(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            // With no title the URL alone is used, and the artist, album, year and location suffix
            // are all skipped. With no URL either, the text is empty.
            if (text == null || text.length() <= 0) {
                text = item.getUrl();
                if (text != null && text.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                final boolean hasArtist = (artist != null) && (artist.length() > 0);
                final boolean hasAlbum = (album != null) && (album.length() > 0);
                final boolean hasYear = (year != null) && (year.length() > 0);
                // The parenthetical is added only when one of the three parts is present, with ",
                // " placed only between parts that exist.
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) {
                            text += ", " + album;
                        }
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) {
                            text += ", " + year;
                        }
                    } else if (hasYear) {
                        text += year;
                    }
                    text += ")";
                }
                // The space is added only when something comes before the URL.
                if (item.isLocationShown()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUrl();
                }
            }
        }

        // Even an empty text goes through the listening_to format.
        text = getString(com.mivorio.dev378700.app462095.R.string.listening_to, text);
        return text;
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps the playlist into
     * it. The list's scroll position is then restored from the activity preferences that
     * savePlaybackState writes. A null listView makes the call do nothing.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev378700.app462095.R.layout.audio_list_row_radio93710));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore previous scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // The saved first visible row and its pixel offset go back together. For example,
                // listIndex 12 and listTop -30 show row 12 with 30 pixels scrolled above the top.
                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay on a fresh start runs only once the service is bound. Until then the flag
            // stays set, so a later call can still act.
            if (pendingListRestore && playlist != null) {
                if (audioService != null) {
                    final Playlist servicePlaylist = audioService.getPlaylist();
                    boolean isPlaying = playlist.matches(servicePlaylist);
                    // Track 0 is started only when the service is idle, or when it is active on a
                    // different playlist. A service already playing this playlist is left alone.
                    if (audioService.isIdle() || (audioService.isActive() && !isPlaying)) {
                        playListItem(0);
                    }
                    pendingListRestore = false;
                }
            }
        }
    }

    static void access$2900(Radio93710 radio, ListView view) {
        radio.updateListAdapter(view);
    }

    /**
     * Applies the mode both to the activity's playlist and to the service's playlist, which may be
     * a different object. The mode is saved under "PLAYLIST_MODE" in the shared preferences file
     * named after AudioActivity, and a toast is shown only for a non-empty message, so the
     * options-menu path passes null and shows none.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        // Save changes to shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            showToast(message);
        }
    }

    /**
     * Unlike the playlist mode, the repeat mode goes to the service itself and to the activity
     * playlist. It is saved under "REPEAT_MODE" in the same preferences file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save to shared preferences
        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                MODE_PRIVATE);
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
     * One Toast is created lazily and reused, so each call replaces its text.
     */
    private Toast toast = null;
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
     * At most one of play and pause is visible. Pause shows only when playback is running and the
     * service is playing this activity's playlist, so the service playing something else leaves
     * play showing. Both buttons are looked up on first use and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        final boolean showPauseButton = isPlaying && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.play);
        }
        if (playButton != null) {
            if (!showPauseButton) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.pause);
        }
        if (pauseButton != null) {
            if (showPauseButton) {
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
     * True only when the cache service is bound, the URI is non-empty, and the value the cache
     * service stores under that URI names a file that exists.
     */
    static boolean access$3100(Radio93710 radio, String uri) {
        return radio.cacheService != null && uri != null && uri.length() > 0
                && new File(radio.cacheService.getStringValue(uri)).exists();
    }

    /**
     * Passed to bindService in onStart and playListItem, and unbound in onStop.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection8(this);

    /**
     * Makes listIndex the current track, pushes the playlist into the service with auto-resume off
     * and sends the service's play action with TRACK_INDEX. The index is read from the list
     * adapter, so the adapter must already be set. Callers add listOffset before calling. Without
     * a bound service, only the playlist's index changes.
     */
    private void playListItem(final int listIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(listIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(listIndex);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);

                // Queue up player for listIndex track
                Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());

                intent.putExtra(
                        "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                        listIndex);

                startService(intent);
                // Dropping the cached title view makes the next refreshPlayerUi look it up again
                // and write the service's now-playing text, because refreshPlayerUi sets the title
                // only when this field is null.
                trackTitleView = null;
                // A pending bind is marked so onStart does not issue a second bindService before
                // the connection reports back.
                if (!serviceBound) {
                    bindingPending = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerUi();
                }
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's current track. If the service
     * holds another playlist object that does not match newPlaylist, the method returns and the
     * service keeps its own playlist. Otherwise the service's index is kept when it still points
     * at the service's current item. If not, the current item is looked up in newPlaylist, first
     * by item and then by URL. For example, a current item found only by URL at position 5 makes 5
     * the new index, and an index that isValidIndex rejects leaves newPlaylist's own index as it
     * is. The service's playback state is then copied onto newPlaylist.
     */
    static void access$3500(Radio93710 radio, Playlist newPlaylist) {
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // The receivers assign radio.playlist before calling here. When that object is
                // already the service's playlist, only the playback state is copied.
                if (!servicePlaylist.isSameInstance(radio.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem currentItem = radio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void access$3600(Radio93710 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Set when a bind is requested but the connection has not yet reported. It keeps onStart and
     * playListItem from binding twice, and onStop clears both flags after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindingPending = false;

    TextView timeCurrentView;
    SeekBar seekBar;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    /**
     * The time view is looked up on first use and cached. Before the layout holds it, the text is
     * dropped.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(com.mivorio.dev378700.app462095.R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    static boolean access$3700() {
        return true;
    }

    /**
     * Only the three RingtoneManager types have names, and any other type throws.
     * onContextItemSelected passes only these three to setItemAsSound.
     */
    private String getSoundTypeName(int type) {
        String text = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            text = getString(com.mivorio.dev378700.app462095.R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            text = getString(com.mivorio.dev378700.app462095.R.string.notification_sound);
            break;              
        case RingtoneManager.TYPE_ALARM:
            text = getString(com.mivorio.dev378700.app462095.R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }

        return text;
    }

    /**
     * Reports a phone as present when no TelephonyManager is returned. It is false only for
     * PHONE_TYPE_NONE, which hides the ringtone menu entry and makes setItemAsSound refuse
     * ringtones.
     */
    private boolean isPhoneAvailable() {
        boolean phoneAvailable = true;
        final TelephonyManager telMngr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telMngr != null) {
            phoneAvailable = (telMngr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }

        return phoneAvailable;
    }

    /**
     * Picks the share text in order. First is the service's now-playing text wrapped in
     * listening_to, plus the URL when the current item shows its location. Next is
     * formatNowPlaying of the playlist's current item. Last is listening_to with the action bar
     * title. A now-playing text that is empty or equals no_track counts as no text, and when the
     * service has a current track the playlist branch is skipped.
     */
    private Intent createShareIntent() {
        String text = "";
        // The playlist is used only when the service has no current track and the playlist has a
        // current index other than -1.
        if (audioService != null && audioService.hasCurrentTrack()) {
            text = audioService.getNowPlayingText();
            if (text != null && text.length() > 0 
                    && !text.equals(
                            getString(com.mivorio.dev378700.app462095.R.string.no_track))) {
                text = getString(com.mivorio.dev378700.app462095.R.string.listening_to, text);
            } else {
                text = "";
            }

            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isLocationShown()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = formatNowPlaying(playlist.getCurrentItem());
        }

        // An empty text at this point is replaced by the action bar title fallback, so the shared
        // text is never left blank.
        if (text.length() == 0) {
            text = getString(
                    com.mivorio.dev378700.app462095.R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeStyle));
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * statusText is recorded even when the view is missing, so saved state and the receivers'
     * no_track checks see the latest title.
     */
    private void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.mivorio.dev378700.app462095.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    static boolean access$4000() {
        return true;
    }

    static AudioItem access$4200(Radio93710 radio) {
        radio.trackInfoItem = null;
        return null;
    }

    static boolean access$4400() {
        return false;
    }

    static int access$4600(Radio93710 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode access$4700() {
        return RepeatMode.OFF;
    }

    static Cancelable access$5000(Radio93710 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    static void access$5500(Radio93710 radio, String trackTitle) {
        radio.setTrackTitle(trackTitle);
    }

    static void access$5600(Radio93710 radio, String timeText) {
        radio.setTimeText(timeText);
    }

    /**
     * Does nothing until both the timer and the time view exist. Otherwise it stops the timer and
     * makes the time view visible.
     */
    static void access$5800(Radio93710 radio) {
        if (radio.positionTimer != null && radio.timeCurrentView != null) {
            radio.positionTimer.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the seek bar to 0 and the time to "0:00". The seek bar is looked up first if needed.
     */
    static void access$6000(Radio93710 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(com.mivorio.dev378700.app462095.R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void access$6300(Radio93710 radio) {
        if (radio.positionTimer != null) {
            radio.positionTimer.start();
        }
    }

    static void access$6900(Radio93710 radio) {
        radio.playListItem(0);
    }

    static boolean access$7000(Radio93710 radio) {
        radio.pendingListRestore = false;
        return false;
    }

    static PendingTask access$7100(Radio93710 radio) {
        radio.pendingTask = null;
        return null;
    }

    /**
     * If the refresh item does not exist yet, the request is kept in progressPending and
     * onCreateOptionsMenu applies it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.mivorio.dev378700.app462095.R.layout.actionbar_indeterminate_progress);

            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Also clears progressPending, so a hidden spinner is not brought back by the next menu
     * creation.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Takes the mode from the activity playlist first, then from the service, and defaults to
     * SEQUENTIAL. The local starts as null, so the branch always runs.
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
     * Does nothing unless the service is playing this activity's playlist. The title is rewritten
     * only when the cached title view is null, which is the case after onStop or playListItem. A
     * position of -1 shows "0:00". While playing, positionUpdater is posted one second ahead on
     * the time view.
     */
    final void refreshPlayerUi() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                final int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setTimeText("0:00");
            }

            final boolean isPlaying = audioService.isPlaying();
            updatePlayPauseButtons(isPlaying);
        }
    }
 
    /**
     * Makes the activity the click listener of the play, pause and stop buttons, looking up and
     * caching each one.
     */
    private void setupActionButtons() {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
    }

    /**
     * Created with the activity, and used in onPrepareDialog to post the track-info result and
     * error runnables.
     */
    private final Handler handler = new Handler();

    /**
     * The playlist is handed to the manager through the static setCurrentPlaylist before SAVE
     * starts, because the intent itself carries only the filename.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.action.SAVE",
                null, 
                this,
                com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.class);

        intent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93710_playlist.json");

        Radio93710_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The check most UI paths depend on: the service exists, the activity has a playlist, and the
     * two playlists match. When it is false, the AudioServiceReceiver ignores every broadcast.
     */
    final boolean isServicePlayingPlaylist() {
        return (audioService != null) && (playlist != null) &&
            playlist.matches(audioService.getPlaylist());
    }

    private Radio93710$AudioServiceReceiver audioServiceReceiver;

    private Radio93710$PlaylistManagerReceiver playlistManagerReceiver;

    private RadioCacheSyncTask2 loadTask;

    /**
     * Writes the list's first visible row and the top offset of its view. If no row view exists,
     * the offset is 0. When a playlist exists, its playback state name and current index are
     * written too. These go to the activity's own preferences, which updateListAdapter reads, not
     * to the AudioActivity file that holds the modes.
     */
    private void savePlaybackState() {
        // Store current list position
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        // Save current list position and playback state to shared preferences
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", index);
                ed.putInt("listTop", top);
                if (playlist != null) {
                    ed.putString("playerState", playlist.getPlaybackState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.mivorio.dev378700.app462095.R.layout.audio_list);

        // The controls come from a stub filled with the radio_controls layout. An inflated id of
        // -1, the value of View.NO_ID, keeps the id from the layout. If inflate returns null, the
        // stub is hidden.
        ViewStub stub = (ViewStub)findViewById(com.mivorio.dev378700.app462095.R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(com.mivorio.dev378700.app462095.R.layout.radio_controls);
            stub.setInflatedId(-1);
            View stubView = stub.inflate();
            if (stubView != null) {
                TextView trackTitle = (TextView) stubView.findViewById(com.mivorio.dev378700.app462095.R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // The color string is parsed at runtime. On IllegalArgumentException the
                        // layout's own color stays.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Ignore
                    }
                }
            } else {
                stub.setVisibility(View.GONE);
            }
        }

        setupActionButtons();

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }

        com.actionbarsherlock.app.ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, sThemeResolver.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeStyle);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        boolean gettingTrackInfo = false;
        // A non-null saved item means a track-info fetch was running at rotation time. It is
        // recorded in gettingTrackInfo so the load below ignores the saved playlist's age.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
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
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Autoplay of track 0 is armed only on a fresh launch, never after a rotation.
        pendingListRestore = (savedInstanceState == null);

        // While the manager is still loading or expanding, no new request is sent. Its result
        // arrives through the receiver, and only the spinner is restored if an expansion is
        // running.
        final boolean loadingOrExpanding = com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.isLoadingOrExpanding(this);
        if (!loadingOrExpanding) {
            playlistExpandable = 
                Playlist.isExpandable(
                        this,
                        com.mivorio.dev378700.app462095.R.array.Radio93710_track_types,
                        com.mivorio.dev378700.app462095.R.array.Radio93710_track_files);

            // An expandable playlist is loaded from the saved JSON. The max age is one day,
            // 24*60*60*1000 = 86,400,000 ms.
            if (playlistExpandable) {
                needRefreshAction = true;
                // Track info being shown or fetched: load the saved playlist regardless of its age
                requestPlaylistLoad(
                        (showingTrackInfo || gettingTrackInfo) ? 
                                0 : 
                                24 * 60 * 60 * 1000 /* 1 day max age */ );
            } else {
                // A playlist that cannot be expanded is built straight from the four resource
                // arrays, with repeat off, and shown at once.
                playlist = new PlaylistExpander(this)
                                .setName("Radio93710/radio_playlist_462095_378700_93710")
                                .setTracks(
                                        this, 
                                        com.mivorio.dev378700.app462095.R.array.Radio93710_track_files, 
                                        com.mivorio.dev378700.app462095.R.array.Radio93710_track_titles,
                                        com.mivorio.dev378700.app462095.R.array.Radio93710_track_descriptions,
                                        com.mivorio.dev378700.app462095.R.array.Radio93710_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(getClass().getName())
                                .build();
                updateListAdapter(listView);
            }
        } else {
            // After a rotation the expandable and refresh flags already came from the saved state,
            // so they are worked out again only on a fresh create.
            if (savedInstanceState == null) {
                playlistExpandable = 
                    Playlist.isExpandable(
                            this,
                            com.mivorio.dev378700.app462095.R.array.Radio93710_track_types,
                            com.mivorio.dev378700.app462095.R.array.Radio93710_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The volume keys on this screen control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        final Display display = 
            ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            screenRotationValue = display.getRotation();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Handles the player buttons. Play, pause and stop only send the service its action and do
     * nothing while it is unbound. Previous and next go to the service when it plays this
     * playlist. Otherwise they move the local playlist cursor and redraw the list, or show a toast
     * when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            final int id = view.getId();
            if (id == com.mivorio.dev378700.app462095.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // Queue up player for the current track
                    Intent intent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass());

                    // With no playlist the play request asks for index 0. PLAYER_TYPE 3 matches
                    // the value onStart binds with.
                    intent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);

                    intent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 
                            3);
                    
                    startService(intent);
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Without the service only the highlighted row moves, and nothing starts
                    // playing.
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                   Toast.makeText(
                       this,
                       com.mivorio.dev378700.app462095.R.string.error_no_playlist, 
                       Toast.LENGTH_LONG).show();                    
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                   Toast.makeText(
                       this,
                       com.mivorio.dev378700.app462095.R.string.error_no_playlist, 
                       Toast.LENGTH_LONG).show();                    
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.indicator_shuffle_box) {
                    // Toggle shuffle playlist mode
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(com.mivorio.dev378700.app462095.R.string.audio_shuffle_is_on));
                    } else { 
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(com.mivorio.dev378700.app462095.R.string.audio_shuffle_is_off));
                    }
            } else if (id == com.mivorio.dev378700.app462095.R.id.indicator_repeat_box) {
                    // Cycles the repeat mode from OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                    // reading the playlist's field directly. With no playlist it counts as OFF, so
                    // the next mode is ONE_TRACK.
                    switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(com.mivorio.dev378700.app462095.R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(com.mivorio.dev378700.app462095.R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(com.mivorio.dev378700.app462095.R.string.repeat_is_off));
                        break;
                    default:
                        break;
                    }
            }
        }
    }

    /**
     * The menu item's id carries the adapter row and its group id selects the action, so the
     * playlist position is the row plus listOffset. For example, row 4 with offset 0 acts on track
     * 4. An item id of -1 and any unknown group go to the superclass, and every known group
     * reports the event as handled even when its guard does nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        final int local = item.getItemId();
        if (local != -1) {
            final int position = local + listOffset;
            AudioService service = audioService;
            switch (item.getGroupId()) {
            case 1:
                if (ringtoneAllowed) {
                    setItemAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationAllowed) {
                    setItemAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmAllowed) {
                    setItemAsSound(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4:
                // Shares the selected row's track, not the one currently playing, and uses the
                // same title fallback as createShareIntent.
                if (shareAllowed) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String text = formatNowPlaying(selectedItem);
                            if (text.length() == 0) {
                                text = getString(
                                        com.mivorio.dev378700.app462095.R.string.listening_to,
                                        ActionBarHelper.getTitle(this, themeStyle));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(
                                this, 
                                com.mivorio.dev378700.app462095.R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(
                            this, 
                            com.mivorio.dev378700.app462095.R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                    }
                    
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Only records the item and shows the progress dialog. onPrepareDialog for id 3 starts
            // the fetch from trackInfoItem.
            case 6:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        final boolean isLive = selectedItem.getTrackType().isLiveStream();
                        trackInfoItem = selectedItem;
                        showDialog(3);
                    }
                }

                break;
            // Groups 11 and 12 differ only in the autoplay flag. Both need a cacheable item that
            // is not a live stream, and without a bound cache service the request goes to
            // AudioCacheService as a DOWNLOAD intent.
            case 11:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(selectedItem.getUrl(), false, true);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    selectedItem.getUrl());
                            intent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                    true);
                            startService(intent);
                        }
                    }
                }
                
                break;
            case 12:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getTrackType().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(selectedItem.getUrl(), false, false);
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    selectedItem.getUrl());
                            intent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                    false);
                            startService(intent);
                        }
                    }
                }
                
                break;
            // Cancel needs the bound cache service, and no intent is sent in its place.
            case 13:
                if (playlist != null) {
                    if (cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUrl());
                        }
                    }
                }

                break;
            case 14:
                playListItem(position);
                break;
            case 15:
                playListItem(position);
                break;
            // Pause and stop act only when the row is the current index of the playlist the
            // service is playing. Any other row is ignored, and the service's playlist is
            // refreshed with auto-resume off before the action is sent.
            case 16:
                {  
                    boolean isPlaying = 
                        service != null 
                        && playlist != null 
                        && playlist.matches(service.getPlaylist())
                        && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        service.refreshPlaylist();
                        service.setAutoResume(false);
                        Intent intent = new Intent(
                                service.getPauseAction(),
                                null,
                                this,
                                service.getClass());
                        startService(intent);
                    }
                }

                break;
            case 17:
                {
                    boolean isPlaying =
                        service != null
                        && playlist != null
                        && playlist.matches(service.getPlaylist()) 
                        && playlist.isCurrentIndex(position);
                    if (isPlaying) {
                        service.refreshPlaylist();
                        service.setAutoResume(false);
                        Intent intent = new Intent(
                                service.getStopAction(),
                                null,
                                this,
                                service.getClass());
                        startService(intent);
                    }
                }

                break;
            // Resets the row's saved position by storing 0 under its item key in the cache
            // service. If the row is the one playing, the service's position is reset as well.
            // Without a cache service, a row that is not playing is left unchanged and the list is
            // not redrawn.
            case 18:
                {
                    boolean needsUpdate = false;
                    if (service != null && playlist != null) {
                        boolean isPlaying = 
                                playlist.matches(
                                        service.getPlaylist()) 
                                && playlist.isCurrentIndex(position);
                        if (isPlaying) {
                            service.refreshPlaylist();
                            service.setAutoResume(false);
                            service.resetPosition();
                            if (cacheService != null) {
                                cacheService.putInt(
                                        playlist.getItemKey(position),
                                        0);
                            }
                            needsUpdate = true;
                        } else if (cacheService != null) {
                            cacheService.putInt(
                                    playlist.getItemKey(position),
                                    0);
                            needsUpdate = true;
                        }
                        
                        if (needsUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                break;
            // Deletes the row's cached file, through an AudioCacheService DELETE intent when the
            // cache service is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (cacheService != null) {
                            cacheService.deleteCachedFile(selectedItem.getUrl());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", 
                                    null, getApplicationContext(),
                                    AudioCacheService.class);

                            intent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI", 
                                    selectedItem.getUrl());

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
     * Entries are added only for a valid playlist index. Each item id is the adapter row, not the
     * playlist index, and onContextItemSelected adds listOffset back. The track-info entry appears
     * only when the item exists, and the ringtone entry needs a phone as well as its flag.
     */
    @Override
    public void onCreateContextMenu(
            android.view.ContextMenu menu,
            android.view.View v,
            android.view.ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int global = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(global)) {
            final AudioItem item = 
                playlist.getItem(global);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(
                    6,
                    info.position,
                    0,
                    com.mivorio.dev378700.app462095.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.mivorio.dev378700.app462095.R.string.audio_context_menu_title);
            }
            
            if (ringtoneAllowed) {
                if (isPhoneAvailable()) {
                    menu.add(
                        1,
                        info.position,
                        0,
                        com.mivorio.dev378700.app462095.R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationAllowed) {
                menu.add(
                        2,
                        info.position,
                        0,
                        com.mivorio.dev378700.app462095.R.string.audio_context_menu_notification_sound);
            }
         
            if (alarmAllowed) {
                menu.add(
                        3,
                        info.position,
                        0,
                        com.mivorio.dev378700.app462095.R.string.audio_context_menu_alarm_sound);
            }
            
            if (shareAllowed) {
                menu.add(
                        4,
                        info.position,
                        0,
                        com.mivorio.dev378700.app462095.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track info and 3 is the indeterminate progress shown
     * while info is fetched, which can be cancelled. The track-info view is kept in a field so
     * onPrepareDialog can fill it and onSaveInstanceState can read its scroll offset.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;
        switch (id) {
        case 0:
            dialog = AboutDialogFactory.create(this);
            break;
        case 2:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(com.mivorio.dev378700.app462095.R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                .setTitle(com.mivorio.dev378700.app462095.R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new RadioDialogOkListener(this))
                .setOnCancelListener(new RadioDismissListener2(this))
                .create();
            break;
        case 3: 
            {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(com.mivorio.dev378700.app462095.R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new RadioCancelTaskListener3(this));
                break;
            }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share item is kept only when showShareAction is set, and its provider gets the share
     * intent built at the moment the menu is created. The refresh item is kept only when
     * needRefreshAction is set. refreshMenuItem is assigned before the pending spinner is
     * replayed, otherwise showRefreshProgress would only set progressPending again.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev378700.app462095.R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(com.mivorio.dev378700.app462095.R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = 
                    (ShareActionProvider) item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev378700.app462095.R.id.share);
        }

        inflater.inflate(com.mivorio.dev378700.app462095.R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev378700.app462095.R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev378700.app462095.R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info fetch and drops the references to the service, the info item
     * and the album art images.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();
        AudioService service = audioService;
        
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * The tapped row plus listOffset is the playlist index. Negative results are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, final View v,final int position,final long id) {
        final int global = position + listOffset;
        if ((global >= 0)) {
            playListItem(global);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position before expanding, so updateListAdapter can restore it when
     * the expanded playlist arrives. The shuffle entries leave done false and still reach
     * ActionBarHelper and the superclass. The repeat entries act only when a playlist exists, and
     * goto_current_track always shows the no_current_track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = false;
        final int id = item.getItemId();
        if (id == com.mivorio.dev378700.app462095.R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(
                        audioService.getStopAction(),
                        null,
                        this,
                        audioService.getClass());
                startService(intent);
            }
 
            done = true;
        } else if (id == com.mivorio.dev378700.app462095.R.id.refresh) {
            savePlaybackState();
            expandPlaylist();
            done = true;
        } else if (id == com.mivorio.dev378700.app462095.R.id.share) {
            startActivity(createShareIntent());
            done = true;
        } else if (id == com.mivorio.dev378700.app462095.R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == com.mivorio.dev378700.app462095.R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == com.mivorio.dev378700.app462095.R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                done = true;
            }
        } else if (id == com.mivorio.dev378700.app462095.R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                done = true;
            }
        } else if (id == com.mivorio.dev378700.app462095.R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                done = true;
            }
        } else if (id == com.mivorio.dev378700.app462095.R.id.goto_current_track) {
            if ((playlist != null)) {
                AudioService service = audioService;
            }

            Toast.makeText(
                this,
                com.mivorio.dev378700.app462095.R.string.no_current_track, 
                Toast.LENGTH_LONG).show();                    

            done = true;
        }

        // Evaluation stops at the first handler that returns true.
        return done || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The scroll position and playback state are saved each time the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        isRetainingConfig = false;
    }

    /**
     * For dialog 2, each of the artist, album, year, Shoutcast and description sections shows its
     * heading, divider line and text together, or hides all three when the value is null or empty.
     * The title falls back to track_has_no_title. For dialog 3, an info fetch starts for
     * trackInfoItem. Live streams use RemoteInfoTask on the URL. Assets use MediaMetadataTask on
     * an asset descriptor. Other items use FileLoadTask on the URL.
     */
    @Override
    protected void onPrepareDialog(final int id,final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                // Set title
                TextView titleView = (TextView) 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(com.mivorio.dev378700.app462095.R.string.track_has_no_title));
                    }
                }

                // Handle artist section
                View header = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.artist_heading);
                View line = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.artist_line);
                TextView text = (TextView)
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Handle album section
                header = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.album_heading);
                line = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.album_line);
                text = (TextView)
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Handle year section
                header = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.year_heading);
                line = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.year_line);
                text = (TextView)
                trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Handle Shoutcast section
                header = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.shoutcast_heading);
                line = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.shoutcast_line);
                text = (TextView)
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Handle description section
                header = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.description_heading);
                line = 
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.description_line);
                text = (TextView)
                    trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (header != null) {
                        header.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        
                        ScrollView scrollView = (ScrollView)
                            trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted to the scroll view and does not run
                            // inside this call.
                            scrollView.post(new RadioScrollRunnable3(this, scrollView));
                        }

                    }
                } else {
                    if (header != null) {
                        header.setVisibility(View.GONE);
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
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    StreamMetadataCallback2 callback = new StreamMetadataCallback2(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUrl());
                } else {
                    trackInfoItem = item;
                    StreamInfoCallback2 callback = new StreamInfoCallback2(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            String filename = item.getUrl();
                            // A non-empty folder is put in front of the asset name. For example,
                            // folder "music" and URL "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new RadioTrackInfoLoaded(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else {
                // With no item to fetch, an error toast runnable is posted.
                if (handler != null) {
                    handler.post(new RadioTrackInfoErrorToast2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are checked. A manager status of EXPANDED expands again, SAVED
     * reloads with the one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = 
                com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000 /* 1 day max age */ );
            }
        }
    }

    /**
     * The ListView state from onSaveInstanceState. It is read back in onRestoreInstanceState,
     * which runs after onStart, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = (Parcelable) savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        isRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the same keys that onCreate reads. The track-info scroll offset is taken only while
     * the dialog is showing and its view exists. If it is absent, onCreate reads the default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Record current list position
      listState = getListView().onSaveInstanceState();
      outState.putParcelable("listState", listState);

      if (trackInfoItem != null) {
          outState.putParcelable("GettingTrackInfo", trackInfoItem);
      }
      outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      if (showingTrackInfo && (trackInfoView != null)) {
          View scrollView = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.scrollview);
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
      outState.putBoolean("NeedRefreshAction", needRefreshAction);
      outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
      outState.putString("StatusText", statusText);
    }

    /**
     * Checks in order that external storage is mounted, that a playlist exists, that the index
     * names an item, that the item is not a live stream and, for ringtones, that a phone is
     * present. Each failure shows its own toast. On success SetRingtoneService gets the item, the
     * playlist folder and the type, and reports back through the RINGTONE_SET or ERROR broadcast.
     */
    private void setItemAsSound(final int index,final int type) {
        // Check to make sure we have access to external storage
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            final Playlist list = playlist;
            if (list != null) {
                final AudioItem item = 
                    list.isValidIndex(index) ? list.getItem(index) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        com.mivorio.dev378700.app462095.R.string.unable_to_set_live_stream,
                                        getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(
                                this,
                                com.mivorio.dev378700.app462095.R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Build the service intent
                        Intent intent =
                            new Intent(this, com.mivorio.dev378700.app462095.SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", list.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            com.mivorio.dev378700.app462095.R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        this,
                        com.mivorio.dev378700.app462095.R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            String soundName = getSoundTypeName(type);
            Toast.makeText(
                    this,
                    getString(
                            com.mivorio.dev378700.app462095.R.string.unable_to_set_no_external_storage,
                            soundName),
                            Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a named playlist without tracks, with the current playlist mode and repeat off,
     * publishes it through setCurrentPlaylist and starts the manager's EXPAND action with the four
     * track array ids, the filename and save-after-expanding. The spinner stays up until
     * PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, reaches the receiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent(
            "com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.action.EXPAND", 
            null, 
            getApplicationContext(),
            com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.class);

        final Playlist currentPlaylist = new PlaylistExpander(this)
                  .setName("Radio93710/radio_playlist_462095_378700_93710")
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlaylistMode(getPlaylistMode())
                  .setRepeatMode(RepeatMode.OFF)
                  .setOwner(getClass().getName())
                  .build();

        if (currentPlaylist != null) {
            com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.setCurrentPlaylist(currentPlaylist);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    com.mivorio.dev378700.app462095.R.array.Radio93710_track_files);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    com.mivorio.dev378700.app462095.R.array.Radio93710_track_titles);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    com.mivorio.dev378700.app462095.R.array.Radio93710_track_descriptions);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    com.mivorio.dev378700.app462095.R.array.Radio93710_track_types);
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93710_playlist.json");
            intent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(
                this,
                com.mivorio.dev378700.app462095.R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Binds the service unless it is already bound or a bind is pending. Each receiver is
     * registered only while its field is null, and onStop clears these fields, so a start after a
     * stop registers them again. The closing refreshPlayerUi does nothing until the service
     * connection has supplied audioService.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        sourceType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent intent =
                new Intent(
                    "com.mivorio.dev378700.app462095.audio.action.START",
                    null,
                    this,
                    AudioService.class);

            intent.putExtra(
                    "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 
                    3);

            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (audioServiceReceiver == null) {
            final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93710$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(
                    audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93710$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93710.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93710$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlayerUi();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
     * loadTask, unbinds, unregisters and clears all three receivers, and drops the cached title
     * view and seek bar so they are looked up again. The title is then rewritten by the next
     * refreshPlayerUi. Hiding the spinner also clears progressPending, and onRestart asks for a
     * new expansion when the manager's status is EXPANDED.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!com.mivorio.dev378700.app462095.Radio93710_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindingPending = false;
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

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }
}
