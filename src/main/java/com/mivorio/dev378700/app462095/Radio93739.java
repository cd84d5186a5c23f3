/*
 * Shows a playlist built from resource arrays as a list with playback controls, and drives the
 * audio service through intents and the audioService object. When Playlist.isExpandable is true
 * the playlist comes from Radio93739_PlaylistManager, which loads a saved JSON copy or expands the
 * arrays and answers by broadcast; the nested receivers handle those broadcasts and the audio
 * service's, writing the package-private fields and methods here. onStart binds and registers the
 * receivers, onStop unbinds, unregisters and saves, and onPause stores the list position that
 * refreshList restores. Context items set sounds, share, manage downloads or open a track info
 * dialog whose data survives recreation.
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

public class Radio93739 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Ids handed to showDialog and switched on in onCreateDialog and onPrepareDialog; the
     * framework creates each managed dialog once and prepares it again on every show.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_LOADING_TRACK_INFO = 3;
    
    private static boolean defaultFlag = true;
    /**
     * Shared by all instances; onCreate uses it to resolve the action bar's button_grid resource
     * id.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    
    private TextView trackTitleView;
    /**
     * Package-private so the receivers can reach it; looked up lazily by setTimeText and set
     * VISIBLE again whenever the progress ticker is stopped.
     */
    TextView timeCurrentView;
    /**
     * Only the audio receiver's Stopped branch looks this up and onStop clears it, so it stays
     * null until a Stopped broadcast arrives; each use checks for null.
     */
    SeekBar seekBar;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Copy of the text last passed to setTrackTitle, kept even when the view is missing; saved as
     * StatusText and compared with the no_track string by the audio receiver.
     */
    String statusText;
    /**
     * Audio service object; the code tests it for null before use and onDestroy clears it. Its
     * playlist may differ from playlist, which isPlayingThisPlaylist checks.
     */
    AudioService audioService;
    /**
     * Cache service object; when it is null, download and delete requests go to AudioCacheService
     * by intent instead, while cancelling a download is skipped.
     */
    AudioCacheService audioCacheService;
    /**
     * Metadata task started by onPrepareDialog for the loading dialog, kept so onDestroy can
     * cancel it.
     */
    Cancelable pendingTask;
    Cancelable backgroundJob;
    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Gates for the context menu's sound and share items: onCreateContextMenu adds an item only
     * when its flag is set and onContextItemSelected checks the flag again before acting. With
     * these defaults only sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareInMenu = false;
    boolean showHeader = false;
    /**
     * Whether the track arrays are expanded by the playlist manager rather than built in place; it
     * chooses load or build in onCreate, drives rereading in onRestart and saving in onStop, and
     * is saved as PlaylistIsExpandable.
     */
    private boolean playlistExpandable;
    /**
     * Added to list positions to get playlist indexes; nothing in this class assigns it, so a list
     * position and its playlist index are equal.
     */
    private int listOffset;
    /**
     * -1 until onCreate resolves the theme through ActionBarHelper; also selects the app title
     * used as fallback share text.
     */
    int themeIndex = -1;
    /**
     * Refresh action item, non-null only while the options menu keeps it; while null, progress
     * requests are parked in progressWhenReady.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cancelled and cleared in onStop.
     */
    private Cancelable loadTask;
    /**
     * True while the track info dialog shows its data; saved as ShowingTrackInfo and read by
     * onPrepareDialog and onSaveInstanceState.
     */
    boolean showingTrackInfo;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog; onPrepareDialog fills its
     * rows and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Scroll offset of that dialog, captured in onSaveInstanceState and restored in onCreate with
     * 0 as default.
     */
    int trackInfoScrollY;
    /**
     * Values shown by the track info dialog; each is saved and restored under its own key, and a
     * null or empty value hides the matching row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched; set by the track info context item, saved as
     * GettingTrackInfo and read when the loading dialog is prepared.
     */
    AudioItem pendingTrackInfoItem;
    private Radio93739$AudioServiceReceiver audioServiceReceiver;
    private Radio93739$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio93739$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Single reused toast, created on first use by showToast.
     */
    private Toast toast = null;
    /**
     * The activity's playlist, replaced by the playlist manager receiver after a load or
     * expansion; may be null until then.
     */
    Playlist playlist;
    boolean serviceStarted;
    /**
     * With bindRequested, keeps onStart from binding twice: onStart binds only when both are
     * false, and onStop resets both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Set when refresh progress is requested before the options menu exists; onCreateOptionsMenu
     * then shows it. Saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean refreshNeeded;
    /**
     * True only after a fresh creation; refreshList starts the first track once the service is
     * known and clears it, so the auto start happens at most once.
     */
    boolean pendingRestore;
    /**
     * List scroll state saved in onSaveInstanceState and read in onRestoreInstanceState, then
     * applied once in onResume and cleared.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in every onPause.
     */
    private boolean retainNonConfig;
    /**
     * Created with the activity on the main thread; posts onPrepareDialog's fallback runnables
     * there, to run after the current callback returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display, recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;
    /**
     * Connections passed to bindService; playerConnection is bound in onStart and playTrack and
     * unbound in onStop.
     */
    private ServiceConnection playerConnection = new RadioServiceConnection(this);
    private ServiceConnection secondaryConnection = new com.mivorio.dev378700.app462095.CacheServiceConnection17(this);

    /**
     * Runs BlinkRunnable10 repeatedly; started when playback pauses and stopped on prepare, play
     * and stop, after which the time view is set VISIBLE again.
     */
    RepeatingTask progressTicker = new RepeatingTask(new com.mivorio.dev378700.app462095.BlinkRunnable10(this));
    /**
     * Posted one second later on the time view by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new com.mivorio.dev378700.app462095.ProgressUpdateRunnable3(this);

    /**
     * Build text for "Listening to..." messages.
     *
     * @param audioItem the AudioItem to describe or
     * null if no track is loaded
     * @return a string identifying the track to the user
     */
    private String buildListeningText(AudioItem audioItem) {
        // Builds the text in stages: the title with a parenthesised list of the known artist,
        // album and year, then the URL when the item shows its location; with no title the URL
        // alone is used, and with no item or URL the empty string. Whatever results is passed
        // through the listening_to format.
        String trackName;
        if (audioItem != null) {
            trackName = audioItem.getTitle();

            if (trackName != null && trackName.length() > 0) {
                // Add artist, album and year after the title where known
                String extraInfo;
                String result = audioItem.getArtist();
                boolean haveArtist = (result != null && result.length() > 0);

                String album = audioItem.getAlbum();
                boolean haveAlbum = (album != null && album.length() > 0);

                String year = audioItem.getYear();
                boolean haveYear = (year != null && year.length() > 0);

                // Only non-empty parts are joined, with commas. For example title Song, artist Ann
                // and year 1999 but no album give Song (Ann, 1999); album Blue alone gives Song
                // (Blue).
                if (haveArtist || haveAlbum || haveYear) {
                    extraInfo = trackName + " (";
                    if (haveArtist) {
                        extraInfo += result;
                        if (haveAlbum) {
                            extraInfo += ", " + album;
                        }
                        if (haveYear) {
                            extraInfo += ", " + year;
                        }
                    }
                    else if (haveAlbum) {
                        extraInfo += album;
                        if (haveYear) {
                            extraInfo += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        extraInfo += year;
                    }
                    trackName = extraInfo + ")";
                }

                // The location is appended only for titled items, after a space.
                if (audioItem.isLocationShown()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += audioItem.getUrl();
                }
            }
            else {
                // Untitled items fall back to the URL whatever isLocationShown returns.
                String uri = audioItem.getUrl();
                if (uri != null && uri.length() > 0) {
                    trackName = audioItem.getUrl();
                }
                else {
                    trackName = "";
                }
            }
        }
        else {
            trackName = "";
        }

        return getString(R.string.listening_to, trackName);
    }

    /**
     * Set an AudioItem as a sound according to a specified kind
     *
     * @param itemNumber the index of the AudioItem within the playlist
     * @param type the kind of sound to be set, either RingtoneManager.TYPE_RINGTONE,
     * RingtoneManager.TYPE_NOTIFICATION or RingtoneManager.TYPE_ALARM
     */
    private void setAsSound(int itemNumber, int type) {
        // Checks run in this order, each failure ending in a long toast: external storage mounted,
        // a playlist, a valid index with an item, not a live stream, and for ringtones a telephony
        // device. Only then is SetRingtoneService started; its outcome comes back as a broadcast
        // to SetRingtoneReceiver.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // Get the AudioItem from the playlist
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(itemNumber)) {
                    audioItem = playlist.getItem(itemNumber);
                }

                if (audioItem != null) {
                    // getSoundTypeName throws for any type but the three RingtoneManager types;
                    // onContextItemSelected passes only these.
                    if (audioItem.getTrackType().isLiveStream()) {
                        // Streaming tracks cannot be set as sounds
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(type));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Notification and alarm sounds pass on any device; only the ringtone type
                        // needs telephony.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            // The item, the playlist folder and the sound type travel as extras
                            // under the service's keys.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);

                            // Launch the service that sets the sound
                            startService(intent);
                        }
                        else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            // Cannot set ringtone without external storage
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks Radio93739_PlaylistManager to load the saved JSON playlist, passing maxAgeMillis as the
     * MAX_AGE_MILLISECS extra. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast; the latter makes the playlist manager receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.LOAD", null, this,
                Radio93739_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93739_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Show the playlist in the list view.
     *
     * @param listView
     * the list view of this activity; nothing is done when it is null
     */
    void refreshList(ListView listView) {
        // The first call creates the PlaylistAdapter; later calls hand the existing adapter the
        // current playlist, which may be null.
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93739));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the scroll position that saveListPosition stored in this activity's own
            // preferences; both keys default to 0, the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listPosition = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPosition, listTop);
            }

            // One-time auto start after a fresh creation: track 0 plays when the service is idle,
            // or active on a playlist that does not match. While the playlist or service is still
            // null the flag stays set for a later call.
            if (pendingRestore && playlist != null && audioService != null) {
                boolean servicePlaysSamePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isActive() && !servicePlaysSamePlaylist)) {
                    // Always start with the first track
                    playTrack(0);
                }

                // Cleared even when nothing was started, so a later refresh never restarts
                // playback.
                pendingRestore = false;
            }
        }
    }

    /**
     * Check whether a track has been downloaded to the audio cache.
     *
     * @param uri the track's URI
     * @return whether the cached file exists
     */
    boolean isTrackCached(String uri) {
        // True only with a bound cache service and a non-empty URI, when the cache service's
        // string value for the URI names an existing file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Hand a newly loaded playlist to the audio service, keeping the
     * track that the service is on selected in the new playlist.
     *
     * @param newPlaylist the playlist that was loaded
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist. A service that has no playlist gets
        // the new one directly, with no selection or state copied.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();

                // When the service already holds the activity's playlist object (after the
                // receiver's swap this is the new playlist itself), the selection is left alone
                // and only the state is copied. Any other service playlist must match the new one,
                // or the method returns without handing anything over.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is trusted only while it still points at the service's
                    // current item; otherwise that item is searched in the new playlist, first as
                    // an item and then by URL. For example, service index 3 whose item now sits at
                    // 5 in the new list selects 5; an item found nowhere gives -1.
                    int servicePlaylistPosition = servicePlaylist.getCurrentIndex();
                    if (servicePlaylistPosition == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(servicePlaylistPosition), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePlaylistPosition = newPlaylist.indexOf(currentItem);
                            if (servicePlaylistPosition == -1) {
                                servicePlaylistPosition = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        }
                        else {
                            servicePlaylistPosition = -1;
                        }
                    }

                    // -1 and other out-of-range positions leave the new playlist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(servicePlaylistPosition)) {
                        newPlaylist.setCurrentIndex(servicePlaylistPosition);
                    }
                }

                // The playback state is copied only when the service had a playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // setPlaylist is followed by refreshPlaylist, the same pairing used by playTrack and
            // the play button.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Set the shuffle mode of the playlist, saving the mode
     * globally and posting a toast message
     * 
     * @param mode the new playlist mode to be set (cannot be null)
     * @param message the toast message to be displayed, or null or the empty
     * string if no message is desired
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        // Set the playlist mode
        if (playlist != null) {
            // Both the activity's and the service's playlist are updated because they may be
            // different objects.
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        // Save the new playlist mode
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        // Stored as PLAYLIST_MODE in the shared preferences file named after AudioActivity, not in
        // this activity's own preferences, and written at once with commit; mode must be non-null
        // because its name is stored.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Notify the user
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Set the repeat mode of the playlist, saving the mode
     * globally and posting a toast message
     * 
     * @param mode the new repeat mode to be set (cannot be null)
     * @param message the toast message to be displayed, or null or the empty
     * string if no message is desired
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Set the repeat mode in the playback controllers
        if (audioService != null) {
            // Unlike the shuffle mode, repeat mode goes to the service itself rather than to its
            // playlist, then to the activity's playlist.
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        // Save the new repeat mode
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        // Stored as REPEAT_MODE in the same shared file as the playlist mode.
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        // Notify the user
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Show a toast message.
     * 
     * @param message
     * The message to be displayed.
     */
    private void showToast(String message) {
        // Null or empty messages show nothing. One Toast object, created with empty text on first
        // use, is reused, so each call swaps its text and shows it again.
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
     * Update the "play all" and "pause" buttons in
     * the main window
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // Play and pause take opposite visibility: pause only when isPlaying is true and the
        // service is on this playlist, so a service playing another playlist leaves play visible.
        // Missing buttons are looked up lazily and skipped if absent.
        boolean isPlayingThisList = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlayingThisList) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlayingThisList) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Display a time on the player seekbar controls for this
     * activity
     * 
     * @param text the string to be displayed in the time
     * TextView
     */
    void setTimeText(String text) {
        // Looks the time view up once and does nothing when the layout has none.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Start an audio item playing with the appropriate audio service.
     * 
     * @param index
     * the position of the item within the list.
     */
    void playTrack(int index) {
        // The playlist's current index is set first, so the playlist handed to the service already
        // points at the chosen track. The list adapter must exist, since the item is read from it
        // by position.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();

                // Auto resume is switched off before the play intent, the same step taken before
                // pause and stop from the context menu.
                audioService.setAutoResume(false);

                final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);

                startService(intent);

                // Dropping the cached title view makes the next updateNowPlaying look it up again
                // and write the new now-playing text, since it sets the title only while this view
                // is null.
                trackTitleView = null;

                // When not yet bound, the same play intent is used for bindService; only an
                // already bound activity refreshes the now-playing controls here.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playerConnection, BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Set the status text shown in the track title view
     * @param title the text to be shown
     */
    void setTrackTitle(String title) {
        // statusText is stored before the view lookup, so the text survives in saved state even
        // without a title view.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Get the human-readable name of an Android sound type
     * 
     * @param type the Android RingtoneManager type value
     * @return the human-readable name of the specified type
     * @throws IllegalArgumentException if the type is not known
     */
    private String getSoundTypeName(int type) {
        String result;
        switch (type) {
            case (RingtoneManager.TYPE_ALARM): {
                result = getString(R.string.alarm_sound);
                break;
            }

            case (RingtoneManager.TYPE_NOTIFICATION): {
                result = getString(R.string.notification_sound);
                break;
            }

            case (RingtoneManager.TYPE_RINGTONE): {
                result = getString(R.string.ringtone);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return result;
    }

    /**
     * Starts an expansion of the resource-array tracks in Radio93739_PlaylistManager. The seed
     * playlist, carrying the name, current shuffle mode, repeat OFF and this class as owner, is
     * published as the manager's current playlist before the EXPAND intent is sent with the ids of
     * the four track arrays. A PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status later
     * hides the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93739_PlaylistManager.class);

        Playlist seedPlaylist = new PlaylistExpander(this).setName("Radio93739/radio_playlist_462095_378700_93739")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (seedPlaylist != null) {
            Radio93739_PlaylistManager.setCurrentPlaylist(seedPlaylist);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93739_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93739_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93739_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93739_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93739_playlist.json");

            // The expand branch of the playlist manager receiver does not call savePlaylist;
            // saving on this path is requested through this extra.
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshProgress();
        }
        else {
            // Cannot expand the playlist
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Show the unexpanded playlist
            refreshList(getListView());
        }
    }

    /**
     * result starts null, so the branch always runs: the activity's playlist wins, then the
     * service's mode, then SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                result = audioService.getPlaylistMode();
            }
            else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Save the current position in the track list
     * and the playlist state to the activity preferences.
     */
    private void saveListPosition() {
        // Stores the first visible row and its top pixel offset (0 when the list has no children
        // yet) under the keys refreshList reads, plus the playlist's state name and current index.
        // Called from onPause and before a manual refresh.
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Test whether the audio service is playing this
     * exact list of playable items
     * 
     * @return whether the audio service is playing this
     * playlist
     */
    final boolean isPlayingThisPlaylist() {
        // False when either side is null; otherwise the answer comes from playlist.matches, which
        // is passed the service playlist even when that is null.
        boolean result = (audioService != null && playlist != null);

        if (result) {
            Playlist servicePlaylist = audioService.getPlaylist();

            result = playlist.matches(servicePlaylist);
        }

        return result;
    }

    /**
     * Only a TelephonyManager reporting PHONE_TYPE_NONE counts as no telephony; a missing manager
     * is treated as having it.
     */
    private boolean hasTelephony() {
        boolean result = false;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        result = (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);

        return result;
    }

    /**
     * Chooses the shared text in three steps: the service's now-playing text when it has a current
     * track, else the playlist's current item through buildListeningText, else the app title from
     * ActionBarHelper.
     */
    private Intent createShareIntent() {
        String trackName = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            trackName = audioService.getNowPlayingText();
            // Empty text or the no_track string yields nothing from the service, though the item
            // URL may still be added below; with no text but a shown location the share text is
            // the bare URL.
            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                trackName = getString(R.string.listening_to, trackName);
            }
            else {
                trackName = "";
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.isLocationShown()) {
                    if (trackName.length() > 0) {
                        trackName += " ";
                    }
                    trackName += item.getUrl();
                }
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackName = buildListeningText(playlist.getCurrentItem());
        }

        // Reached with an empty string chiefly when the service has a track but neither usable
        // text nor a shown location.
        if (trackName.length() == 0) {
            trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, trackName);

        return intent;
    }

    /**
     * If the options menu is not built yet, the request is parked in progressWhenReady and
     * onCreateOptionsMenu replays it.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            // The layout that implements an indeterminate action progress
            // bar
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            // Save flag to start the progress bar after the menu has been
            // created
            progressWhenReady = true;
        }
    }

    /**
     * Also clears a parked request, so a later menu build shows no stale progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Hide the progress bar
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Update the track information in the audio controls
     */
    final void updateNowPlaying() {
        // Does nothing unless the service is on this playlist.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written only when the title view is not cached, as after onStop or
                // playTrack dropped it; otherwise the text set by the receivers stays.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                // A position of -1 means none is known and is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                }
                else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // progressUpdater is posted once, one second later, and only when the time
                        // view is already known.
                        timeCurrentView.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist, then asks the manager
     * to save it to the same JSON file loadPlaylist reads. Called after a load and from onStop.
     */
    final void savePlaylist() {
        final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.action.SAVE", null, this,
                Radio93739_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93739_playlist.json");

        Radio93739_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper sees the back press before the default handling finishes the
        // activity.
        ActivityLifecycleHelper.onBackPressed(this);

        super.onBackPressed();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int viewId = v.getId();
            if (viewId == R.id.play) {
                // Play all tracks in the list

                if (audioService != null) {
                    // The play button resumes at the playlist's current index (0 with no playlist)
                    // after handing the playlist to the service; PLAYER_TYPE carries the same
                    // value 3 that onStart binds with.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    final Intent intent = new Intent(audioService.getPlayAction(), null, Radio93739.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                // Pause playback of current track

                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getPauseAction(), null, Radio93739.this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                // Stop playback of current track

                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, Radio93739.this,
                            audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // Select previous track

                if (isPlayingThisPlaylist()) {
                    // Jump to the previous track in the current playlist
                    final Intent intent = new Intent(audioService.getPreviousAction(), null, Radio93739.this,
                            audioService.getClass());
                    startService(intent);
                }
                else {
                    // When the service is on another playlist, previous and next only move the
                    // selection in this playlist and redraw the rows; nothing starts playing.
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.next) {
                // Select next track

                if (isPlayingThisPlaylist()) {
                    // Jump to the next track in the current playlist
                    final Intent intent = new Intent(audioService.getNextAction(), null, Radio93739.this, audioService.getClass());
                    startService(intent);
                }
                else {
                    // Select the next track in this playlist
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Toggle the shuffle mode and save the new value
                PlaylistMode mode = getPlaylistMode();
                // Any mode other than SEQUENTIAL counts as shuffle, so this toggle always lands on
                // one of the two.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    // Switch shuffle on
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    // Switch shuffle off
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Update the repeat mode and save the new value

                RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the mode
                // counts as OFF, so the first tap picks ONE_TRACK.
                switch (mode) {
                    case OFF: {
                        // Switch to single track repeat
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        // Switch to repeat all mode
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        // Switch to no repeat mode
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }

                    default: {
                        break;
                    }
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Menu items carry the list position as their item id and the action as their group id;
        // listOffset turns the position into a playlist index. onCreateContextMenu here adds
        // groups 1 to 4 and 6, and the other cases act on groups 11 to 19. Handled groups return
        // true; unknown groups, and an item id of -1, go to the superclass.
        boolean result = false;

        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            switch (item.getGroupId()) {
                case 1: {
                    // The allow flags are checked again here as well as when the menu is built.
                    if (ringtoneAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }

                case 2: {
                    if (notificationAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }

                case 3: {
                    if (alarmAllowed) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }

                case 4: {
                    // Shares the chosen row's item, unlike the options-menu share, which describes
                    // the track the service is on.
                    if (shareAllowed) {
                        Intent intent = null;

                        // Build a basic text share intent
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String trackName = buildListeningText(audioItem);

                                if (trackName.length() == 0) {
                                    trackName = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, trackName);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        // Launch the share dialog
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                case 6: {
                    // Show track information
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();

                            // Stores the item and shows the loading dialog; onPrepareDialog for
                            // that dialog starts the actual fetch.
                            pendingTrackInfoItem = audioItem;
                            showDialog(DIALOG_LOADING_TRACK_INFO);
                        }
                    }
                    break;
                }

                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        // Live streams and items that are not cacheable are skipped. With a bound
                        // cache service the download call is direct; otherwise AudioCacheService
                        // is started with the URL and AUTOPLAY true. Group 12 does the same with
                        // autoplay false.
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null && audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                case 13: {
                    // Cancel download

                    if (playlist != null && audioCacheService != null) {
                        // Cancelling needs a bound cache service; unlike download and delete there
                        // is no intent fallback.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                }

                case 14: {
                    // Groups 14 and 15 both play the chosen track.
                    playTrack(index);
                    break;
                }

                case 15: {
                    // Play this track
                    playTrack(index);
                    break;
                }

                case 16: {
                    // Pause if this is the current track

                    if (audioService != null && playlist != null) {
                        // Acts only when the row is the current index of a playlist that matches
                        // the service's, so pausing or stopping another row does nothing.
                        boolean isCurrentItem = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isCurrentItem) {
                            audioService.refreshPlaylist();

                            audioService.setAutoResume(false);

                            final Intent intent = new Intent(audioService.getPauseAction(), null, Radio93739.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                case 17: {
                    // Stop if this is the current track

                    if (audioService != null && playlist != null) {
                        boolean isCurrentItem = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isCurrentItem) {
                            audioService.refreshPlaylist();

                            audioService.setAutoResume(false);

                            final Intent intent = new Intent(audioService.getStopAction(), null, Radio93739.this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                }

                case 18: {
                    // Clear track and clear download if any
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        // The saved value under the item's key is set to 0 in the cache service;
                        // when the row is the service's current track, the service's own position
                        // is reset too. Without a cache service only the current track's service
                        // position can change, and the rows are redrawn only when something
                        // changed.
                        final boolean isCurrentItem = (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index));
                        if (isCurrentItem) {
                            audioService.refreshPlaylist();

                            // Forget this playlist in the now playing service
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(index), 0);
                            }
                            changed = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(index), 0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19: {
                    // Remove file
                    if (playlist != null) {
                        // Deletion goes straight to a bound cache service, or else through a
                        // DELETE intent to AudioCacheService.
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {

                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUrl());
                            }
                            else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }

                default: {
                    return super.onContextItemSelected(item);
                }
            }

            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the activity content from a layout resource
        setContentView(R.layout.audio_list);

        // The controls layout goes into the music_controls stub; with inflated id -1, which is
        // View.NO_ID, the inflated view keeps the id from its own layout. A null result hides the
        // stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView) inflated.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        // A parse failure leaves the title's default color.
                        int color = ColorParser.parseColor("#bebebe");
                        textView.setTextColor(color);
                    }
                    catch (IllegalArgumentException ex) {
                        // Parse error
                    }
                }
            }
        }

        // Initialize buttons
        if (playButton == null) {
            // Play, pause and stop are wired to onClick here; which of play and pause shows is set
            // later by updatePlayPauseButtons.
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

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();

        // Register the ListView for Context menu
        registerForContextMenu(listView);

        // True when the previous instance was fetching or showing track info; it sets the saved
        // playlist's allowed age to 0 below.
        boolean onGettingTrackInfo = false;

        // Restore any saved instance state
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            onGettingTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The saved status text is shown at once, before any broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");

            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, without saved state, arms the one-time auto start in refreshList.
        pendingRestore = savedInstanceState == null;
        // When the manager is already loading or expanding, no new request is sent; on a fresh
        // start the expandable flag is still worked out, and progress is shown only for an
        // expansion.
        if (Radio93739_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio93739_track_types,
                        R.array.Radio93739_track_files);
            }

            if (Radio93739_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        else {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93739_track_types,
                    R.array.Radio93739_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;

                // Maximum age of the saved playlist: one day,
                // or 0 while track information is being shown
                long expiryMilliseconds = 1000 * 60 * 60 * 24;

                // The age above is 1000 * 60 * 60 * 24 = 86,400,000 ms, well inside int range
                // before it is widened to long.
                if (showingTrackInfo || onGettingTrackInfo) {
                    expiryMilliseconds = 0;
                }

                loadPlaylist(expiryMilliseconds);
            }
            else {
                // This is a fixed playlist, it needs to be created
                playlist = new PlaylistExpander(this).setName("Radio93739/radio_playlist_462095_378700_93739")
                        .setTracks(this,
                                R.array.Radio93739_track_files,
                                R.array.Radio93739_track_titles,
                                R.array.Radio93739_track_descriptions,
                                R.array.Radio93739_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                // A fixed playlist is built from the same four resource arrays and shown at once,
                // with no manager round trip.
                refreshList(listView);
            }
        }

        // Set the control stream so that the volume keys
        // adjust audio stream volume instead of ring, etc
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnCreateContextMenuListener#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Each item's id is info.position, not the playlist index, so onContextItemSelected adds
        // listOffset once more. Rows without a valid playlist index get an empty menu with no
        // header.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        // Build a menu appropriate to the playlist
        // item that was clicked
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Track info is offered only when the row has an item.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Show the ringtone item if the app requests this sound and the
            // device has telephony
            if (ringtoneAllowed && hasTelephony()) {
                // The ringtone item also needs telephony, matching the check in setAsSound.
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            // Show the notification sound item if the app requests this item
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            // Show the alarm sound item if the app requests this item
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates each managed dialog once; its content is filled in onPrepareDialog on every
        // show.
        Dialog result;

        switch (id) {
            case DIALOG_ABOUT: {
                result = AboutDialogFactory.create(this);
                break;
            }

            case (DIALOG_TRACK_INFO): {
                LayoutInflater inflator = LayoutInflater.from(this);
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
                // views.
                trackInfoView = inflator.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new com.mivorio.dev378700.app462095.SecondResetPlayingOnClick(this))
                        .setOnCancelListener(new com.mivorio.dev378700.app462095.SecondResetPlayingOnCancel(this));

                final AlertDialog dialog = builder.create();
                result = dialog;

                break;
            }

            case (DIALOG_LOADING_TRACK_INFO): {
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;

                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new com.mivorio.dev378700.app462095.SecondCancelTrackLoadOnCancel(this));
                break;
            }

            default: {
                result = super.onCreateDialog(id);
                break;
            }
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share action stays only when shareInMenu is set; its provider gets the history file
        // name and an intent built from the current track when the menu is created.
        if (shareInMenu) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Default items are appended after the radio list items.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when refreshNeeded is set, and a parked progress request is
        // shown on it now. Otherwise refreshMenuItem is nulled, so show and hide leave the menu
        // alone.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The suppression covers setBackgroundDrawable below.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        final AudioService audioService = this.audioService;

        // Cancel the pending task and drop references held by this activity
        if (pendingTask != null) {
            // Cancels any track info fetch still running and drops the item it was for, then the
            // service reference.
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;

        // Clean up the album art image
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.ListActivity#onListItemClick(android.widget.ListView,
     * android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View itemView, int position, long id) {
        // Clicking a row plays it; the playlist index is the list position plus listOffset, and
        // negative indexes are ignored.
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, itemView, position, id);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled case sets result; the shuffle cases leave it false, so those items also
        // reach ActionBarHelper and the superclass.
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                // Tell the audio service to stop
                if (audioService != null) {
                    final Intent intent = new Intent(audioService.getStopAction(), null, Radio93739.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            }

            case R.id.refresh: {
                // The list position is saved first so refreshList can restore it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                result = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                // Set random track selection
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                // Set sequential track selection
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists; otherwise nothing
                // changes and the item goes on to ActionBarHelper and the superclass.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                // With or without a playlist, this item only shows the no_current_track toast.
                if (playlist != null) {
                    AudioService service = audioService;
                }

                // The current track is not known
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                result = true;
                break;
            }

            default: {
                break;
            }
        }

        // Short-circuit order: ActionBarHelper is asked only when no case handled the item, and
        // the superclass only after that.
        if (result || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            result = true;
        }

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Saving here keeps the list position for refreshList when the activity returns.
        saveListPosition();

        retainNonConfig = false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case (DIALOG_TRACK_INFO): {
                // Rows are filled only while the dialog has data to show and its view exists;
                // otherwise the previous content stays.
                if (showingTrackInfo && trackInfoView != null) {

                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // The title row is always shown, with track_has_no_title for a null or
                        // empty title.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            textView.setText(trackInfoTitle);
                        }
                        else {
                            textView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, shoutcast and description rows follow one rule: a
                    // non-empty value sets the text and shows heading, line and text, while a null
                    // or empty value hides all three.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // Scroll restore is posted only in the description branch, to the
                            // scroll view's queue, so it runs after this method returns; without a
                            // description the saved offset is not reapplied.
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new SecondScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }

            case (DIALOG_LOADING_TRACK_INFO): {
                // Starts the fetch for the pending item by its kind: a live stream goes to
                // RemoteInfoTask with its URL, an asset to MediaMetadataTask with an opened asset
                // descriptor, and anything else to FileLoadTask with its URL. The task is kept in
                // pendingTask so onDestroy can cancel it.
                AudioItem item = pendingTrackInfoItem;

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        pendingTrackInfoItem = item;
                        com.mivorio.dev378700.app462095.MetadataCallback4 callback = new com.mivorio.dev378700.app462095.MetadataCallback4(this, item);
                        RemoteInfoTask metadataTask = new RemoteInfoTask(callback);
                        pendingTask = metadataTask;
                        String pathname = item.getUrl();
                        metadataTask.execute(pathname);
                    }
                    else {
                        pendingTrackInfoItem = item;
                        com.mivorio.dev378700.app462095.SecondTrackInfoCallback callback = new com.mivorio.dev378700.app462095.SecondTrackInfoCallback(this, item);

                        if (item.isAsset()) {
                            MediaMetadataTask metadataTask = new MediaMetadataTask(callback);
                            pendingTask = metadataTask;
                            try {
                                String filename = item.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // An asset path joins a non-empty folder and the file name, so
                                // folder music and a.mp3 give music/a.mp3; with a null or empty
                                // folder the bare name is used.
                                String filePath = folder != null && !"".equals(folder) ? folder + "/" + filename : filename;
                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                metadataTask.execute(afd);
                            }
                            catch (IOException ex) {
                                // If the asset cannot be opened, the pending state is cleared and
                                // SecondPlayTrackRunnable is posted with the item instead of a
                                // fetch.
                                ex.printStackTrace();

                                pendingTask = null;
                                pendingTrackInfoItem = null;

                                if (uiHandler != null) {
                                    uiHandler.post(new com.mivorio.dev378700.app462095.SecondPlayTrackRunnable(this, item));
                                }
                            }
                        }
                        else {
                            FileLoadTask trackInfoTask = new FileLoadTask(callback);
                            pendingTask = trackInfoTask;
                            trackInfoTask.execute(item.getUrl());
                        }
                    }
                }
                else if (uiHandler != null) {
                    // Without a pending item, for example when none was saved,
                    // SecondShowTrackInfoErrorRunnable is posted.
                    uiHandler.post(new SecondShowTrackInfoErrorRunnable(this));
                }

                break;
            }

            default: {
                break;
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Reload or re-expand the playlist if the playlist is expandable
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            // Only an expandable playlist is reread: an EXPANDED status starts a new expansion,
            // SAVED a load with one day of maximum age, 86,400,000 ms, and any other status leaves
            // the list as it is.
            PlaylistStatus status = Radio93739_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                // Load the saved playlist with a maximum age of one day
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is only stored here; onResume applies it and then clears it, so it is
        // applied once.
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
        // Marks that the instance is being kept across a configuration change; onPause clears the
        // flag.
        retainNonConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Each key written here is read back in onCreate or onRestoreInstanceState; the list state
        // is also kept in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // GettingTrackInfo is written only while a fetch is pending; otherwise onCreate reads
        // null.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is saved only while the dialog shows its data; otherwise onCreate
        // restores 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);

        outState.putBoolean("NeedRefreshAction", refreshNeeded);

        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayMode(this);

        // Start listening to the now playing service
        if (!serviceBound && !bindRequested) {
            // Binds only when neither bound nor already requested; the bind intent uses the START
            // action with PLAYER_TYPE 3. onStop resets both flags, so the next start binds again.
            bindRequested = true;

            final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Register ourselves to receive track progress updates
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only while its field is null; onStop
            // unregisters and nulls all three, so each start registers each of them once.
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio93739$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register ourselves to receive set ringtone updates
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio93739$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Register ourselves to receive playlist updates
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93739.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio93739$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Show appropriate progress to match current
        // state of the audio service
        updateNowPlaying();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Save the expanded list to make it available to
        // other activities
        if (playlistExpandable && !Radio93739_PlaylistManager.isSavingOrExpanding(this)) {
            // Skipped while the manager reports that it is saving or expanding.
            savePlaylist();
        }

        // Stop the load task
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding resets bindRequested too, so the next onStart binds afresh.
        if (serviceBound) {
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            // Disable receipt of audio track position updates
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            // Disable receipt of set ringtone updates
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            // Disable receipt of playlist updates
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Null out temporary references to activity objects
        trackTitleView = null;
        // Dropping the cached views makes setTrackTitle and updateNowPlaying look the title up
        // again, and leaves the seek bar null until the next Stopped broadcast.
        seekBar = null;

        // Hides the refresh progress and clears any parked request.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }
}
