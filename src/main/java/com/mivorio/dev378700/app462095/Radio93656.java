/*
 * Shows a bundled radio playlist in a list and drives a bound AudioService to play it. onCreate
 * inflates the controls and either asks Radio93656_PlaylistManager to load a saved playlist or
 * builds one straight from resource arrays; manager results return through
 * Radio93656$PlaylistManagerReceiver. onStart binds the audio service and registers the audio,
 * ringtone and playlist receivers, and onStop unbinds and unregisters them, so broadcast callbacks
 * arrive only between those calls. Clicks and menu choices become intents to the audio, cache,
 * ringtone and playlist services, and the receivers call the package-private helpers here to
 * update the title, elapsed time, buttons and list.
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

/**
 * Acts as the click listener that onCreate sets on the play, pause and stop buttons; onClick also
 * handles the previous, next, shuffle and repeat ids.
 */
public class Radio93656
    extends SherlockListActivity
    implements View.OnClickListener
{
    /** If true, this is our first launch since we were created. */
    private static boolean firstLaunch = true;

    /** Helper of resolving theme relative resources. */
    private static ThemeHelper themeResolver = new ThemeHelper();

    /** Theme of this activity; -1 until loaded. */
    int themeId = -1;

    /** The current playlist. */
    Playlist playlist;

    /**
     * Overwritten from PodcastPreferences.getPlayMode on every onStart; it holds STREAM only until
     * the first onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;

    /** Broadcast receiver for messages from the audio service. */
    private Radio93656$AudioServiceReceiver audioServiceReceiver;

    /** Broadcast receiver for messages from the ringtone service. */
    private Radio93656$SetRingtoneReceiver ringtoneReceiver;

    /** Broadcast receiver for messages from the playlist manager service. */
    private Radio93656$PlaylistManagerReceiver playlistReceiver;

    /** Latest status message. */
    private Toast toast = null;

    /**  Text currently shown as the track title. */
    String statusText;
    
    /**  Low-level controller for playing music. */
    AudioService audioService;

    /**
     * Cleared in onStop right after unbinding; onStart and playTrack check it before binding
     * again.
     */
    boolean serviceBound = false;
    /**
     * Set whenever a bind request is made, so onStart does not issue a second one while the first
     * is pending; onStop resets it together with serviceBound.
     */
    private boolean serviceBinding = false;
    /**
     * True only for an instance created without saved state; refreshList uses it to start track 0
     * once and then clears it.
     */
    boolean needsInitialLoad;

    /**
     * These flags gate both the context menu entries added in onCreateContextMenu and the matching
     * handlers in onContextItemSelected; with the values set here, only sharing is offered.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a share provider to
     * it.
     */
    private boolean showShareAction = false;

    /**
     * Cancelled and dropped in onStop.
     */
    CacheSyncTask93657 resolveTask;
    /** Handler when calling post() on runnables. */
    private final Handler mainHandler = new Handler();

    /** Views for our radio controls. */
    private ImageView albumArtView;
    /**
     * Looked up lazily by setTrackTitle. playTrack and onStop clear it, which makes the next
     * updateNowPlayingUi write the title again.
     */
    private TextView trackTitleView;
    /**
     * Looked up by resetProgress and cleared in onStop; the layout may lack one, so every user
     * checks for null.
     */
    SeekBar seekBar;
    /**
     * Looked up lazily by setElapsedText; stopProgressTicker and the position updater scheduling
     * in updateNowPlayingUi do nothing until it exists.
     */
    TextView timeCurrentView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Layout inflated for dialog 2 in onCreateDialog and filled from the trackInfo fields in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Whether dialog 2 is up. Together with the trackInfo strings below, it is saved in
     * onSaveInstanceState and read back in onCreate so the dialog survives recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details dialog 3 is loading; saved under GettingTrackInfo and cleared in
     * onDestroy or when an asset cannot be opened.
     */
    AudioItem pendingInfoItem;
    /**
     * Scroll offset of the info dialog, captured only while the dialog is showing and restored
     * through ScrollPositionRunnable.
     */
    int trackInfoScrollY;
    /**
     * Loader started by onPrepareDialog(3); onDestroy cancels it.
     */
    Cancelable infoLoadTask;
    /**
     * True when the track resources can be expanded by the playlist manager; it decides whether
     * onRestart reloads the playlist and onStop saves it.
     */
    private boolean playlistExpandable;

    PendingTask pendingTask;

    /** Connection to the audio service. */
    private ServiceConnection audioConnection = new PlaybackServiceConnection6(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection31(this);

    /** Keeps radio controls refreshed. */
    RepeatingTask progressTicker = new RepeatingTask(new BlinkRunnable15(this));
    /** Updates the elapsed time while playing. */
    Runnable positionUpdater = new ProgressUpdater13(this);

    /**
     * Resolves the shuffle mode by precedence: the activity's playlist first, then the service's,
     * then SEQUENTIAL when neither exists. expandPlaylist, onCreate, the shuffle toggle and the
     * playlist receiver all read it, so a new playlist inherits the current mode.
     */
    PlaylistMode getPlaybackMode() {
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

    /** Action bar progress indicator. */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the refresh item exists; onCreateOptionsMenu shows
     * the spinner then, and the value is saved across recreation.
     */
    private boolean refreshInProgress;
    /** True if the refresh action should be shown in the action bar. */
    private boolean refreshActionNeeded;
    /**
     * Added to list positions to turn them into playlist indexes in clicks and context menus.
     */
    private int listOffset;
    boolean blinkVisible = false;
    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state saved in onSaveInstanceState, read in onRestoreInstanceState and applied
     * once in onResume, which then clears it.
     */
    private Parcelable listState;

    /**
     * When null, the download and delete actions fall back to starting AudioCacheService with an
     * intent instead of calling it directly.
     */
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    /**
     * Display rotation captured at the end of onCreate; it stays -1 when no display is available.
     */
    private int rotation = -1;

    /**
     * Shared position formatter, used by the audio receiver for POSITION_CHANGED broadcasts.
     */
    static String formatPosition(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the share and now-playing text for a track. A titled item becomes the title plus a
     * parenthesised list of whichever of artist, album and year are non-empty, followed by the URL
     * when the item shows its location; an untitled item falls back to its URL alone. For example,
     * title Song, artist A, no album and year 1999 give Song (A, 1999). The result is always
     * passed through the listening_to format string.
     */
    private String buildNowPlayingText(AudioItem trackItem) {
        String track = "";
        if (trackItem != null) {
            track = trackItem.getTitle();
            // Without a title, the artist, album and year are not consulted at all.
            if ((track == null) || (track.length() == 0)) {
                String fn = trackItem.getUrl();
                if ((fn != null) && (fn.length() > 0)) {
                    track = trackItem.getUrl();
                } else {
                    track = "";
                }   // End if filename
            } else {
                String artist = trackItem.getArtist();
                String album = trackItem.getAlbum();
                String year = trackItem.getYear();
                boolean haveArtist = ((artist != null) && (artist.length() > 0));
                boolean haveAlbum = ((album != null) && (album.length() > 0));
                boolean haveYear = ((year != null) && (year.length() > 0));
                // Commas separate only the parts that are present, so an album and year without an
                // artist give (Album, 1999).
                if (haveArtist || haveAlbum || haveYear) {
                    track += " (";
                    if (haveArtist) {
                        track += artist;
                        if (haveAlbum) {
                            track += ", " + album;
                        }   // End if have artist + album
                        if (haveYear) {
                            track += ", " + year;
                        }   // End if have artist + year
                    } else if (haveAlbum) {
                        track += album;
                        if (haveYear) {
                            track += ", " + year;
                        }   // End if have album + year
                    } else {
                        // Must have a year; no artist, no album
                        track += year;
                    }   // End else show year only
                    track += ")";
                }   // End if have at least one item

                // A space separates the URL from any text before it; with nothing before it, the
                // URL stands alone.
                if (trackItem.isLocationShown()) {
                    if (track.length() > 0) {
                        track += " ";
                    }
                    track += trackItem.getUrl();
                }   // End if append filename
            }   // End else have title text
        }   // End if have trackItem

        track = getString(R.string.listening_to, track);

        return track;
    }   // End buildNowPlayingText

    /**
     * Maps a RingtoneManager type to its display name for toasts. Any other value throws
     * IllegalArgumentException, so callers must pass one of the three handled types.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {

            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        
        return typeName;
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for ringtones only, that the device has telephony. Each
     * failing check shows a long toast. If all pass, SetRingtoneService is started with the item,
     * the playlist folder and the type, and its result comes back to SetRingtoneReceiver.
     */
    private void setAsRingtone(int pos, int ringtoneType) {
        String externalStatus = Environment.getExternalStorageState();
        boolean hasExternalStorage = Environment.MEDIA_MOUNTED.equals(externalStatus);
        if (hasExternalStorage) {
   
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(pos)) {
                    item = playlist.getItem(pos);
                }   // End if index in playlist
                if (item != null) {
                    boolean isStreaming = item.getTrackType().isLiveStream();
                    if (isStreaming) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(ringtoneIntent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an empty playlist carrying the name, the current shuffle mode, repeat OFF and this
     * class as owner, and publishes it through the manager's static current playlist. It then
     * starts the manager's EXPAND action with the ids of the four track resource arrays, the JSON
     * file name and a request to save afterwards, and shows the refresh spinner. The reply arrives
     * at PlaylistManagerReceiver as PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio93656_PlaylistManager.class);

        // Build a new playlist from the bundled track resources.
        PlaylistExpander builder = new PlaylistExpander(this);
        String playlistDir = "Radio93656/radio_playlist_462095_378700_93656";
        // setTracks is not called here, unlike in onCreate; the resource array ids travel in the
        // intent instead.
        Playlist newPlaylist = builder.setName(playlistDir)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaybackMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio93656_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93656_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93656_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93656_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93656_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93656_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When no playlist could be built, the list is redrawn with whatever playlist the
            // activity already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Persists the scroll position as the first visible row plus that row's pixel offset; row 5
     * scrolled 12 px up is saved as 5 and -12, which refreshList feeds back to
     * setSelectionFromTop. The playback state name and current index are stored too when a
     * playlist exists.
     */
    private void saveListState() {
        ListView list = getListView();
        int position = list.getFirstVisiblePosition();
        View view = list.getChildAt(0);
        // An empty list has no first child, so the offset defaults to 0.
        int top = (view == null) ? 0 : view.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }   // End if have playlist backing this list
                editor.commit();
            }   // End if have persistence Editor
        }   // End if have persistence settings
    }

    /**
     * Installs a PlaylistAdapter on the first call and afterwards only swaps its playlist. It then
     * restores the scroll position saved by saveListState and handles first-launch playback. A
     * null list makes it do nothing.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93656);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }   // End if have PlaylistAdapter
            }   // End else need to replace adapter

            // With nothing saved yet, both values default to 0, which scrolls to the top.
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int position = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(position, top);
            }   // End if have persistence settings

            // On the first load of a new instance, start playing the first track if needed.
            if (needsInitialLoad && (playlist != null) && (audioService != null)) {
                boolean isPlayingThis = playlist.matches(audioService.getPlaylist());
                // Track 0 starts when the service is idle, or when it is busy with a playlist that
                // does not match this one; a service already on this playlist is left alone.
                if (audioService.isIdle() || (audioService.isActive() && !isPlayingThis)) {
                    playTrack(0);
                }   // End if service is in play state
                // The flag is cleared even when nothing was started, so autoplay happens at most
                // once per fresh instance; it stays set only while the playlist or the service is
                // still missing.
                needsInitialLoad = false;
            }   // End if first time through for this instance, and we have a playlist & audio service
        }   // End if have a list to load
    }

    /**
     * Compares playlists only: true when the service and the playlist both exist and match,
     * whether or not the service is actually producing sound.
     */
    final boolean isServicePlayingPlaylist() {
        boolean match = false;
        if ((audioService != null) && (playlist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (playlist.matches(servicePlaylist)) {
                match = true;
            }   // End if current recorded playlists match
        }   // End if we have a service
        return match;
    }

    /**
     * The pause button is shown and the play button hidden only when showPause is true and the
     * service holds this playlist; in every other case it is the other way round. Missing buttons
     * are looked up again on each call.
     */
    void updatePlayPauseButtons(boolean showPause) {
        boolean isLocalAudioList = isServicePlayingPlaylist() && showPause;

        if (playButton == null) {
            ImageButton button = (ImageButton) findViewById(R.id.play);
            playButton = button;
        }

        if (playButton != null) {
            if (isLocalAudioList) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            ImageButton button = (ImageButton) findViewById(R.id.pause);
            pauseButton = button;
        }

        if (pauseButton != null) {
            if (isLocalAudioList) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fixed configuration flag; it always returns false.
     */
    static boolean hasSeekBar() {
        return false;
    }

    /** True if the given URI has a cached file on disk. */
    boolean isCached(String uri) {
        // Asks the bound cache service for the value stored under the URI, treats it as a file
        // path and checks that the file exists. It returns false without a cache service or with a
        // null or empty URI.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Selects the track, pushes the playlist to the service with auto-resume off, and starts the
     * service's play action with the track index. It needs a list adapter to be installed, since
     * getItem is called on it; with no item or no service, only the playlist index changes.
     */
    void playTrack(int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(pos);
        if ((item != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent play = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            play.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", pos);
            startService(play);
            // Forgetting the title view makes updateNowPlayingUi set the title again from the
            // service.
            trackTitleView = null;
            // Binding here covers a service that has not yet connected; once the service is bound,
            // the screen is refreshed straight away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(play, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlayingUi();
            }   // End else if not yet binding
        }   // End if position within range of backing array
    }

    /** Hands the given playlist to the service, keeping the service's current track selected. */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Without a service or a new playlist nothing happens. When the service has no playlist,
        // the new one is handed over directly.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // If the service already holds this activity's own playlist instance, index
                // recovery is skipped and only the state is copied.
                if (!servicePlaylist.isSameInstance(playlist)) {
                    // A non-matching service playlist belongs to something else, so the service
                    // keeps it untouched.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if its item there is the one
                    // the service is playing. Otherwise the new playlist is searched by item, then
                    // by URL, and the result is -1 when neither search finds it or nothing is
                    // playing. For example, a trusted index 3 selects track 3 of the new playlist.
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new playlist's own selection
                    // alone.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the state makes the new playlist report the same playback state as the
                // service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the view up only until it is found; with no elapsed-time view in the layout, the text
     * is dropped.
     */
    void setElapsedText(String text) {
        if (timeCurrentView == null) {
            TextView view = (TextView) findViewById(R.id.time_current);
            timeCurrentView = view;
        }   // End if need to load timeCurrentView
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }   // End if have timeCurrentView
    }

    static boolean showsElapsedTime() {
        return true;
    }

    /**
     * Records the text in statusText even when no view exists, so receivers can compare against it
     * and onSaveInstanceState keeps it.
     */
    void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            TextView view = (TextView) findViewById(R.id.track_title);
            trackTitleView = view;
        }   // End if need to load trackTitleView
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }   // End if have trackTitleView
    }

    static boolean showsNowPlayingText() {
        return true;
    }

    static boolean usesAudioCache() {
        return false;
    }

    /**
     * Repeat mode applied to every playlist the manager delivers; it always returns OFF.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /** Stops the progress ticker and leaves the elapsed time visible. */
    void stopProgressTicker() {
        // Until timeCurrentView has been looked up, this does nothing and the ticker keeps
        // running.
        if ((progressTicker != null) && (timeCurrentView != null)) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /** Resets the seek bar and elapsed time to the beginning. */
    void resetProgress() {
        // Looked up once here; a layout without a seek bar only gets its elapsed text reset.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }   // End if need to load seekBar from findViewById()
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedText("0:00");
    }

    void startProgressTicker() {
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    /**
     * Returns false only when a TelephonyManager exists and reports PHONE_TYPE_NONE, as on a
     * device without a phone radio; a missing manager counts as telephony.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if ((manager == null) || (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
            return true;
        }
        return false;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The message prefers the service's now-playing text,
     * skipping the no-track placeholder, plus the item URL when the item shows its location.
     * Without a service track, it uses the current item of the activity's playlist. If the message
     * is still empty, it falls back to the themed action bar title in the listening_to format.
     */
    private Intent buildShareIntent() {
        String shareMessage = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if ((title != null) && (title.length() > 0) &&
                    !title.equals(getString(R.string.no_track))) {
                shareMessage = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isLocationShown()) {
                if (shareMessage.length() > 0) {
                    shareMessage += " ";
                }   // End if need to separate from existing text
                shareMessage += item.getUrl();
            }   // End if current item shows its URI
        } else if (playlist != null) {
            // An index of -1 means nothing is selected, so the message stays empty for the
            // fallback below.
            if (playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareMessage = buildNowPlayingText(item);
            }
        }   // End if we have a service

        if (shareMessage.length() == 0) {
            String title = ActionBarHelper.getTitle(this, themeId);
            shareMessage = getString(R.string.listening_to, title);
        }   // End if share message is still blank


        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return shareIntent;
    }

    /** Turn on a progress spinner in the action bar, if available. */
    private void showRefreshProgress() {
        // When the refresh item exists, the spinner shows now and nothing is left pending;
        // otherwise the request is remembered for onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /** Remove the progress spinner from the action bar, if available. */
    final void hideRefreshProgress() {
        // Works without a menu item as well, and also clears any spinner request that is still
        // pending.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final void updateNowPlayingUi() {
        // Does nothing unless the service holds this playlist.
        if ((audioService != null) && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Set "Now Playing" text
                if (trackTitleView == null) {
                    // The title is written only when the view has not been looked up yet, which
                    // playTrack and onStop arrange by clearing it.
                    String text = audioService.getNowPlayingText();
                    setTrackTitle(text);
                }   // End if needed to load TextView for the first time

                // Set "Current position" text
                int position = audioService.getPosition();
                // A position of -1 means the service is not reporting one, and 0:00 is shown
                // instead; otherwise TimeFormatter formats the value.
                if (position != -1) {
                    String minSec = TimeFormatter.format(position);
                    setElapsedText(minSec);
                } else {
                    setElapsedText("0:00");
                }   // End else service isn't reporting a position

                // While the service plays, the position updater is scheduled one second later on
                // the elapsed-time view's queue.
                if (audioService.isPlaying() && (timeCurrentView != null)) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }   // End if service is still playing and we have a text view
            } else {
                setElapsedText("0:00");
            }   // End else pretend position is zero

            updatePlayPauseButtons(audioService.isPlaying());
        }   // End if have an audio service and it's playing our list
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset maps the row to a playlist index. Negative results are ignored, but the click
        // still reaches the superclass.
        int pos = this.listOffset + position;
        if (pos >= 0) {
            playTrack(pos);
        }   // End if tap is a valid starting position
        super.onListItemClick(l, v, position, id);
    }   // End onListItemClick(ListView, View, int, long)

    /**
     * Dispatches control ids. Play, pause and stop need a service and become intents to it.
     * Previous and next go to the service when it holds this playlist; otherwise they move the
     * activity's playlist selection and redraw the list, or show a toast when there is no
     * playlist. The shuffle and repeat boxes toggle modes.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
                    // Without a playlist, play starts from index 0.
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }   // End if have an audio service
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }   // End if have an audio service
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }   // End if have an audio service
            } else if (viewId == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Only the local selection moves; no playback starts.
                    playlist.moveToPrevious();
                    @SuppressWarnings("rawtypes")
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }   // End if have an adapter
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    @SuppressWarnings("rawtypes")
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }   // End if have an adapter
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else {
                // Shuffle flips between SEQUENTIAL and SHUFFLE as judged by getPlaybackMode, so
                // without a playlist or a service the mode counts as SEQUENTIAL and shuffle turns
                // on.
                if (viewId == R.id.indicator_shuffle_box) {
                    if (getPlaybackMode() == PlaylistMode.SEQUENTIAL) {
                        setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                } else if (viewId == R.id.indicator_repeat_box) {
                    // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, and
                    // setRepeatMode saves and announces each step. Without a playlist, the cycle
                    // starts from OFF.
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
                    }   // End Switch based on repeat mode
                } 
            }
        }   // End if v is not null
    }   // End onClick()
 
    /**
     * Publishes the playlist through the manager's static current playlist before starting the
     * SAVE action, using the same JSON file name that loading and expanding use.
     */
    void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.SAVE", null,
                            this, Radio93656_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93656_playlist.json");
        Radio93656_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }


    /**
     * Handles context menu choices. The item id carries the list position given in
     * onCreateContextMenu, and the group id picks the action. Groups 1 to 3 set a ringtone,
     * notification or alarm sound, 4 shares, 6 shows track info, 11 and 12 download with or
     * without autoplay, 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 resets the
     * stored position and 19 deletes the cached file. Unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        final int pos = item.getItemId();
        if (pos != ListView.INVALID_POSITION) {
            // listOffset is added again because onCreateContextMenu stored the raw list position;
            // with offset 0, row 3 gives playlist index 3.
            int index = listOffset + pos;

            AudioItem trackItem;
            Intent intent;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }   // End if have permission
                    break;

                case 2:
                    if (notificationAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }   // End if have permission
                    break;

                case 3:
                    if (alarmAllowed) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }   // End if have permission
                    break;

                case 4:
                    if (shareAllowed) {
                        intent = null;
                        if (playlist != null) {
                            trackItem = playlist.getItem(index);
                            if (trackItem != null) {
                                String text = buildNowPlayingText(trackItem);
                                // If the built text is empty, the fallback is the themed action
                                // bar title in the listening_to format.
                                if (text.length() == 0) {
                                    text = ActionBarHelper.getTitle(this, themeId);
                                    text = getString(R.string.listening_to, text);
                                }   // End if text is blank

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }   // End if have an intent
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            trackItem.getTrackType().isLiveStream();
                            // Remembers the item for onPrepareDialog(3), which showDialog(3)
                            // triggers and which starts the metadata loader.
                            pendingInfoItem = trackItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        trackItem = playlist.getItem(index);
                    } else {
                        trackItem = null;
                    }
                    // Only cacheable tracks that are not live streams are downloaded, either
                    // directly through the bound cache service or by starting AudioCacheService
                    // with a DOWNLOAD intent. Group 11 asks for autoplay and group 12 does not.
                    if ((trackItem != null) && trackItem.isCacheable()) {
                        boolean isStream = trackItem.getTrackType().isLiveStream();
                        if (!isStream) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUrl(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        trackItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }   // End if track is not a stream
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        trackItem = playlist.getItem(index);
                    } else {
                        trackItem = null;
                    }
                    if ((trackItem != null) && trackItem.isCacheable()) {
                        boolean isStream = trackItem.getTrackType().isLiveStream();
                        if (!isStream) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUrl(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        trackItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }   // End if track is not a stream
                    }
                    break;

                case 13:   // Cancel download
                    // Without a bound cache service, this choice does nothing.
                    if ((playlist != null) && (audioCacheService != null)) {
                        trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUrl());
                        }
                    }
                    break;

                case 14:    // Play
                    playTrack(index);
                    break;

                case 15:    // Play
                    playTrack(index);
                    break;

                // Pauses only when the service holds this playlist and the chosen row is its
                // current track; other rows are ignored. Auto-resume is switched off first.
                case 16:    // Continue
                    boolean isPlayingThis = false;
                    if ((audioService != null) && (playlist != null)) {
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                isPlayingThis = true;
                            }
                        }   // End if this is the active index
                    }   // End if we have a service

                    if (isPlayingThis) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        intent = new Intent(audioService.getPauseAction(),
                                null,
                                this, audioService.getClass());
                        startService(intent);
                    }

                    break;

                // Same test as group 16, but the stop action is sent instead of pause.
                case 17:
                        isPlayingThis = false;
                        if ((audioService != null) && (playlist != null)) {
                            if (playlist.matches(audioService.getPlaylist())) {
                                if (playlist.isCurrentIndex(index)) {
                                    isPlayingThis = true;
                                }
                            }   // End if this is the active index
                        }   // End if we have a service

                        if (isPlayingThis) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            intent = new Intent(audioService.getStopAction(),
                                    null,
                                    this, audioService.getClass());
                            startService(intent);
                        }

                        break;

                // Sets the stored position for the item's key to 0 in the cache service, and also
                // rewinds the service when the row is the current track. The list is redrawn only
                // if something changed, so without a cache service a row that is not current stays
                // as it was.
                case 18:    // Start Fresh
                    if ((audioService != null) && (playlist != null)) {
                        isPlayingThis = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(index)) {
                                isPlayingThis = true;
                            }
                        }   // End if this is the active index

                        boolean resultsChanged = false;
                        if (isPlayingThis) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(index), 0);
                            }
                            resultsChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(index), 0);
                            resultsChanged = true;
                        }

                        if (resultsChanged) {
                            @SuppressWarnings("rawtypes")
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }   // End if have an adapter
                        }   // End if results changed
                    }   // End if we have a service
                    break;

                case 19:   // Delete cached file
                    if (playlist != null) {
                        trackItem = playlist.getItem(index);
                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUrl());
                            } else {
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        trackItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Returning here skips setting handled for unknown groups.
                default:
                    return super.onContextItemSelected(item);
            }
            // Every recognised group counts as handled, even when its permission flag blocked the
            // action.
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the screen in a fixed order: first the controls and their listeners, then the theme
     * and action bar and the context menu. Next it restores the saved dialog and status state,
     * then loads the playlist, sets the volume stream, runs the helper setup and records the
     * display rotation.
     */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.audio_list);

        // The radio controls live in a stub; if inflation yields no view, the stub is hidden.
        ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlStub != null) {
            controlStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root id.
            controlStub.setInflatedId(View.NO_ID);
            View inflatedView = controlStub.inflate();
            if (inflatedView == null) {
                controlStub.setVisibility(View.GONE);
            } else {
                // Set color of track title font
                TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Keep the default color.
                    }   // End if exception
                }
            }
        }

        // Control buttons
        if (playButton == null) {
            ImageButton radioPlay = (ImageButton) findViewById(R.id.play);
            playButton = radioPlay;
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            ImageButton radioPause = (ImageButton) findViewById(R.id.pause);
            pauseButton = radioPause;
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            ImageButton radioStop = (ImageButton) findViewById(R.id.stop);
            stopButton = radioStop;
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is loaded only once, so a theme id set earlier is kept.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }   // End if theme hasn't been loaded yet
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeResolver.getResourceId(this, "button_grid"));

            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }   // End if have an action bar to update

        ListView list = getListView();
        registerForContextMenu(list);
    
        // Restore track info state, if any.
        boolean infoPending;
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            pendingInfoItem = (AudioItem) icicle.getParcelable("GettingTrackInfo");
            // Info counts as pending while an item is still loading or while the dialog was
            // showing; either case changes the load below.
            infoPending = (pendingInfoItem != null) ? true : showingTrackInfo;

            // Get cached track info, if any.
            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");
            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            // Restoring the title goes through setTrackTitle, so statusText and the view agree.
            statusText = icicle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            refreshInProgress = icicle.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        } else {
            infoPending = false;
        }   // End if icicle is not null

        // Only a fresh start with no saved state may autoplay in refreshList.
        needsInitialLoad = ((icicle == null) ? true : false);

        // While the manager is already loading or expanding, no new load starts, and the running
        // one reports to PlaylistManagerReceiver.
        boolean playlistIsLoading = Radio93656_PlaylistManager.isLoadingOrExpanding(this);
        if (!playlistIsLoading) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93656_track_types, R.array.Radio93656_track_files);
            if (playlistExpandable) {
                refreshActionNeeded = true;
                // Load the last-saved copy of the playlist; force a reload while track info is pending.
                long expiryTimeMs = (!showingTrackInfo && !infoPending) ? 86400000L : 0L;

                // The max age is 86400000 ms, that is 24 hours, or 0 when track info is pending or
                // showing.
                startPlaylistLoad(expiryTimeMs);
            } else {
                // Not an expandable playlist, go ahead and create the simple one.
                PlaylistExpander builder = new PlaylistExpander(this);
                String playlistDir = "Radio93656/radio_playlist_462095_378700_93656";
                // Tracks that cannot be expanded are read straight from the four resource arrays,
                // so the list is filled right away without the manager.
                this.playlist = builder.setName(playlistDir)
                        .setTracks(this, R.array.Radio93656_track_files,
                                R.array.Radio93656_track_titles,
                                R.array.Radio93656_track_descriptions,
                                R.array.Radio93656_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaybackMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshList(list);
            }
        } else if (icicle == null) {
            // On a fresh start during a running load, only the flags are set; the playlist arrives
            // through the receiver.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93656_track_types, R.array.Radio93656_track_files);
            refreshActionNeeded = playlistExpandable;
        }

        // The spinner is shown for an expansion in progress, not for a plain load.
        if (playlistIsLoading) {
            if (Radio93656_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }   //  End if playlist manager is expanding
        }   // End if playlist manager is busy

        // Hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }   // End if have a display
    }

    /**
     * Builds the long-press menu for playlist rows only. Each entry's item id is the raw list
     * position so onContextItemSelected can find the row again, and the group id selects the
     * action. Track info is added only when the item exists, the ringtone entry only on devices
     * with telephony, and each sound or share entry only when its flag allows it.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu,
            View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The cast assumes the menu was opened on the list that onCreate registered.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed) {
                if (hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }   // End if this device has telephony service
            }   // End if app allows ringtones
            if (notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }   // End if app allows notification sound
            if (alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }   // End if app allows alarm sound

            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }   // End if app allows sharing
        }   // End if index is in the playlist

    }   // End onCreateContextMenu()

    /**
     * Creates dialogs by id: 0 is the about dialog, 2 the track info dialog whose content
     * onPrepareDialog fills, and 3 an indeterminate progress dialog shown while track info loads.
     * Other ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {

            case 0:
                dialog = AboutDialogFactory.create(this);
                break;

            case 2:
                // Show audio track information.
                Context inflaterContext = this;
                LayoutInflater infoInflater = LayoutInflater.from(inflaterContext);

                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its fields and scroll view.
                trackInfoView = infoInflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListener4(this))
                        .setOnCancelListener(new DismissCancelListener6(this));
                dialog = builder.create();
                break;

            case 3:
                ProgressDialog bar = new ProgressDialog(this);
                dialog = bar;
                bar.setMessage(getString(R.string.getting_track_info));
                bar.setIndeterminate(true);
                // Cancelling the progress dialog goes to CancelLoadListener2 with this activity.
                bar.setOnCancelListener(new CancelLoadListener2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }   // End switch on dialog ID

        return dialog;
    }   // End onCreateDialog()

    /**
     * Inflates the activity menu, then the default one. The share item is wired to a share
     * provider only when showShareAction is set, and the refresh item is kept only when
     * refreshActionNeeded is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // Load buttons specific to this activity.
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider p = (ShareActionProvider) item.getActionProvider();
                if (p != null) {
                    p.setShareHistoryFileName("share_history.xml");
                    Intent share = buildShareIntent();
                    p.setShareIntent(share);
                }
            }   // End if have a menu item with an ActionProvider
        } else {
            menu.removeItem(R.id.share);
        }   // End if show share action button

        // Inflate standard buttons
        inflater.inflate(R.menu.default_options_menu, menu);

        // Keeping the refresh item lets showRefreshProgress and hideRefreshProgress swap its
        // action view; a spinner requested before the menu existed starts here.
        if (refreshActionNeeded) {
            MenuItem item = menu.findItem(R.id.refresh);
            this.refreshMenuItem = item;
            // Turn on the spinner (if needed)
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }   // End onCreateOptionsMenu()
    
    /**
     * Cancels a running info load and drops the references to the service, the pending item and
     * the album art drawables, so they are not held after destruction.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService cachedService = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }   // End if download was in progress
        pendingInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }   // End if disposing of album art view
    }

    /**
     * Stop, refresh and share are always handled. Shuffle changes are applied but reported as
     * unhandled, so they still reach ActionBarHelper and the superclass. Repeat choices are
     * handled only when there is a playlist. goto_current_track always shows the no-current-track
     * toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            // Saves the scroll position before expanding, so the redrawn list can return to it.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            default:
                handled = false;
                break;
        }

        // Evaluated left to right, so a handled item never reaches ActionBarHelper or the
        // superclass.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // Saving here keeps the scroll position for refreshList when the user returns.
        saveListState();

        retainingConfig = false;
    }

    /**
     * For dialog 2, fills the title, artist, album, year, shoutcast and description from the saved
     * strings. Each section, with its heading and line, is shown only when its text is non-empty,
     * and a missing title shows the no-title string. For dialog 3, starts the loader that fetches
     * those details for pendingInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView trackTitle = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (trackTitle != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            trackTitle.setText(trackInfoTitle);
                        } else {
                            trackTitle.setText(getString(R.string.track_has_no_title));
                        }   // End if no title provided
                    }   // End if have a title view

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }   // End if have an artist heading view
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }   // End if have an top line

                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }   // End if have an artist view
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }   // End if have an artist heading view
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }   // End if have an top line

                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }   // End if have an artist view
                    }   // End if no artist provided


                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }   // End if have an album heading view
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }   // End if have an top line

                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }   // End if have an album view
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }   // End if have an album heading view
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }   // End if have an top line
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }   // End if have an album view
                    }   // End if no album provided

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }   // End if have an year heading view
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }   // End if have an top line

                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }   // End if have an year view
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }   // End if have an year heading view
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }   // End if have an top line
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }   // End if have an year view
                    }   // End if no year provided

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }   // End if have an shoutcast heading view
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }   // End if have an top line

                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }   // End if have an shoutcast view
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }   // End if have an shoutcast heading view
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }   // End if have an top line

                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }   // End if have an shoutcast view
                    }   // End if no shoutcast provided

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }   // End if have an description heading view
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }   // End if have an top line

                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);
                            // Restore the scroll position once the view is laid out.
                            ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                Runnable scrollerTask = new ScrollPositionRunnable(this, scroller);
                                scroller.post(scrollerTask);
                            }   // End if have a scroller to tell where to scroll
                        }   // End if have an description view
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }   // End if have an description heading view
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }   // End if have an top line
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }   // End if have an description view
                    }   // End if no description provided
                }   // End if have track info view
            }   // End if showing track info

        } else if (id == 3) {
            // Picks a loader by track kind: live streams go through RemoteInfoTask on the URL,
            // assets through MediaMetadataTask on an asset descriptor, and other files through
            // FileLoadTask. Each loader is stored in infoLoadTask so onDestroy can cancel it.
            if (pendingInfoItem != null) {
                final AudioItem task = pendingInfoItem;
                if (task.getTrackType().isLiveStream()) {
                    pendingInfoItem = task;
                    MetadataCallback93656 callback = new MetadataCallback93656(this, task);

                    // Read the metadata from the remote stream.
                    RemoteInfoTask meta = new RemoteInfoTask(callback);
                    infoLoadTask = meta;
                    meta.execute(new String[]{task.getUrl()});
                } else {
                    pendingInfoItem = task;
                    StreamInfoCallback4 callback = new StreamInfoCallback4(this, task);

                    if (task.isAsset()) {
                        MediaMetadataTask media = new MediaMetadataTask(callback);
                        infoLoadTask = media;

                        try {
                            String fileUri = task.getUrl();
                            // Assets live under the playlist folder when one is set, so folder
                            // radio and URL a.mp3 open radio/a.mp3.
                            String workingDirectory = (playlist != null) ? playlist.getFolder() : null;
                            if ((workingDirectory != null) && !("".equals(workingDirectory))) {
                                fileUri = workingDirectory + "/" + fileUri;
                            }   // Prepend working directory

                            AssetFileDescriptor afd = getAssets().openFd(fileUri);
                            media.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            infoLoadTask = null;
                            pendingInfoItem = null;

                            if (mainHandler != null) {
                                mainHandler.post(new ShowInfoRunnable2(this, task));
                            }   // End if can run action on UI thread
                        }   // End if missing file
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(callback);
                        infoLoadTask = fileTask;

                        String fileUri = task.getUrl();
                        fileTask.execute(new String[]{fileUri});
                    }
                }   // End else not a live stream
            } else if (mainHandler != null) {
                // With no item to load, TrackInfoErrorRunnable7 is posted to the main thread.
                mainHandler.post(new TrackInfoErrorRunnable7(this));
            }   // End if there's a pending item
        }
    }   // End onPrepareDialog()


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return to the activity, an expandable playlist is refreshed according to the manager's
     * last status: EXPANDED starts a new expansion, SAVED a load with a 24-hour max age, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93656_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long expiryTimeMs = 86400000L;
                startPlaylistLoad(expiryTimeMs);
            }   // End if need to refresh the playlist
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle icicle) {
        super.onRestoreInstanceState(icicle);
        // The list scroll state is kept until onResume can apply it to the list.
        listState = icicle.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        if (listState != null) {
            final ListView list = getListView();
            list.onRestoreInstanceState(listState);
            listState = null;
        }   // End if have a saved state to restore

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back: the list scroll state,
     * the pending info item, the dialog flag and scroll offset, the six info strings, the spinner
     * and refresh flags, expandability and the status text.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        final ListView list = getListView();
        listState = list.onSaveInstanceState();
        icicle.putParcelable("listState", listState);

        if (pendingInfoItem != null) {
            icicle.putParcelable("GettingTrackInfo", pendingInfoItem);
        }   // End if info still loading

        icicle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the dialog is showing; otherwise onCreate
        // defaults it to 0.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollerView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollerView != null) {
                    trackInfoScrollY = scrollerView.getScrollY();
                    icicle.putInt("TrackInfoScrollY", trackInfoScrollY);
                }   // End if have a scroll view
            }   // End if have a dialog layout
        }   // End if showing cached track info
        icicle.putString("TrackInfoTitle", trackInfoTitle);
        icicle.putString("TrackInfoAlbum", trackInfoAlbum);
        icicle.putString("TrackInfoArtist", trackInfoArtist);
        icicle.putString("TrackInfoYear", trackInfoYear);
        icicle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        icicle.putString("TrackInfoDescription", trackInfoDescription);

        icicle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        icicle.putBoolean("NeedRefreshAction", refreshActionNeeded);
        icicle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        icicle.putString("StatusText", statusText);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Reads the play mode, binds the audio service unless it is bound or binding, registers each
     * of the three receivers once, then refreshes the now-playing display. The null checks stop a
     * second registration while a receiver is still held.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);

        playbackMode = PodcastPreferences.getPlayMode(this);

        // Connect to the audio service.
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;

            // The bind intent uses the START action and PLAYER_TYPE 3, the same player type the
            // play button sends.
            Intent service = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }   // End if service isn't bound yet

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio93656$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }   // End if need to register audioServiceReceiver

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio93656$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }   // End if need to register ringtone receiver


        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio93656$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Shows the service's current state right away, since the receivers were unregistered
        // while the activity was stopped.
        updateNowPlayingUi();
    }   // End onStart()

    /**
     * Tears down what onStart set up. It saves an expandable playlist unless the manager is busy,
     * cancels the resolve task, unbinds the service, unregisters each receiver, forgets the cached
     * views and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Skipped while the manager is saving or expanding, so no second save starts while one is
        // running.
        if (playlistExpandable && !Radio93656_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (resolveTask != null) {
            resolveTask.cancel(true);
            resolveTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }   // End if need to disconnect from the audio service


        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }   // End if have an audioServiceReceiver registered

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }   // End if unregistering

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped, so the next lookup after a restart finds the current ones.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    /**
     * Starts the manager's LOAD action for the saved JSON file with the given maximum age.
     * PlaylistManagerReceiver handles the replies, and a PLAYLIST_NOT_LOADED reply leads to
     * expansion.
     */
    private void startPlaylistLoad(long expiryTimeMs) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93656.PlaylistManager.action.LOAD",
                null, this, Radio93656_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93656_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", expiryTimeMs);
        startService(intent);
    }

    /**
     * Applies the mode to the activity's playlist and the service's playlist, whichever exist. It
     * saves the mode's name under PLAYLIST_MODE in a shared preferences file separate from the
     * activity preferences used for the list position. A null or empty message shows no toast.
     */
    private void setShuffleMode(PlaylistMode mode, String statusMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }   // End if we have a playlist

        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }   // End if we have a service
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }   // End if have a service playlist

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
               editor.putString("PLAYLIST_MODE", mode.name());
               editor.commit();
            }   // End if have an editor
        }   // End if have persistent storage

        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showStatus(statusMessage);
        }   // End if have text to show
    }   // End setShuffleMode()

    /**
     * Follows the same pattern as setShuffleMode for repeat: the service, the activity's playlist
     * and the REPEAT_MODE preference all get the new mode.
     */
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }   // End if have a service

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }   // End if we have a playlist

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if(preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null) {
               editor.putString("REPEAT_MODE", mode.name());
               editor.commit();
            }   // End if have an editor
        }   // End if have persistent storage

        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showStatus(statusMessage);
        }   // End if have text to show
    }   // End setRepeatMode()

    /**
     * Reuses a single Toast, created on first use, and changes its text for each message; empty or
     * null messages are ignored.
     */
    private void showStatus(String msg) {
        if ((msg != null) && (msg.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }   // End if we dont have a toast display reference yet
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }   // End if toast was preloaded or loaded successfully
        }   // End if we have non-zero text length
    }   // End showStatus(String)
}
