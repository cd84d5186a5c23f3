/*
 * Runs the radio playlist screen: a list of tracks with play, pause, stop, previous, next, shuffle
 * and repeat controls that drive a bound AudioService through startService intents. onCreate
 * either builds the playlist straight from resource arrays or asks Radio93649_PlaylistManager to
 * load it, and later expand or save it, handing playlists to that service through its static
 * current playlist; replies arrive as broadcasts. onStart binds the audio service and registers
 * the three receivers, onStop unbinds, unregisters and saves, and in between the receivers write
 * this class's package-visible fields. List scroll position, shuffle and repeat modes and
 * track-info dialog contents survive recreation through preferences or the instance bundle.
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
import android.text.format.DateUtils;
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
 * Also the click listener for the play, pause and stop buttons wired in onCreate; onClick handles
 * the prev, next, shuffle and repeat ids as well.
 */
public class Radio93649 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;
    /**
     * Shared by all instances; used here only to resolve the button_grid resource when the action
     * bar is set up.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper,
     * and every later action-bar call passes it on.
     */
    int themeIndex = -1;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The playlist shown in the list. Null until onCreate builds it or the playlist receiver
     * installs one; it can be a different instance from the service's playlist, which
     * isPlayingPlaylist compares with matches.
     */
    Playlist playlist;
    /**
     * Added to each list position to get a playlist index, in list clicks and in both context-menu
     * methods.
     */
    private int positionOffset;
    /**
     * Null when no service is available; each use checks it, and onDestroy sets it back to null.
     */
    AudioService audioService;
    boolean serviceRunning;
    /**
     * When null, cache actions from the context menu are sent as intents to AudioCacheService
     * instead of being called directly.
     */
    AudioCacheService audioCacheService;
    boolean blinkVisible = false;
    SeekBar seekBar;
    TextView timeView;
    /**
     * True only for a start without saved state; updateListAdapter uses it once to decide whether
     * to auto-start track 0, and clears it only when a playlist and service are both present.
     */
    boolean initialLoad;
    /**
     * Track-info dialog state: whether the dialog is up, the values it shows and its scroll
     * offset, all saved and restored through the instance bundle so the dialog can be refilled
     * after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private View trackInfoView;
    CacheStore pendingLoader;
    /**
     * The item whose info dialog 3 is fetching; kept across recreation under GettingTrackInfo, and
     * a restored value makes onCreate load the playlist with a zero max age.
     */
    AudioItem pendingItem;
    private CacheStateUpdateTask2 loadTask;
    /**
     * The running info fetch, held so onDestroy can cancel it.
     */
    Cancelable infoTask;
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu replays
     * it, and it is saved as StartProgressWhenActionReady.
     */
    private boolean progressShowing;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it follows playlistExpandable on
     * a fresh start and is restored from the bundle otherwise.
     */
    private boolean needRefreshAction;
    /**
     * True when the resource arrays describe an expandable playlist; such a playlist lives in the
     * manager's JSON file, is reloaded in onRestart and saved in onStop.
     */
    private boolean playlistExpandable;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receivers
     * compare it with the no_track string, and onCreate puts it back into the title after
     * recreation.
     */
    String statusText;
    private MenuItem refreshMenuItem;
    /**
     * Created on the first showToast call and reused for every later message.
     */
    private Toast toast = null;
    /**
     * bindRequested stops onStart and playTrack from calling bindService again while a bind is
     * outstanding; onStop clears both flags, but only when serviceBound is true.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Each ringtone, notification, alarm and share context entry is offered and acted on only when
     * its flag is set; with these initial values only Share is offered among them.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean showShareAction = false;
    /**
     * Created with the activity, so tasks posted from onPrepareDialog run on the activity's thread
     * after that method returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; stays -1 when no display is returned.
     */
    private int displayRotation = -1;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean configChanging;
    /**
     * Each receiver field is non-null exactly while registered: onStart creates and registers it
     * only when null, and onStop unregisters it and sets it to null.
     */
    private Radio93649$SetRingtoneReceiver ringtoneReceiver;
    private Radio93649$AudioServiceReceiver audioServiceReceiver;
    private Radio93649$PlaylistManagerReceiver playlistReceiver;
    /**
     * Views looked up lazily on first use; trackTitleView is also reset in playTrack and onStop so
     * it is looked up again.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * playbackConnection is the connection passed to bindService in onStart and playTrack and to
     * unbindService in onStop.
     */
    private ServiceConnection playbackConnection = new SecondRadioPlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new SecondCacheServiceConnection(this);
    /**
     * Repeating task around SecondBlinkTask: the Paused state broadcast starts it, and Stopped,
     * Playing and Preparing stop it.
     */
    RepeatingTask progressTask = new RepeatingTask(new SecondBlinkTask(this));
    /**
     * Posted on timeView with a 1000 ms delay by updateNowPlaying each time it runs while the
     * service is playing.
     */
    Runnable progressUpdater = new SecondProgressUpdater(this);

    /**
     * Builds share text for one item: the title, then a parenthesised list of whichever of year,
     * album and artist are non-empty in that order, then the URL if the item shows its location,
     * all wrapped in the listening_to string. A null item wraps an empty string. Example: title
     * "Song", year "1999", no album, artist "Band" gives "Song (1999, Band)".
     */
    private String describeTrack(AudioItem item) {
        String description = "";
        if (item != null) {
            // Start with the track title
            description = item.getTitle();
            // Without a title the URL stands in on its own and no details or location are
            // appended; with both empty the description is an empty string.
            if (description == null || description.length() <= 0) {
                description = item.getUrl();
                if (description == null || description.length() <= 0) {
                    description = "";
                } else {
                    description = item.getUrl();
                }
            } else {
                String track = item.getYear();
                String albumTitle = item.getAlbum();
                String artist = item.getArtist();
                boolean haveTrack = false;
                if (track != null && track.length() > 0) {
                    haveTrack = true;
                }
                boolean haveAlbum = false;
                if (albumTitle != null && albumTitle.length() > 0) {
                    haveAlbum = true;
                }
                boolean haveArtist = false;
                if (artist != null && artist.length() > 0) {
                    haveArtist = true;
                }
                // Include any other relevant information, if provided
                if (haveTrack || haveAlbum || haveArtist) {
                    // Separators go only between present values, so a single value gives "(x)"
                    // with no commas.
                    description += " (";
                    if (haveTrack) {
                        description += track;
                        if (haveAlbum) {
                            description += ", " + albumTitle;
                        }
                        if (haveArtist) {
                            description += ", " + artist;
                        }
                    } else if (haveAlbum) {
                        description += albumTitle;
                        if (haveArtist) {
                            description += ", " + artist;
                        }
                    } else if (haveArtist) {
                        description += artist;
                    }
                    description += ")";
                }
                // The location is separated by a space only when there is text before it.
                if (item.isLocationShown()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUrl();
                }
            }
        }
        return getString(com.mivorio.dev378700.app462095.R.string.listening_to, description);
    }

    /**
     * Starts SetRingtoneService for the track at the given playlist index, with type one of the
     * RingtoneManager TYPE_ constants. Checks run in order: external storage mounted, playlist
     * present, valid index, not a live stream, and for TYPE_RINGTONE a telephony device; the first
     * failure shows a long toast and nothing is started. The result comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int track, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem ringtoneItem = null;
                if (playlist.isValidIndex(track)) {
                    ringtoneItem = playlist.getItem(track);
                }
                if (ringtoneItem != null) {
                    if (ringtoneItem.getTrackType().isLiveStream()) {
                        // getTypeLabel throws for a type other than alarm, notification or
                        // ringtone, so that also holds on these toast paths.
                        Toast.makeText(this, getString(com.mivorio.dev378700.app462095.R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        // Notification and alarm sounds are allowed without telephony; only
                        // TYPE_RINGTONE needs it.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            // The service gets the item, the playlist folder and the type as
                            // extras.
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", ringtoneItem);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            // A device without telephony cannot use a ringtone
                            Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(com.mivorio.dev378700.app462095.R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load Radio93649_playlist.json, passing maxAge in
     * milliseconds; the manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent load = new Intent("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.LOAD", null, this, Radio93649_PlaylistManager.class);
        load.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93649_playlist.json");
        load.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(load);
    }

    /**
     * Shows the current playlist in the list, restores the saved scroll position and, on a fresh
     * start, may begin playback. The listView argument only gates the work; the list itself is
     * taken from getListView().
     */
    public void updateListAdapter(ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only hand it the new playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.mivorio.dev378700.app462095.R.layout.audio_list_row_radio93649));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores what saveListState wrote; with nothing saved both values default to 0, the
            // top of the list.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // Auto-start happens at most once per fresh start: track 0 plays when the service is
            // idle, or when it is active on another playlist. Example: the service is playing a
            // different playlist, so isActive is true and the match is false, and track 0 starts.
            if (initialLoad && playlist != null && audioService != null) {
                boolean serviceRunning = playlist.matches(audioService.getPlaylist());
                if ((audioService.isIdle()) || (audioService.isActive() && !serviceRunning)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, which can be separate
     * objects, then stores its name under PLAYLIST_MODE in the AudioActivity preferences file;
     * commit writes synchronously. A null or empty message shows no toast.
     */
    private void setPlaylistMode(PlaylistMode newMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(newMode);
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(newMode);
        }

        // Save the new setting
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        // Let the user know what we did
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat: the service, the activity's playlist and the
     * REPEAT_MODE preference are all updated, and a toast follows only for a non-empty message.
     */
    private void setRepeatMode(RepeatMode newMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(newMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newMode);
        }

        // Save the new setting
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        // Let the user know what we did
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast: it is created with empty text on the first call, and afterwards only its
     * text changes before each show. Null or empty messages are ignored.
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
     * When both buttons exist, exactly one is visible: pause while playing, play otherwise. A true
     * argument counts only while the service is playing this activity's playlist, so playback of
     * another playlist shows play.
     */
    public void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.mivorio.dev378700.app462095.R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A URI counts as cached when the cache service is available and the path it maps the URI to
     * exists on disk; a null or empty URI, or no service, gives false.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Starts the track at trackIndex: the playlist cursor moves there, the service gets this
     * playlist with auto-resume off, and a play intent carries TRACK_INDEX. The item is read from
     * the list adapter, so the adapter must already be set; nothing is sent without an item or a
     * service.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying, which writes the title only
            // when this is null, show the new track's title.
            trackTitleView = null;
            // If the service is not bound yet, the play intent is also used to bind; otherwise the
            // display is refreshed now.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                // The audio service is already bound, so
                // update the display to show what's playing
                updateNowPlaying();
            }
        }
    }

    /**
     * Hands newPlaylist to the service while keeping the service's track and playback state. When
     * the service already has a playlist that is not the same instance as the activity's playlist
     * field, it must match newPlaylist or the method returns and the service keeps its old one.
     * Otherwise the current index is carried over and the service's state copied in before
     * setPlaylist and refreshPlaylist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist old = audioService.getPlaylist();
            if (old != null) {
                Playlist.checkState();
                // The receivers assign the new playlist to the field before calling this, so on
                // that path the check compares the service's playlist with newPlaylist itself.
                if (!old.isSameInstance(playlist)) {
                    if (!old.matches(newPlaylist)) {
                        return;
                    }
                    // Carry the playing track over to the new playlist
                    int index = old.getCurrentIndex();
                    // The old index is kept only if it still points at the service's current item;
                    // otherwise the playing item is searched for in newPlaylist, first with
                    // indexOf and then by URL. Example: old index 3 holds A but B is playing, and
                    // B at position 5 of the new playlist gives index 5; a failed search gives -1.
                    if (index == -1 || !AudioItem.isSame(old.getItem(index), audioService.getCurrentItem())) {
                        AudioItem playingItem = audioService.getCurrentItem();
                        if (playingItem != null) {
                            index = newPlaylist.indexOf(playingItem);
                            if (index == -1) {
                                // See if we can find it by file name
                                index = newPlaylist.indexOfUri(playingItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that isValidIndex rejects leaves the new playlist's current index
                    // as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Runs whenever the service had a playlist, including the same-instance case, so
                // the new playlist reports the service's state.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // With no previous playlist in the service, newPlaylist is installed unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                label = getString(com.mivorio.dev378700.app462095.R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(com.mivorio.dev378700.app462095.R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(com.mivorio.dev378700.app462095.R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return label;
    }

    /**
     * statusText is updated first so it holds the title even when the view cannot be found.
     */
    public void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.mivorio.dev378700.app462095.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Looks up time_current on first use; a missing view leaves the text unset.
     */
    public void setCurrentTime(String time) {
        if (timeView == null) {
            timeView = (TextView) findViewById(com.mivorio.dev378700.app462095.R.id.time_current);
        }
        if (timeView != null) {
            timeView.setText(time);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the Radio93649 resource arrays and
     * save it to Radio93649_playlist.json. A shell playlist with the name, automatic source,
     * current shuffle mode, repeat OFF and this class as owner is handed over through the
     * manager's static field before the service starts; the reply, PLAYLIST_EXPANDED or ERROR,
     * reaches PlaylistManagerReceiver, which ends the progress shown here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93649_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio93649/radio_playlist_462095_378700_93649")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            // The playlist is handed to the playlist manager through a static field
            Radio93649_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", com.mivorio.dev378700.app462095.R.array.Radio93649_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", com.mivorio.dev378700.app462095.R.array.Radio93649_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.mivorio.dev378700.app462095.R.array.Radio93649_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.mivorio.dev378700.app462095.R.array.Radio93649_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93649_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            // If the shell cannot be built, the user is told and the list is redrawn with whatever
            // playlist is already present.
            Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Mode lookup order: the activity's playlist, then the service, then SEQUENTIAL when neither
     * exists. Callers that replace the playlist call this first so the previous mode carries over.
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
     * Stores the first visible row and its top offset in pixels, as setSelectionFromTop in
     * updateListAdapter expects; the offset is 0 when the list has no children. Example: row 12
     * scrolled 30 px out of view saves listIndex 12 and listTop -30. These go to the activity's
     * own preferences, a separate file from the mode settings.
     */
    private void saveListState() {
        int index = getListView().getFirstVisiblePosition();
        View header = getListView().getChildAt(0);
        int top = (header == null) ? 0 : header.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // With a playlist, its playback state name and current index are stored
                    // alongside the scroll position.
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only with a service whose playlist matches this one; the receivers and controls use it
     * to tell this playlist's playback from any other.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * A missing TelephonyManager counts as telephony present; only a reported PHONE_TYPE_NONE
     * gives false.
     */
    private boolean hasTelephony() {
        boolean telephony = false;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            telephony = true;
        }
        return telephony;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. The text comes from the service's now-playing text,
     * skipped if empty or the no_track string, plus the URL when the item shows its location;
     * without a current service track it comes from describeTrack on the playlist's current item;
     * if still empty, from listening_to with the action-bar title.
     */
    private Intent createShareIntent() {
        String description = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(com.mivorio.dev378700.app462095.R.string.no_track))) {
                description = getString(com.mivorio.dev378700.app462095.R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            description = describeTrack(track);
        }

        if (description.length() == 0) {
            // Set up a default message
            description = getString(com.mivorio.dev378700.app462095.R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
    }

    private void showProgress() {
        // Turn on the progress display. (If the menu isn't ready yet,
        // record the fact for later.)
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.mivorio.dev378700.app462095.R.layout.actionbar_indeterminate_progress);
            // Clearing the flag marks the request as served, so onCreateOptionsMenu does not apply
            // it again.
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }

    final void hideProgress() {
        // Turn off the progress display
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Also drops a request still waiting for the menu, so a later onCreateOptionsMenu shows no
        // progress.
        progressShowing = false;
    }

    /**
     * Refreshes title, time and buttons from the service, only while it is playing this playlist.
     * The title is written only when trackTitleView is null, which is before its first lookup and
     * after playTrack or onStop clear it; otherwise the receivers keep it current.
     */
    final void updateNowPlaying() {
        // See whether the current playlist has an item playing
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // Make sure they see what's playing
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentPosition = audioService.getPosition();
                // -1 means the service has no position and shows as 0:00; any other value goes
                // through TimeFormatter.
                if (currentPosition != -1) {
                    // Update the display
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                // timeView can only be null here if the layout lacks time_current, since
                // setCurrentTime has just looked it up.
                if (audioService.isPlaying()) {
                    // Schedule the next time update
                    if (timeView != null) {
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the activity's playlist to Radio93649_playlist.json through the playlist manager; the
     * static field is set before the service starts so the manager finds this playlist when it
     * handles SAVE. Completion arrives as PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.action.SAVE", null, this, Radio93649_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93649_playlist.json");
        Radio93649_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper is told before the default back handling runs.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            Intent intent;
            int id = v.getId();
            // Play pushes this playlist into the service and sends the current index, or 0 without
            // a playlist; the player type extra is 3 here as in onStart.
            if (id == com.mivorio.dev378700.app462095.R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.prev) {
                // Previous and next go to the service only while it plays this playlist; otherwise
                // they just move the playlist cursor and redraw the rows without starting
                // playback, or toast when there is no playlist.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle always lands on
                // SHUFFLE or SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(com.mivorio.dev378700.app462095.R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(com.mivorio.dev378700.app462095.R.string.audio_shuffle_is_off));
                }
            } else if (id == com.mivorio.dev378700.app462095.R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; with no playlist the
                // current mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                // Move to the next repeat mode
                switch (repeatMode) {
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean retValue = true;
        // onCreateContextMenu stores the raw list position as the item ID and the action as the
        // group ID, so the offset is added here; an ID of -1 goes to the default handling.
        int position = aItem.getItemId();
        if (position != -1) {
            int adjustedPosition = position + positionOffset;
            switch (aItem.getGroupId()) {
                case 1: {
                    // Set as ringtone
                    if (ringtoneMenuEnabled) {
                        setRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    // Set as notification sound
                    if (notificationMenuEnabled) {
                        setRingtone(adjustedPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    // Set as alarm sound
                    if (alarmMenuEnabled) {
                        setRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    // Share
                    Intent intent = null;
                    // Sharing one row builds the same kind of text as createShareIntent, but from
                    // the selected item through describeTrack, and the activity is started only if
                    // an intent was built.
                    if (shareMenuEnabled) {
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(adjustedPosition);
                            if (item != null) {
                                String description = describeTrack(item);
                                if (description.length() == 0) {
                                    // Set up a default message
                                    description = getString(com.mivorio.dev378700.app462095.R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    break;
                }
                case 6: {
                    // Track info
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPosition);
                        if (item != null) {
                            item.getTrackType().isLiveStream();
                            // Opening dialog 3 makes onPrepareDialog start fetching info for
                            // pendingItem.
                            pendingItem = item;
                            showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    // Download to the cache and play
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPosition);
                        // Only cacheable items that are not live streams are downloaded; the
                        // autoplay choice, true here and false in group 12, is the last
                        // startDownload argument.
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item.getUrl(), false, true);
                            } else {
                                // Without a cache service the same request goes to
                                // AudioCacheService as a DOWNLOAD intent with FROM_URI and
                                // AUTOPLAY extras.
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    // Download to the cache without playing
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPosition);
                        if (item != null && item.isCacheable() && !item.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancel a download
                    if (playlist != null && audioCacheService != null) {
                        // Cancelling needs the cache service; there is no intent fallback here.
                        AudioItem item = playlist.getItem(adjustedPosition);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUrl());
                        }
                    }
                    break;
                }
                case 14: {
                    // Groups 14 and 15 both play the selected track, as a tap on the row does.
                    playTrack(adjustedPosition);
                    break;
                }
                case 15: {
                    playTrack(adjustedPosition);
                    break;
                }
                case 16: {
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause acts only when the selected row is the current track of the
                        // playlist the service is playing; other rows are ignored.
                        boolean handled = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            // Check to see whether this is the current song
                            if (playlist.isCurrentIndex(adjustedPosition)) {
                                handled = true;
                            }
                        }
                        if (handled) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: {
                    // Stop
                    if (audioService != null && playlist != null) {
                        // Stop follows the same rule as pause: only the service's current track in
                        // this playlist is affected.
                        boolean handled = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            // Check to see whether this is the current song
                            if (playlist.isCurrentIndex(adjustedPosition)) {
                                handled = true;
                            }
                        }
                        if (handled) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }
                case 18: {
                    // Play from the start
                    if (audioService != null && playlist != null) {
                        // For the current track the service position is reset; for any row, the
                        // stored position under its item key is set to 0 when the cache service
                        // exists. Only a row that is not current with no cache service leaves
                        // handled false, and then the list is not redrawn.
                        boolean handled = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            // Check to see whether this is the current song
                            if (playlist.isCurrentIndex(adjustedPosition)) {
                                handled = true;
                            }
                        }
                        if (handled) {
                            // This is the currently playing track, so reset it.
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            handled = true;

                            if (audioCacheService != null) {
                                // Reset the play position in the cache
                                audioCacheService.putInt(playlist.getItemKey(adjustedPosition), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                // Reset the play position in the cache
                                audioCacheService.putInt(playlist.getItemKey(adjustedPosition), 0);
                                handled = true;
                            }
                        }

                        if (handled) {
                            // Update the display to reflect the change
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    // Remove from the cache
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(adjustedPosition);
                        if (item != null) {
                            // The cached file is deleted through the service directly or, without
                            // it, through a DELETE intent.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    // Unknown groups return the default result directly rather than through
                    // retValue.
                    return super.onContextItemSelected(aItem);
            }
        } else {
            retValue = super.onContextItemSelected(aItem);
        }
        return retValue;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.mivorio.dev378700.app462095.R.layout.audio_list);

        // Hook up the playback controls
        ViewStub controlsView = (ViewStub) findViewById(com.mivorio.dev378700.app462095.R.id.music_controls);
        if (controlsView != null) {
            // Switch in the proper music controls.
            controlsView.setLayoutResource(com.mivorio.dev378700.app462095.R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ID from their own layout.
            controlsView.setInflatedId(-1);
            View controls = controlsView.inflate();
            if (controls != null) {
                TextView view = (TextView) controls.findViewById(com.mivorio.dev378700.app462095.R.id.track_title);
                if (view != null) {
                    try {
                        // The title colour is parsed from a fixed string; an
                        // IllegalArgumentException keeps the layout's colour.
                        int color = ColorParser.parseColor("#bebebe");
                        view.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            } else {
                // If inflation gives no view, the stub is hidden.
                controlsView.setVisibility(View.GONE);
            }
        }
        // Play, pause and stop all route to onClick; buttons missing from the layout are skipped.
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

        // Set up the action bar
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        boolean startedTrackInfo = false;

        if (savedInstanceState != null) {
            // Restore state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A restored pending item means dialog 3 was fetching info when the activity was
            // recreated.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                startedTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            // The saved title is shown at once, before any service broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a start without saved state may auto-play in updateListAdapter.
        initialLoad = savedInstanceState == null;
        // Load the playlist information into memory
        if (!Radio93649_PlaylistManager.isLoadingOrExpanding(this)) {
            // When the manager is not already busy with this playlist, the resource arrays decide
            // the source: an expandable playlist is loaded from the manager's file, otherwise it
            // is built here.
            playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev378700.app462095.R.array.Radio93649_track_types, com.mivorio.dev378700.app462095.R.array.Radio93649_track_files);
            if (playlistExpandable) {
                // We need to load it from a file
                needRefreshAction = true;
                long maxAge;
                // maxAge is 0 when the track-info dialog is showing or was being fetched, and one
                // day (86,400,000 ms) otherwise.
                if (showingTrackInfo || startedTrackInfo) {
                    maxAge = 0;
                } else {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }
                // Load the playlist
                loadPlaylist(maxAge);
            } else {
                // Build the playlist from the resources
                playlist = new PlaylistExpander(this)
                        .setName("Radio93649/radio_playlist_462095_378700_93649")
                        .setTracks(this, com.mivorio.dev378700.app462095.R.array.Radio93649_track_files,
                                com.mivorio.dev378700.app462095.R.array.Radio93649_track_titles,
                                com.mivorio.dev378700.app462095.R.array.Radio93649_track_descriptions,
                                com.mivorio.dev378700.app462095.R.array.Radio93649_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                // A resource-built playlist is shown right away, with no manager broadcast
                // involved.
                updateListAdapter(listView);
            }
        } else {
            // The playlist manager is already loading or expanding the playlist
            if (savedInstanceState == null) {
                // While the manager is busy, its pending broadcast delivers the playlist; on a
                // fresh start the expandable flag is computed here because no saved value exists.
                playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev378700.app462095.R.array.Radio93649_track_types, com.mivorio.dev378700.app462095.R.array.Radio93649_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Expansion shows the refresh progress; a plain load does not.
            if (Radio93649_PlaylistManager.isExpanding(this)) {
                // Start a progress indicator
                showProgress();
            }
        }
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);
        // Remember the current display rotation
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // displayRotation stays at -1 when no display is returned.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds for the ListView registered in onCreate, whose menus carry
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo contextInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // index is the playlist index, but each entry uses contextInfo.position as its item ID,
        // and onContextItemSelected adds positionOffset back.
        int index = contextInfo.position + positionOffset;
        // No entries are added without a playlist or for a position outside it.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Let the 'trackInfo' menu item have a number equal to the list position
                menu.add(6, contextInfo.position, 0, com.mivorio.dev378700.app462095.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.mivorio.dev378700.app462095.R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && (hasTelephony())) {
                // Only offer ringtones on devices with telephony
                menu.add(1, contextInfo.position, 0, com.mivorio.dev378700.app462095.R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, contextInfo.position, 0, com.mivorio.dev378700.app462095.R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, contextInfo.position, 0, com.mivorio.dev378700.app462095.R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, contextInfo.position, 0, com.mivorio.dev378700.app462095.R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds dialogs by ID: 0 about, 2 track info, 3 progress while info is fetched; their
     * contents are filled in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                // About dialog
                dialog = AboutDialogFactory.create(this);
                break;
            }
            case 2: {
                // Track info dialog
                LayoutInflater li = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = li.inflate(com.mivorio.dev378700.app462095.R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(com.mivorio.dev378700.app462095.R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClick(this))
                        .setOnCancelListener(new ClearFlagOnCancel(this))
                        .create();
                break;
            }
            case 3: {
                // Progress while the track info is retrieved
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.mivorio.dev378700.app462095.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.mivorio.dev378700.app462095.R.menu.radio_list_options_menu, menu);
        // The share item gets a ShareActionProvider with a prepared intent only when
        // showShareAction is set; otherwise the item is removed.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(com.mivorio.dev378700.app462095.R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent sendIntent = createShareIntent();
                    provider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(com.mivorio.dev378700.app462095.R.id.share);
        }
        inflater.inflate(com.mivorio.dev378700.app462095.R.menu.default_options_menu, menu);

        // refreshMenuItem is set before showProgress is replayed, so a request recorded while the
        // menu did not exist goes to this item; without a refresh action the field is cleared and
        // showProgress can only record requests.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.mivorio.dev378700.app462095.R.id.refresh);
            if (progressShowing) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.mivorio.dev378700.app462095.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;

        // A running info fetch is cancelled with interruption allowed and cleared along with
        // pendingItem.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;

        // Discard graphics resources.
        if (albumArtView != null) {
            // Drawables are detached from the album-art view before the reference is dropped.
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Tapping a row plays it; the list position plus positionOffset gives the playlist index, and
     * negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // See what they clicked
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        // Items left unhandled fall through to ActionBarHelper and then to the default handling.
        switch (item.getItemId()) {
            case com.mivorio.dev378700.app462095.R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                isHandled = true;
                break;
            }
            case com.mivorio.dev378700.app462095.R.id.refresh: {
                // Refresh saves the scroll position before expanding, so updateListAdapter can
                // restore it when the new playlist arrives.
                saveListState();
                expandPlaylist();
                isHandled = true;
                break;
            }
            case com.mivorio.dev378700.app462095.R.id.share: {
                Intent sendIntent = createShareIntent();
                startActivity(sendIntent);
                isHandled = true;
                break;
            }
            // The shuffle items change the mode but leave isHandled false, so they also pass on to
            // ActionBarHelper and the default handling.
            case com.mivorio.dev378700.app462095.R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case com.mivorio.dev378700.app462095.R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case com.mivorio.dev378700.app462095.R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    isHandled = true;
                }
                break;
            case com.mivorio.dev378700.app462095.R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    isHandled = true;
                }
                break;
            case com.mivorio.dev378700.app462095.R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    isHandled = true;
                }
                break;
            case com.mivorio.dev378700.app462095.R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                if (!isHandled) {
                    Toast.makeText(this, com.mivorio.dev378700.app462095.R.string.no_current_track, Toast.LENGTH_LONG).show();
                    isHandled = true;
                }
                break;
            default:
                break;
        }
        if (!isHandled) {
            isHandled = ActionBarHelper.handleOptionsItem(this, item);
            if (!isHandled) {
                isHandled = super.onOptionsItemSelected(item);
            }
        }
        return isHandled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Remember where they were scrolled to
        saveListState();

        // configChanging is reset on each pause; onRetainNonConfigurationInstance sets it again
        // during a configuration change.
        configChanging = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: {
                // Filled only while the dialog is marked as showing and its view exists. Each
                // optional field below shows its heading, divider line and text when non-empty and
                // hides all three otherwise.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.title_text);
                    if (titleText != null) {
                        String title = trackInfoTitle;
                        // An empty title is replaced with the track_has_no_title string.
                        if (title == null || title.length() <= 0) {
                            title = getString(com.mivorio.dev378700.app462095.R.string.track_has_no_title);
                            titleText.setText(title);
                        } else {
                            titleText.setText(title);
                        }
                    }
                    String artist = trackInfoArtist;
                    View artistHeading = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.artist_text);
                    if (artist != null && artist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(artist);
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
                    String album = trackInfoAlbum;
                    View albumHeading = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.album_text);
                    if (album != null && album.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(album);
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
                    String year = trackInfoYear;
                    View yearHeading = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.year_text);
                    if (year != null && year.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(year);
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
                    String shoutcast = trackInfoShoutcast;
                    View shoutcastHeading = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.shoutcast_text);
                    if (shoutcast != null && shoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(shoutcast);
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
                    String description = trackInfoDescription;
                    View descriptionHeading = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.description_text);
                    if (description != null && description.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(description);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.scrollview);
                            // Posting defers the scroll until after this method returns and the
                            // view has taken the new text.
                            if (scrollView != null) {
                                // Reset the scroll position, once we get a chance
                                scrollView.post(new ScrollToPositionTask6(this, scrollView));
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
                break;
            }
            case 3: {
                // Dialog 3 starts the info fetch for pendingItem: live streams are queried by URL
                // with a Shoutcast listener, assets through a file descriptor, and other items by
                // loading the URL; each task is kept in infoTask.
                if (pendingItem != null) {
                    AudioItem item = pendingItem;
                    if (item.getTrackType().isLiveStream()) {
                        // Get metadata from the stream
                        pendingItem = item;
                        SecondShoutcastMetadataListener listener = new SecondShoutcastMetadataListener(this, item);
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        infoTask = task;
                        task.execute(item.getUrl());
                    } else {
                        // Get metadata from the local media file
                        pendingItem = item;
                        SecondTrackInfoReceiver listener = new SecondTrackInfoReceiver(this, item);
                        if (item.isAsset()) {
                            MediaMetadataTask task = new MediaMetadataTask(listener);
                            infoTask = task;
                            String fileName = item.getUrl();
                            // An asset path is prefixed with the playlist folder when one is set,
                            // e.g. folder "music" and URL "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor descriptor;
                            try {
                                descriptor = getAssets().openFd(fileName);
                                task.execute(descriptor);
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch state is cleared and
                                // SecondShowTrackInfoTask is posted for the item instead.
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new SecondShowTrackInfoTask(this, item));
                                }
                            }
                        } else {
                            FileLoadTask task = new FileLoadTask(listener);
                            infoTask = task;
                            task.execute(item.getUrl());
                        }
                    }
                } else {
                    // We've encountered an unexpected state, so just dismiss the dialog
                    if (handler != null) {
                        // The posted task runs after this method returns, once the dialog is up.
                        handler.post(new DismissAndToastError(this));
                    }
                }
                break;
            }
            default:
                break;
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

            // On return to an expandable playlist the manager's stored status decides: EXPANDED
            // runs expansion again, SAVED reloads the file with a one-day max age, and any other
            // status changes nothing.
            PlaylistStatus status = Radio93649_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume, where the list restores its scroll state once.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Scroll to the most recent position
        if (listState != null) {
            // Cleared after use so a later resume does not jump back to this position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; the next onPause
        // clears it.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Remember where they were scrolled to
        listState = getListView().onSaveInstanceState();
        // The list state is also kept in the field; the keys written here match those read in
        // onCreate and onRestoreInstanceState.
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing; otherwise no scroll key
        // is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(com.mivorio.dev378700.app462095.R.id.scrollview);
            if (view != null) {
                int y = view.getScrollY();
                trackInfoScrollY = y;
                outState.putInt("TrackInfoScrollY", y);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        // The pending progress flag is saved so progress requested before the menu existed is
        // still shown after recreation.
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        // Make sure the action bar is displaying properly
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayMode(this);
        // Bind to the audio service unless already bound
        if (!serviceBound && !bindRequested) {
            // bindRequested is set before binding so neither onStart nor playTrack binds twice;
            // the START intent with player type 3 is only used to bind here, not started.
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // Make sure we are receiving service status information
        if (audioServiceReceiver == null) {
            // Each receiver is created and registered only when its field is null, so a start
            // registers it once; every filter also carries CATEGORY_DEFAULT.
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93649$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93649$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93649.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio93649$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Make sure any current information is reflected in the display
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Radio93649_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Stop any running tasks
        if (loadTask != null) {
            // Any load task is cancelled and dropped.
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbind from the audio service
        if (serviceBound) {
            // Unbinding resets both flags so the next onStart binds again.
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        // Stop listening for changes in service status
        if (audioServiceReceiver != null) {
            // Receivers are unregistered and nulled, matching onStart's register-when-null rule.
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Remove references to fields that are no longer valid
        trackTitleView = null;
        // The seek bar is dropped too, so the Stopped broadcast branch looks it up again after a
        // restart.
        seekBar = null;
        // Release the progress indicator
        hideProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
