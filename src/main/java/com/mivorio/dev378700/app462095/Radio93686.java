/*
 * Shows a radio track list and controls playback through a bound AudioService. onCreate either
 * asks Radio93686_PlaylistManager to load the saved JSON playlist, when the track resources are
 * expandable, or builds the playlist from resource arrays directly; manager results arrive through
 * Radio93686$PlaylistManagerReceiver. onStart binds the service and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters them. Commands reach the service as
 * startService intents built from its action strings, and its broadcasts repaint the controls
 * through Radio93686$AudioServiceReceiver. The playlist, audioService and lazily cached view
 * fields are package-visible so those receivers can change them.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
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

public class Radio93686
extends SherlockListActivity
implements View.OnClickListener {
	
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_WAIT_TRACK_INFO = 3;
    
    /**
     * Maximum age, 24 hours in milliseconds, sent with each load request as MAX_AGE_MILLISECS;
     * onCreate sends 0 instead when it restores track-info state.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /**
     * Shared preferences file holding the playlist and repeat modes as enum names; the list
     * position and last player state go to the activity's own getPreferences(0) file instead.
     */
    private static final String PREFS_NAME = "com.mivorio.dev378700.app462095.AudioActivity";
    // Position of the list view, saved when paused and restored when the list is rebuilt
    private static final String PREF_LIST_INDEX = "listIndex";
    private static final String PREF_LIST_TOP = "listTop";
    private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
    /**
     * Written by saveListPosition beside the list position whenever a playlist exists.
     */
    private static final String PREF_LAST_PLAYER_STATE = "playerState";
    private static final String PREF_LAST_TRACK_INDEX = "currentTrack";
    /**
     * Keys for the instance-state bundle written in onSaveInstanceState and read back in onCreate;
     * they carry the track info dialog contents and the refresh flags across recreation.
     */
    private static final String STATE_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String STATE_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String STATE_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String STATE_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String STATE_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String STATE_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String STATE_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String STATE_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String STATE_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    /**
     * Holds refreshInProgress, the flag that a spinner is still owed to the refresh menu item.
     */
    private static final String STATE_SHOWING_ACTION_BAR_PROGRESS = "StartProgressWhenActionReady";
    private static final String STATE_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String STATE_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATE_STATUS_TEXT = "StatusText";

	private static boolean sFirstRun = true;
    
    /**
     * One ThemeHelper shared by all instances; onCreate uses it to resolve the button_grid
     * resource for the action bar.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();

    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper, and it is then passed to
     * the later ActionBarHelper calls.
     */
    int themeId = -1;
    
    /**
     * Reloaded from PodcastPreferences in every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    
    /**
     * Cancelled and cleared in onStop.
     */
    private Cancelable pendingTask;
    
    /**
     * Created on first use and reused, so a new message replaces the one on screen instead of
     * queueing another toast.
     */
    private Toast toast = null;

    /**
     * True only when onCreate ran without saved state; updateListAdapter uses it once to auto-play
     * the first track and then clears it.
     */
    boolean initialLoad;
    /**
     * The list's playlist, shared with the receivers, which replace it when the manager loads or
     * expands one.
     */
    Playlist playlist;

    /**
     * Set in audioConnection.onServiceConnected and cleared in onDestroy; every command path
     * checks it for null first.
     */
    AudioService audioService;
    /**
     * serviceBound and serviceBinding together stop onStart and playTrackAt from binding again
     * while a connection is pending or live.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop, so it is registered at most once.
     */
    private Radio93686$AudioServiceReceiver audioServiceReceiver;
    
    private Radio93686$SetRingtoneReceiver ringtoneReceiver;
    private Radio93686$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Flags that gate the ringtone, notification, alarm and share context entries, both when the
     * menu is built and when an entry is chosen.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a
     * ShareActionProvider.
     */
    private boolean shareActionAvailable = false;
    /**
     * True when the track resources must be expanded by the manager; it selects the load path in
     * onCreate, the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Found lazily; playTrackAt and onStop set it back to null so the next updatePlaybackUi writes
     * the title again.
     */
    private TextView trackTitleView;
    
    TextView currentTimeView;

    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    
    /**
     * Inflated in onCreateDialog and kept so onPrepareDialog can fill it and onSaveInstanceState
     * can read its scroll position.
     */
    private View trackInfoView;
    /**
     * showingTrackInfo and the trackInfo values below hold the dialog's contents so they survive
     * recreation through the state bundle.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    
    /**
     * Item whose info is being fetched; onContextItemSelected sets it before showing the wait
     * dialog, and onPrepareDialog reads it to start the fetch.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch, cancelled when the wait dialog is cancelled or the activity is
     * destroyed.
     */
    Cancelable infoTask;
    BackgroundTask backgroundTask;
    /**
     * The refresh menu item, null until onCreateOptionsMenu finds it and whenever the refresh
     * action is not wanted.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner was requested before refreshItem existed; onCreateOptionsMenu applies it
     * later.
     */
    private boolean refreshInProgress;
    /**
     * Whether the refresh item stays in the options menu; onCreate sets it only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    
    // Timer to update the play position
    RepeatingTask progressTicker = new RepeatingTask(new Runnable() {
    
            @Override
            public void run() {
                // getPosition returns -1 when no position is available, and both the seek bar and
                // the time text skip that value.
                if (audioService != null) {
                    int position = audioService.getPosition();
                    if (seekBar != null && 
                        position != -1) {
                        seekBar.setProgress(position);
                    }
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    }
                }
            }
        
    });
    /**
     * Found lazily by the receivers and cleared in onStop.
     */
    SeekBar seekBar;
    
    /**
     * Added to adapter positions to turn them into playlist indices in onListItemClick and the
     * context menu handlers.
     */
    private int listOffset;
    
    /**
     * List view state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;
    
    /**
     * Set when cacheConnection connects; the cache context actions fall back to startService
     * intents while it is null.
     */
    AudioCacheService cacheService;
    boolean cacheBound;
    
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            ServiceBinder binder =
                (ServiceBinder)service;
            // The binder must be a ServiceBinder, or the cast throws ClassCastException.
            cacheService = (AudioCacheService) binder.getService();
            cacheBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            cacheBound = false;
        }
        
    };
    
    /**
     * Created on the thread that constructs the activity; onPrepareDialog posts dialog removal and
     * toasts through it so they run after that callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int displayRotation = -1;

    private ServiceConnection audioConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This is called when the connection with the service has been
            // established, giving us the service object we can use to
            // interact with the service.
            ServiceBinder binder =
                (ServiceBinder)service;
            audioService = (AudioService) binder.getService();
            serviceBound = true;
            serviceBinding = false;
            // Hands the UI playlist to the service as soon as the connection is ready, carrying
            // over the service's current track.
            syncPlayerPlaylist(playlist);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            if (serviceBinding) {
                serviceBinding = false;
            }
            if (serviceBound) {
                serviceBound = false;
            }
        }
        
    };
    
    /**
     * Reposts itself every 1000 ms while the service is playing, updating the elapsed time; it
     * stops once playback stops or the time view is gone.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null &&
                audioService.isPlaying()) {
                if (audioService.hasCurrentTrack()) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        setCurrentTime(TimeFormatter.format(position));
                    }
                }
                if (currentTimeView != null) {
                    currentTimeView.postDelayed(this, 1000);
                }
            }
        }
    };

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;

    /**
     * Builds Title (artist, album, year) from whichever of those fields are non-empty, in that
     * order, appends the URL when the item asks for its location, and falls back to the URL when
     * the title is empty. For title Song, artist A and year 1999 with no album, the text is Song
     * (A, 1999). A null item gives an empty text, and every result is wrapped in the listening_to
     * format string.
     */
    private String getNowPlayingText(AudioItem item) {
        String nowPlaying  = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying != null && 
                    nowPlaying.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    nowPlaying += " (";
                    if (haveArtist) {
                        nowPlaying += artist;
                        if (haveAlbum) {
                            nowPlaying += (", " + album);
                        }
                        if (haveYear) {
                            nowPlaying += (", " + year);
                        }
                    } else if (haveAlbum) {
                        nowPlaying += album;
                        if (haveYear) {
                            nowPlaying += (", " + year);
                        }
                    } else if (haveYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // The URL is separated from the title part by one space.
                if (item.isLocationShown()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUrl();
                }
            } else {
                // No title: the URL stands alone, or nothing if it is also empty.
                nowPlaying = item.getUrl();
                if (nowPlaying == null ||
                        nowPlaying.length() == 0) {
                    nowPlaying = "";
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }
    
    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the position is
     * valid, the item is not a live stream and, for a ringtone, that the device has telephony;
     * each failure shows its own toast. Otherwise SetRingtoneService gets the item, the playlist
     * folder and the type, and reports back through the ringtone broadcasts.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getRingtoneTypeLabel throws for any type other than ringtone,
                        // notification or alarm, so only those three may be passed here.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)),
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Asks the manager to load the saved JSON file if it is no older than maxAge; the answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.LOAD", null, Radio93686.this, Radio93686_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93686_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Binds playlist to the list: the first call creates the adapter and later calls swap the
     * playlist into the existing one. It then restores the saved scroll position and, on the first
     * load after a fresh start, may auto-play track 0. A null list does nothing.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93686);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the row and pixel offset saved by saveListPosition; with index 5 and top
            // -12, row 5 sits 12 pixels above the list's top edge.
            SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int listIndex = settings.getInt(PREF_LIST_INDEX, 0);
                int listTop = settings.getInt(PREF_LIST_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            
            // Needs the service connected; if it is not yet, initialLoad stays true and a later
            // call can still auto-play.
            if (initialLoad &&
                playlist != null &&
                audioService != null) {
                boolean alreadyActive = playlist.matches(audioService.getPlaylist());
                // Plays track 0 when the service is idle, or when it is active on another
                // playlist; a service already holding this playlist is left alone.
                if (audioService.isIdle() ||
                    (audioService.isActive() && !alreadyActive)) {
                    playTrackAt(0);
                }
                initialLoad = false;
            }
        }
    }
    
    /**
     * Sets the mode on the UI playlist and on the service's playlist, which can be a different
     * object, stores the mode's name in PREFS_NAME and shows toastText unless it is null or empty;
     * the options menu handlers pass null to skip the toast.
     */
    private void applyPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);            
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs =
            getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastText != null &&
            toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Works like applyPlaylistMode, but the mode is set on the service itself rather than on its
     * playlist and is stored under PREF_REPEAT_MODE.
     */
    private void applyRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);            
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);            
        }
        SharedPreferences prefs =
            getSharedPreferences(PREFS_NAME, 0);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (toastText != null &&
            toastText.length() > 0) {
            showToast(toastText);
        }
    }
    
    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null &&
            text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }        
    }
    
    /**
     * Play and pause are alternatives: exactly one is shown when both views exist. Pause shows
     * only when haveCurrentTrack is true and this activity's playlist is the service's; while the
     * service plays another screen's list, play stays visible.
     */
    void updatePlayPauseButtons(boolean haveCurrentTrack) {
        boolean isPlaylistActive = haveCurrentTrack && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaylistActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaylistActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Marks position as current, then, if the adapter has an item there and the service is
     * connected, gives the service this playlist and starts playback at that index. Without a
     * connected service only the current index changes.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        // The item is read from the adapter, so the list must already have one.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null &&
            audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent =
                new Intent(audioService.getPlayAction(),
                    null, Radio93686.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            startService(intent);
            
            // Make sure the title view is updated when the AudioService starts
            trackTitleView = null;
            // If not yet bound, binds with the same intent and lets onServiceConnected sync the
            // playlist; otherwise the UI is refreshed at once.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                // UI can already be updated
                updatePlaybackUi();
            }
        }
    }
    
    /**
     * Hands uiPlaylist to the service. When the service holds a different object, that object must
     * match uiPlaylist or nothing is handed over; its current track is then carried across, by the
     * service's index when that still names its current item, else by item and then by URL. If the
     * service plays item X, stored at index 3 of uiPlaylist, uiPlaylist's current index becomes 3.
     * The playback state is copied too.
     */
    void syncPlayerPlaylist(Playlist uiPlaylist) {
        if (audioService != null &&
            uiPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // Carry the service's current track over to the new playlist
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.matches(uiPlaylist)) {
                        return;
                    }
                    int currentItemIndex = servicePlaylist.getCurrentIndex();
                    // -1 or a mismatched item means the service's index no longer names what it is
                    // playing.
                    if (currentItemIndex == -1 ||
                        !AudioItem.isSame(servicePlaylist.getItem(currentItemIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentItemIndex = uiPlaylist.indexOf(currentItem);
                            if (currentItemIndex == -1) {
                                currentItemIndex = uiPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            currentItemIndex = -1;
                        }
                    }
                    // An index that was not found (-1) leaves uiPlaylist's current index as it
                    // was.
                    if (uiPlaylist.isValidIndex(currentItemIndex)) {
                        uiPlaylist.setCurrentIndex(currentItemIndex);
                    }
                }
                uiPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(uiPlaylist);
            audioService.refreshPlaylist();
        }
    }
    
    /**
     * Finds the time view lazily and drops the text if the layout has none.
     */
    void setCurrentTime(String seconds) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(seconds);
        }
    }
    
    /**
     * Maps a RingtoneManager type to its label and throws IllegalArgumentException for anything
     * else.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String label = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                label = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                label = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                label = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return label;
    }
    
    /**
     * Last text passed to setTrackTitle; saved in the state bundle and compared with the no_track
     * string by the audio receiver.
     */
    String statusText;
    
    /**
     * Stores the text even when the title view is missing, so it can still be saved and compared.
     */
    void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds a named playlist with no tracks, puts it in the manager's static slot and asks the
     * manager to fill it from the track resource arrays and save it to the JSON file; the spinner
     * stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives. If the builder returns
     * null, a toast is shown and the list is rebound to the current playlist.
     */
    final void expandPlaylist() {
        final Intent expandIntent =
            new Intent("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.EXPAND", null,
                        getApplicationContext(), Radio93686_PlaylistManager.class);            
        final Playlist playlist =
            new PlaylistExpander(this).setName("Radio93686/radio_playlist_462095_378700_93686")
                                                  .setSource(PlaylistSource.AUTOMATIC)
                                                  .setPlaylistMode(getPlaylistMode())
                                                  .setRepeatMode(RepeatMode.OFF)
                                                  .setOwner(getClass().getName())
                                                  .build();
        if (playlist != null) {
            // PlaylistManagerReceiver reads the result back through getCurrentPlaylist from this
            // same static slot.
            Radio93686_PlaylistManager.setCurrentPlaylist(playlist);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93686_track_files);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93686_track_titles);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93686_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93686_track_types);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93686_playlist.json");
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    /**
     * Takes the mode from the UI playlist, then from the service, and falls back to SEQUENTIAL
     * when neither exists.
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
     * Saves the first visible row and its pixel offset from the list top, plus the playback state
     * name and current index when a playlist exists; an empty list saves offset 0.
     */
    private void saveListPosition() {
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        
        // Save the position of the list view
        SharedPreferences prefs =
            getPreferences(0);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(PREF_LIST_INDEX, position);
                edit.putInt(PREF_LIST_TOP, top);
                if (playlist != null) {
                    edit.putString(PREF_LAST_PLAYER_STATE, 
                        playlist.getPlaybackState().name());
                    edit.putInt(PREF_LAST_TRACK_INDEX, 
                        playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }
    
    /**
     * True only when the service is connected, a playlist exists and it matches the service's
     * playlist; most UI updates depend on this.
     */
    final boolean isPlaylistActive() {
        return audioService != null && 
               playlist != null && 
               playlist.matches(audioService.getPlaylist());
    }
    
    /**
     * A URI counts as cached when the cache service maps it to a path whose file exists; a null or
     * empty URI, or no cache service, gives false.
     */
    boolean isCached(String uri) {
        return cacheService != null &&
               uri != null &&
               uri.length() > 0 &&
               new File(cacheService.getStringValue(uri)).exists();
    }
    
    /**
     * A missing TelephonyManager counts as having telephony; only a phone type of NONE returns
     * false.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = 
            (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
    /**
     * Prefers the service's now-playing text, unless it is empty or the no_track string, plus the
     * URL when the current item asks for its location. Without a current service track it
     * describes the UI playlist's current item. If no text results, it shares the listening_to
     * string built from the action bar title.
     */
    private Intent buildShareIntent() {
        Intent shareIntent;
        String shareText = "";
        if (audioService != null &&
            audioService.hasCurrentTrack()) {                
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null &&
                trackTitle.length() > 0 &&
                !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentTrack = audioService.getCurrentItem();
            if (currentTrack != null &&
                currentTrack.isLocationShown()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += currentTrack.getUrl();
            }
        } else if (playlist != null &&
                   playlist.getCurrentIndex() != -1) {
            shareText = getNowPlayingText(playlist.getCurrentItem());
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio93686.this, themeId));
        } 
        shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }
    
    /**
     * With the menu item present the spinner replaces it now; otherwise the flag asks
     * onCreateOptionsMenu to show it once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    
    /**
     * Removes the spinner and clears any pending request for one.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Refreshes title, time and buttons only when this activity's playlist is the service's. The
     * title is written only while the view is not cached, which is why playTrackAt and onStop
     * clear that cache. A position of -1 shows 0:00, and while playing progressUpdater is
     * scheduled to tick every second.
     */
    final void updatePlaybackUi() {
        if (audioService != null            
            && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int currentTime = audioService.getPosition();
                if (currentTime != -1) {
                    setCurrentTime(TimeFormatter.format(currentTime));
                } else {
                    setCurrentTime("0:00");
                }
                // Keep refreshing the elapsed time while playing
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
    
    /**
     * Puts the current playlist into the manager's static slot and asks for it to be saved to the
     * JSON file; PLAYLIST_SAVED reports completion.
     */
    final void savePlaylist() {
        Intent saveIntent =
            new Intent("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.action.SAVE", null, 
                    Radio93686.this, Radio93686_PlaylistManager.class);
        saveIntent.putExtra(
                "com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
                "Radio93686_playlist.json");
        Radio93686_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        super.onActivityResult(requestCode, resultCode, data);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The helper runs before super, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Routes control clicks by view id; playback commands go as intents to the service's own
        // class, so each branch that needs the service first checks that it is connected.
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service is given this playlist first, so Play starts this activity's
                    // list at its current index, or at 0 when there is no playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                            3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When this playlist is the service's, the service moves; otherwise only the UI
                // playlist's current index moves and the rows are redrawn, without starting
                // playback.
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles between SEQUENTIAL and SHUFFLE and reports the new mode in a toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when there
                // is no playlist.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the list row and the group id selects the action; groups 1 to 4 and
        // 6 are the ones onCreateContextMenu adds. An id of -1 and unknown groups go to super, and
        // every handled group returns true even when its checks skip the work.
        boolean result = false;
        int objectId = item.getItemId();
        if (objectId != -1) {
            // With listOffset 0, the entry for row 2 acts on playlist index 2.
            int position = listOffset + objectId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares one row's text rather than what is playing now; with no playlist or
                    // no item there, a toast explains and nothing is sent.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem =
                                playlist.getItem(position);
                            if (audioItem != null) {
                                String shareText = getNowPlayingText(audioItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // pendingItem must be set before showDialog, because onPrepareDialog
                            // reads it to start the fetch.
                            pendingItem = audioItem;
                            showDialog(DIALOG_WAIT_TRACK_INFO);
                        }
                    }
                    break;
                // Downloads a cacheable, non-live item through the bound cache service, or through
                // a DOWNLOAD intent when it is not bound; groups 11 and 12 differ only in the last
                // flag and the AUTOPLAY extra.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null &&
                            audioItem.isCacheable() &&
                            !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent =
                                    new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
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
                        if (audioItem != null &&
                            audioItem.isCacheable() &&
                            !audioItem.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent =
                                    new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null &&
                        cacheService != null) {
                        AudioItem audioItem =
                            playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                // Pauses only when the row is the current track of the playlist the service holds;
                // group 17 does the same with stop.
                case 16:
                    if (audioService != null &&
                        playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && 
                            playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getPauseAction(),
                                null, Radio93686.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null &&
                        playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && 
                            playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            Intent intent = new Intent(audioService.getStopAction(),
                                null, Radio93686.this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                // Resets the saved position of the row's item to 0 under its item key in the
                // cache; for the service's current track the service position is reset too. Rows
                // are redrawn when the current track was reset or a cache value was written.
                case 18:
                    if (audioService != null &&
                        playlist != null) {
                        boolean saveInCache = false;
                        if (playlist.matches(audioService.getPlaylist()) && 
                            playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            saveInCache = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(position), 0);
                                saveInCache = true;
                            }
                        }
                        if (saveInCache) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the item's cached file, through the bound service or through a DELETE
                // intent.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                Intent intent =
                                    new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Returns at once, so result is not set for unknown groups.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the radio controls, wires the buttons and action bar, restores saved UI state
        // and then starts the playlist; the result arrives later through the playlist receiver
        // unless the playlist is built right here.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        
        // The stub is replaced by the radio controls layout; an inflated id of -1 (View.NO_ID)
        // lets the inflated root keep its own id.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)controls.findViewById(R.id.track_title);
                if (tv != null) {
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color
                    }
                }
            }
        }
        
        // Clicks on these three buttons go to onClick.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Long-pressing a row calls onCreateContextMenu.
        registerForContextMenu(listView);        
        
        boolean startLoading = false;
        // Restores the track info dialog state; a saved pendingItem means a fetch was interrupted
        // and forces a fresh load.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean(STATE_SHOWING_TRACK_INFO);
            pendingItem =
                (AudioItem)savedInstanceState.getParcelable(STATE_GETTING_TRACK_INFO);
            if (pendingItem != null) {
                startLoading = true;
            }
            trackInfoTitle = savedInstanceState.getString(STATE_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(STATE_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(STATE_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(STATE_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(STATE_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(STATE_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY =
                savedInstanceState.getInt(STATE_TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATE_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean(STATE_SHOWING_ACTION_BAR_PROGRESS);
            needRefreshAction = savedInstanceState.getBoolean(STATE_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(STATE_PLAYLIST_IS_EXPANDABLE);
        }
        // Only a fresh start may auto-play the first track.
        initialLoad = (savedInstanceState == null);
        
        // When the manager is idle, expandable resources are loaded from the saved file and other
        // resources are built into a playlist at once and bound; when it is busy, the activity
        // waits for its broadcast.
        if (!Radio93686_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio93686_track_types, R.array.Radio93686_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A max age of 0 is sent when the dialog was showing or a fetch was pending;
                // otherwise the 24-hour limit applies.
                long maxAgeMillis = 
                        showingTrackInfo || startLoading  ? 0L : PLAYLIST_MAX_AGE_MILLIS;
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistExpander(this).setName("Radio93686/radio_playlist_462095_378700_93686")
                   .setTracks(this, R.array.Radio93686_track_files, 
                                R.array.Radio93686_track_titles,
                                R.array.Radio93686_track_descriptions,
                                R.array.Radio93686_track_types)
                   .setSource(PlaylistSource.AUTOMATIC)
                   .setPlaylistMode(getPlaylistMode())
                   .setRepeatMode(RepeatMode.OFF)
                   .setOwner(getClass().getName())
                   .build();
                updateListAdapter(listView);
            }
        } else {
            // On a fresh start the flags come from the resources; after recreation they were
            // already restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = 
                        Playlist.isExpandable(this, R.array.Radio93686_track_types, R.array.Radio93686_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Just wait for the PlaylistManager to send the loaded intent.
            if (Radio93686_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the row's menu. Each entry's item id is the visible position, which
        // onContextItemSelected offsets by listOffset. A row outside the playlist gets no entries
        // of its own, and a null item gets a generic header and no track info entry.
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int objectId = listOffset + info.position;
        if (playlist != null && playlist.isValidIndex(objectId)) {
            AudioItem item = playlist.getItem(objectId);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs telephony, matching the check in setAsRingtone.
            if (ringtoneEnabled &&
                hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Creates the about dialog, the track info dialog, whose inflated view is kept in
        // trackInfoView, and the indeterminate wait dialog.
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater =
                    LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                
                dialog = new AlertDialog.Builder(this)
                                 .setTitle(R.string.track_info_dialog_title)
                                 .setView(trackInfoView)
                                 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                
                                     @Override
                                     public void onClick(DialogInterface dialog, int which) {
                                         // Closing the dialog either way clears the flag and the
                                         // scroll offset that onSaveInstanceState would otherwise
                                         // save.
                                         showingTrackInfo = false;
                                         trackInfoScrollY = 0;
                                     }
                                 })
                                 .setOnCancelListener(new DialogInterface.OnCancelListener() {
    
                                     @Override
                                     public void onCancel(DialogInterface dialog) {
                                         showingTrackInfo = false;
                                         trackInfoScrollY = 0;
                                     }
                                     
                                 })
                                 .create();
                break;
            case DIALOG_WAIT_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling abandons the fetch: pendingItem is dropped so it is not
                        // saved, and the running task is cancelled.
                        pendingItem = null;
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                        }
                    }
                    
                });
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the radio menu and then the default menu. The share item keeps a
        // ShareActionProvider with the current share text only when shareActionAvailable; the
        // refresh item is kept only when needRefreshAction, and a spinner requested earlier is
        // applied now.
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareActionAvailable) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Cancels any info fetch and drops the service reference and album art drawables;
        // unbinding is left to onStop.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;
        
        // Make sure the reference to AudioService is cleared to allow it to be
        // garbage collected.
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }
    
    /**
     * When an item in the list is clicked, set it as the current item
     * and start playing it.
     */
    @Override
    protected void onListItemClick(
        ListView l, View v, int position, long id) {
        
        // Negative indices are skipped, but super is still called.
        int songIndex = position + listOffset;
        if (songIndex >= 0) {
            playTrackAt(songIndex);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(),
                            null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first so updateListAdapter can restore it after the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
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
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        // Items left unhandled fall through to ActionBarHelper, then to super.
        return handled ||
               ActionBarHelper.handleOptionsItem(this, item) ||
               super.onOptionsItemSelected(item);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // Saves the list position and playback state on every pause.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingConfig = false;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For track info, the title always shows, falling back to track_has_no_title, and each of
        // the five other sections is hidden, heading and line included, when its value is null or
        // empty. For the wait dialog, the fetch for pendingItem starts here.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_ABOUT:
                break;
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && 
                    trackInfoView != null) {
                    TextView tv;
                    View headingView;
                    View lineView;
                    tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null &&
                            trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.artist_heading);
                    lineView = trackInfoView.findViewById(R.id.artist_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null &&
                        trackInfoArtist.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null &&
                        trackInfoAlbum.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null &&
                        trackInfoYear.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null &&
                        trackInfoShoutcast.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    headingView = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null &&
                        trackInfoDescription.length() > 0) {
                        if (headingView != null) {
                            headingView.setVisibility(View.VISIBLE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = 
                                (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted so it runs after the dialog has laid out
                                // the description text.
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.smoothScrollTo(0, trackInfoScrollY);
                                    }
                                });                                    
                            }
                        }
                    } else {
                        if (headingView != null) {
                            headingView.setVisibility(View.GONE);
                        }
                        if (lineView != null) {
                            lineView.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
                
            case DIALOG_WAIT_TRACK_INFO:
                // Picks the fetch by item kind: live streams ask RemoteInfoTask for stream info,
                // which yields only a song title; assets read metadata from an asset file
                // descriptor; anything else goes to FileLoadTask by URI. Each callback clears
                // infoTask and pendingItem, removes the wait dialog and shows either the info
                // dialog or a toast.
                final AudioItem item = pendingItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        pendingItem = item;
                        MetadataListener3 callback = new MetadataListener3() {
                            
                            @Override
                            public void onMetadataReceived(StreamInfo info) {
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(DIALOG_WAIT_TRACK_INFO);
                                // The empty result is compared by identity with
                                // StreamInfo.empty(), as TrackInfo.empty() is below, so only that
                                // shared instance counts as empty.
                                if (info != null && info != StreamInfo.empty()) {
                                    trackInfoTitle = info.getSongTitle();
                                    trackInfoAlbum = null;
                                    trackInfoArtist = null;
                                    trackInfoYear = null;
                                    trackInfoShoutcast = null;
                                    trackInfoDescription = null;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                } else {
                                    Toast.makeText(Radio93686.this, 
                                            R.string.unable_to_get_info_for_selected_track, Toast.LENGTH_LONG).show();
                                }
                            }
                            
                        };
                        RemoteInfoTask trackInfo = new RemoteInfoTask(callback);
                        infoTask = trackInfo;
                        trackInfo.execute(item.getUrl());
                    } else {
                        pendingItem = item;
                        final TrackInfoListener callback = new TrackInfoListener() {
                        
                            @Override
                            public void onTrackInfo(TrackInfo info) {
                                infoTask = null;
                                pendingItem = null;
                                removeDialog(DIALOG_WAIT_TRACK_INFO);
                                if (info != null && info != TrackInfo.empty()) {
                                    trackInfoTitle = info.getTitle();
                                    trackInfoAlbum = info.getAlbum();
                                    trackInfoArtist = info.getArtist();
                                    trackInfoYear = info.getYear();
                                    trackInfoShoutcast = null;
                                    trackInfoDescription = null;
                                    showingTrackInfo = true;
                                    showDialog(DIALOG_TRACK_INFO);
                                } else {
                                    Toast.makeText(Radio93686.this, 
                                            R.string.unable_to_get_info_for_selected_track, Toast.LENGTH_LONG).show();
                                }
                            }
                    
                        };
                        if (item.isAsset()) {
                            MediaMetadataTask task = new MediaMetadataTask(callback);
                            infoTask = task;
                            try {
                                // Assets are stored under the playlist's folder
                                String filename = item.getUrl();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // With folder radio and URL a.mp3 the asset opened is radio/a.mp3;
                                // a null or empty folder uses the URL as is.
                                if (folder != null && !"".equals(folder)) {
                                    filename = folder + '/' + filename;
                                }
                                task.execute(getAssets().openFd(filename));
                            } catch (IOException e) {
                                // openFd failed, so no task runs; the dialog removal and error
                                // toast are posted to run after onPrepareDialog returns.
                                e.printStackTrace();
                                infoTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            removeDialog(DIALOG_WAIT_TRACK_INFO);
                                            String message = getString(R.string.error_preparing_video_task, item.getTitle());
                                            Toast.makeText(Radio93686.this, message, Toast.LENGTH_LONG).show();
                                        }
                                        
                                    });
                                }
                            }
                        } else {
                            FileLoadTask task = new FileLoadTask(callback);
                            infoTask = task;
                            String uri = item.getUrl();
                            task.execute(uri);
                        }
                    }
                } else {
                    // Nothing is pending, for example after the fetch was cancelled; the wait
                    // dialog is removed once this callback has returned.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                removeDialog(DIALOG_WAIT_TRACK_INFO);
                                Toast.makeText(Radio93686.this, 
                                        R.string.unable_to_get_info_for_selected_track, Toast.LENGTH_LONG).show();
                            }
                            
                        });
                    }
                }
                break;
        }        
    }

    /* (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // Only expandable playlists are re-read: a saved status of EXPANDED triggers a new
        // expansion, SAVED reloads the file within the 24-hour limit, and any other status does
        // nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus =
                Radio93686_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, where it is applied to the list view.
        listState = savedInstanceState.getParcelable("listState");
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list view state, the pending fetch, the dialog contents, the refresh flags and
        // the status text. The dialog's scroll offset is read live from its ScrollView and written
        // only while the dialog is showing.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable(STATE_GETTING_TRACK_INFO, pendingItem);
        }
        outState.putBoolean(STATE_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo &&
            trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(STATE_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(STATE_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(STATE_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(STATE_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(STATE_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(STATE_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(STATE_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean(STATE_SHOWING_ACTION_BAR_PROGRESS, refreshInProgress);
        outState.putBoolean(STATE_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(STATE_PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATE_STATUS_TEXT, statusText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Binds the service unless a binding is live or pending, registers each receiver not
        // registered yet, then refreshes the playback UI; while audioService is still null, as
        // before the first connection, that refresh does nothing.
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);
        playbackMode = PodcastPreferences.getPlayMode(this);
        
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START",
                null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE",
                    3);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = 
                new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93686$AudioServiceReceiver(this);
            registerReceiver(audioServiceReceiver, intentFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93686$SetRingtoneReceiver(this);
            registerReceiver(ringtoneReceiver, filter);
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93686.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93686$PlaylistManagerReceiver(this);
            registerReceiver(playlistManagerReceiver, filter);
        }
        
        updatePlaybackUi();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the pending task, unbinds and unregisters everything onStart set up, and drops cached
        // views so they are looked up again after a restart.
        super.onStop();
        if (playlistExpandable &&
            !Radio93686_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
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
        // Clears the spinner and any pending request for one.
        hideRefreshProgress();
        
        ActivityLifecycleHelper.onStop(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
