/*
 * Shows the radio playlist in a list screen and drives the shared AudioService through
 * start-service intents. The service reports back through broadcasts handled by three receivers
 * that onStart registers and onStop unregisters. The playlist is either built at once from
 * string-array resources or, when expandable, loaded or expanded by Radio93712_PlaylistManager,
 * whose results the playlist receiver installs through syncServicePlaylist and updateListAdapter.
 * View references are looked up lazily and cleared in onStop. List scroll position, shuffle mode
 * and repeat mode are kept in shared preferences.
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

public class Radio93712 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * May be null; each use in this class is preceded by a null check, either directly or through
     * isServicePlayingPlaylist.
     */
    AudioService audioService;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Toast toast = null;
    /**
     * Added to list positions to get playlist indexes; at its default of 0, row n is playlist item
     * n.
     */
    private int listOffset;
    boolean serviceBound = false;
    /**
     * Set when bindService is called; together with serviceBound it stops onStart from binding
     * again, and onStop clears it together with serviceBound.
     */
    private boolean bindPending = false;
    /**
     * True only after a fresh onCreate. The first updateListAdapter call that finds both a
     * playlist and a service may start track 0, then clears it.
     */
    boolean pendingSync;
    /**
     * These flags gate both the context menu entries and their handlers in onContextItemSelected.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;
    /**
     * When false, onCreateOptionsMenu removes the share action item instead of wiring a share
     * provider.
     */
    private boolean showShareAction = false;
    boolean blinkVisible = false;
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    Playlist playlist;
    /**
     * Keeps the refresh item in the options menu; onCreate sets it only when the playlist can be
     * expanded.
     */
    private boolean needRefreshAction;
    /**
     * Non-null only while the menu shows a refresh item; showRefreshProgress needs it to display
     * the spinner.
     */
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    /**
     * Records a refresh that began before the menu item existed, so onCreateOptionsMenu can show
     * the spinner later; it is also saved across recreation.
     */
    private boolean refreshInProgress;
    private PlayerType playbackType = PlayerType.STREAM;
    Cancelable infoTask;
    /**
     * -1 until onCreate asks ActionBarHelper for the theme, so the theme is computed once per
     * instance.
     */
    int themeStyle = -1;
    private boolean retainingConfig;
    /**
     * List scroll state, restored in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;
    /**
     * Item whose details are being fetched for the track info dialog. It and the trackInfo fields
     * below are saved in onSaveInstanceState and read back in onCreate.
     */
    AudioItem trackInfoItem;
    boolean showingTrackInfo;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    String trackInfoTitle;
    private View trackInfoView;
    int trackInfoScrollY;
    private Radio93712$AudioServiceReceiver audioServiceReceiver;
    private Radio93712$SetRingtoneReceiver ringtoneReceiver;
    private Radio93712$PlaylistManagerReceiver playlistReceiver;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    CacheStore trackListTask;
    /**
     * Repeating task built in the constructor. Paused broadcasts, and a paused service after a
     * playlist load, start it; the other state broadcasts stop it.
     */
    RepeatingTask progressTimer;
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable progressRunnable;
    private static boolean wideLayout = true;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    /**
     * Last text passed to setTrackTitle, kept even when no title view exists; the receivers
     * compare it with the no_track string.
     */
    String statusText;
    private ImageView albumArtView;
    private RadioCacheSyncTaskAlt expandTask;
    private static ThemeHelper actionBarHelper = new ThemeHelper();

    /**
     * Both connection objects get this activity at construction; playbackConnection is the one
     * passed to bindService and unbindService.
     */
    private ServiceConnection playbackConnection = new RadioPlayerConnection2(this);

    private ServiceConnection playlistConnection = new RadioCacheConnection2(this);

    /**
     * The repeating task and progress runnable are created here, before onCreate, and kept for the
     * activity's whole life.
     */
    public Radio93712() {
        progressTimer = new RepeatingTask(new RadioBlinkRunnable2(this));
        progressRunnable = new RadioProgressUpdater2(this);
    }

    /**
     * Builds the listening_to text for one item. With no title it uses the URL alone, or an empty
     * string, and appends nothing else. With a title it starts from the title, then appends a
     * bracketed list that begins with the title again, since hasTitle holds in this branch,
     * followed by album and artist when present. The URL follows after a space when
     * isLocationShown is true. For example, title Song, album Best and no artist give Song (Song,
     * Best). A null item passes an empty string to the format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";
        if (item != null) {
            nowPlaying = item.getTitle();
            if (nowPlaying == null || nowPlaying.length() <= 0) {
                String title = item.getUrl();
                if (title != null && title.length() > 0) {
                    nowPlaying = item.getUrl();
                } else {
                    nowPlaying = "";
                }
            } else {
                String title = item.getTitle();
                String album = item.getAlbum();
                String artist = item.getArtist();
                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;                    
                if (hasTitle || hasAlbum || hasArtist) {                        
                    nowPlaying += " (";
                    if (hasTitle) {
                        nowPlaying += title;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    } else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                    }
                    nowPlaying += ")";
                }
                if (item.isLocationShown()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUrl();
                }
            }
        }
        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks run in a fixed order, and each failure ends in a toast. The checks are: storage
     * mounted, playlist present, index valid and item found, item not a live stream, and telephony
     * present when the type is TYPE_RINGTONE. Only when all of them pass is SetRingtoneService
     * started with the item, the playlist folder and the type.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // Ringtones can only be saved to external storage
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // Can't set a ringtone from a live stream
                        String typeName = getRingtoneTypeName(ringtoneType);
                        String msg = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        // Can't set a ringtone if the device doesn't have telephony
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // Let SetRingtoneService apply the track
                        Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                        ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(ringtoneIntent);                                    
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // We can't save the ringtone because there is no external storage mounted
            String typeName = getRingtoneTypeName(ringtoneType);
            String msg = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }        
    }

    /**
     * Asks the playlist manager service to read the saved playlist file, passing the allowed age
     * in milliseconds. The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts that can follow.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.LOAD", null, this, Radio93712_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93712_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Installs the current playlist in the list, creating the adapter on the first call and
     * swapping its playlist on later calls. It then restores the scroll position that
     * savePlaylistState stored in this activity's own preferences. The list parameter is only
     * checked for null; scrolling always uses getListView.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93712));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }                    
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 scroll to the top when nothing has been saved yet.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(index, top);
            }
            // A fresh start plays track 0 when the service is idle, or when it is active on a
            // different playlist. Because && binds tighter than ||, an idle service plays
            // regardless of playlist. pendingSync stays set until a call finds both a playlist and
            // a service.
            if (pendingSync && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isActive() && !samePlaylist) {
                    playTrack(0);
                }
                pendingSync = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which may be
     * the same object. It stores the mode name under PLAYLIST_MODE in the shared AudioActivity
     * preferences. Menu callers pass a null message, so they change the mode without a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist currentPlaylist = null;
        if (audioService != null) {
            currentPlaylist = audioService.getPlaylist();
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unlike setPlaylistMode, this tells the service directly rather than through its playlist,
     * and stores the name under REPEAT_MODE in the same preferences file.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * A single Toast is created lazily and reused, so repeated taps update one toast rather than
     * creating a new one each time.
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
     * When both buttons exist, exactly one is visible. Pause shows only if playing is true and the
     * service plays this playlist, so a true argument with another playlist in the service still
     * shows play. Null button fields are looked up again.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isServicePlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * Looks up the time view lazily; if the layout has none, the text is dropped.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Moves the playlist cursor first, even when nothing else happens, then reads the item through
     * the list adapter, which must already be installed. With an item and a service, the service
     * receives this playlist and a play intent carrying TRACK_INDEX. The cached title view is
     * dropped because updatePlaybackUi sets the title only when that field is null, so it picks up
     * the new track. An unbound service is bound with the same intent; a bound one triggers the UI
     * update at once.
     */
    void playTrack(int selectedTrackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(selectedTrackIndex);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(selectedTrackIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", selectedTrackIndex);
            startService(intent);
            trackTitleView = null;
            if (!serviceBound) {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * statusText is updated before the view lookup, so it holds the latest title even without a
     * view, and onSaveInstanceState saves it.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name = null;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Builds a named playlist with the current shuffle mode and repeat off, and publishes it as
     * the manager's current playlist before the EXPAND request starts. Unlike onCreate, no tracks
     * are set on the builder. Instead, the request carries the resource ids of the file, title,
     * description and type arrays, plus the file name, and asks for a save afterwards. A null
     * build shows a toast and refreshes the list with the existing playlist, and no progress
     * indicator appears.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93712_PlaylistManager.class);
        PlaylistExpander builder = new PlaylistExpander(this);
        Playlist newPlaylist = builder
                .setName("Radio93712/radio_playlist_462095_378700_93712")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio93712_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93712_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93712_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93712_track_descriptions);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93712_track_types);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93712_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Falls back in order: the activity's playlist, then the service, then SEQUENTIAL. The
     * receivers call it before replacing the playlist, so a new playlist keeps the old mode.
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
     * Stores the first visible row and its pixel offset so updateListAdapter can put the list back
     * with setSelectionFromTop. For example, row 5 scrolled 20 pixels past the top is saved as
     * listIndex 5 and listTop -20; an empty list stores top 0. Playback state and current index
     * are written alongside when a playlist exists.
     */
    private void savePlaylistState() {
        ListView l = getListView();
        int pos = l.getFirstVisiblePosition();
        View item = l.getChildAt(0);
        int top = item == null ? 0 : item.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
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
     * Compares with matches rather than identity, so a different Playlist object that matches
     * still counts as this one.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Treats a null TelephonyManager as telephony present; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;            
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text wrapped in
     * listening_to, skipped when empty or equal to no_track, plus the item URL when its location
     * is shown. Next, only when the service has no current track, comes buildNowPlayingText for
     * the playlist's current item if an index is set. Last comes listening_to with the action bar
     * title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUrl();
            }                
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return shareIntent;
    }

    /**
     * Without a menu item, the request is remembered in refreshInProgress, and onCreateOptionsMenu
     * calls back here once the item exists. With an item, the spinner is shown and the flag is
     * cleared.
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
     * Always clears the pending flag, so a refresh that ends before the menu exists shows no
     * spinner later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;        
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper is notified before super, which by default finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play sends the current playlist to the service and plays its current index, or index 0
     * without a playlist. Pause and stop go to the service as start intents. Previous and next are
     * forwarded to the service only while it plays this playlist. Otherwise they move the local
     * cursor and redraw the rows without touching playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);                        
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    ListAdapter adapter = getListAdapter();
                    BaseAdapter baseAdapter = (BaseAdapter)adapter;
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);                        
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    ListAdapter adapter = getListAdapter();
                    BaseAdapter baseAdapter = (BaseAdapter)adapter;
                    if (baseAdapter != null) {
                        baseAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
                // between the two.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist, the first
                // tap selects ONE_TRACK.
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
     * onCreateContextMenu stores the raw list position as the item id and the action as the group
     * id, so listOffset is added back here to get the playlist index. An item id of -1 and unknown
     * groups go to super. Every handled group returns true, even when its checks stop it from
     * acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
            case 1: // ringtone
                // The flag is checked again here, so a disabled action does nothing even if its
                // item was shown.
                if (allowRingtone) {
                    setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // notification sound
                if (allowNotificationSound) {
                    setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // alarm sound
                if (allowAlarmSound) {
                    setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                break;
            case 4: // share
                if (allowShare) {
                    // Shares the selected row's text rather than the playing track's, falling back
                    // to the action bar title when the text is empty.
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String nowPlaying = buildNowPlayingText(selectedItem);
                            if (nowPlaying.length() == 0) {
                                nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeStyle));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            case 6: // track info
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.getTrackType().isLiveStream()) {                                    
                            // In both branches the item is stored and the progress dialog shown;
                            // onPrepareDialog for dialog 3 starts the fetch that suits the item's
                            // type.
                            trackInfoItem = selectedItem;
                        } else {
                            trackInfoItem = selectedItem;
                        }
                        showDialog(3);
                    }
                }
                break;
            case 11: // download and play track
                if (playlist != null) {
                    AudioItem itemToPlay = playlist.getItem(position);
                    // Only cacheable items that are not live streams are downloaded. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent starts it with
                    // AUTOPLAY true.
                    if (itemToPlay != null && itemToPlay.isCacheable()) {
                        if (!itemToPlay.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(itemToPlay.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToPlay.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 12: // download track
                if (playlist != null) {
                    AudioItem itemToDownload = playlist.getItem(position);
                    // Same path as group 11 but with autoplay off, both in the direct call and in
                    // the intent.
                    if (itemToDownload != null && itemToDownload.isCacheable()) {
                        if (!itemToDownload.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(itemToDownload.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDownload.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.getUrl());
                    }
                }
                break;
            case 14: // play track
                playTrack(position);
                break;
            case 15: // play track
                playTrack(position);
                break;
            case 16: // pause
                // Pauses only when the row is the current track of a playlist the service is
                // playing; other rows are ignored.
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    boolean selectedTrack = samePlaylist && playlist.isCurrentIndex(position);
                    if (selectedTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 17: // stop playing
                // Stop follows the same rule as pause: only the service's current track of this
                // playlist is affected.
                if (audioService != null && playlist != null) {
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    boolean selectedTrack = samePlaylist && playlist.isCurrentIndex(position);
                    if (selectedTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                }
                break;
            case 18:
                // Writes 0 under the item's key in the cache service. For the current track of the
                // service's playlist, the service position is also reset, even without a cache
                // service. Rows are redrawn only when something changed.
                if (audioService != null && playlist != null) {
                    boolean deleted = false;
                    boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                    boolean selectedTrack = samePlaylist && playlist.isCurrentIndex(position);
                    if (selectedTrack) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                        }
                        deleted = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(position), 0);
                        deleted = true;
                    }
                    if (deleted) {
                        ListAdapter adapter = getListAdapter();
                        BaseAdapter baseAdapter = (BaseAdapter)adapter;
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19: // delete downloaded track
                // Deletes the cached copy through the bound service, or by starting the cache
                // service with a DELETE intent.
                if (playlist != null) {
                    AudioItem itemToDelete = playlist.getItem(position);
                    if (itemToDelete != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(itemToDelete.getUrl());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDelete.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.audio_list);
        
        // The controls stub is inflated with the radio layout. setInflatedId(-1) gives the
        // inflated view no id of its own, and a null result hides the stub.
        ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            View inflatedView = controlsStub.inflate();
            if (inflatedView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
                if (titleView != null) {
                    // An unparseable colour leaves the title view with its default colour.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }
        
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

        boolean restoringTrackInfo = false;
        // themeStyle is -1 only on the first creation of this instance, so the theme id is looked
        // up once.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView list = getListView();
        registerForContextMenu(list);
        // Restores the track info fields and title saved by onSaveInstanceState. A saved info item
        // sets restoringTrackInfo, which later lowers the playlist load age to 0.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                restoringTrackInfo = true;
            }
            trackInfoTitle = savedState.getString("TrackInfoTitle");
            trackInfoAlbum = savedState.getString("TrackInfoAlbum");
            trackInfoArtist = savedState.getString("TrackInfoArtist");
            trackInfoYear = savedState.getString("TrackInfoYear");
            trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedState.getString("TrackInfoDescription");
            trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
            statusText = savedState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start, not a recreation from saved state, may auto-play track 0 through
        // updateListAdapter.
        pendingSync = savedState == null;
        // While the manager is still loading or expanding, no new request is sent; the playlist
        // receiver registered in onStart handles what it broadcasts.
        boolean managerActive = Radio93712_PlaylistManager.isLoadingOrExpanding(this);
        if (!managerActive) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93712_track_types, R.array.Radio93712_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = 86400000L; // 24 hours
                // A max age of 0 is passed instead while track info is shown or being restored.
                if (showingTrackInfo || restoringTrackInfo) {
                    maxAge = 0;
                }
                loadPlaylist(maxAge);
            } else {
                // A playlist that cannot be expanded is built here from the resource arrays and
                // shown at once, without the manager.
                PlaylistExpander builder = new PlaylistExpander(this);
                playlist = builder
                        .setName("Radio93712/radio_playlist_462095_378700_93712")
                        .setTracks(this, R.array.Radio93712_track_files, R.array.Radio93712_track_titles, R.array.Radio93712_track_descriptions, R.array.Radio93712_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(list);
            }
        } else {
            // After recreation these flags already came from the saved state, so they are
            // recomputed only on a fresh start.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93712_track_types, R.array.Radio93712_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93712_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid playlist index. Each entry stores the raw list position
     * as its id and the action as its group, which onContextItemSelected turns back into a
     * playlist index. Track info needs a found item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (allowRingtone && hasTelephony()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (allowNotificationSound) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (allowAlarmSound) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (allowShare) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about box, 2 is the track info view, and 3 is an indeterminate progress
     * dialog shown while details are fetched. Dialog 2 keeps its inflated view in trackInfoView,
     * which onPrepareDialog fills and onSaveInstanceState reads the scroll position from.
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
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            dialog = builder
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new RadioDialogOkListenerAlt(this))
                    .setOnCancelListener(new RadioDismissListenerAlt(this))
                    .create();
            break;
        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            dialog = progressDialog;
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new RadioCancelTaskListenerAlt(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share item is kept only when showShareAction is true, with a share intent built now, so
     * its text reflects the track at menu creation. The refresh item is kept only when
     * needRefreshAction is true, and a refresh that began before the menu existed gets its spinner
     * here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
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
     * Cancels a running info fetch and drops the service, pending item and album art drawables, so
     * none of them is held after destruction.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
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
     * Negative indexes are skipped; with listOffset 0, each row position plays the matching
     * playlist track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int selectedTrackIndex = listOffset + position;
        if (selectedTrackIndex >= 0) {
            playTrack(selectedTrackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Refresh saves the scroll position first, then rebuilds the playlist. Shuffle items change
     * the mode but leave result false, so the item still goes to ActionBarHelper and super. Repeat
     * items count as handled only when a playlist exists. The method returns true when any of the
     * three handlers took the item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
        case R.id.refresh:
            savePlaylistState();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        case R.id.goto_current_track:
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
            break;
        }
        if (!result && !ActionBarHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            return false;
        }
        return true;
    }

    /**
     * Scroll position and playback pointer are saved on every pause, so a later updateListAdapter
     * can restore them; the retain flag is reset here.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaylistState();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills the track info view from the trackInfo fields, and dialog 3 starts the fetch
     * that later supplies them. Posting the result runnables through uiHandler runs them after
     * this method returns, not inside dialog preparation.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 2: // Track info
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty title shows the track_has_no_title text. Every other section is
                    // hidden entirely, heading, divider and text, when its value is null or empty.
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        titleView.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleView.setText(trackInfoTitle);
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear == null || trackInfoYear.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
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
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        // Scrolling is posted, so it runs on a later pass of the message loop,
                        // after the new text has been set.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new RadioScrollRunnableAlt(this, scrollView));
                        }
                    }
                }
            }
            break;
        case 3: // Getting track info
            if (trackInfoItem != null) {
                AudioItem item = trackInfoItem;
                // Live streams are queried remotely by URL, assets are opened from the app's
                // assets, and every other item is loaded as a file by URL.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    RadioMetadataCallback4 callback = new RadioMetadataCallback4(this, item);
                    RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                    infoTask = remoteTask;
                    remoteTask.execute(item.getUrl());                       
                } else {
                    trackInfoItem = item;
                    RadioPlaylistCallback callback = new RadioPlaylistCallback(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask mediaTask = new MediaMetadataTask(callback);
                        infoTask = mediaTask;
                        try {
                            String fileName = item.getUrl();
                            // A non-empty playlist folder prefixes the asset name; for example,
                            // folder tracks and URL a.mp3 open tracks/a.mp3.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {                                
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            mediaTask.execute(afd);
                        } catch (IOException e) {
                            // An unreadable asset clears the task and item but still posts
                            // RadioTrackInfoApplied with the item.
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new RadioTrackInfoApplied(this, item));
                            }                                
                        }
                    } else {
                        FileLoadTask fileTask = new FileLoadTask(callback);
                        infoTask = fileTask;
                        fileTask.execute(item.getUrl());
                    }
                }
            } else {
                // With no item to query, the failure runnable is posted instead.
                if (uiHandler != null) {
                    uiHandler.post(new RadioTrackInfoFailed(this));
                }                                
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only an expandable playlist is refreshed on restart. An EXPANDED status leads to a new
     * expansion, a SAVED status to a load, and any other status to nothing. 24 * 60 * 60 * 1000 is
     * 86,400,000, which fits in an int before widening to long.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio93712_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                long maxAge = 24 * 60 * 60 * 1000; // 24 hours
                loadPlaylist(maxAge);
            }
        }
    }

    /**
     * Kept in a field and applied in onResume, which clears it so it is used only once.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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

    /**
     * Marks a configuration change in progress; onPause clears the flag again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Keys here must match those read in onCreate and onRestoreInstanceState. The track info
     * scroll offset is read from the dialog only while it is showing; otherwise it is not written
     * and onCreate falls back to 0. listState is also kept in the field, so onResume applies it if
     * the activity resumes without being recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollableView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollableView != null) {
                trackInfoScrollY= scrollableView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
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
     * Binds to the audio service once per start, guarded by serviceBound and bindPending, then
     * registers the three receivers. Each receiver is created only when its field is null,
     * matching onStop, which unregisters and clears them. updatePlaybackUi runs last to draw the
     * current playback state.
     */
    @Override 
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playbackType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93712$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }                    
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93712$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }                    
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio93712$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }                    
        }
        updatePlaybackUi();
    }

    /**
     * An expandable playlist is saved unless the manager is already saving or expanding. Unbinding
     * happens only when bound, and also clears bindPending. The title and seek bar caches are
     * dropped so later calls look them up again, and the refresh spinner is hidden while the
     * pending flag is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio93712_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        if (serviceBound) {
            unbindService(playbackConnection);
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }            
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Does nothing unless the service plays this playlist. The title is taken from the service
     * only when trackTitleView is null, as after playTrack or onStop. A position of -1 shows 0:00.
     * While playing, progressRunnable is posted on the time view one second later.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setCurrentTime(TimeFormatter.format(currentPosition));
                } else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(progressRunnable, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }        
    }

    /**
     * The playlist is published as the manager's current playlist before the SAVE request is
     * started with the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93712.PlaylistManager.action.SAVE", null, this, Radio93712_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93712_playlist.json");
        Radio93712_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Hands a freshly loaded playlist to the audio service, keeping its current track where possible
    final void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            // A service with no playlist simply receives the new one, with no index or state
            // copied.
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkState();
                // The playlist receivers assign newPlaylist to the activity's field before
                // calling, so this tests whether the service already holds that very object; if it
                // does, only the playback state is copied.
                if (!currentPlaylist.isSameInstance(playlist)) {
                    // A service playing an unrelated playlist keeps it, and the method returns
                    // without handing anything over.
                    if (!currentPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = currentPlaylist.getCurrentIndex();
                    // The service playlist's own index is trusted only when its item there is the
                    // one the service is playing. Otherwise the current item is searched in the
                    // new playlist, first as an item and then by URL. For example, if that item
                    // sits at index 3 in the new list, index becomes 3. If neither search finds
                    // it, index is -1 and the new playlist's index is left unchanged.
                    if (index == -1 || !AudioItem.isSame(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentTrack = audioService.getCurrentItem();
                        if (currentTrack != null) {
                            index = newPlaylist.indexOf(currentTrack);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentTrack.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state, so it reports the same
                // state as the service.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The cache service maps a URI to a local path, and the track counts as cached only when that
     * file exists. A null or empty URI, or no cache service, gives false without touching the file
     * system.
     */
    final boolean isTrackCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getStringValue(uri)).exists();
    }
}
