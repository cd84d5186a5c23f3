/*
 * Shows a radio playlist in a list screen and drives an AudioService through it. onCreate either
 * builds the playlist from resource arrays or asks the Radio93680_PlaylistManager service to load
 * a stored JSON copy, with expansion as the fallback. The manager's replies come back as
 * broadcasts to the playlist receiver, which installs the list and pushes it to the audio service.
 * onStart binds the audio service and registers three receivers; onStop saves, unbinds and
 * unregisters them. The receivers read and write the package-private fields here (audioService,
 * playlist, seekBar, statusText), while buttons and menus send service intents or open dialogs.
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
 * onCreate registers this activity as the click listener for the play, pause and stop buttons;
 * onClick chooses the action from the clicked view's id.
 */
public class Radio93680 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by all instances; onCreate uses it to look up the "button_grid" resource for the
     * action bar.
     */
    private static ThemeHelper actionBarStyler = new ThemeHelper();
    private static boolean initialized = true;

    // The theme this activity is using
    int themeIndex = -1;

    // Buffer values used in save/restore instance state
    private Parcelable listState;

    /**
     * Offset added to a list position to get the index of the track in this
     * activity's playlist.
     */
    private int positionOffset;

    /**
     * Bound audio playback service.
     */
    AudioService audioService;
    /**
     * Each receiver is created and registered in onStart only while its field is null. onStop
     * unregisters it and sets the field back to null, so one start/stop cycle registers each
     * receiver once.
     */
    private Radio93680$AudioServiceReceiver audioServiceReceiver;
    private Radio93680$SetRingtoneReceiver ringtoneReceiver;
    private Radio93680$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Connection to the audio service.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection22(this);

    /**
     * Connection to the audio cache service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection211(this);

    /**
     * Bound audio cache service.
     */
    AudioCacheService audioCacheService;

    /**
     * Set after binding to the service so we won't attempt to re-bind
     */
    boolean serviceConnected = false;

    /**
     * Seekbar that shows progress through track
     */
    SeekBar seekBar;

    /**
     * Text shown in the track title view; saved with the instance state.
     */
    String statusText;

    /**
     * Set while the activity is retaining its non-configuration instance.
     */
    private boolean configRetained;

    /**
     * Started by startPositionUpdater when playback pauses, and stopped by stopPositionUpdater on
     * the Preparing, Stopped and Playing state changes.
     */
    RepeatingTask positionUpdater = new RepeatingTask(new BlinkRunnable24(this));

    /**
     * Handler for running tasks on the UI thread.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Displays text for currently-playing track
     */
    private TextView titleView;

    /**
     * Displays current time
     */
    TextView timeCurrentView;

    /**
     * onDestroy clears both drawables of this view and then drops the reference.
     */
    private ImageView albumArtView;

    /**
     * Play/pause button
     */
    private ImageButton playButton;
    /**
     * updatePlayPauseButtons makes exactly one of playButton and pauseButton visible. pauseButton
     * is shown only while this playlist is the one playing.
     */
    private ImageButton pauseButton;

    /**
     * Stop button
     */
    private ImageButton stopButton;

    /**
     * Posted to refresh the current time while playing
     */
    Runnable positionRunnable = new ProgressUpdateRunnable22(this);

    boolean bindingPending;

    /**
     * Created on first use by showToast and reused afterwards, so a new mode message replaces the
     * shown text instead of queuing another toast.
     */
    private Toast statusToast = null;

    /**
     * Playback type read from the podcast preferences
     */
    private PlayerType playbackType = PlayerType.STREAM;

    /**
     * These fields hold references to the playlist
     */
    Playlist playlist;
    CacheStore playlistLoader;

    /**
     * Track info for display in dialog
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info dialog, written to the saved state only while the dialog is
     * shown and read back in onCreate with 0 as default.
     */
    int trackInfoScrollY;

    /**
     * Variables used when loading track info
     */
    boolean showingTrackInfo;
    /**
     * Item whose info the progress dialog with id 3 fetches; saved under GettingTrackInfo so
     * onCreate can restore it.
     */
    AudioItem pendingTrackItem;
    private View trackInfoView;
    /**
     * Running info fetch, cancelled and cleared in onDestroy.
     */
    Cancelable trackInfoTask;

    /**
     * UI state indicators
     */
    boolean initialLoad;
    private boolean playlistExpandable;
    private boolean refreshActionNeeded;
    /**
     * Records that a refresh spinner was requested before refreshMenuItem existed, so
     * onCreateOptionsMenu can show it once the item is found.
     */
    private boolean refreshInProgress;
    private MenuItem refreshMenuItem;

    /**
     * Which context menu and share options are offered.
     */
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    /**
     * The defaults leave share on, and the action-bar share, ringtone, notification and alarm
     * options off. Both onCreateContextMenu and onContextItemSelected check these flags.
     */
    private boolean alarmEnabled = false;

    boolean blinkVisible = false;

    /**
     * Whether the service binding is pending
     */
    private boolean bindRequested = false;

    /**
     * Display rotation when the activity was created
     */
    private int displayRotation = -1;

    /**
     * Cancelled and cleared in onStop.
     */
    private Cancelable actionTask;

    /**
     * Creates a human-readable string to show the track that is playing.
     * @param item an AudioItem object
     * @return a string describing the track
     */
    private String buildNowPlayingText(AudioItem item) {
        // Example: title "Song", artist "Band", no album and year "1999" give "Song (Band, 1999)".
        // With isLocationShown, the URL follows after a space, and the whole text is then
        // formatted into the listening_to string.
        String nowPlayingText;

        if (item != null) {
            nowPlayingText = item.getTitle();

            if ((nowPlayingText != null) && (nowPlayingText.length() > 0)) {
                String s1 = item.getArtist();
                String s2 = item.getAlbum();
                String s3 = item.getYear();
                boolean b1 = (s1 != null) && (s1.length() > 0);
                boolean b2 = (s2 != null) && (s2.length() > 0);
                boolean b3 = (s3 != null) && (s3.length() > 0);

                // The bracket is added only when artist, album or year is non-empty. It lists them
                // in that order with comma separators.
                if (b1 || b2 || b3) {
                    nowPlayingText += " (";

                    if (b1) {
                        nowPlayingText += s1;
                        if (b2) nowPlayingText += ", " + s2;
                        if (b3) nowPlayingText += ", " + s3;
                    }
                    else if (b2) {
                        nowPlayingText += s2;
                        if (b3) nowPlayingText += ", " + s3;
                    }
                    else if (b3) {
                        nowPlayingText += s3;
                    }

                    nowPlayingText += ")";
                }

                if (item.isLocationShown()) {
                    if (nowPlayingText.length() > 0) nowPlayingText += " ";
                    nowPlayingText += item.getUrl();
                }
            }
            else {
                // The item has no title, so fall back to its URI
                String desc = item.getUrl();

                nowPlayingText = ((desc != null) && (desc.length() > 0)) ? item.getUrl() : "";
            }
        }
        else {
            // A null item yields an empty text, which is still passed through listening_to below.
            nowPlayingText = "";
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item not
     * a live stream, and a phone radio present for the ringtone type. Any failure shows a long
     * toast naming the reason. On success SetRingtoneService gets the item, the playlist folder
     * and the type, and it replies with broadcasts to SetRingtoneReceiver.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem audioItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(itemIndex)) {
                    audioItem = playlist.getItem(itemIndex);
                }

                if (audioItem != null) {
                    String message;
                    int length = Toast.LENGTH_LONG;

                    // Live streams are refused for every sound type. The message names the type
                    // through getRingtoneTypeLabel, which throws for any type other than the three
                    // RingtoneManager ones.
                    if (audioItem.getTrackType().isLiveStream()) {
                        message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType));
                    } else if (!isCellularAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        message = getString(R.string.unable_to_set_ringtone_on_wifi);
                    } else {
                        /**
                         * Set up a service intent for setting the ringtone.
                         */
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                        serviceIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
                        serviceIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(serviceIntent);

                        // A null message means success, so no toast is shown; the service works on
                        // its own from here.
                        message = null;
                    }

                    if (message != null) Toast.makeText(this, message, length).show();
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Issues an intent to load the playlist from local storage.
     * @param maxAgeMillis maximum age of the stored file, in milliseconds
     */
    private void loadPlaylistFile(long maxAgeMillis) {

        // Create the intent given type and filename

        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.action.LOAD", null, this, Radio93680_PlaylistManager.class);

        // The manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the
        // playlist receiver call expandPlaylist.
        intent.putExtra(
            "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93680_playlist.json");
        // onCreate passes 86400000 (24 × 60 × 60 × 1000 ms), or 0 while track info is being
        // restored; onRestart passes the 24-hour value.
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(intent);
    }

    /**
     * Called from onCreate, from expandPlaylist when the expander builds nothing, and from the
     * playlist receiver after each load or expansion. It installs the playlist, restores the saved
     * scroll position and, on a first load, may start playback.
     */
    void refreshListAdapter(ListView v) {
        if (v != null) {
            // Recreate list view based on updated playlist
            if (getListAdapter() == null) {
                // The first call creates the adapter; later calls hand the same adapter the new
                // playlist.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93680));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the previous scroll position

            SharedPreferences playerPrefs = getPreferences(MODE_PRIVATE);

            if (playerPrefs != null) {
                // listIndex and listTop are the first visible row and its pixel offset, written by
                // savePlaybackState; both default to 0, the top of the list.
                int currentIndex = playerPrefs.getInt("listIndex", 0);
                int currentTop = playerPrefs.getInt("listTop", 0);
                ListView list = getListView();

                list.setSelectionFromTop(currentIndex, currentTop);
            }

            // If this is the first load, determine whether we should auto-play the first track

            if (initialLoad && (playlist != null) && (audioService != null)) {
                Playlist radioServiceList = audioService.getPlaylist();
                boolean isPlayingPlaylist = playlist.matches(radioServiceList);

                // Track 0 is played when the service is idle, or when it is active on a different
                // playlist. If the service is already on this playlist, nothing is restarted.
                if (audioService.isIdle() || (audioService.isActive() && !isPlayingPlaylist)) {
                    // Simulate a click on the first track
                    playTrack(0);
                }

                // initialLoad is cleared only after this check has run with both a playlist and a
                // bound service. A call made before the service connects leaves the check for a
                // later call.
                initialLoad = false;
            }
        }
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist object separately,
     * then persists the mode name under PLAYLIST_MODE with a synchronous commit. A toast is shown
     * only for a non-empty message; the options-menu handlers pass null.
     */
    private void applyPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) playlist.setPlaylistMode(playlistMode);

        Playlist audioServicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;

        if (audioServicePlaylist != null) audioServicePlaylist.setPlaylistMode(playlistMode);

        SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);

        if (playerPrefs != null) {
            SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();

            if (playerPrefsEditor != null) {
                playerPrefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
                playerPrefsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * Follows the same pattern as applyPlaylistMode, except that the service gets the mode through
     * setRepeatMode instead of through its playlist; the name is persisted under REPEAT_MODE.
     */
    private void applyRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) audioService.setRepeatMode(repeatMode);
        if (playlist != null) playlist.setRepeatMode(repeatMode);

        SharedPreferences playerPrefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);

        if (playerPrefs != null) {
            SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();

            if (playerPrefsEditor != null) {
                playerPrefsEditor.putString("REPEAT_MODE", repeatMode.name());
                playerPrefsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    private void showToast(String toastMessage) {
        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            // The toast is created once with empty text, then only its text is replaced on later
            // calls.
            if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    /**
     * Even when updateInProgress is true, the play button stays visible if the service is playing
     * some other playlist. Views are looked up on first need and cached in the fields.
     */
    void updatePlayPauseButtons(boolean updateInProgress) {
        boolean showPauseButton = updateInProgress && isPlayingPlaylist();

        // Update play button visibility

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);

        if (playButton != null) {
            if (showPauseButton) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update pause button visibility

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);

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
     * Whether the cache service holds a local file for the given URI.
     */
    boolean isCached(String uri) {
        // The cache service maps the URI to a stored path, and the result is whether that file
        // exists. It is false without a bound cache service or for a null or empty URI.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
                new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Starts playing a track from the playlist, as if it had been
     * selected from the list UI.
     * @param trackIndex index of the track to play
     */
    void playTrack(int trackIndex) {

        // Set the playlist's track index so that it persists
        if (playlist != null) playlist.setCurrentIndex(trackIndex);

        // The adapter row at trackIndex supplies the item. Nothing is sent when that item or the
        // service is null, although the playlist's index has already moved.
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);

        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // The service receives the playlist and a refresh before the play intent, and auto
            // resume is switched off first.
            audioService.setAutoResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);

            startService(playIntent);

            // Clearing titleView makes the next updatePlaybackUi look the view up again and set
            // the title from the service.
            titleView = null;

            // When the service is not connected yet, the same play intent is used to bind;
            // otherwise the screen is refreshed at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * service's current track selected where possible.
     */
    void syncServicePlaylist(Playlist newList) {
        // When the service holds a different playlist instance that does not match newList, the
        // method returns and the service keeps its own list. Otherwise newList's current index is
        // aligned with the service's current track, and the service's playback state is copied.
        // Then newList is pushed to the service; a service with no playlist simply receives
        // newList.
        if ((audioService != null) && (newList != null)) {
            Playlist radioServiceList = audioService.getPlaylist();

            if (radioServiceList != null) {
                Playlist.checkState();

                // When the service holds the activity's current playlist object, no index
                // remapping is done; only the playback state is copied below.
                if (!radioServiceList.isSameInstance(playlist)) {
                    if (!radioServiceList.matches(newList)) {
                        return;
                    }

                    int audioServiceTrackIndex = radioServiceList.getCurrentIndex();

                    // The service's own index is kept when it points at the item the service is
                    // playing; for example, index 3 holding the current item keeps 3. Otherwise
                    // the current item is searched in newList, first as an item and then by URL
                    // alone. The result is -1 when nothing is found.
                    if ((audioServiceTrackIndex == -1) ||
                        !AudioItem.isSame(
                            radioServiceList.getItem(audioServiceTrackIndex),
                            audioService.getCurrentItem())) {
                        AudioItem audioServiceCurrentTrack = audioService.getCurrentItem();

                        if (audioServiceCurrentTrack != null) {
                            audioServiceTrackIndex = newList.indexOf(audioServiceCurrentTrack);

                            // Fall back to matching the URI only
                            if (audioServiceTrackIndex == -1) {
                                audioServiceTrackIndex = newList.indexOfUri(audioServiceCurrentTrack.getUrl());
                            }
                        }
                        else {
                            audioServiceTrackIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves newList's current index unchanged.
                    if (newList.isValidIndex(audioServiceTrackIndex))
                        newList.setCurrentIndex(audioServiceTrackIndex);
                }

                newList.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newList);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks up time_current on first need; does nothing if the layout lacks that view.
     */
    void setCurrentTimeText(String formattedTime) {
        if (timeCurrentView == null) timeCurrentView = (TextView)findViewById(R.id.time_current);
        if (timeCurrentView != null) timeCurrentView.setText(formattedTime);
    }

    /**
     * Maps a RingtoneManager type to its label string; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeLabel(int type) {
        String userSelection;

        switch(type) {
            case RingtoneManager.TYPE_ALARM:
                userSelection = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                userSelection = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                userSelection = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return userSelection;
    }

    /**
     * Updates the audio title.
     * @param title name of the audio track
     */
    void setTrackTitle(String title) {
        // statusText is updated before the view lookup, so the title still reaches the saved
        // instance state when the view is missing.
        statusText = title;

        if (titleView == null) titleView = (TextView)findViewById(R.id.track_title);
        if (titleView != null) titleView.setText(title);
    }

    /**
     * Asks the manager to rebuild the playlist from the four track resource arrays and save it to
     * the JSON file. First, a playlist is built without setTracks, using the current shuffle mode,
     * repeat off and this class as owner, and it is set as the manager's current playlist. The
     * EXPAND intent then carries only resource ids, the filename and the save flag. The reply is
     * PLAYLIST_EXPANDED or ERROR, which the playlist receiver uses to install the list and hide
     * the spinner started here.
     */
    final void expandPlaylist() {
        Intent pmIntent = new Intent("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93680_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);

        Playlist tempPlaylist = expander
            .setName("Radio93680/radio_playlist_462095_378700_93680")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();

        if (tempPlaylist != null) {
            Radio93680_PlaylistManager.setCurrentPlaylist(tempPlaylist);

            pmIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93680_track_files);
            pmIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93680_track_titles);
            pmIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93680_track_descriptions);
            pmIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93680_track_types);
            pmIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93680_playlist.json");
            pmIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(pmIntent);
            showRefreshProgress();
        }
        else {
            // If the expander builds nothing, the existing playlist is shown again and no spinner
            // is started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Priority order: the activity's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists.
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
     * Stores the first visible row and its top pixel offset for refreshListAdapter; the offset is
     * 0 when the list has no child rows. It also stores the playback state name and current index
     * when a playlist exists. Runs in onPause and before a refresh.
     */
    private void savePlaybackState() {
        int currentIndex = getListView().getFirstVisiblePosition();
        View currentListRow = getListView().getChildAt(0);
        int currentTop = (currentListRow == null) ? 0 : currentListRow.getTop();
        SharedPreferences playerPrefs = getPreferences(MODE_PRIVATE);

        if (playerPrefs != null) {
            SharedPreferences.Editor playerPrefsEditor = playerPrefs.edit();

            if (playerPrefsEditor != null) {
                playerPrefsEditor.putInt("listIndex", currentIndex);
                playerPrefsEditor.putInt("listTop", currentTop);

                if (playlist != null) {
                    playerPrefsEditor.putString("playerState", playlist.getPlaybackState().name());
                    playerPrefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                playerPrefsEditor.commit();
            }
        }
    }

    /**
     * Uses matches instead of identity, so a separate playlist object for which matches returns
     * true still counts as the playing one.
     */
    final boolean isPlayingPlaylist() {
        return ((audioService != null) &&
                (playlist != null) &&
                (playlist.matches(audioService.getPlaylist())));
    }

    /**
     * Acts only once timeCurrentView has been looked up; it then stops the task and sets the time
     * label visible.
     */
    void stopPositionUpdater() {
        if ((positionUpdater != null) && (timeCurrentView != null)) {
            positionUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * True when the device reports a phone type other than PHONE_TYPE_NONE, and also when no
     * TelephonyManager is returned; a device without a phone radio gets false.
     */
    private boolean isCellularAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        return
              ((telephonyManager == null) ||
               (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * The text comes from the first available source. First is the service's now-playing text,
     * unless it is the no_track message, plus the URL when the item shows its location. Next is
     * the activity playlist's current item through buildNowPlayingText, and last is listening_to
     * with the app title.
     */
    private Intent createShareIntent() {
        /**
         * Construct a string to describe the current track.
         */
        Intent shareIntent;
        String nowPlayingText = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String audioTitle = audioService.getNowPlayingText();

            if ((audioTitle != null) && (audioTitle.length() > 0) &&
                    !(audioTitle.equals(getString(R.string.no_track)))) {
                nowPlayingText = getString(R.string.listening_to, audioTitle);
            }

            AudioItem audioItem = audioService.getCurrentItem();

            if (audioItem != null) {
                if (audioItem.isLocationShown()) {
                    if (nowPlayingText.length() > 0) nowPlayingText += " ";
                    nowPlayingText += audioItem.getUrl();
                }
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        // Also reached when the service has a track but its text is empty or no_track and no URL
        // is appended.
        if (nowPlayingText.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, themeIndex);

            nowPlayingText = getString(R.string.listening_to, appName);
        }

        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * With a menu item, the spinner replaces it now and the pending flag is cleared. Without one,
     * the flag is set, and onCreateOptionsMenu calls back here once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            // Start the progress once the menu item exists
            refreshInProgress = true;
        }
    }

    /**
     * Unlike the Preparing branch of the audio receiver, this looks up the seek bar when the field
     * is null.
     */
    void resetSeekBar() {
        if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) seekBar.setProgress(0);

        setCurrentTimeText("0:00");
    }

    /**
     * Clearing refreshInProgress even without a menu item also cancels a spinner that was still
     * pending.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Acts only when the service plays this activity's playlist. The title is set only when
     * titleView is null, as after playTrack or onStop. A position of -1 shows 0:00, and while
     * playing, positionRunnable is posted on the time view to run after 1000 ms.
     */
    final void updatePlaybackUi() {
        if ((audioService != null) && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (titleView == null) setTrackTitle(audioService.getNowPlayingText());

                // Set the current time text then start the progress updater
                int playbackPosition = audioService.getPosition();

                if (playbackPosition != -1) {
                    setCurrentTimeText(TimeFormatter.format(playbackPosition));
                }
                else {
                    setCurrentTimeText("0:00");
                }

                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.postDelayed(positionRunnable, 1000L);
                }
            }
            else {
                setCurrentTimeText("0:00");
            }

            // Button visibility follows isPlaying even when the service has no current track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Sends an intent to save the current playlist to local storage as a JSON file.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.action.SAVE", null, this, Radio93680_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93680_playlist.json");

        // The intent carries only the filename, so the list to write is handed over through
        // setCurrentPlaylist before the service starts. The PLAYLIST_SAVED reply is ignored by the
        // receiver.
        Radio93680_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startPositionUpdater() {
        if (positionUpdater != null) positionUpdater.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles clicks by view id. Play, pause and stop go to the service when it is bound; previous
     * and next either go to the service or move the local cursor; the shuffle and repeat boxes
     * cycle modes.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play pushes the activity's playlist to the service first. It then requests
                    // the playlist's current index, or 0 without a playlist, with player type 3.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                    serviceIntent.putExtra(
                        "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                        (playlist != null) ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra(
                            "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(
                        audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(
                        audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }
            else if (id == R.id.prev) {
                // When this playlist is the service's, the service moves to the previous track.
                // Otherwise only the local cursor moves and the rows are redrawn, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(
                        audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                // Same split as previous: the service advances when it plays this list, otherwise
                // the local cursor moves with AdvanceReason.MANUAL.
                if (isPlayingPlaylist()) {
                    startService(new Intent(
                        audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter)getListAdapter();

                    if (adapter != null) adapter.notifyDataSetChanged();
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode currentPlaylistMode = getPlaylistMode();

                // SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL, each with its
                // own toast.
                if (currentPlaylistMode == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a playlist the
                // current mode counts as OFF, so ONE_TRACK is applied to the service alone.
                RepeatMode r = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

                switch (r) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = -1;
        boolean handled = true;

        // The item id is the row position stored by onCreateContextMenu, and positionOffset turns
        // it into a playlist index; an id of -1 is left to the superclass.
        if (item.getItemId() != -1) {
            position = positionOffset + item.getItemId();
        } else {
            return super.onContextItemSelected(item);
        }

        // The group id picks the action, and the ringtone, share and sound options are rechecked
        // against their flags here.
        switch(item.getGroupId()) {
            case 1: // Use as ringtone
                if (ringtoneEnabled)
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);

                break;
            case 2: // Use as notification sound
                if (notificationEnabled)
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);

                break;
            case 3: // Use as alarm
                if (alarmEnabled)
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);

                break;
            case 4: // Share track
                if (shareEnabled) {
                    Intent intent = null;

                    /**
                     * Get the audio title.
                     */
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            String nowPlayingText = buildNowPlayingText(audioItem);

                            if (nowPlayingText.length() == 0) {
                                String appName = ActionBarHelper.getTitle(this, themeIndex);

                                nowPlayingText = getString(R.string.listening_to, appName);
                            }

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                        }
                        else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) startActivity(intent);
                }

                break;
            case 6: // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        pendingTrackItem = audioItem;
                        // Stores the item and shows the progress dialog; onPrepareDialog for id 3
                        // starts the actual fetch.
                        showDialog(3);
                    }
                }
                break;
            case 11: // Download to cache and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    // Only cacheable items that are not live streams are downloaded, through the
                    // bound cache service when there is one, otherwise through a DOWNLOAD intent.
                    // Group 11 asks for autoplay.
                    if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUrl(), false, true);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            case 12: // Download to cache
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    // Same as group 11, but without autoplay.
                    if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUrl(), false, false);
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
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
            case 16: // Pause
                // Pause applies only when the row is the current track of the playlist the service
                // is playing.
                if ((audioService != null) && (playlist != null) &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(position))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);

                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            case 17: // Stop
                // Stop uses the same condition as pause.
                if ((audioService != null) && (playlist != null) &&
                    playlist.matches(audioService.getPlaylist()) &&
                    playlist.isCurrentIndex(position))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);

                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            case 18:
                // Writes 0 as the stored position under the playlist's item key in the cache
                // service. For the current track of the playing list, the service's position is
                // reset too. Rows are redrawn only when the service or the cache was changed.
                if ((audioService != null) && (playlist != null)) {
                    boolean playlistUpdated;

                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();

                        if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                        }

                        playlistUpdated = true;
                    }
                    else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(position), 0);
                        playlistUpdated = true;
                    }
                    else {
                        playlistUpdated = false;
                    }

                    if (playlistUpdated) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }
                break;
            case 19: // Delete from cache
                // Deletion goes through the bound cache service when there is one, otherwise
                // through a DELETE intent.
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        }
                        else {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflate the controls that match the theme

        View mc = null;
        // The controls stub is replaced by radio_controls, and the stub is hidden if inflation
        // returns nothing.
        ViewStub s = (ViewStub)findViewById(R.id.music_controls);

        if (s != null) {
            // Set the layout ID then inflate using replacement
            s.setLayoutResource(R.layout.radio_controls);
            s.setInflatedId(View.NO_ID);

            mc = s.inflate();

            if (mc == null) {
                s.setVisibility(View.GONE);
            }
            else {
                TextView v = (TextView)mc.findViewById(R.id.track_title);

                if (v != null) {
                    try
                    {
                        // An unparseable color leaves the default text color.
                        v.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae) {
                        // Keep the default color if the value can't be parsed
                    }
                }
            }
        }

        // Set up the play button
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        // Set up the pause button
        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        // Set up the stop button
        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        // Set up the action bar
        if (themeIndex == -1) themeIndex = ActionBarHelper.getThemeId(this);

        ActionBar bar = getSupportActionBar();

        // Use the current theme
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, actionBarStyler.getResourceId(this, "button_grid"));

            ActionBarHelper.applyTheme(this, bar, themeIndex);
        }

        ListView list = getListView();

        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(list);

        // Whether track info was being shown or fetched before the restart
        boolean restoringTrackInfo;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when an info fetch was pending or the dialog was
            // showing.
            restoringTrackInfo = (pendingTrackItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) setTrackTitle(statusText);

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else {
            restoringTrackInfo = false;
        }

        // Only a fresh start, with no saved state, allows the one-time auto-play in
        // refreshListAdapter.
        initialLoad = (savedInstanceState == null);

        // When the manager is idle, an expandable playlist is loaded from the JSON file and
        // arrives later through the playlist receiver. A fixed playlist is built at once from the
        // four resource arrays and shown.
        if (!Radio93680_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93680_track_types, R.array.Radio93680_track_files);

            if (playlistExpandable) {
                refreshActionNeeded = true;

                loadPlaylistFile((!showingTrackInfo && !restoringTrackInfo) ?
                        86400000L : 0L); // 24 hours in milliseconds
            } else {
                // Construct a playlist from hard-coded information
                playlist = new PlaylistExpander(this)
                    .setName("Radio93680/radio_playlist_462095_378700_93680")
                    .setTracks(this, R.array.Radio93680_track_files,
                                            R.array.Radio93680_track_titles,
                                            R.array.Radio93680_track_descriptions,
                                            R.array.Radio93680_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();

                refreshListAdapter(list);
            }
        }
        else {
            // While the manager is busy, its pending reply will deliver the playlist.
            // Expandability is recomputed only on a fresh start, since the saved state already
            // holds it, and the spinner is shown again if expansion is under way.
            if (savedInstanceState == null) {
                refreshActionNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93680_track_types, R.array.Radio93680_track_files);
            }

            if (Radio93680_PlaylistManager.isExpanding(this)) showRefreshProgress();
        }

        // Allow the volume buttons to alter MUSIC stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (defaultDisplay != null) {
            // Rotation at creation is kept in displayRotation.
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Row position plus positionOffset gives the playlist index. The menu items store the raw
        // row position as their id, and onContextItemSelected adds the offset again.
        int position = info.position + positionOffset;

        // Add track-specific options
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem selectedTrack = playlist.getItem(position);

            if (selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.getTitle());
                // Track info is offered only when the item exists; the other options depend only
                // on their flags.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled) {
                // The ringtone option needs both its flag and a phone radio.
                if (isCellularAvailable()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if (notificationEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog d;

        // Dialog ids are 0 for about, 2 for track info and 3 for the fetch progress. Android
        // creates each managed dialog once and calls onPrepareDialog before every showing, so
        // trackInfoView is inflated once and refilled there.
        switch (id) {
            case 0:
                d = AboutDialogFactory.create(this);
                break;
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                d = new AlertDialog.Builder(this).
                    setTitle(R.string.track_info_dialog_title).
                    setView(trackInfoView).
                    setPositiveButton(android.R.string.ok, new ShowingClickListener(this)).
                    setOnCancelListener(new ShowingCancelListener(this)).
                    create();
                break;
            case 3:
                ProgressDialog pd = new ProgressDialog(this);

                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new InfoTaskCancelListener(this));

                d = pd;
                break;
            default:
                d = super.onCreateDialog(id);
                break;
        }

        return d;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // With shareMenuEnabled, the share provider gets a history file and an intent built from
        // the current track at menu creation.
        if (shareMenuEnabled) {
            // Locate MenuItem with ShareActionProvider
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();

                // Setup a share history filename
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            // Sharing from the action bar is disabled
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // Save a reference to the "Update" menu option to support progress.
        if (refreshActionNeeded) {
            // The refresh item is kept only when refreshActionNeeded is set, and a spinner
            // requested before the menu existed is shown now.
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (refreshInProgress) showRefreshProgress();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService svc = audioService;

        // Cancels any running info fetch and drops the service and view references; the service
        // itself is unbound in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackItem = null;

        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Row position plus positionOffset gives the track index, and negative values are ignored.
        int trackIndex = positionOffset + position;

        if (trackIndex >= 0) playTrack(trackIndex);

        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Items that leave handled false, such as the shuffle ones, are still offered to
        // ActionBarHelper and then to the superclass.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so refreshListAdapter can restore it when
                // the expanded list arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService svc = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();
        // Saving here keeps listIndex, listTop and the playback state current whenever the
        // activity leaves the foreground.
        savePlaybackState();

        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);

        // Dialog 2 is filled from the trackInfo fields only while showingTrackInfo is set, and the
        // title falls back to track_has_no_title. Each optional field shows its heading, line and
        // value together when non-empty, and hides all three otherwise.
        if (id == 2) {
            TextView title;
            TextView value;
            View label;
            View line;

            if (showingTrackInfo && (trackInfoView != null)) {
                title = (TextView)trackInfoView.findViewById(R.id.title_text);

                if (title != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    }
                    else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }


                // Show or hide the track info based on whether they have a value

                label = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                value = (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (value != null) {
                        value.setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                value = (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (value != null) {
                        value.setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                value = (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (value != null) {
                        value.setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (value != null) {
                        value.setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }

                label = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                value = (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (label != null) label.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);

                    if (value != null) {
                        value.setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                        // Set the scroll position after the UI has been updated.
                        if (sv != null) sv.post(new ScrollRunnable(this, sv));
                    }
                }
                else {
                    if (label != null) label.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (value != null) value.setVisibility(View.GONE);
                }
            }
        }
        else if (id == 3) {
            // Start fetching the track info for the pending item
            AudioItem currentItem = pendingTrackItem;

            if (currentItem != null) {
                // Dialog 3 starts one fetch for pendingTrackItem: a live stream goes to
                // RemoteInfoTask with its URL, an asset to MediaMetadataTask, and any other item
                // to FileLoadTask. The task is kept in trackInfoTask so onDestroy can cancel it.
                if (currentItem.getTrackType().isLiveStream()) {
                    // Live stream
                    pendingTrackItem = currentItem;

                    RemoteInfoTask infoTask = new RemoteInfoTask(
                            new ShoutcastMetadataDialogListener(this, currentItem));

                    trackInfoTask = infoTask;
                    infoTask.execute(currentItem.getUrl());
                }
                else {
                    pendingTrackItem = currentItem;

                    final ItemInfoListener93680 trackInfoListener = new ItemInfoListener93680(
                            this,
                            currentItem);

                    if (currentItem.isAsset()) {
                        MediaMetadataTask metadataTask = new MediaMetadataTask(trackInfoListener);

                        trackInfoTask = metadataTask;

                        try {
                            // The asset path is relative to the playlist's asset folder
                            String filePart = currentItem.getUrl();
                            String fullPath;
                            String assetFolder = playlist != null ? playlist.getFolder() : null;

                            if (assetFolder != null && !("".equals(assetFolder))) {
                                // For example, folder "music" and URL "a.mp3" open "music/a.mp3";
                                // a null or empty folder uses the URL alone.
                                fullPath = assetFolder + "/" + filePart;
                            }
                            else {
                                fullPath = filePart;
                            }

                            metadataTask.execute(getAssets().openFd(fullPath));
                        }
                        catch (IOException ioe) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // ItemInfoRunnable93680 is posted to the UI thread with the item.
                            ioe.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new ItemInfoRunnable93680(this, currentItem));
                            }
                        }
                    }
                    else {
                        FileLoadTask fileLoadTask = new FileLoadTask(trackInfoListener);

                        trackInfoTask = fileLoadTask;
                        fileLoadTask.execute(currentItem.getUrl());
                    }
                }
            }
            else {
                // Without a pending item, InfoErrorRunnable is posted instead of starting a fetch.
                if (uiHandler != null) {
                    uiHandler.post(new InfoErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            // Follows the manager's stored status, and only for expandable playlists. After an
            // expansion the list is expanded again, and after a save it is reloaded from the file
            // with the 24-hour limit; other statuses do nothing.
            PlaylistStatus status = Radio93680_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held until onResume, which applies it once and clears it.
        listState = savedInstanceState.getParcelable("listState");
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
        // configRetained stays true until the next onPause resets it.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);

            if (sv != null) {
                // The description's scroll offset is read from the live dialog only while it is
                // shown. Otherwise no offset is saved, and onCreate reads 0.
                trackInfoScrollY = sv.getScrollY();

                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        savedInstanceState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // Use the current theme for the action bar
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playbackType = PodcastPreferences.getPlayMode(this);

        // bindRequested prevents a second bind while the first connection is pending; onStop
        // clears both flags after unbinding.
        if (!serviceConnected && !bindRequested) {
            // Start by putting this intent in the bind-requested state
            bindRequested = true;

            Intent bindIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter audioServiceFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");

            audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            audioServiceFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            audioServiceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create and register a broadcast receiver
            audioServiceReceiver = new Radio93680$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioServiceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");

            ringtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create and register a broadcast receiver
            ringtoneReceiver = new Radio93680$SetRingtoneReceiver(this);

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_LOADED");

            playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.mivorio.dev378700.app462095.Radio93680.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            // Create and register a broadcast receiver
            playlistManagerReceiver = new Radio93680$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistIntentFilter);
            }
        }

        // Refreshes time and buttons, but does nothing until the service is bound and playing this
        // playlist.
        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio93680_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();

        if (actionTask != null) {
            actionTask.cancel(true);
            actionTask = null;
        }

        // If the service is bound to this activity, unbind it.

        if (serviceConnected) {
            // Both flags are reset so that the next onStart binds again.
            unbindService(audioConnection);
            serviceConnected = false;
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are dropped so that setTrackTitle and the seek bar helpers look them up again
        // after a restart; hideRefreshProgress then ends any spinner.
        titleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }
}
