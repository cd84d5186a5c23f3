/*
 * Runs the radio playlist screen: a list activity that shows a Playlist and drives AudioService
 * through intents and a bound ServiceConnection. Three broadcast receivers, registered in onStart
 * and unregistered in onStop, feed playback, ringtone and playlist-manager events back into the
 * screen. When the track arrays are not expandable, the playlist is built directly from resource
 * arrays. Otherwise it is loaded or expanded by the Radio93693_PlaylistManager service, and
 * PlaylistManagerReceiver copies the result into the playlist field. Those receivers and helper
 * runnables read and write package-private fields such as audioService, playlist, seekBar and
 * statusText, all of which can be null, so the code guards them with null tests. List position,
 * modes and track-info dialog contents survive through preferences and the instance-state bundle.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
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

@SuppressWarnings("deprecation")
public class Radio93693 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean sShowHints = true;
    /**
     * Static and shared by every instance. onCreate uses it only to look up the "button_grid"
     * resource id for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means no theme has been read yet; onCreate fetches the theme from ActionBarHelper only in
     * that case.
     */
    int themeId = -1;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Overwritten in each onStart from PodcastPreferences.getPlayMode.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single Toast created lazily by showToast and reused, so a new message replaces the text of
     * the one on screen.
     */
    private Toast statusToast = null;

    /**
     * Together with bindRequested, this prevents binding twice: onStart binds only when both are
     * false. The connection callbacks and onStop reset them.
     */
    boolean isServiceBound = false;
    private boolean bindRequested = false;
    /**
     * These four flags gate the set-as-ringtone, notification, alarm and share entries, both when
     * the context menu is built and when a choice is handled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean hasLoaded = false;
    /**
     * The list on screen. PlaylistManagerReceiver replaces it after a load or expansion.
     * isPlaylistActive compares it with the service's list.
     */
    Playlist playlist;
    PendingTask pendingTask;
    /**
     * Looked up lazily by AudioServiceReceiver and set to null in onStop.
     */
    SeekBar seekBar;
    /**
     * The last text passed to setTrackTitle, even when the view is missing. It is saved in the
     * bundle as "StatusText" and compared with the no_track string by the receivers.
     */
    String statusText;
    /**
     * Set when the service connects. It is cleared on disconnect and in onDestroy.
     */
    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private ImageView albumArtView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Found lazily by setTimeText. AudioServiceReceiver changes its visibility, and
     * updatePlaybackUi posts positionUpdater on it.
     */
    TextView timeCurrentView;
    boolean cacheBound;
    /**
     * When this is null, the cache actions in the context menu start AudioCacheService with an
     * intent instead of calling it directly.
     */
    AudioCacheService audioCacheService;

    /**
     * Created when the activity object is built. onPrepareDialog posts its fallback and error
     * runnables here instead of running them inline.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Cancelled and set to null in onStop.
     */
    private AsyncTask loadTask;

    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in every onPause.
     */
    private boolean retainingInstance;

    // Dialog stuff
    private View trackInfoView;

    // Keep track of play state
    boolean needsInitialSync;

    /**
     * Taken from the bundle in onRestoreInstanceState and applied and cleared in onResume, once
     * the list has been set up.
     */
    private Parcelable listState;
    private int rotation = -1;
    /**
     * Added to list positions to get playlist indexes. At its default of 0, the two are the same.
     */
    private int listOffset;

    // UI
    private MenuItem refreshMenuItem;
    /**
     * Records that the spinner was wanted before the refresh menu item existed.
     * onCreateOptionsMenu replays it, and it is saved across recreation.
     */
    private boolean showRefreshProgress;
    /**
     * Keeps the refresh item in the options menu. It is true whenever the playlist is expandable.
     */
    private boolean needRefreshAction;

    // Playlist updates
    private boolean playlistExpandable;

    /**
     * Builds share text for one item as title, then the available artist, album and getYear values
     * in parentheses, then the URL when isLocationShown. With no title, the URL alone is used. The
     * result is always wrapped in the listening_to format string, so a null item still gives that
     * string around "".
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            // Use the item's name (or its location as a fall-back)
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                // Build a list of available item attributes
                String artist = item.getArtist();
                String album = item.getAlbum();
                String genre = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;

                // If we have any of the item attributes, show them
                // as a comma-delimited list in parentheses, in order of
                // priority.
                if (hasArtist || hasAlbum || hasGenre) {
                    description += " (";
                    // Example: title "Song", artist "A", no album, year "1999" gives "Song (A,
                    // 1999)". With only an album, "Song (B)".
                    if (hasArtist) {
                        description += artist;
                        if (hasAlbum) {
                            description += ", " + album;
                        }
                        if (hasGenre) {
                            description += ", " + genre;
                        }
                    } else if (hasAlbum) {
                        description += album;
                        if (hasGenre) {
                            description += ", " + genre;
                        }
                    } else if (hasGenre) {
                        description += genre;
                    }
                    description += ")";
                }

                // Append the item's location where the item asks for it
                if (item.isLocationShown()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUrl();
                }
            } else {
                // We have no name; fall back to the location
                description = item.getUrl();
                // A missing URL leaves an empty description, not "null".
                if (description == null || description.length() <= 0) {
                    description = "";
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Sets one playlist item as a ringtone, notification or alarm sound by starting
     * SetRingtoneService with the item, the playlist folder and the type. Each failed precondition
     * shows a long toast instead: no mounted external storage, no playlist, an invalid position or
     * null item, a live stream, or a ringtone on a device without phone support. The outcome comes
     * back to SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                // Get the relevant item
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // The message names the sound type through getRingtoneTypeName, which throws
                    // for any type other than the three RingtoneManager constants.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG
                        ).show();
                    } else if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        // Notification and alarm sounds go through on any device; ringtones only
                        // where isPhoneCapable is true.
                        Intent ringtones =
                                new Intent(
                                        this,
                                        SetRingtoneService.class
                                );
                        ringtones.putExtra(
                                "com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM",
                                item
                        );
                        ringtones.putExtra(
                                "com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder()
                        );
                        ringtones.putExtra(
                                "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType
                        );
                        startService(ringtones);
                    } else {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG
                    ).show();
                }
            } else {
                Toast.makeText(
                        this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG
                ).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)
                    ),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Asks Radio93693_PlaylistManager to load "Radio93693_playlist.json", passing maxAgeMillis as
     * the maximum age. PlaylistManagerReceiver handles the replies: PLAYLIST_LOADED adopts the
     * list, and PLAYLIST_NOT_LOADED falls back to expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadPlaylistIntent =
                new Intent(
                        "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.LOAD",
                        null,
                        this,
                        Radio93693_PlaylistManager.class
                );
        loadPlaylistIntent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93693_playlist.json"
        );
        loadPlaylistIntent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis
        );
        startService(loadPlaylistIntent);
    }

    /**
     * Shows the current playlist, restores the saved scroll position and does the one-time initial
     * sync. The first call creates a PlaylistAdapter; later calls hand the new playlist to the
     * existing adapter. Nothing happens for a null list view. The selection is restored on
     * getListView(), not on the argument.
     */
    void updatePlaylistView(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(
                        new PlaylistAdapter(
                                this,
                                playlist,
                                R.layout.audio_list_row_radio93693
                        )
                );
            } else {
                PlaylistAdapter adapter =
                        (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore the last list position
            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            // Reads the activity-private preferences written by savePlaybackState. Example:
            // listIndex 5 and listTop -12 put row 5 at the top, shifted up 12 pixels. Fresh
            // installs get 0 and 0.
            if (sp != null) {
                int index =
                        sp.getInt(
                                "listIndex",
                                0
                        );
                int top =
                        sp.getInt(
                                "listTop",
                                0
                        );
                getListView().setSelectionFromTop(index, top);
            }

            if (needsInitialSync) {
                if (playlist != null) {
                    if (audioService != null) {
                        // Tells whether the service is already playing this playlist.
                        boolean belongsToService =
                                playlist.matches(
                                        audioService.getPlaylist()
                                );
                        // Example: on a fresh launch with the service idle, track 0 starts. If the
                        // service is playing another list, this one replaces it at track 0. If the
                        // service is already on this list, playback is left alone.
                        if (audioService.isIdle()
                                || (audioService.isActive() && !belongsToService)) {
                            playTrack(0);
                        }
                        // Cleared only once the service is bound. Until then, a later call can
                        // still do the sync.
                        needsInitialSync = false;
                    }
                }
            }
        }
    }

    /**
     * Applies the mode to the displayed list and to the service's list, saves the mode name under
     * PLAYLIST_MODE in the shared "…AudioActivity" preferences, and shows toastMessage unless it
     * is null or empty.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist serviceList =
                audioService != null
                        ? audioService.getPlaylist()
                        : null;
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE
        );
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(
                        "PLAYLIST_MODE",
                        mode.name()
                );
                // commit writes synchronously on the calling thread.
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Mirrors setPlaylistMode for repeat: it updates the service and the displayed list, saves the
     * mode name under REPEAT_MODE in the same preferences file, and shows the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences preferences = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE
        );
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(
                        "REPEAT_MODE",
                        mode.name()
                );
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Null or empty messages are ignored. Others reuse the single statusToast, so rapid toggles
     * replace the visible text instead of queuing toasts.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // Pause shows only when the caller says the service is playing and the service holds this
        // playlist. Example: the service plays another activity's list, so play stays visible
        // here.
        boolean trackLoaded = isPlaying && isPlaylistActive();

        // Show only the "pause" button while a track is playing
        if (playButton == null) {
            // The buttons are found lazily, because onStop does not clear them but they may not be
            // inflated yet.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (trackLoaded) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (trackLoaded) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the track at index. The index is marked current, the item is taken from the adapter,
     * the playlist is handed to the service with auto-resume off, and the play action is sent with
     * TRACK_INDEX. Nothing is sent when the item or the service is null. When the service is not
     * yet bound, the same intent is also used to bind.
     */
    private void playTrack(int index) {
        // Make sure the playlist knows where we are
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item =
                (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                // Set up the service
                audioService.setPlaylist(playlist);
                // The service must hold this playlist before the play intent arrives, since the
                // intent carries only an index.
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);

                // Start playing
                Intent intent =
                        new Intent(
                                audioService.getPlayAction(),
                                null,
                                this,
                                audioService.getClass()
                        );
                intent.putExtra(
                        "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                        index
                );
                startService(intent);

                // Clearing the cached view makes updatePlaybackUi run setTrackTitle again, so the
                // title shows the new track.
                trackTitleView = null;
                // Binding records the request, which stops onStart from binding a second time
                // before the connection arrives.
                if (!isServiceBound) {
                    bindRequested = true;
                    bindService(
                            intent,
                            audioServiceConnection,
                            Context.BIND_AUTO_CREATE
                    );
                } else {
                    // Already bound: refresh the time and buttons now, since no connection
                    // callback will come.
                    updatePlaybackUi();
                }
            }
        }
    }

    /**
     * Finds the time label on first use. If the layout has no label, the call does nothing.
     */
    void setTimeText(String timeText) {
        // Find the current time label
        if (timeCurrentView == null) {
            timeCurrentView =
                    (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display string. Any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String typeString;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException(
                        "Invalid type: " + ringtoneType
                );
        }
        return typeString;
    }

    void setTrackTitle(String title) {
        // Stored before the view lookup, so the saved state and the receivers' no_track
        // comparisons see the title even when no view exists.
        statusText = title;

        // Get the track title view
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(
                    R.id.track_title
            );
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Starts a fresh expansion. An empty skeleton playlist is built and published through
     * Radio93693_PlaylistManager.setCurrentPlaylist. Then an EXPAND intent with the four track
     * resource arrays, the file name and save-after-expanding set to true is sent, and the refresh
     * spinner is shown. PlaylistManagerReceiver hides the spinner on PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING error.
     */
    final void expandPlaylist() {
        // Call the service
        Intent expandPlaylistIntent =
                new Intent(
                        "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.EXPAND",
                        null,
                        getApplicationContext(),
                        Radio93693_PlaylistManager.class
                );
        // The skeleton keeps the current playlist mode and forces repeat OFF. Its owner is this
        // activity's class name.
        Playlist expansion =
                new PlaylistExpander(this)
                        .setName("Radio93693/radio_playlist_462095_378700_93693")
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
        if (expansion != null) {
            // Published before startService, because the intent itself does not carry the
            // playlist.
            Radio93693_PlaylistManager.setCurrentPlaylist(expansion);

            expandPlaylistIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93693_track_files
            );
            expandPlaylistIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93693_track_titles
            );
            expandPlaylistIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93693_track_descriptions
            );
            expandPlaylistIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93693_track_types
            );
            expandPlaylistIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93693_playlist.json"
            );
            expandPlaylistIntent.putExtra(
                    "com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true
            );
            startService(expandPlaylistIntent);
            showRefreshSpinner();
        } else {
            // If no skeleton could be built, the user sees a toast and the list is redrawn with
            // whatever playlist is already held.
            Toast.makeText(
                    this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG
            ).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * Chooses the mode from the displayed playlist first, then from the bound service, and falls
     * back to SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
        if (null == playlistMode) {
            if (null != playlist) {
                playlistMode = playlist.getPlaylistMode();
            }
            else if (null != audioService) {
                playlistMode = audioService.getPlaylistMode();
            }
            else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Writes the scroll position to activity-private preferences: the first visible position and
     * the top pixel offset of the first child, or 0 with no children. When a playlist exists, its
     * playback state name and current index are written too. updatePlaylistView reads the position
     * back.
     */
    private void savePlaybackState() {
        // Get the list's position
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        // Save the list position
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt(
                        "listIndex",
                        listIndex
                );
                editor.putInt(
                        "listTop",
                        listTop
                );
                if (playlist != null) {
                    editor.putString(
                            "playerState",
                            playlist.getPlaybackState().name()
                    );
                    editor.putInt(
                            "currentTrack",
                            playlist.getCurrentIndex()
                    );
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when a service is bound, a playlist is shown and matches reports the two lists as
     * the same.
     */
    final boolean isPlaylistActive() {
        return audioService != null
                && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager =
                (android.telephony.TelephonyManager) getSystemService(
                        TELEPHONY_SERVICE
                );
        // Counts a device as phone-capable when it has no TelephonyManager or its phone type is
        // anything but PHONE_TYPE_NONE.
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * The cache service maps a track location to a file path through getStringValue. The track
     * counts as cached only if that file exists. An unbound cache service or an empty location
     * gives false.
     */
    boolean isTrackCached(String location) {
        // A track is cached when the cache service's file for it exists
        return audioCacheService != null
                && location != null
                && location.length() > 0
                && new File(audioCacheService.getStringValue(location)).exists();
    }

    /**
     * Builds the plain-text share intent from the first source available. First is the service's
     * current track, using its now-playing text unless that is no_track and its URL when
     * isLocationShown. Next is the playlist's current item through describeTrack. Last is the app
     * title from ActionBarHelper.
     */
    private Intent buildShareIntent() {
        String currentTrack = "";
        if (audioService != null
                && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                currentTrack = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null
                    && item.isLocationShown()) {
                if (currentTrack.length() > 0) {
                    currentTrack += " ";
                }
                currentTrack += item.getUrl();
            }
        } else if (playlist != null
                && playlist.getCurrentIndex() != -1) {
            currentTrack = describeTrack(
                    playlist.getCurrentItem()
            );
        }
        // Covers a playing track whose text is no_track and whose location is hidden, which leaves
        // the text empty.
        if (currentTrack.length() == 0) {
            currentTrack = getString(
                    R.string.listening_to,
                    ActionBarHelper.getTitle(
                            this,
                            themeId
                    )
            );
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                currentTrack
        );
        return intent;
    }

    /**
     * Puts the progress view on the refresh item if it exists. Otherwise it remembers the request
     * for onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress
            );
            showRefreshProgress = false;
        } else {
            showRefreshProgress = true;
        }
    }

    /**
     * Also drops any pending request, so a menu created later will not show the spinner.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showRefreshProgress = false;
    }

    /**
     * Refreshes the time label and play/pause buttons from the service. It does nothing unless the
     * service is bound and playing this playlist.
     */
    final void updatePlaybackUi() {
        if (audioService != null
                && isPlaylistActive()) {
            // Update the title, if necessary
            if (audioService.hasCurrentTrack()) {
                // Sets the title only when the title view is not cached, for example after
                // playTrack or onStop cleared it. Otherwise the broadcasts keep it current.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                // A position of -1 from the service is shown as "0:00".
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()
                        && timeCurrentView != null) {
                    // While playing, positionUpdater runs once on the time label 1000 ms later.
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the displayed playlist to "Radio93693_playlist.json" through the manager service.
     */
    final void savePlaylist() {
        Intent savePlaylistIntent =
                new Intent(
                        "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.action.SAVE",
                        null,
                        this,
                        Radio93693_PlaylistManager.class
                );
        savePlaylistIntent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93693_playlist.json"
        );
        // Published through the manager's static holder before the SAVE intent goes out; the
        // intent carries only the file name.
        Radio93693_PlaylistManager.setCurrentPlaylist(playlist);
        startService(savePlaylistIntent);
    }

    /**
     * Connection to AudioService. When the service connects while already playing, its list and
     * mode are reconciled with this screen before the UI is refreshed.
     */
    private ServiceConnection audioServiceConnection =
            new ServiceConnection() {

                @Override
                public void onServiceConnected(
                        ComponentName className,
                        IBinder service
                ) {
                    // Get the service
                    audioService =
                            (AudioService) ((ServiceBinder) service).getService();
                    // A null service from the binder leaves the bind flags unchanged.
                    if (null != audioService) {
                        isServiceBound = true;
                        bindRequested = false;

                        if (audioService.isPlaying()) {
                            // Set up the playlist manually
                            boolean displayPlaylistSet =
                                    audioService != null
                                            && audioService.getPlaylist() != null
                                            && audioService.getPlaylist().matches(playlist);
                            // The service is playing a different list. This screen first adopts
                            // the service's mode, then hands the service the displayed playlist.
                            // When the lists already match, only the mode is pushed to the
                            // service, and only if it differs.
                            if (!displayPlaylistSet) {
                                setPlaylistMode(
                                        audioService.getPlaylistMode(),
                                        null
                                );
                                audioService.setPlaylist(playlist);
                            } else if (getPlaylistMode() != audioService
                                    .getPlaylistMode()) {
                                audioService.setPlaylistMode(getPlaylistMode());
                            }
                            audioService.refreshPlaylist();
                        }
                        updatePlaybackUi();
                    }
                }

                // Called when the service's process goes away. Clearing both flags lets the next
                // onStart bind again.
                @Override
                public void onServiceDisconnected(ComponentName className) {
                    // Cut link to the service
                    audioService = null;
                    isServiceBound = false;
                    bindRequested = false;
                }
            };

    /**
     * Started by the Paused state and stopped by the other playback states, in
     * AudioServiceReceiver and PlaylistManagerReceiver.
     */
    RepeatingTask seekUpdater =
            new RepeatingTask(
                    new Radio93721BlinkRunnable(this)
            );

    /**
     * Posted on the time label by updatePlaybackUi while the service plays.
     */
    Runnable positionUpdater = new Radio93721ProgressRunnable(this);

    private ServiceConnection audioCacheConnection =
            new Radio93721CacheServiceConnection(this);

    @Override
    protected void onActivityResult(
            int requestCode,
            int resultCode,
            Intent data
    ) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Handles the control buttons. Play, pause and stop send the service's actions. Previous and
     * next go to the service when it plays this list; otherwise they only move the displayed
     * cursor. Shuffle toggles the mode, and repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF.
     * Transport buttons do nothing while the service is unbound.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist before playback, so play always works on
                    // the displayed list.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent play =
                            new Intent(
                                    audioService.getPlayAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            );
                    // Plays the playlist's current index, or 0 when there is no playlist.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    play.putExtra(
                            "com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            trackIndex
                    );
                    play.putExtra(
                            "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                            3
                    );
                    startService(play);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(
                            new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            )
                    );
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(
                            new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            )
                    );
                }
            } else if (id == R.id.prev) {
                if (isPlaylistActive()) {
                    startService(
                            new Intent(
                                    audioService.getPreviousAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            )
                    );
                } else {
                    // With no active service list, the change shows only in the adapter's
                    // highlight and no playback starts.
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(
                            new Intent(
                                    audioService.getNextAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            )
                    );
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(
                                this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(
                            PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on)
                    );
                } else {
                    setPlaylistMode(
                            PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off)
                    );
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Reads the repeat mode from the displayed playlist; with none it starts from OFF,
                // so the first tap gives ONE_TRACK.
                RepeatMode newRepeat = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (newRepeat) {
                    case OFF:
                        setRepeatMode(
                                RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song)
                        );
                        break;
                    case ONE_TRACK:
                        setRepeatMode(
                                RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs)
                        );
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(
                                RepeatMode.OFF,
                                getString(R.string.repeat_is_off)
                        );
                        break;
                }
            }
        }
    }

    /**
     * Runs a context-menu choice. The menu item's id holds the raw list position, and the group id
     * selects the action. A position of -1 goes straight to the superclass, and so does an unknown
     * group. Every listed group reports the choice as handled, even when its flag or a null check
     * skipped the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean dealtWith = false;
        int position = item.getItemId();
        if (position != -1) {
            // Turns the list position into a playlist index, undoing what onCreateContextMenu
            // stored.
            position += listOffset;
            switch (item.getGroupId()) {
                case 1 /* group: Set as ringtone */:
                    if (ringtoneEnabled) {
                        setAsRingtone(
                                position,
                                RingtoneManager.TYPE_RINGTONE
                        );
                    }
                    break;
                case 2 /* group: Set as notification sound */:
                    if (notificationEnabled) {
                        setAsRingtone(
                                position,
                                RingtoneManager.TYPE_NOTIFICATION
                        );
                    }
                    break;
                case 3 /* group: Set as alarm sound */:
                    if (alarmEnabled) {
                        setAsRingtone(
                                position,
                                RingtoneManager.TYPE_ALARM
                        );
                    }
                    break;
                case 4 /* group: Share */:
                    // Shares the chosen item's describeTrack text, not the currently playing
                    // track.
                    if (shareEnabled) {
                        // Start the share intent
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem shareItem =
                                    playlist.getItem(position);
                            if (shareItem != null) {
                                String description =
                                        describeTrack(shareItem);
                                if (description.length() == 0) {
                                    description = getString(
                                            R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId)
                                    );
                                }
                                shareIntent =
                                        new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(
                                        android.content.Intent.EXTRA_TEXT,
                                        description
                                );
                            } else {
                                Toast.makeText(
                                        this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(
                                    this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG
                            ).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Only records the item and opens progress dialog 3; onPrepareDialog starts the
                // actual lookup.
                case 6 /* group: Track info */:
                    if (playlist != null) {
                        AudioItem clicked = playlist.getItem(position);
                        if (clicked != null) {
                            clicked.getTrackType().isLiveStream();

                            // Set up to show the dialog
                            pendingTrackInfoItem = clicked;

                            // Show the dialog
                            showDialog(3 /* getting track info */);
                        }
                    }
                    break;
                // Save for offline with autoplay. Only cacheable items that are not live streams
                // are saved. A bound cache service is called directly; otherwise a DOWNLOAD intent
                // starts the service with AUTOPLAY true.
                case 11 /*  group: Save for offline and autoplay */:
                    if (playlist != null) {
                        AudioItem actionItem =
                                playlist.getItem(position);
                        if (actionItem != null) {
                            if (actionItem.isCacheable() && !actionItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                            actionItem.getUrl(),
                                            false,
                                            true
                                    );
                                } else {
                                    Intent cache =
                                            new Intent(
                                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class
                                            );
                                    cache.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            actionItem.getUrl()
                                    );
                                    cache.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            true
                                    );
                                    startService(cache);
                                }
                            }
                        }
                    }
                    break;
                // Same as the previous group, except autoplay is false in both the direct call and
                // the intent.
                case 12 /*  group: Save for offline */:
                    if (playlist != null) {
                        AudioItem actionItem =
                                playlist.getItem(position);
                        if (actionItem != null) {
                            if (actionItem.isCacheable() && !actionItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                            actionItem.getUrl(),
                                            false,
                                            false
                                    );
                                } else {
                                    Intent cache =
                                            new Intent(
                                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                                    null,
                                                    getApplicationContext(),
                                                    AudioCacheService.class
                                            );
                                    cache.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            actionItem.getUrl()
                                    );
                                    cache.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            false
                                    );
                                    startService(cache);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling works only through a bound cache service; no intent fallback exists
                // here.
                case 13: /* group: Cancel download */ {
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem actionItem =
                                    playlist.getItem(position);
                            if (actionItem != null) {
                                audioCacheService.cancelDownload(
                                        actionItem.getUrl()
                                );
                            }
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the item at the position.
                case 14: /* group: Play */
                    playTrack(position);
                    break;
                case 15: /* group: Play */
                    playTrack(position);
                    break;
                // Pauses only when the position is the current track of the list the service is
                // playing. Auto-resume is turned off first.
                case 16: /* group: Pause */ {
                    boolean isCurrentTrack = false;
                    if (audioService != null
                            && playlist != null) {
                        isCurrentTrack = playlist.matches(
                                audioService.getPlaylist()
                        ) && playlist.isCurrentIndex(position);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(
                                    new Intent(
                                            audioService.getPauseAction(),
                                            null,
                                            this,
                                            audioService.getClass()
                                    )
                            );
                        }
                    }
                    break;
                }
                case 17 /* group: Stop */: {
                    boolean isCurrentTrack = false;
                    if (audioService != null
                            && playlist != null) {
                        isCurrentTrack = playlist.matches(
                                audioService.getPlaylist()
                        ) && playlist.isCurrentIndex(position);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(
                                    new Intent(
                                            audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass()
                                    )
                            );
                        }
                    }
                    break;
                }
                // When the item is the service's current track, the service's resetPosition is
                // called. In every case with a bound cache service, the integer under the item's
                // key is set to 0. The rows are redrawn when either change happened.
                case 18: {
                    boolean isCurrentTrack = false;
                    if (audioService != null
                            && playlist != null) {
                        isCurrentTrack = playlist.matches(
                                audioService.getPlaylist()
                        ) && playlist.isCurrentIndex(position);
                        if (isCurrentTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(
                                        playlist.getItemKey(position),
                                        0
                                );
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(
                                    playlist.getItemKey(position),
                                    0
                            );
                        }
                        if (audioCacheService != null || isCurrentTrack) {
                            // Update item states
                            BaseAdapter adapter =
                                    (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Deletes the item's cached file, directly or through a DELETE intent when the
                // cache service is not bound.
                case 19 /* group: Remove from device */: {
                    if (playlist != null) {
                        AudioItem actionItem =
                                playlist.getItem(position);
                        if (actionItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(
                                        actionItem.getUrl()
                                );
                            } else {
                                Intent remove =
                                        new Intent(
                                                "com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                                null,
                                                getApplicationContext(),
                                                AudioCacheService.class
                                        );
                                remove.putExtra(
                                        "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        actionItem.getUrl()
                                );
                                startService(remove);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            dealtWith = true;
        } else {
            dealtWith = super.onContextItemSelected(item);
        }
        return dealtWith;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Builds the screen. The layout is inflated and the radio controls are put into the
        // ViewStub, and the buttons are wired. The theme and action bar are set up and the context
        // menu is registered. Any saved dialog and UI state is restored. Then the playlist comes
        // from one of three sources: the resource arrays, a saved-file load, or the manager
        // service's work already in progress.
        setContentView(R.layout.audio_list);

        // Inflate the radio controls
        ViewStub playControls =
                (ViewStub) findViewById(R.id.music_controls);
        if (playControls != null) {
            playControls.setLayoutResource(R.layout.radio_controls);
            // View.NO_ID (-1) makes the inflated controls keep the id from their own layout.
            playControls.setInflatedId(-1);
            View v = playControls.inflate();
            if (v == null) {
                playControls.setVisibility(View.GONE);
            } else {
                TextView titleView =
                        (TextView) v.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If the colour cannot be parsed, the title keeps its default colour.
                    try {
                        titleView.setTextColor(
                                ColorParser.parseColor("#bebebe")
                        );
                    } catch (IllegalArgumentException ignore) {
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

        // Get the saved theme ID
        if (themeId == -1) {
            // Runs only while themeId is still -1.
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Apply the saved theme
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(
                    ab,
                    false,
                    Radio93693.themeHelper.getResourceId(
                            this,
                            "button_grid"
                    )
            );
            ActionBarHelper.applyTheme(
                    this,
                    ab,
                    themeId
            );
        }

        // Set up the list view
        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo
                    = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem
                    = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // True when the bundle holds an item whose info was being fetched or a shown info
            // dialog. Either case disables reuse of a saved playlist below.
            restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
            trackInfoTitle
                    = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum
                    = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist
                    = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear
                    = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast
                    = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription
                    = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY
                    = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // Shows the saved title again at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showRefreshProgress =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        // Check if there is a saved player state
        needsInitialSync = savedInstanceState == null;

        // Create the adapter for the list view
        if (!Radio93693_PlaylistManager.isLoadingOrExpanding(this)) {
            // No playlist has been loaded so far; set up the list view
            // with whatever's shipping with the app
            playlistExpandable =
                    Playlist.isExpandable(
                            this,
                            R.array.Radio93693_track_types,
                            R.array.Radio93693_track_files
                    );
            // Fixed track lists are built from the four resource arrays and shown immediately.
            // Expandable ones get a refresh action and a saved-file load.
            if (!playlistExpandable) {
                playlist =
                        new PlaylistExpander(this)
                                .setName("Radio93693/radio_playlist_462095_378700_93693")
                                .setTracks(
                                        this,
                                        R.array.Radio93693_track_files,
                                        R.array.Radio93693_track_titles,
                                        R.array.Radio93693_track_descriptions,
                                        R.array.Radio93693_track_types
                                )
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwner(this.getClass().getName())
                                .build();
                updatePlaylistView(lv);
            } else {
                needRefreshAction = true;
                // Accept a saved playlist up to a day old, unless
                // track info is shown or being fetched
                long maxAgeMillis = 24 * 60 * 60 * 1000;
                // Without track info, the limit is 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
                // With track info it drops to 0.
                if (showingTrackInfo
                        || restoringTrackInfo) {
                    maxAgeMillis = 0L;
                }
                loadPlaylist(maxAgeMillis);
            }
        } else {
            // The playlist has been loaded; get its state
            if (savedInstanceState == null) {
                // The manager is already loading or expanding, for example after a rotation. The
                // expandable flag is recomputed only on a fresh create, since the bundle supplies
                // it otherwise. The spinner is shown again if expansion is still running.
                playlistExpandable =
                        Playlist.isExpandable(
                                this,
                                R.array.Radio93693_track_types,
                                R.array.Radio93693_track_files
                        );
                needRefreshAction = playlistExpandable;
            }
            if (Radio93693_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }

        // Set the volume control keys to control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        // Start the app initializer
        AppInitializer.initialize(this);

        // Get the display's rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Records the display rotation at creation.
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo
    ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu assumes a list adapter view, so menuInfo must be an AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Get the selected track
        int position = info.position + listOffset
                ;
        // No menu entries are added for an invalid index or a missing playlist.
        if (playlist != null
                && playlist.isValidIndex(position)) {
            AudioItem selected = playlist.getItem(position);

            // Create a menu
            if (selected != null) {
                String title =
                        selected.getTitle();
                menu.setHeaderTitle(title);
                // Each item's id is the raw list position, which onContextItemSelected offsets
                // again. Track info (group 6) is offered only when an item exists.
                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info
                );
            } else {
                menu.setHeaderTitle(
                        R.string.audio_context_menu_title
                );
            }
            // The ringtone entry needs both the flag and phone support, matching the check in
            // setAsRingtone.
            if (ringtoneEnabled
                    && isPhoneCapable()) {
                menu.add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone
                );
            }
            if (notificationEnabled) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound
                );
            }
            if (alarmEnabled) {
                menu.add(
                        3,
                        info.position,
                        0,
                        R.string.audio_context_menu_alarm_sound
                );
            }
            if (shareEnabled) {
                menu.add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share
                );
            }
        }
    }

    /**
     * Creates the managed dialogs: 0 is the about box, 2 the track-info view, and 3 an
     * indeterminate progress dialog shown while info loads. For each id, the platform calls this
     * method once and then reuses the dialog. onPrepareDialog fills it in before every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0 /* about */:
                dialog =
                        AboutDialogFactory.create(this);
                break;
            // trackInfoView is kept in a field, because onPrepareDialog finds its text views
            // there.
            case 2 /* track info */:
                // Set up the dialog
                trackInfoView =
                        LayoutInflater.from(this).inflate(
                                R.layout.audio_track_info,
                                null
                        );
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(
                                        android.R.string.ok,
                                        new Radio93721DialogClickListener(this)
                                )
                                .setOnCancelListener(
                                        new Radio93721LoadCancelListener(this)
                                )
                                .create();
                break;
            // Cancelling this dialog runs Radio93721TaskCancelListener.
            case 3 /* getting track info */: {
                // Show the "obtaining track info" dialog
                ProgressDialog progressDialog =
                        new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(
                        getString(R.string.getting_track_info)
                );
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new Radio93721TaskCancelListener(this)
                );
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only show the share action if the setting is on
        // (default is off)
        MenuInflater defaultInflater = this.getSupportMenuInflater();
        // Inflates the radio menu first, then the default menu. The share item gets a
        // ShareActionProvider with the current share intent only when shareActionEnabled is set;
        // otherwise it is removed.
        defaultInflater.inflate(
                R.menu.radio_list_options_menu,
                menu
        );
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(
                    R.id.share
            );
            if (item != null) {
                ShareActionProvider sap =
                        (ShareActionProvider) item.getActionProvider();
                if (sap != null) {
                    sap.setShareHistoryFileName(
                            "share_history.xml"
                    );
                    Intent shareIntent =
                            buildShareIntent();
                    sap.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        defaultInflater.inflate(
                R.menu.default_options_menu,
                menu
        );
        // refreshMenuItem is assigned before the pending spinner is replayed, so
        // showRefreshSpinner can attach the progress view to it.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(
                    R.id.refresh
            );
            if (showRefreshProgress) {
                showRefreshSpinner();
            }
        } else {
            // Without a refresh action, the field is cleared so the spinner methods only record
            // the flag.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running track-info lookup and drops the service, the pending item and the
        // album-art drawables, so nothing keeps the finished activity alive.
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();
        AudioService temp = audioService;

        // Check whether there is a background task running
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Discard any dangling references to audio service and items
        pendingTrackInfoItem = null;
        audioService = null;

        // Recycle the imageview
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Tell the service player that this track was selected
        int index = position + listOffset;
        // Negative indexes are ignored.
        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Options-menu actions. This method handles an item itself when it can; otherwise
     * ActionBarHelper and then the superclass get a chance.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean dealtWith = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(
                            new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()
                            )
                    );
                }
                dealtWith = true;
                break;
            case R.id.refresh:
                // The list position is saved before the expansion starts; updatePlaylistView
                // restores it when the new list arrives.
                savePlaybackState();

                // Call the service
                expandPlaylist();
                dealtWith = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                dealtWith = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items are handled only when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    dealtWith = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    dealtWith = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    dealtWith = true;
                }
                break;
            // Always shows the no_current_track toast and reports the item as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(
                        this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG
                ).show();
                dealtWith = true;
                break;
        }
        return dealtWith
                || ActionBarHelper.handleOptionsItem(this, item)
                || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position and playback state every time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Update the list view's position
        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // Fills the info dialog when showingTrackInfo is set. A missing title shows
        // track_has_no_title. Each of the artist, album, year, shoutcast and description sections
        // has a heading, line and text; a section is shown only when its value is non-empty and is
        // hidden with GONE otherwise.
        if (id == 2 /* track info */) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.title_text
                            );
                    if (titleView != null) {
                        if (trackInfoTitle == null
                                || trackInfoTitle.length() <= 0) {
                            titleView.setText(
                                    getString(
                                            R.string.track_has_no_title
                                    )
                            );
                        } else {
                            titleView.setText(trackInfoTitle);
                        }
                    }

                    // Artist
                    View artistHeading =
                            trackInfoView.findViewById(
                                    R.id.artist_heading
                            );
                    View artistLine =
                            trackInfoView.findViewById(
                                    R.id.artist_line
                            );
                    TextView artistView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.artist_text
                            );
                    if (trackInfoArtist != null
                            && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    // Album
                    View albumHeading =
                            trackInfoView.findViewById(
                                    R.id.album_heading
                            );
                    View albumLine =
                            trackInfoView.findViewById(
                                    R.id.album_line
                            );
                    TextView albumView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.album_text
                            );
                    if (trackInfoAlbum != null
                            && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    // Year
                    View yearHeading =
                            trackInfoView.findViewById(
                                    R.id.year_heading
                            );
                    View yearLine =
                            trackInfoView.findViewById(
                                    R.id.year_line
                            );
                    TextView yearView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.year_text
                            );
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    // Shoutcast
                    View shoutcastHeading =
                            trackInfoView.findViewById(
                                    R.id.shoutcast_heading
                            );
                    View shoutcastLine =
                            trackInfoView.findViewById(
                                    R.id.shoutcast_line
                            );
                    TextView shoutcastView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.shoutcast_text
                            );
                    if (trackInfoShoutcast != null
                            && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    // Description
                    View descriptionHeading =
                            trackInfoView.findViewById(
                                    R.id.description_heading
                            );
                    View descriptionLine =
                            trackInfoView.findViewById(
                                    R.id.description_line
                            );
                    TextView descriptionView =
                            (TextView) trackInfoView.findViewById(
                                    R.id.description_text
                            );
                    if (trackInfoDescription != null
                            && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            // Restore the scroll position
                            final ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(
                                            R.id.scrollview
                                    );
                            if (scrollView != null) {
                                // The scroll restore is queued through scrollView.post instead of
                                // done inline, so it runs after this method returns.
                                scrollView.post(
                                        new Radio93721ScrollRunnable(
                                                this,
                                                scrollView
                                        )
                                );
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3 /* getting track info */) {
            // Dialog 3 starts the lookup for pendingTrackInfoItem. Local non-stream items use
            // MediaMetadataTask when they are assets and FileLoadTask otherwise. Live streams use
            // RemoteInfoTask with a metadata callback. With no pending item, an error toast
            // runnable is posted.
            AudioItem clicked = pendingTrackInfoItem;
            if (clicked != null) {
                if (!clicked.getTrackType().isLiveStream()) {
                    // Remember the item being looked up
                    pendingTrackInfoItem = clicked;

                    Radio93721TrackInfoCallback callback =
                            new Radio93721TrackInfoCallback(
                                    this,
                                    clicked
                            );
                    if (clicked.isAsset()) {
                        // Get the information
                        trackInfoTask =
                                new MediaMetadataTask(callback);

                        try {
                            String fileName = clicked.getUrl();
                            // Example: folder "audio" and URL "a.mp3" give asset path
                            // "audio/a.mp3". A null or empty folder leaves the URL unchanged.
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            if (audioFolder != null
                                    && !"".equals(audioFolder)) {
                                // Add the directory to the asset path
                                fileName = audioFolder + "/" + fileName;
                            }
                            AssetManager assets = getAssets();
                            AssetFileDescriptor afd;
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor.
                            afd = assets.openFd(fileName);
                            ((MediaMetadataTask) trackInfoTask).execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the task and pending item are cleared, and the fallback
                            // runnable is posted for this item.
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(
                                        new Radio93721TrackInfoFallback(
                                                this,
                                                clicked
                                        )
                                );
                            }
                        }
                    } else {
                        // Set up the task
                        trackInfoTask = new FileLoadTask(callback);
                        ((FileLoadTask) trackInfoTask).execute(clicked.getUrl());
                    }
                } else {
                    // Remember the item being looked up
                    pendingTrackInfoItem = clicked;

                    // Set up the callback
                    Radio93721MetadataCallback callback =
                            new Radio93721MetadataCallback(
                                    this,
                                    clicked
                            );

                    // Set up the task
                    trackInfoTask =
                            new RemoteInfoTask(callback);
                    ((RemoteInfoTask) trackInfoTask).execute(clicked.getUrl());
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.post(
                            new Radio93721TrackInfoErrorToast(this)
                    );
                }
            }
        }
    }

    /**
     * Set from the context menu and read by dialog 3. It is saved as "GettingTrackInfo", restored
     * in onCreate, and cleared on an asset failure and in onDestroy.
     */
    AudioItem pendingTrackInfoItem;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. An EXPANDED status expands again, and SAVED
        // reloads with a one-day limit. Any other status leaves the list as it is.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            // Refresh the playlist according to its status
            PlaylistStatus loadStatus = Radio93693_PlaylistManager.readStatus(this);
            if (loadStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (loadStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    /**
     * Keeps the list state until onResume, which applies it once the list is ready.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Retrieve list state
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restore list state
        if (listState != null) {
            getListView().onRestoreInstanceState(
                    listState
            );
            // Cleared so a later resume does not apply the same state again.
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Note that the instance is being retained
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Whether the info dialog is showing. It is saved in the bundle and checked by onPrepareDialog
     * and by the playlist load in onCreate.
     */
    boolean showingTrackInfo;

    /**
     * The trackInfo strings fill the info dialog's sections and survive recreation under the
     * matching TrackInfo… bundle keys.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Taken from the dialog's scroll view when state is saved, and read back from the bundle with
     * a default of 0.
     */
    int trackInfoScrollY;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Save list state
        listState = getListView().onSaveInstanceState();
        // The list state is written both to the bundle and to listState.
        savedInstanceState.putParcelable("listState", listState);

        // Save the item whose info is being fetched (if it's there)
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable(
                    "GettingTrackInfo",
                    pendingTrackInfoItem
            );
        }

        // Save the current track info
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog is showing and its view exists.
        // Otherwise the bundle has no value, and onCreate falls back to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                // Capture the scroll position
                View scrollView =
                        trackInfoView.findViewById(
                                R.id.scrollview
                        );
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    savedInstanceState.putInt(
                            "TrackInfoScrollY",
                            trackInfoScrollY
                    );
                }
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString(
                "TrackInfoShoutcast",
                trackInfoShoutcast
        );
        savedInstanceState.putString(
                "TrackInfoDescription",
                trackInfoDescription
        );

        // Save the user interface state
        savedInstanceState.putBoolean(
                "StartProgressWhenActionReady",
                showRefreshProgress
        );
        savedInstanceState.putBoolean(
                "NeedRefreshAction",
                needRefreshAction
        );
        savedInstanceState.putBoolean(
                "PlaylistIsExpandable",
                playlistExpandable
        );
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Connects to the service and broadcasts. It applies the theme to the action bar, reads the
     * play mode, and binds to AudioService with a START intent unless a bind is done or pending.
     * Each receiver is registered only if its field is null. Last comes a UI refresh, which does
     * nothing until the service has connected.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateActionBar(ab, themeId);

        playerType =
                PodcastPreferences.getPlayMode(this);

        if (!isServiceBound
                && !bindRequested) {
            // Set before bindService, so a second onStart before the connection arrives does not
            // bind again.
            bindRequested = true;

            // Connect to the service
            Intent startIntent =
                    new Intent(
                            "com.mivorio.dev378700.app462095.audio.action.START",
                            null,
                            this,
                            AudioService.class
                    );
            startIntent.putExtra(
                    "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                    3
            );
            bindService(
                    startIntent,
                    audioServiceConnection,
                    Context.BIND_AUTO_CREATE
            );
        }

        // The receiver stays registered until onStop, which unregisters it and clears the field so
        // the next onStart registers a fresh one.
        if (audioServiceReceiver == null) {
            // Register for state changes
            IntentFilter audioServiceFilter =
                    new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            audioServiceFilter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED"
            );
            audioServiceFilter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED"
            );
            audioServiceFilter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED"
            );
            audioServiceFilter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.ERROR"
            );
            audioServiceFilter.addCategory(
                    Intent.CATEGORY_DEFAULT
            );
            audioServiceReceiver =
                    new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(
                        audioServiceReceiver,
                        audioServiceFilter
                );
            }
        }

        if (setRingtoneReceiver == null) {
            // Register for state changes
            IntentFilter setRingtoneFilter =
                    new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            setRingtoneFilter.addAction(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR"
            );
            setRingtoneFilter.addCategory(
                    Intent.CATEGORY_DEFAULT
            );
            setRingtoneReceiver =
                    new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(
                        setRingtoneReceiver,
                        setRingtoneFilter
                );
            }
        }

        // Listens for the manager's loaded, not-loaded, saved, expanded and error broadcasts.
        if (playlistManagerReceiver == null) {
            // Register for state changes
            IntentFilter playlistManagerFilter
                    = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_LOADED"
            );
            playlistManagerFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            );
            playlistManagerFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_SAVED"
            );
            playlistManagerFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            );
            playlistManagerFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93693.PlaylistManager.broadcast.ERROR"
            );
            playlistManagerFilter.addCategory(
                    Intent.CATEGORY_DEFAULT
            );
            playlistManagerReceiver =
                    new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(
                        playlistManagerReceiver,
                        playlistManagerFilter
                );
            }
        }

        // Before the connection arrives audioService is null and nothing changes;
        // onServiceConnected calls this again.
        updatePlaybackUi();
    }

    /**
     * Undoes onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. Then the load task is cancelled, the service is unbound, all three receivers are
     * unregistered, the cached views are dropped and the spinner is hidden. Because the receivers
     * are gone, no broadcast reaches the stopped activity.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the manager reports it saved
        if (playlistExpandable
                && !Radio93693_PlaylistManager.isSavingOrExpanding(this)) {
            // This save runs only while the manager is not already saving or expanding the
            // playlist.
            savePlaylist();
        }

        // Cancel background tasks
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbind from the service
        if (isServiceBound) {
            // Both bind flags are reset, so the next onStart binds again.
            unbindService(audioServiceConnection);
            isServiceBound = false;
            bindRequested = false;
        }

        // Unregister for broadcasts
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

        // Discard view references
        trackTitleView = null;
        // The next setTrackTitle and the next Stopped broadcast find these views again.
        seekBar = null;

        // Hide the refresh spinner
        hideRefreshSpinner();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * The running track-info lookup, cast to its concrete task type when started. onDestroy
     * cancels it.
     */
    Cancelable trackInfoTask;
}
