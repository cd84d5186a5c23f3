/*
 * Activity that lists a radio playlist and controls playback through a bound audio service.
 * onCreate either asks the playlist manager service to load a stored playlist or builds one at
 * once from resource arrays; manager results arrive at the playlist manager receiver, which
 * installs the playlist and fills the list. onStart binds the audio service and registers three
 * receivers, and onStop undoes both and saves an expandable playlist. Buttons, list taps and menus
 * become intents to the services, while the service's broadcasts update title, time, seek bar and
 * buttons. The fields playlist and audioService are the shared state nearly every path checks for
 * null.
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

public class Radio93703 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by all instances; onCreate uses it to resolve the action bar's button_grid resource.
     */
    private static ThemeHelper actionBarStyler;
    private static boolean firstRun;
    AudioCacheService audioCacheService;
    private Radio93703$AudioServiceReceiver audioServiceReceiver;
    /**
     * Cleared in onDestroy; calls on it in this file sit behind a null check, isPlayingPlaylist or
     * a flag that implies it is set.
     */
    AudioService audioService;
    /**
     * Keeps onStart from issuing a second bind while one is pending; onStop resets it together
     * with serviceConnected.
     */
    private boolean bindRequested;
    private ServiceConnection cacheConnection;
    boolean cacheEnabled;
    /**
     * Last title passed to setTrackTitle; compared with the no-track text by the receivers and
     * saved as StatusText across recreation.
     */
    String statusText;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ServiceConnection serviceConnection;
    /**
     * Read by onStart, playTrackAt and onStop; onStop unbinds only when it is true and then clears
     * it.
     */
    boolean serviceConnected;
    private Radio93703$SetRingtoneReceiver setRingtoneReceiver;
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareProviderEnabled;
    /**
     * True only on a fresh start; the first adapter refresh with both playlist and service present
     * may auto-play track 0 and then clears it.
     */
    boolean initialLoad;
    /**
     * Whether the playlist comes from the manager (load or expand) rather than being built
     * directly; drives refresh, restart and save behaviour.
     */
    private boolean playlistExpandable;
    private Radio93703$PlaylistManagerReceiver playlistManagerReceiver;
    private PlayerCacheSyncTask loadTask;
    boolean blinkVisible;
    /**
     * Item whose info dialog is pending; saved as GettingTrackInfo so the lookup can resume after
     * the activity is recreated.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Playlist shown in the list; replaced by the playlist manager receiver and compared with the
     * service's playlist through matches.
     */
    Playlist playlist;
    boolean showingTrackInfo;
    Cancelable infoTask;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    /**
     * Read from the podcast preferences in onStart.
     */
    private PlayerType playerType;
    private Toast toast;
    /**
     * Added to adapter positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;
    CacheStore expandTask;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    private boolean retainingConfig;
    /**
     * Holds a spinner request made before the refresh menu item exists; onCreateOptionsMenu
     * applies it.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; saved as NeedRefreshAction.
     */
    private boolean refreshNeeded;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when refresh is
     * removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 means not yet resolved; onCreate asks ActionBarHelper only in that case.
     */
    int themeId;
    private final Handler handler;
    private int rotation;
    /**
     * Drives the blinking time display while paused; started and stopped only through the static
     * blinking helpers.
     */
    RepeatingTask timeUpdater;
    /**
     * Posted one second ahead by refreshNowPlaying while the service is playing.
     */
    Runnable timeUpdateRunnable;

    static {
        actionBarStyler = new ThemeHelper();
        firstRun = true;
    }

    /**
     * Only sets defaults and builds the helper objects that hold a reference to this activity;
     * views, services and receivers are set up later in onCreate and onStart.
     */
    public Radio93703() {
        super();
        this.themeId = -1;
        this.playerType = PlayerType.STREAM;
        this.toast = null;
        this.serviceConnected = false;
        this.bindRequested = false;
        this.ringtoneAllowed = false;
        this.notificationAllowed = false;
        this.alarmAllowed = false;
        this.shareAllowed = true;
        this.shareProviderEnabled = false;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.rotation = -1;
        this.serviceConnection = new AudioServiceConnection7(this);
        this.cacheConnection = new CacheServiceConnection8(this);
        this.timeUpdater = new RepeatingTask(new BlinkRunnable5(this));
        this.timeUpdateRunnable = new ProgressUpdateRunnable2(this);
    }

    // Static helpers used by the broadcast receivers.
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds the listening_to sentence for an item. With a title, the non-empty year, album and
     * artist follow in brackets in that order, comma separated, and the URL is appended when the
     * item shows its location; without a title the URL alone is used. Example: title Song, empty
     * year, album A, artist B gives Song (A, B). A null item, or one with neither title nor URL,
     * fills the template with an empty string.
     */
    private String buildTrackText(AudioItem item) {
        String nowPlaying;
        if(item != null) {
            nowPlaying = item.getTitle();
            if(nowPlaying != null && nowPlaying.length() > 0) {
                String subtitle = item.getYear();
                String albumText = item.getAlbum();
                String artistText = item.getArtist();
                boolean hasSubtitle;
                if(subtitle == null || subtitle.length() <= 0) {
                    hasSubtitle = false;
                } else {
                    hasSubtitle = true;
                }
                boolean hasAlbum;
                if(albumText == null || albumText.length() <= 0) {
                    hasAlbum = false;
                } else {
                    hasAlbum = true;
                }
                boolean hasArtist;
                if(artistText == null || artistText.length() <= 0) {
                    hasArtist = false;
                } else {
                    hasArtist = true;
                }
                if(hasSubtitle || hasAlbum || hasArtist) {
                    nowPlaying = nowPlaying + " (";
                    if(hasSubtitle) {
                        nowPlaying = nowPlaying + subtitle;
                        if(hasAlbum) {
                            nowPlaying = nowPlaying + ", " + albumText;
                        }
                        if(hasArtist) {
                            nowPlaying = nowPlaying + ", " + artistText;
                        }
                    } else if(hasAlbum) {
                        nowPlaying = nowPlaying + albumText;
                        if(hasArtist) {
                            nowPlaying = nowPlaying + ", " + artistText;
                        }
                    } else if(hasArtist) {
                        nowPlaying = nowPlaying + artistText;
                    }
                    nowPlaying = nowPlaying + ")";
                }
                // The URL follows a space even when no bracketed details were added.
                if(item.isLocationShown()) {
                    if(nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if(uri != null && uri.length() > 0) {
                    nowPlaying = item.getUrl();
                } else {
                    nowPlaying = "";
                }
            }
        } else {
            nowPlaying = "";
        }
        return this.getString(R.string.listening_to, new Object[]{nowPlaying});
    }

    /**
     * Asks SetRingtoneService to install a playlist item as a ringtone (1), notification sound (2)
     * or alarm sound (4); these codes match getSoundTypeName, which throws for any other. A toast
     * replaces the request when external storage is not mounted, there is no playlist or no item
     * at the index, the item is a live stream, or a ringtone is requested on a device without a
     * phone. The service's result comes back as a broadcast to the ringtone receiver.
     */
    private void setAsSound(int position, int type) {
        AudioItem item;
        // Storage is checked first, and its toast already calls getSoundTypeName, so an invalid
        // type throws here.
        if(!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
        } else if(this.playlist != null) {
            if(this.playlist.isValidIndex(position)) {
                item = this.playlist.getItem(position);
            } else {
                item = null;
            }
            if(item != null) {
                if(item.getTrackType().isLiveStream()) {
                    Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, new Object[]{this.getSoundTypeName(type)}), Toast.LENGTH_LONG).show();
                } else if(!this.isPhoneAvailable() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                    this.startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the playlist manager's LOAD action on the stored JSON playlist file, passing maxAge
     * in milliseconds; 86400000 is 24 hours and onCreate passes 0 while a track-info dialog is
     * involved. The playlist manager receiver handles the result broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent svcIntent = new Intent("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.LOAD", null, this, Radio93703_PlaylistManager.class);
        svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93703_playlist.json");
        svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(svcIntent);
    }

    /**
     * Creates the PlaylistAdapter on first use or swaps the current playlist into the existing
     * one, restores the scroll position stored by savePlaybackState, and on a fresh start may
     * begin playback. Nothing happens when lv is null.
     */
    private void refreshListAdapter(ListView lv) {
        if(lv != null) {
            if(this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93703));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences prefs = this.getPreferences(0);
            if(prefs != null) {
                int idx = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(idx, offset);
            }
            // Auto-play starts when the service is idle, or active on some other playlist; a
            // service already playing this playlist is left alone. initialLoad is cleared either
            // way, but without a service or playlist it stays set for a later call.
            if(this.initialLoad && this.playlist != null && this.audioService != null) {
                boolean startPlaying = false;
                boolean playlistAlreadyLoaded = this.playlist.matches(this.audioService.getPlaylist());
                if(this.audioService.isIdle() || this.audioService.isActive() && !playlistAlreadyLoaded) {
                    startPlaying = true;
                }
                if(startPlaying) {
                    this.playTrackAt(0);
                }
                this.initialLoad = false;
            }
        }
    }

    static void updateListAdapter(Radio93703 radio, ListView view) {
        radio.refreshListAdapter(view);
    }

    /**
     * Applies a shuffle mode to the activity's playlist and separately to the service's playlist
     * object, which may be a different instance, persists the mode name under PLAYLIST_MODE, and
     * toasts only for a non-empty message; the menu paths pass null.
     */
    private void applyPlaylistMode(PlaylistMode mode, String toastMessage) {
        if(this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist activePlaylist = null;
        if(this.audioService != null) {
            activePlaylist = this.audioService.getPlaylist();
        }
        if(activePlaylist != null) {
            activePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Mirrors applyPlaylistMode for repeat: the service gets the mode through setRepeatMode
     * instead of through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void applyRepeatMode(RepeatMode mode, String toastMessage) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if(this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(toastMessage != null && toastMessage.length() > 0) {
            this.showToast(toastMessage);
        }
    }

    /**
     * Reuses a single Toast so repeated mode changes update one message instead of creating a new
     * toast each time; null or empty messages are ignored.
     */
    private void showToast(String message) {
        if(message != null && message.length() > 0) {
            if(this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Pause shows only when isPlaying is true and the service holds this playlist; in every other
     * case play shows. Each button is looked up lazily if not yet found.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause = false;
        if(isPlaying && this.isPlayingPlaylist()) {
            showPause = true;
        }
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            if(showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            if(showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Constant feature switch; always false.
     */
    static boolean isAlbumArtEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the value the cache
     * stores under that URI names an existing file.
     */
    static boolean isTrackCached(Radio93703 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Plays the item at a playlist index: marks it current, gives the service the activity's
     * playlist, disables auto-resume and sends the service's play action with the index. The
     * adapter supplies the item, so it must be set and the index valid for it. Without a
     * connection it also binds with flag 1 (BIND_AUTO_CREATE); otherwise it refreshes the views at
     * once.
     */
    private void playTrackAt(int position) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Clearing the cached title view makes the next refreshNowPlaying write the title
            // again, since it only does so when this view is null.
            this.trackTitleView = null;
            if(!this.serviceConnected) {
                this.bindRequested = true;
                this.bindService(intent, this.serviceConnection, 1);
            } else {
                this.refreshNowPlaying();
            }
        }
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Radio93703 radio, Playlist playlist) {
        if(radio.audioService != null && playlist != null) {
            // A service without a playlist simply receives the new one below.
            Playlist existingPlaylist = radio.audioService.getPlaylist();
            if(existingPlaylist != null) {
                Playlist.checkState();
                // When the service holds the activity's own playlist object, the index is left as
                // is; otherwise the new playlist must match the service's, or the method returns
                // and the service keeps its old playlist.
                if(!existingPlaylist.isSameInstance(radio.playlist)) {
                    if(!existingPlaylist.matches(playlist)) {
                        return;
                    }
                    // The service playlist's index is trusted only if it points at the item the
                    // service is playing; otherwise that item is looked up in the new playlist by
                    // identity, then by URL. Example: stale index 3 but the playing item sits at 5
                    // in the new list, so index 5 is set. A result of -1 or out of range leaves
                    // the new playlist's index unchanged.
                    int index = existingPlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSame(existingPlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem activeItem = radio.audioService.getCurrentItem();
                        if(activeItem != null) {
                            index = playlist.indexOf(activeItem);
                            if(index == -1) {
                                index = playlist.indexOfUri(activeItem.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if(playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes over the service's playback state so it reports what is
                // really playing.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void setPlayingState(Radio93703 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * Looks the time view up lazily because it may not have been found yet; a layout without it
     * makes this a no-op.
     */
    private void setTimeText(String timeStr) {
        if(this.currentTimeView == null) {
            this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
        }
        if(this.currentTimeView != null) {
            this.currentTimeView.setText(timeStr);
        }
    }

    /**
     * Constant feature switch; always true.
     */
    static boolean isTimeDisplayEnabled() {
        return true;
    }

    /**
     * Maps the sound type codes 1, 2 and 4 to display names; any other code throws
     * IllegalArgumentException, so callers must pass only these.
     */
    private String getSoundTypeName(int type) {
        String s = null;
        switch(type) {
            case 1: {
                s = this.getString(R.string.ringtone);
                break;
            }
            case 2: {
                s = this.getString(R.string.notification_sound);
                break;
            }
            case 4: {
                s = this.getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return s;
    }

    /**
     * statusText is recorded even when the view cannot be found, so the title still survives
     * onSaveInstanceState.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if(this.trackTitleView == null) {
            this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
        }
        if(this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Constant feature switch; always true.
     */
    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * Clears the pending info item and returns the new value, null.
     */
    static AudioItem clearPendingTrackInfoItem(Radio93703 radio) {
        radio.pendingTrackInfoItem = null;
        return null;
    }

    /**
     * Constant feature switch; always false.
     */
    static boolean isAudioCacheEnabled() {
        return false;
    }

    /**
     * Resets the stored track-info scroll position and returns the new value, 0.
     */
    static int resetTrackInfoScrollY(Radio93703 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode given to every playlist the manager loads or expands; OFF.
     */
    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Drops the reference to the info task and returns the new value, null.
     */
    static Cancelable clearInfoTask(Radio93703 radio) {
        radio.infoTask = null;
        return null;
    }

    /**
     * Rebuilds the playlist from bundled resources through the manager's EXPAND action. A playlist
     * carrying the name, current mode, repeat OFF and this class as owner, built without
     * setTracks, is put in the manager's current-playlist slot before the service starts; the
     * track resource array ids, the JSON file name and the save-after-expanding flag travel in the
     * intent. The refresh spinner then shows until the EXPANDED or ERROR broadcast clears it. If
     * the builder returns null, a toast appears and the list is refreshed with the existing
     * playlist.
     */
    final void expandPlaylist() {
        Context context = this.getApplicationContext();
        Intent exIntent = new Intent("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.EXPAND", null, context, Radio93703_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this).setName("Radio93703/radio_playlist_462095_378700_93703").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if(playlist != null) {
            Radio93703_PlaylistManager.setCurrentPlaylist(playlist);
            exIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93703_track_files);
            exIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93703_track_titles);
            exIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93703_track_descriptions);
            exIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93703_track_types);
            exIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93703_playlist.json");
            exIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(exIntent);
            this.showRefreshProgress();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            this.refreshListAdapter(this.getListView());
        }
    }

    /**
     * Mode comes from the activity's playlist, else from the service, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if(mode == null) {
            if(this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if(this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset for refreshListAdapter to restore, plus
     * the playlist's playback state name and current index. getPreferences(0) is private to this
     * activity. The playlist's playback state must not be null, as name() is called on it.
     */
    private void savePlaybackState() {
        int idx = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int offset = v == null?0:v.getTop();
        SharedPreferences prefs = this.getPreferences(0);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", idx);
                editor.putInt("listTop", offset);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void applyTrackTitle(Radio93703 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void applyTimeText(Radio93703 radio, String timeStr) {
        radio.setTimeText(timeStr);
    }

    /**
     * True only when both the service and the playlist exist and the playlist matches the
     * service's; receivers use it to drop broadcasts meant for other playlists.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = this.audioService != null && this.playlist != null?this.playlist.matches(this.audioService.getPlaylist()):false;
        return playing;
    }

    // Stops the blinking of the time display and leaves it visible.
    static void stopTimeBlinking(Radio93703 radio) {
        // Both the timer and the time view must exist; otherwise the call does nothing.
        if(radio.timeUpdater != null && radio.currentTimeView != null) {
            radio.timeUpdater.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE counts as
     * no phone.
     */
    private boolean isPhoneAvailable() {
        boolean phoneAvailable = true;
        TelephonyManager mgr = (TelephonyManager)this.getSystemService("phone");
        if(mgr != null && mgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            phoneAvailable = false;
        }
        return phoneAvailable;
    }

    /**
     * Share text comes from the service's now-playing text unless it is the no-track placeholder,
     * with the item's URL appended when its location is shown; else from the playlist's current
     * item through buildTrackText; else listening_to filled with the action bar title. Example:
     * service text X with location hidden gives listening_to filled with X.
     */
    private Intent createShareIntent() {
        String text = "";
        if(this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if(title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, new Object[]{title});
            }
            AudioItem activeItem = this.audioService.getCurrentItem();
            if(activeItem != null && activeItem.isLocationShown()) {
                if(text.length() > 0) {
                    text = text + " ";
                }
                text = text + activeItem.getUrl();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            AudioItem playlistItem = this.playlist.getCurrentItem();
            text = this.buildTrackText(playlistItem);
        }
        if(text.length() == 0) {
            text = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
        }
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        return sendIntent;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; if the menu does not exist yet,
     * the request waits in progressPending for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
        } else {
            this.progressPending = true;
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, zeroes it and writes 0:00.
     */
    static void resetProgress(Radio93703 radio) {
        if(radio.seekBar == null) {
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        }
        if(radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    /**
     * Restores the refresh icon and also cancels a waiting request, so a later menu creation does
     * not show the spinner.
     */
    final void hideRefreshProgress() {
        if(this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * Syncs title, time and buttons with the service, but only while it plays this activity's
     * playlist. A position of -1 shows 0:00, and a service with no current track shows 0:00 too.
     * While playing, timeUpdateRunnable is posted after 1000 ms on the time view, which
     * setTimeText has just looked up.
     */
    final void refreshNowPlaying() {
        if(this.audioService != null && this.isPlayingPlaylist()) {
            if(this.audioService.hasCurrentTrack()) {
                if(this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if(position != -1) {
                    this.setTimeText(TimeFormatter.format(position));
                } else {
                    this.setTimeText("0:00");
                }
                if(this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.timeUpdateRunnable, 1000L);
                }
            } else {
                this.setTimeText("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist travels to the manager through its static current-playlist slot, set before
     * SAVE starts; the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.action.SAVE", null, this, Radio93703_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93703_playlist.json");
        Radio93703_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(saveIntent);
    }

    // Makes the time display blink while playback is paused.
    static void startTimeBlinking(Radio93703 radio) {
        // Unlike stopTimeBlinking, this needs no time view.
        if(radio.timeUpdater != null) {
            radio.timeUpdater.start();
        }
    }

    /**
     * Lets helper classes start playback from the first row.
     */
    static void playFirstTrack(Radio93703 radio) {
        radio.playTrackAt(0);
    }

    /**
     * Clears initialLoad and returns the new value, false.
     */
    static boolean clearInitialLoad(Radio93703 radio) {
        radio.initialLoad = false;
        return false;
    }

    /**
     * Drops the reference to the expand task and returns the new value, null.
     */
    static CacheStore clearExpandTask(Radio93703 radio) {
        radio.expandTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper sees the back press before the default handling finishes the
        // activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes control-bar clicks by view id. Transport buttons become intents to the service;
     * previous and next go to the service only while it plays this playlist, otherwise they just
     * move the playlist's index and redraw the list; the shuffle and repeat boxes toggle and
     * persist their modes.
     */
    @Override
    public void onClick(View v) {
        if(v != null) {
            int cmd = v.getId();
            if(cmd == R.id.play) {
                if(this.audioService != null) {
                    // Play always hands the activity's playlist to the service first, then plays
                    // its current index, or 0 with no playlist, with player type 3, the same value
                    // onStart binds with.
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int trackIndex = this.playlist != null?this.playlist.getCurrentIndex():0;
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if(cmd == R.id.pause) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if(cmd == R.id.stop) {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if(cmd == R.id.prev) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(cmd == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if(this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(cmd == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL, including SHUFFLE, switches back to SEQUENTIAL.
                if(this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.applyPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.applyPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(cmd == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again; without a playlist it
                // starts from OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch(repeatMode) {
                    case OFF: {
                        this.applyRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        this.applyRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        this.applyRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }

    }

    /**
     * Group ids choose the action and item ids carry the row position, which listOffset turns into
     * a playlist index. Groups 1 to 4 and 6 are the ones onCreateContextMenu adds; the others
     * cover downloading, cancelling, playing, pausing, stopping, resetting position and deleting.
     * Unknown groups go to the superclass, as does an item id of -1.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        if(itemId != -1) {
            int adjustedLocation = this.listOffset + itemId;
            switch(item.getGroupId()) {
                // Group 1 uses sound type 1, group 2 type 2 and group 3 type 4; each also needs
                // its allow flag.
                case 1: {
                    if(this.ringtoneAllowed) {
                        this.setAsSound(adjustedLocation, 1);
                    }
                    break;
                }
                case 2: {
                    if(this.notificationAllowed) {
                        this.setAsSound(adjustedLocation, 2);
                    }
                    break;
                }
                case 3: {
                    if(this.alarmAllowed) {
                        this.setAsSound(adjustedLocation, 4);
                    }
                    break;
                }
                case 4: {
                    if(this.shareAllowed) {
                        Intent intent = null;
                        if(this.playlist != null) {
                            AudioItem item1 = this.playlist.getItem(adjustedLocation);
                            if(item1 != null) {
                                String shareText = this.buildTrackText(item1);
                                // Falls back to the action bar title when the built sentence is
                                // empty.
                                if(shareText.length() == 0) {
                                    shareText = this.getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.themeId)});
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if(intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    if(this.playlist != null) {
                        AudioItem audioItem1 = this.playlist.getItem(adjustedLocation);
                        if(audioItem1 != null) {
                            audioItem1.getTrackType().isLiveStream();
                            // Stored before showDialog(3) because onPrepareDialog reads it to
                            // start the lookup.
                            this.pendingTrackInfoItem = audioItem1;
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11: {
                    if(this.playlist != null) {
                        AudioItem audioItem1 = this.playlist.getItem(adjustedLocation);
                        // Downloads only cacheable items that are not live streams, directly
                        // through the bound cache service or else through a DOWNLOAD intent; the
                        // last argument is true here and false in group 12, as is the AUTOPLAY
                        // extra.
                        if(audioItem1 != null && audioItem1.isCacheable() && !audioItem1.getTrackType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem1.getUrl(), false, true);
                            } else {
                                Context context = this.getApplicationContext();
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem1.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    if(this.playlist != null) {
                        AudioItem audioItem1 = this.playlist.getItem(adjustedLocation);
                        if(audioItem1 != null && audioItem1.isCacheable() && !audioItem1.getTrackType().isLiveStream()) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem1.getUrl(), false, false);
                            } else {
                                Context context = this.getApplicationContext();
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, context, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem1.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // Cancelling needs a bound cache service; without one nothing happens.
                    if(this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem1 = this.playlist.getItem(adjustedLocation);
                        if(audioItem1 != null) {
                            this.audioCacheService.cancelDownload(audioItem1.getUrl());
                        }
                    }
                    break;
                }
                case 14: {
                    // Groups 14 and 15 both play the row.
                    this.playTrackAt(adjustedLocation);
                    break;
                }
                case 15: {
                    this.playTrackAt(adjustedLocation);
                    break;
                }
                case 16: {
                    // Pause (16) and stop (17) act only when the service holds this playlist and
                    // the row is its current track; other rows are ignored.
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        boolean curTrack = this.playlist.matches(this.audioService.getPlaylist());
                        if(curTrack && this.playlist.isCurrentIndex(adjustedLocation)) {
                            changed = true;
                        }
                        if(changed) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                }
                case 17: {
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        boolean curTrack = this.playlist.matches(this.audioService.getPlaylist());
                        if(curTrack && this.playlist.isCurrentIndex(adjustedLocation)) {
                            changed = true;
                        }
                        if(changed) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                }
                case 18: {
                    // For the current track of the playing playlist the service rewinds and, with
                    // the cache service bound, the value stored under the item key is set to 0;
                    // other rows only get that stored value zeroed, which needs the cache service.
                    // The list redraws only when something changed.
                    if(this.audioService != null && this.playlist != null) {
                        boolean changed = false;
                        boolean curTrack = this.playlist.matches(this.audioService.getPlaylist());
                        if(curTrack && this.playlist.isCurrentIndex(adjustedLocation)) {
                            changed = true;
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if(this.audioCacheService != null) {
                                this.audioCacheService.putInt(this.playlist.getItemKey(adjustedLocation), 0);
                            }
                        } else if(this.audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getItemKey(adjustedLocation), 0);
                            changed = true;
                        }
                        if(changed) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    // Deletes the cached file through the bound cache service, or through a DELETE
                    // intent when it is not bound.
                    if(this.playlist != null) {
                        AudioItem audioItem1 = this.playlist.getItem(adjustedLocation);
                        if(audioItem1 != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem1.getUrl());
                            } else {
                                Context context = this.getApplicationContext();
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, context, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem1.getUrl());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the screen and starts getting a playlist. The control strip is inflated into the
     * ViewStub, the buttons get this activity as listener, the theme and action bar are set up,
     * and saved state brings back the track-info fields and flags. Unless the manager is already
     * loading or expanding, an expandable playlist is requested from storage and any other one is
     * built at once from the resource arrays. Volume keys then control stream 3, the music stream.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        ViewStub controls = (ViewStub)this.findViewById(R.id.music_controls);
        if(controls != null) {
            controls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            controls.setInflatedId(-1);
            View inflated = controls.inflate();
            if(inflated == null) {
                controls.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView)inflated.findViewById(R.id.track_title);
                if(titleText != null) {
                    // If the color cannot be parsed, the layout's own text color stays.
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        ;
                    }
                }
            }
        }
        if(this.playButton == null) {
            this.playButton = (ImageButton)this.findViewById(R.id.play);
        }
        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if(this.pauseButton == null) {
            this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
        }
        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if(this.stopButton == null) {
            this.stopButton = (ImageButton)this.findViewById(R.id.stop);
        }
        if(this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if(this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }
        ListView container = this.getListView();
        this.registerForContextMenu(container);
        boolean showTrackInfo = false;
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if(this.pendingTrackInfoItem != null) {
                showTrackInfo = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start without saved state may auto-play in refreshListAdapter.
        this.initialLoad = savedInstanceState == null;
        if(!Radio93703_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93703_track_types, R.array.Radio93703_track_files);
            if(this.playlistExpandable) {
                // Stored playlist may be up to 86400000 ms (24 hours) old; 0 is passed when a
                // track-info dialog was showing or pending.
                long maxAge = 86400000L;
                this.refreshNeeded = true;
                if(this.showingTrackInfo || showTrackInfo) {
                    maxAge = 0L;
                }
                this.loadPlaylist(maxAge);
            } else {
                this.playlist = new PlaylistExpander(this).setName("Radio93703/radio_playlist_462095_378700_93703").setTracks(this, R.array.Radio93703_track_files, R.array.Radio93703_track_titles, R.array.Radio93703_track_descriptions, R.array.Radio93703_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.refreshListAdapter(container);
            }
        } else {
            // A manager job is already running, so only the flags are set here, and the spinner is
            // shown again while an expansion runs.
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93703_track_types, R.array.Radio93703_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if(Radio93703_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        // Records the display rotation at creation.
        Display display = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
        if(display != null) {
            this.rotation = display.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. Item ids hold the adapter position without
     * listOffset, which onContextItemSelected adds; group numbers must stay in step with its
     * switch. The ringtone entry also needs a phone, and the info entry needs a non-null item. The
     * cast assumes the menu comes from the list view, the only view registered.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int pos = info.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(pos)) {
            AudioItem item = this.playlist.getItem(pos);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(this.ringtoneAllowed && this.isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(this.notificationAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(this.alarmAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(this.shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }

    }

    /**
     * Dialog ids: 0 is the about dialog, 2 the track-info dialog whose view is kept in
     * trackInfoView for onPrepareDialog, and 3 an indeterminate progress dialog shown while info
     * loads, with PlayerCancelTaskListener on cancel.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
            case 0: {
                dialog = AboutDialogFactory.create(this);
                break;
            }
            case 2: {
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new PlayerDismissFlagListener(this)).setOnCancelListener(new PlayerCancelFlagListener(this)).create();
                break;
            }
            case 3: {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(this.getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new PlayerCancelTaskListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * The share item uses the action provider only when shareProviderEnabled is set and is removed
     * otherwise. The refresh item is kept only when refreshNeeded; a waiting spinner request is
     * applied once the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if(this.shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if(item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
                if(shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if(this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if(this.progressPending) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the references to the pending item, the service and
     * the album art view and its drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService playerService = this.audioService;
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if(this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }

    }

    /**
     * Row taps play the tapped track; negative indices are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int adjustedLocation = this.listOffset + position;
        if(adjustedLocation >= 0) {
            this.playTrackAt(adjustedLocation);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle items, and the repeat items when there is no playlist, leave key false, so the
     * item is also offered to ActionBarHelper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean key;
        switch(item.getItemId()) {
            case R.id.stop: {
                if(this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                key = true;
                break;
            }
            case R.id.refresh: {
                // Scroll position is saved before re-expanding so the list can return to the same
                // row after the reload.
                this.savePlaybackState();
                this.expandPlaylist();
                key = true;
                break;
            }
            case R.id.share: {
                this.startActivity(this.createShareIntent());
                key = true;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                key = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                key = false;
                break;
            }
            case R.id.repeat_mode_off: {
                key = false;
                if(this.playlist != null) {
                    this.applyRepeatMode(RepeatMode.OFF, null);
                    key = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                key = false;
                if(this.playlist != null) {
                    this.applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    key = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                key = false;
                if(this.playlist != null) {
                    this.applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    key = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if(this.playlist != null) {
                    AudioService playerService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                key = true;
                break;
            }
            default: {
                key = false;
                break;
            }
        }
        return key || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and playback state whenever the activity leaves the foreground and clears the
     * flag set by onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 fills the track-info view from the trackInfo fields: the title falls back to
     * track_has_no_title, and artist, album, year, shoutcast and description each show heading,
     * divider and text only when non-empty, otherwise all three are hidden. Dialog 3 starts the
     * asynchronous lookup for pendingTrackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView tv = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(tv != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        tv.setText(this.trackInfoTitle);
                    } else {
                        tv.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView textView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(this.trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(this.trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(this.trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(this.trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if(line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if(textView != null) {
                        textView.setText(this.trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView sv = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(sv != null) {
                            sv.post(new PlayerScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if(heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if(line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if(textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            AudioItem item = this.pendingTrackInfoItem;
            if(item != null) {
                // Live streams get metadata from a remote task on the URL; other items use a
                // MediaMetadataTask on an asset descriptor or a FileLoadTask on the URL. The
                // running task stays in infoTask so onDestroy can cancel it.
                if(item.getTrackType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    RemoteInfoTask remoteTask = new RemoteInfoTask(new RadioMetadataCallback3(this, item));
                    this.infoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUrl()});
                } else {
                    this.pendingTrackInfoItem = item;
                    TrackInfoCallback7 callback = new TrackInfoCallback7(this, item);
                    if(item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        this.infoTask = task;

                        try {
                            String fileName = item.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String path;
                            // Asset path is the playlist folder, a slash and the URL; with no
                            // folder or an empty one the URL alone is the asset name. Example:
                            // folder radio and URL a.mp3 give radio/a.mp3.
                            if(folder != null && !"".equals(folder)) {
                                path = folder + "/" + fileName;
                            } else {
                                path = fileName;
                            }
                            task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingTrackInfoItem = null;
                            if(this.handler != null) {
                                this.handler.post(new ShowTrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        this.infoTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                }
            } else if(this.handler != null) {
                // Without a pending item, TrackInfoErrorToastRunnable is posted instead of
                // starting a lookup.
                this.handler.post(new TrackInfoErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For a manager-backed playlist, acts on the manager's stored status: after an expansion the
     * playlist is expanded again, after a save it is reloaded with a 24-hour maximum age; any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93703_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            // Cleared after use so the saved scroll state is applied only once.
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration change under way; onPause clears it.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back, under the same keys, so track info, the refresh state and
     * the title survive recreation. The info dialog's scroll offset is written only while the
     * dialog shows; onCreate then falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View sv = this.trackInfoView.findViewById(R.id.scrollview);
            if(sv != null) {
                this.trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service unless a bind is pending or connected, registers each receiver once,
     * since the null checks pair with onStop clearing them, and then refreshes the now-playing
     * views. Player type 3 is the same value the play button sends.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayMode(this);
        if(!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent runningIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            runningIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            this.bindService(runningIntent, this.serviceConnection, 1);
        }
        if(this.audioServiceReceiver == null) {
            IntentFilter completionFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            completionFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            completionFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            completionFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            completionFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            completionFilter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio93703$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, completionFilter);
            }
        }
        if(this.setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new Radio93703$SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
            }
        }
        if(this.playlistManagerReceiver == null) {
            IntentFilter pmFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmFilter.addAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmFilter.addAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmFilter.addAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmFilter.addAction("com.mivorio.dev378700.app462095.Radio93703.PlaylistManager.broadcast.ERROR");
            pmFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio93703$PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, pmFilter);
            }
        }
        this.refreshNowPlaying();
    }

    /**
     * Undoes onStart: saves a manager-backed playlist unless the manager is already saving or
     * expanding, cancels the load task, unbinds and resets both bind flags, unregisters the
     * receivers, and clears the cached title view and seek bar so they are looked up again. Hiding
     * the spinner also drops any waiting request.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Radio93703_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        if(this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if(this.serviceConnected) {
            this.unbindService(this.serviceConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }
        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService playerService = this.audioService;
    }
}
