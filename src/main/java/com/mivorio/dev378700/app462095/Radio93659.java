/*
 * Radio screen that lists a bundled stream playlist and drives a bound audio service. onCreate
 * either builds the playlist directly from resource arrays or, when the list is expandable, asks
 * the playlist manager service to load or expand it. onStart binds the audio service and registers
 * three broadcast receivers, and onStop saves the playlist, unbinds and unregisters them. Playback
 * commands go to the service as intents carrying its own actions, while the receivers feed state
 * back into shared package-visible fields such as playlist, audioService, statusText and
 * progressTimer. The activity playlist, the list adapter and the service playlist are kept in step
 * through syncServicePlaylist and updateList.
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

public class Radio93659 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Last text passed to setTrackTitle; it is saved and restored across recreation, and the
     * receivers compare it with the no-track string.
     */
    String statusText;
    /**
     * Playlist shown in the list; isPlayingThisPlaylist compares it with the service's playlist,
     * which can be a different list.
     */
    Playlist playlist;
    /**
     * Null until a connection assigns it and again after onDestroy; callers check it before use.
     */
    AudioService audioService;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    boolean serviceReady;
    private Radio93659$AudioServiceReceiver audioServiceReceiver;
    private Radio93659$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93659$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Optional cache service; when it is null, the cache actions in the context menu start
     * AudioCacheService with an intent instead.
     */
    AudioCacheService audioCacheService;
    /**
     * Refreshed from preferences in every onStart.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * One Toast is created and reused, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    private CacheStateTask loadTask;
    private TextView trackTitleView;
    private ImageView artImageView;

    /**
     * True when the track arrays need expanding through the playlist manager; it decides loading
     * in onCreate, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    CacheStore playlistLoadTask;
    /**
     * serviceBound and serviceBinding together keep onStart from binding twice; onStop resets both
     * after unbinding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Refresh action item; it is null until the options menu is built and stays null when no
     * refresh action is needed.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Remembers a progress request made before the refresh item existed, so onCreateOptionsMenu
     * can show it later; it is also saved across recreation.
     */
    private boolean progressActive;

    // Dialog support
    boolean showingTrackInfo;
    /**
     * Track whose info is being fetched for dialog 3; it is saved with the instance state so a
     * recreated activity knows a lookup was under way.
     */
    AudioItem gettingTrackItem;
    /**
     * Running info lookup; onDestroy cancels it.
     */
    Cancelable trackInfoTask;
    /**
     * Scroll offset of the track info dialog, written to the saved state only while that dialog is
     * showing.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    // Indicators and controls
    TextView currentTimeView;
    /**
     * Cleared in onStop; after that only a Stopped broadcast looks it up again.
     */
    SeekBar seekBar;

    // Configuration support
    private boolean retainingConfiguration;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes; it is only read in this class, so it keeps
     * its default of 0.
     */
    private int listOffset;
    /**
     * True only on a fresh creation with no saved state; it lets updateList start the first track
     * once.
     */
    boolean firstLoad;

    // Options
    int actionBarStyle = -1;
    /**
     * Feature switches for the context menu; with these values only sharing is offered, and it is
     * offered from the context menu rather than the options menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareInMenu = false;
    private static boolean enabledByDefault = true;
    boolean blinkVisible = false;

	/*
     * Static and instance variables
	 */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Created with the activity, so posted runnables run on the thread that built it.
     */
    private final Handler handler = new Handler();
    private int displayRotation = -1;

    /**
     * Builds share text for one track: the title, then in parentheses whichever of artist, album
     * and title are non-empty, then the URL when the item shows its location. With no title, only
     * the URL is used. For title Morning, artist Ann and album Live with location hidden, the text
     * Morning (Ann, Live, Morning) is placed into the listening_to string.
     */
    private String getTrackDescription(AudioItem item) {
        String string = "";
        if (item != null) {
            string = item.getTitle();
            if (string != null && string.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String title = item.getTitle();
                boolean useArtist = artist != null && artist.length() > 0;
                boolean useAlbum = album != null && album.length() > 0;
                // The title is read again and already passed the outer check, so useTitle holds
                // here and the title also ends the parentheses.
                boolean useTitle = title != null && title.length() > 0;
                if (useArtist || useAlbum || useTitle) {
                    string += " (";
                    if (useArtist) {
                        string += artist;
                        if (useAlbum) {
                            string += ", " + album;
                        }
                        if (useTitle) {
                            string += ", " + title;
                        }
                    } else if (useAlbum) {
                        string += album;
                        if (useTitle) {
                            string += ", " + title;
                        }
                    } else if (useTitle) {
                        string += title;
                    }
                    string += ")";
                }
                if (item.isLocationShown()) {
                    if (string.length() > 0) {
                        string += " ";
                    }
                    string += item.getUrl();
                }
            } else {
                // With no title the URL is used, or an empty string when there is no URL either.
                string = item.getUrl();
                if (string == null || string.length() == 0) {
                    string = "";
                } else {
                    string = item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, string);
    }

    /**
     * Checks the request and hands one playlist item to SetRingtoneService. Each failed check
     * shows a long toast instead: no mounted external storage, no playlist, an invalid index, a
     * live stream, or a phone ringtone on a device without telephony. The type must be one of the
     * three RingtoneManager types, because getRingtoneTypeName throws for any other value.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist list = this.playlist;
            if (list != null) {
                AudioItem item = null;
                if (list.isValidIndex(position)) {
                    item = list.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only the phone ringtone needs telephony; notification and alarm sounds
                        // go through on any device.
                        if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(
                                    this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                    list.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Load playlist from the PlaylistManager service.
     *
     * @param maxAgeMillisecs If playlist was saved within this time frame, it does not have to
     *                        be expanded again.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // The answer comes back as a manager broadcast that PlaylistManagerReceiver listens for;
        // onCreate passes 86,400,000 ms here, which is 24 hours, or 0 while track info is
        // involved.
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.action.LOAD", null,
                this, Radio93659_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93659_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Shows the current playlist, creating the adapter on the first call and swapping its playlist
     * afterwards, then restores the saved scroll position. On a first load it starts track 0 when
     * the service is idle or active on a different playlist. A null list makes this do nothing.
     */
    void updateList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93659));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // The scroll position comes from the listIndex and listTop values written by
            // savePlaybackPosition, and defaults to the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // firstLoad is cleared whether or not playback starts, so the automatic start is tried
            // only once per fresh creation.
            if (firstLoad && playlist != null && audioService != null) {
                boolean wasPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService != null) {
                    if (audioService.isIdle()) {
                        playTrack(0);
                        firstLoad = false;
                    } else if (audioService.isActive()) {
                        if (!wasPlayingThisPlaylist) {
                            playTrack(0);
                            firstLoad = false;
                        }
                    }
                }
                firstLoad = false;
            }
        }
    }

    /**
     * Updates the playlist mode for active playlist, current service playlist and preferences.
     *
     * @param mode    The playlist mode.
     * @param message An optional message to display.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // First update the active playlist in the activity
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        // Now check if the service is active and apply the mode
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // Save the setting
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The mode is stored by enum name in the preferences file shared with the repeat
                // setting, and commit writes it synchronously.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Show message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat mode for active playlist, current service playlist and preferences.
     *
     * @param mode    The repeat mode.
     * @param message An optional message to display.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Update the audio service
        if (audioService != null) {
            // The repeat mode is set on the service itself, while setPlaylistMode changes the
            // service's playlist.
            audioService.setRepeatMode(mode);
        }

        // Save the setting in the playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the setting
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Show message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Displays a message in a Toast.
     *
     * @param message The message to display.
     */
    private void showToast(String message) {
        // Null or empty messages are skipped, and the single toast is created lazily with empty
        // text.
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
     * Update the play and pause buttons of the activity.
     *
     * @param isPlaying Whether the player is playing or paused.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only while playing and the service is on this playlist; otherwise
        // the play button shows, so at most one of the two is visible.
        boolean active = isPlaying && isPlayingThisPlaylist();
        // The buttons are looked up lazily in case onCreate ran before the controls were inflated
        // or found.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (active) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (active) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Update the current time label.
     *
     * @param text The text to display.
     */
    void setCurrentTime(String text) {
        // The time label is looked up on first use and then kept, because onStop does not clear
        // it.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Start playing a track selected by the user from the playlist.
     *
     * @param position Index of the track in the playlist.
     */
    void playTrack(int position) {
        // The playlist index is set first, but the item is read from the list adapter at the same
        // position, so the adapter must already be set.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The service gets this playlist and has auto-resume turned off before the play intent
            // goes out, so it plays from the chosen index.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            startService(serviceIntent);
            // Clearing the cached title view makes updateNowPlaying fetch it again and rewrite the
            // title from the service text.
            trackTitleView = null;
            // Binds when not yet bound, using the same play intent; otherwise the now-playing
            // display is refreshed right away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(serviceIntent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Retrieve a string describing type for display to the user.
     *
     * @param type The ringtone type.
     * @return The display name of the type.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        // Any value other than the three RingtoneManager types throws IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Update the main status display for the activity.
     *
     * @param text The text to display.
     */
    void setTrackTitle(String text) {
        // statusText is stored even when the view is missing, so saved state and the receivers'
        // comparisons still see it.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a named playlist with the current mode and repeat off, without passing tracks to the
     * builder, and publishes it as the manager's current playlist. It then asks the manager to
     * expand it from the four track resource arrays and save the result, showing progress until a
     * PLAYLIST_EXPANDED or ERROR broadcast hides it. If the builder returns null, a toast is shown
     * and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio93659_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setName("Radio93659/radio_playlist_462095_378700_93659")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Radio93659_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93659_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93659_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93659_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93659_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93659_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(Radio93659.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * The mode comes from the activity playlist, else from the service, else SEQUENTIAL; the local
     * variable starts as null, so the outer check always passes.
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
     * Remember the position in the playlist that is showing.
     */
    private void savePlaybackPosition() {
        // Update listIndex and listTop to the last position in the list.
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        // The top edge of the first visible row, or 0 with no rows, lets updateList restore the
        // exact scroll offset with setSelectionFromTop.
        View firstVisibleView = getListView().getChildAt(0);
        int top = firstVisibleView == null ? 0 : firstVisibleView.getTop();

        // Written to the activity's own preferences, which updateList reads back.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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

    /**
     * Checks whether the player is currently playing any track from this playlist.
     *
     * @return True if player is playing track from current playlist; otherwise false.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null && playlist != null) {
            result = playlist.matches(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * Checks whether the given track has been stored in the audio cache.
     *
     * @param uri The uri of the track.
     * @return True if the cached file exists; otherwise false.
     */
    boolean isCached(String uri) {
        // Looks the URI up in the cache service and tests whether that file exists; it gives false
        // when there is no cache service or the URI is null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the track the service has selected.
     *
     * @param newPlaylist The playlist to hand over.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist. When the service holds no playlist,
        // newPlaylist is installed unchanged. When it holds a list object other than the
        // activity's playlist field that does not match newPlaylist, the method returns and leaves
        // the service alone. Otherwise the service's current track position and playback state are
        // copied into newPlaylist before it is installed.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is trusted only if it still points at the item the
                    // service is playing. If not, newPlaylist is searched for that item and then
                    // for its URL. For example, with a service index of 2 and the playing item
                    // found at 5 in the new list, index becomes 5. An index of -1 or one not found
                    // leaves newPlaylist's own current index unchanged.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            // First check the item, then the uri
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
                // The playback state is copied even when the service already holds the activity's
                // own playlist object.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as telephony present, so only a device reporting
        // PHONE_TYPE_NONE is treated as having none.
        boolean telephonyAvailable = manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return telephonyAvailable;
    }

    /**
     * Used by both bindService calls and by onStop's unbindService, which needs the same
     * connection object.
     */
    private ServiceConnection audioServiceConnection =
            new PlaylistServiceConnection(this);

    /**
     * Prefers the service's now-playing text, skipping the no-track placeholder, and adds the
     * item's URL when it is shown. Without a current service track it describes the activity
     * playlist's current item, and it falls back to the action bar title when the text is still
     * empty. The result is wrapped in a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getTrackDescription(playlist.getCurrentItem());
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    private ServiceConnection cacheServiceConnection =
            new CacheServiceConnection(this);

    /**
     * If the refresh item exists, the spinner replaces it now; otherwise progressActive records
     * the request, and onCreateOptionsMenu calls back here once the item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Any pending request is also dropped, so a later menu build does not show the spinner.
        progressActive = false;
    }

    /**
     * Acts only when the service is on this playlist. The title is written only when
     * trackTitleView is null, which happens at first use or after playTrack or onStop cleared it.
     * The time comes from the service position, with -1 shown as 0:00. While playing,
     * timeUpdateRunnable is posted on the time label one second ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            // Update the time display and schedule the next update if required
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying()) {
                    if (currentTimeView != null) {
                        currentTimeView.postDelayed(timeUpdateRunnable, 1000L);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Repeating task that AudioServiceReceiver starts on Paused and stops for every other state.
     */
    RepeatingTask progressTimer = new RepeatingTask(
            new BlinkRunnable93659(this));

    /**
     * Posted from updateNowPlaying one second ahead while the service is playing.
     */
    Runnable timeUpdateRunnable = new ProgressUpdateRunnableAlt93659(this);

    final void savePlaylist() {
        Intent intent;
        intent = new Intent("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.action.SAVE",
                null, this, Radio93659_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93659_playlist.json");
        // The intent carries only the filename, so the playlist is handed over through the
        // manager's static slot before the save starts.
        Radio93659_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            // Play sends the activity playlist and its current index, or 0 without a playlist,
            // with player type 3, the same value onStart passes.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is on another list, previous and next only move this playlist's
                // selection and redraw the rows, without sending anything to the service.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio93659.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Radio93659.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between the two modes; any mode other than SEQUENTIAL turns
                // shuffle off.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from
                // OFF when there is no playlist.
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
                }
            }
        }
    }

    /**
     * Each menu item carries the list position as its id and the action as its group; listOffset
     * turns the id into a playlist index. Groups 1 to 4 and 6 are the ones onCreateContextMenu
     * adds. An id of -1 or an unlisted group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1:
                    // The enable flags are checked again here, so a disabled action is ignored
                    // even if an item for it exists.
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String text = getTrackDescription(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, actionBarStyle));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            gettingTrackItem = audioItem;
                            // Remembers the item and shows loading dialog 3; onPrepareDialog
                            // starts the lookup for it.
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Only cacheable, non-live items are downloaded; without a cache service
                        // the request goes as a DOWNLOAD intent, with autoplay on in this group
                        // and off in group 12.
                        if (audioItem != null &&
                                audioItem.isCacheable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null &&
                                audioItem.isCacheable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause here, like stop in group 17, applies only when the chosen row is the
                    // current track of the playlist the service is playing.
                    if (audioService != null && playlist != null) {
                        boolean isActive = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isActive) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isActive = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isActive) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent serviceIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean restartDownload = false;
                        // For the active track the service position is reset as well; in both
                        // cases the cache service, when present, stores 0 under the item's key and
                        // the rows are redrawn.
                        boolean isActive = playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(index);
                        if (isActive) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            restartDownload = true;
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(index), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(index), 0);
                            restartDownload = true;
                        }
                        if (restartDownload) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    handled = super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showingOrGettingTrackInfo = false;
        setContentView(R.layout.audio_list);

        // Inflate the radio controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The controls layout is inflated into the stub; setting the inflated id to NO_ID keeps
        // the inflated root's own id.
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView) inflated
                        .findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // A colour that fails to parse leaves the default text colour.
                    try {
                        trackTitle.setTextColor(ColorParser
                                .parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default text colour
                    }
                }
            }
        }

        // Set up click listeners for the player buttons
        if (playButton == null) {
            // All three buttons share this activity as their click listener, and onClick tells
            // them apart by id.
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

        // ActionBar setup
        if (actionBarStyle == -1) {
            // -1 means the style has not yet been resolved from the theme.
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        // Set up list
        ListView list = getListView();
        // The list's long presses open the menu built by onCreateContextMenu.
        registerForContextMenu(list);

        // Handle saved instance
        if (savedInstanceState != null) {
            // A pending track-info lookup counts as showing track info, which later makes the
            // playlist load use a maximum age of 0.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingOrGettingTrackInfo = showingTrackInfo;
            gettingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackItem != null) {
                showingOrGettingTrackInfo = true;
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
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // firstLoad is set only on a fresh creation, so a recreated activity does not start
        // playback again.
        firstLoad = savedInstanceState == null;

        // Expand playlist
        if (!Radio93659_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is not busy, an expandable list is loaded from the saved file with
            // a 24-hour age limit, or 0 while track info is involved; otherwise the playlist is
            // built directly from the resource arrays and shown.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93659_track_types,
                    R.array.Radio93659_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = showingOrGettingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio93659/radio_playlist_462095_378700_93659")
                        .setTracks(this,
                                R.array.Radio93659_track_files,
                                R.array.Radio93659_track_titles,
                                R.array.Radio93659_track_descriptions,
                                R.array.Radio93659_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateList(list);
            }
        } else {
            // With the manager busy, the refresh need is recomputed only on a fresh creation, and
            // progress shows if an expansion is running; the result arrives through
            // PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio93659_track_types,
                        R.array.Radio93659_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93659_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        // Remember the current display rotation
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Items use info.position rather than the shifted index as their id, and onContextItemSelected
     * adds listOffset back. Nothing is added when there is no playlist or the index is invalid,
     * and the ringtone item also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(index)) {
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    menu.setHeaderTitle(audioItem.getTitle());
                    // Track info is offered only when an item exists at the index.
                    menu.add(6, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmSoundEnabled) {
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
     * Dialog 0 is the About dialog, 2 is the track info view, kept in trackInfoView so
     * onPrepareDialog can fill it, and 3 is an indeterminate loading dialog with its own cancel
     * listener.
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
                trackInfoView = inflater.inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new TrackInfoOkListenerAlt(this))
                        .setOnCancelListener(new TrackInfoCancelListenerAlt(this))
                        .create();
                break;
            case 3:
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new TrackLoadCancelListenerAlt(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Set up the share item only if sharing from the menu is enabled.
        if (shareInMenu) {
            // The share provider is given a fresh intent from createShareIntent and a history file
            // name.
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // With sharing kept out of the menu, the share item is removed.
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when needRefreshAction is set; a progress request recorded
        // earlier is replayed now that the item exists.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActive) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        // Any running info lookup is cancelled and the pending item is cleared; the binding and
        // receivers were already released in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackItem = null;

        audioService = null;
        // Ensure release of image view
        if (artImageView != null) {
            artImageView.setImageDrawable(null);
            artImageView.setBackgroundDrawable(null);
            artImageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Position plus listOffset gives the playlist index; a negative index is ignored.
        int index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean handled = false;
        switch (id) {
            // The scroll position is saved first so updateList can restore it when the expanded
            // list arrives.
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle items leave handled false, so the event also reaches ActionBarHelper
                // and the superclass.
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // The no-current-track toast is shown in every case.
                Toast.makeText(Radio93659.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
        }
        if (!handled) {
            // Unhandled items go to ActionBarHelper first, then to the superclass.
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause; retainingConfiguration is reset here and
        // set again in onRetainNonConfigurationInstance.
        savePlaybackPosition();
        retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Dialog 2 is filled only while showingTrackInfo is set. The title falls back to a
        // placeholder, and the artist, album, year, shoutcast and description fields each show
        // their heading, divider and text only when non-empty, hiding all three otherwise.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View divider;
                View heading;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                divider = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                divider = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                divider = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                divider = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                divider = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll runnable is posted to the scroll view's queue rather than
                            // run at once.
                            scrollView.post(new ScrollToPositionRunnableAlt93659(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams are queried remotely by URL, bundled assets are opened from the asset
            // folder and read for metadata, and other items are loaded as files by URL. The
            // running task is kept in trackInfoTask so onDestroy can cancel it.
            final AudioItem audioItem = gettingTrackItem;
            if (audioItem != null) {
                if (audioItem.getTrackType().isLiveStream()) {
                    gettingTrackItem = audioItem;
                    StreamInfoListener93659 callback = new StreamInfoListener93659(this, audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(audioItem.getUrl());
                } else {
                    gettingTrackItem = audioItem;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, audioItem);
                    if (audioItem.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        trackInfoTask = task;

                        try {
                            String filename = audioItem.getUrl();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // With folder audio and URL a.mp3, the asset opened is audio/a.mp3; a
                            // null or empty folder leaves a.mp3 as it is.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                filename = audioFolder + "/" + filename;
                            }
                            task.execute(getAssets().openFd(filename));
                        } catch (IOException ex) {
                            // If the asset cannot be opened, the pending task and item are cleared
                            // and TrackInfoRunnableAlt is posted with the item.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoRunnableAlt(this, audioItem));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(audioItem.getUrl());
                    }
                }
            } else if (handler != null) {
                // With no pending item, ErrorToastRunnableAlt is posted instead of starting a
                // lookup.
                handler.post(new ErrorToastRunnableAlt(this));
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

        // Reload or expand the playlist again if it can be expanded
        if (playlistExpandable) {
            // The manager's saved status decides what happens: EXPANDED expands again, SAVED
            // reloads with a 24-hour age limit, and any other status does nothing.
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio93659_PlaylistManager
                    .readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Parcelable state = savedInstanceState.getParcelable("listState");
        // Held until onResume, when the list view takes it.
        listState = state;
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
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // These keys are the ones onCreate reads back; TrackInfoScrollY is written only while the
        // dialog is showing, so onCreate otherwise reads its default of 0.
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (gettingTrackItem != null) {
            state.putParcelable("GettingTrackInfo", gettingTrackItem);
        }
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        state.putBoolean("StartProgressWhenActionReady", progressActive);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
        playerMode = PodcastPreferences.getPlayMode(this);

        // serviceBinding is set before binding, so a second onStart does not bind again before the
        // connection arrives.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent(
                    "com.mivorio.dev378700.app462095.audio.action.START", null, this,
                    AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and nulls
        // the field, so the next onStart registers it again.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93659$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93659$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93659.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93659$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the title, time and buttons up to date in case playback changed while the
        // activity was stopped.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist
        if (playlistExpandable && !Radio93659_PlaylistManager.isSavingOrExpanding(this)) {
            // The playlist is saved only when it is expandable and the manager is not already
            // saving or expanding.
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds only when bound, and clears both flags so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cleared views are looked up again on next use; the seek bar comes back only through
        // a Stopped broadcast.
        trackTitleView = null;
        seekBar = null;

        // A pending progress request is dropped, since the menu may be rebuilt before the next
        // expansion.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
