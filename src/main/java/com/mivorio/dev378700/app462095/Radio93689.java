/*
 * Screen for a radio playlist: a list of tracks with play, pause and stop controls, kept in step
 * with an AudioService and, when set, an AudioCacheService. onCreate gets the playlist in one of
 * two ways. When the resource arrays are expandable, the Radio93689_PlaylistManager service loads
 * or expands it; otherwise it is built directly from those arrays. Results come back as broadcasts
 * to three receivers registered in onStart and unregistered in onStop. The receivers call the
 * static helpers here and update the shared fields playlist, audioService, statusText and the
 * cached views. User actions become intents sent to the audio, cache, ringtone or manager
 * services. Playlist and repeat modes are persisted in shared preferences and the list scroll
 * position in activity preferences.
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
import android.content.res.AssetManager;
import android.media.AudioManager;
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

public class Radio93689 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog. Preparing
     * DIALOG_PROGRESS starts loading info for pendingTrackItem.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;
    /**
     * Keys in the activity's private preferences written by saveListPosition; updateListAdapter
     * reads EXTRA_LIST_POSITION back together with the literal key listTop.
     */
    private static final String EXTRA_CURRENT_TRACK = "currentTrack";
    private static final String EXTRA_LIST_POSITION = "listIndex";
    private static final String EXTRA_PLAYER_STATE = "playerState";
    private static boolean adsEnabled = true;
    /**
     * Resolves resource ids by name; onCreate asks it for the button_grid resource when setting up
     * the action bar.
     */
    private static ThemeHelper themeResolver = new ThemeHelper();
    private Radio93689$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Background task that onStop cancels and drops.
     */
    private CacheSyncTask2 pendingTask;
    /**
     * Root view of the track info dialog, kept from onCreateDialog so that onPrepareDialog can
     * fill its rows and onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the track info dialog. It is saved as TrackInfoScrollY only while the
     * dialog is showing and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Track info strings restored from saved state and rendered by onPrepareDialog; each null or
     * empty value hides its heading, divider and text row.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. The context menu's track info entry sets it and
     * DIALOG_PROGRESS preparation reads it. It is saved as GettingTrackInfo so a recreated
     * activity knows a fetch was pending.
     */
    AudioItem pendingTrackItem;
    /**
     * Running info loader; onDestroy cancels it, and it is cleared when an asset cannot be opened.
     */
    Cancelable trackInfoLoader;
    /**
     * True when the resource arrays describe an expandable playlist. In that case the list goes
     * through the manager service, and onStop and onRestart save or reload it.
     */
    private boolean playlistExpandable;
    /**
     * Set true only by a fresh onCreate; updateListAdapter uses it to start track 0 at most once.
     */
    boolean needsInitialLoad;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * List view state taken from onRestoreInstanceState and applied once in onResume, then set
     * back to null.
     */
    private Parcelable listState;
    /**
     * Refresh action item, or null when the menu is not yet built or has no refresh item;
     * showRefreshProgress needs it to attach the spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the options menu existed, so onCreateOptionsMenu can
     * apply it; it is also saved across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * True while the track info dialog is open; onCreate then loads the playlist with a max age of
     * 0.
     */
    boolean showingTrackInfo;
    /**
     * Added to adapter row positions to form playlist indices in the click and context menu
     * handlers.
     */
    private int listOffset;
    /**
     * Local playlist shown in the list. Comparing it with the service's list through matches()
     * decides whether UI events control the service or only move this list.
     */
    Playlist playlist;
    CacheStore playlistTask;
    /**
     * Seek bar and clock view, looked up lazily and updated by the audio receiver; onStop drops
     * the seek bar reference.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView artView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, saved as StatusText. The audio receiver compares it with
     * the no_track string to decide whether to blank the title.
     */
    String statusText;
    /**
     * Audio service in use, or null. Controls check it before building intents from its actions,
     * and onDestroy drops it.
     */
    AudioService audioService;
    private Radio93689$AudioServiceReceiver audioServiceReceiver;
    boolean forceRefresh;
    /**
     * Cache service, or null. When it is null, download and delete requests go to
     * AudioCacheService as DOWNLOAD or DELETE intents instead.
     */
    AudioCacheService audioCacheService;
    private Radio93689$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;
    /**
     * Replaced in onStart with the mode read through PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so a new announcement replaces the text of the toast on
     * screen instead of queueing another.
     */
    private Toast toast = null;
    /**
     * onStart binds only when neither serviceBound nor bindRequested is set, and playTrack binds
     * when serviceBound is false. onStop unbinds and clears both flags only when serviceBound is
     * true.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * Capability flags that decide which context menu entries are added and which groups
     * onContextItemSelected acts on; of these, only sharing is on by default.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotificationSound = false;
    private boolean canSetAlarmSound = false;
    private boolean canShare = true;
    /**
     * Whether the options menu keeps its share item backed by a ShareActionProvider.
     */
    private boolean hasShareAction = false;
    boolean blinkVisible = false;
    /**
     * Handler bound to the looper of the thread that constructs the activity; failed or empty
     * track info loads post their follow-up UI tasks through it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * Connection objects for bindService. onStart and playTrack bind playerConnection, and onStop
     * passes the same object to unbindService.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection16(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection27(this);
    /**
     * Repeating blink task; showPausedIndicator starts it and restoreTimeView stops it.
     */
    RepeatingTask progressIndicator = new RepeatingTask(new BlinkVisibilityTask(this));
    /**
     * updateNowPlaying posts this once, 1000 ms later, on each call made while the service is
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask4(this);

    /**
     * Converts a position to clock text through TimeFormatter; the audio receiver uses it for
     * POSITION_CHANGED.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (detail, detail, detail)" from whichever of the three details are non-empty,
     * then appends the item's uri when item.isLocationShown() is true. With only the first and third present the
     * result is "Title (A, C)". With no title it falls back to the uri, or an empty string.
     */
    private String formatNowPlaying(AudioItem item) {
        String text = "";
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String firstDetail = item.getArtist();
                String secondDetail = item.getAlbum();
                String thirdDetail = item.getYear();
                boolean hasFirst = firstDetail != null && firstDetail.length() > 0;
                boolean hasSecond = secondDetail != null && secondDetail.length() > 0;
                boolean hasThird = thirdDetail != null && thirdDetail.length() > 0;
                if (hasFirst || hasSecond || hasThird) {
                    String details = text + " (";
                    if (hasFirst) {
                        String withFirst = details + firstDetail;
                        if (hasSecond) {
                            details = withFirst + ", " + secondDetail;
                            if (hasThird) {
                                details = details + ", " + thirdDetail;
                            }
                        } else if (hasThird) {
                            details = withFirst + ", " + thirdDetail;
                        } else {
                            details = withFirst;
                        }
                    } else if (hasSecond) {
                        details = details + secondDetail;
                        if (hasThird) {
                            details = details + ", " + thirdDetail;
                        }
                    } else if (hasThird) {
                        details = details + thirdDetail;
                    }
                    text = details + ")";
                }
                if (item.isLocationShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUrl();
                }
            } else {
                String uri = item.getUrl();
                if (uri != null && uri.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            }
        }
        // Every path ends here, so the result is the listening_to text even when text is empty or
        // item is null.
        return this.getString(R.string.listening_to, text);
    }

    /**
     * Asks SetRingtoneService to install an item as a system sound: type 1 is ringtone, 2
     * notification and 4 alarm, as getSoundTypeName maps them. Checks run in order: storage
     * mounted, playlist present, valid index, not a live stream, then telephony for ringtones.
     * Each failure shows its own long toast instead of starting the service.
     */
    private void setSoundForItem(int index, int type) {
        String state = Environment.getExternalStorageState();
        // Environment's "mounted" state (MEDIA_MOUNTED) means storage is present with read and
        // write access; any other state gives the no-external-storage toast naming the sound type.
        if ("mounted".equals(state)) {
            if (this.playlist != null) {
                AudioItem item = null;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                }
                if (item != null) {
                    // Items for which isLiveStream() is true cannot be used as sounds; the toast names
                    // this case as a live stream.
                    if (!item.getTrackType().isLiveStream()) {
                        // Only ringtones need a phone radio; on a device without telephony, types
                        // 2 and 4 still pass.
                        if (this.hasTelephony() || type != 1) {
                            // The service receives the item, the playlist folder and the type;
                            // SetRingtoneReceiver is registered for its RINGTONE_SET and ERROR
                            // actions.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load Radio93689_playlist.json if it is no older than maxAgeMillis.
     * Callers pass 86400000 ms (24 hours), or 0 when track info is being restored.
     * PlaylistManagerReceiver installs the list on PLAYLIST_LOADED and calls expandPlaylist on
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.LOAD", null, this,
                Radio93689_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93689_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Binds the current playlist to the list view, restores the saved scroll spot and may start
     * the first track; a null list view makes it a no-op. The first call creates a PlaylistAdapter
     * with the row layout, and later calls only swap its playlist.
     */
    private void updateListAdapter(ListView list) {
        if (list != null) {
            if (this.getListAdapter() == null) {
                int resource = R.layout.audio_list_row_radio93689;
                ListAdapter adapter = new PlaylistAdapter(this, this.playlist, resource);
                this.setListAdapter(adapter);
            } else {
                ListAdapter current = this.getListAdapter();
                PlaylistAdapter adapter2 = (PlaylistAdapter) current;
                if (adapter2 != null) {
                    adapter2.setPlaylist(this.playlist);
                }
            }
            // The scroll spot comes from saveListPosition's keys; with nothing saved, both default
            // to 0, the top of the list.
            SharedPreferences preferences = this.getPreferences(0);
            if (preferences != null) {
                int firstIndex = preferences.getInt(EXTRA_LIST_POSITION, 0);
                int offset = preferences.getInt("listTop", 0);
                ListView listView = this.getListView();
                listView.setSelectionFromTop(firstIndex, offset);
            }
            if (this.needsInitialLoad && this.playlist != null && this.audioService != null) {
                boolean playingThisList = this.playlist.matches(this.audioService.getPlaylist());
                // Starts track 0 when the service reports isIdle(), or when it reports isActive() while
                // playing some other list.
                if (this.audioService.isIdle() || this.audioService.isActive() && !playingThisList) {
                    this.playTrack(0);
                }
                // Cleared only when playlist and service are both present, so a call made before
                // the service is set leaves autoplay pending for a later call. Once cleared,
                // autoplay does not happen again in this instance, whether or not play started.
                this.needsInitialLoad = false;
            }
        }
    }

    /**
     * Static bridge through which the receivers reach the private updateListAdapter.
     */
    static void refreshListAdapter(Radio93689 activity, ListView list) {
        activity.updateListAdapter(list);
    }

    /**
     * Applies shuffle or sequential mode to both the local list and the service's list. It
     * persists the mode name under PLAYLIST_MODE in the shared AudioActivity preferences and
     * toasts announceText when it is not empty; menu calls pass null and stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String announceText) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist currentPlaylist;
        if (this.audioService != null) {
            currentPlaylist = this.audioService.getPlaylist();
        } else {
            currentPlaylist = null;
        }
        if (currentPlaylist != null) {
            currentPlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit() writes synchronously and returns after the preferences are stored.
                editor.commit();
            }
        }
        if (announceText != null && announceText.length() > 0) {
            this.showToast(announceText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, for repeat. The local list must be updated too, because the
     * repeat button in onClick reads playlist.repeatMode to choose the next mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String announceText) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPreferences =
                this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE",
                        repeatMode.name());
                editor.commit();
            }
        }
        if (announceText != null && announceText.length() > 0) {
            this.showToast(announceText);
        }
    }

    /**
     * Null or empty text is ignored. The Toast is created on first use and then reused, so rapid
     * mode changes update a single toast.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Shows exactly one of play and pause. Pause appears only when includePause is true and this
     * playlist matches the service's; for example, includePause true while the service plays
     * another list still shows play. Buttons are looked up lazily and a missing one is skipped.
     */
    private void updatePlayPauseButtons(boolean includePause) {
        boolean playingThisList = includePause && this.isPlayingThisPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playingThisList) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playingThisList) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True when the cache service is set, uri is not empty and the path the cache stores for uri
     * names an existing file.
     */
    static boolean isCached(Radio93689 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Starts playback at position in this playlist through the service. It needs a list adapter,
     * because the item is read from it. Nothing is sent when that item or the service is null,
     * although the local index has already moved.
     */
    private void playTrack(int position) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if (item != null && this.audioService != null) {
            // The service gets this playlist first so TRACK_INDEX refers to it, and auto-resume is
            // turned off for an explicit play.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            this.startService(intent);
            // Dropping the cached title view makes updateNowPlaying write the title again from the
            // service's now-playing text.
            this.trackTitleView = null;
            // Binds with the same play intent when not yet bound; otherwise refreshes clock, title
            // and buttons at once.
            if (!this.serviceBound) {
                bindRequested = true;
                this.bindService(intent, this.playerConnection,
                        Context.BIND_AUTO_CREATE);
            } else {
                this.updateNowPlaying();
            }
        }
    }

    // Hands the freshly loaded playlist to the audio service, keeping its current track selected.
    static void syncServicePlaylist(Radio93689 activity, Playlist playlist) {
        // No-op without a service or a new list. When the service holds no playlist, the new list
        // is simply handed over at the end.
        if (activity.audioService != null && playlist != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // When the service already plays a different list that matches() the new
                // one, the service's current item is located in the new list, first by item and
                // then by uri, so the selection survives a reload.
                if (!servicePlaylist.isSameInstance(activity.playlist)) {
                    // A service holding an unrelated list keeps it, and the new list is not
                    // pushed.
                    if (!servicePlaylist.matches(playlist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is reused only while it still points at the
                    // service's current item. For example, index 3 holding that item selects row 3
                    // in the new list; otherwise the current item is searched for.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // isValidIndex() guards the index, so -1 or an out-of-range value leaves the selection
                    // unchanged.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // Copies the service's playback state (getState()) onto the new list.
                playlist.setPlaybackState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refreshPlaylist();
        }
    }

    /**
     * Static bridge for the receivers; passing true lets pause show when this list is the
     * service's.
     */
    static void showPlayingButtons(Radio93689 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Lazily finds time_current and sets its text; does nothing when the view is absent.
     */
    private void setCurrentTimeText(String text) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(
                    R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(text);
        }
    }

    /**
     * Maps the sound type codes used by setSoundForItem to display names. Any other code throws
     * IllegalArgumentException, so only 1, 2 and 4 may be passed.
     */
    private String getSoundTypeName(int type) {
        String result;
        switch (type) {
            case 1:
                result = this.getString(R.string.ringtone);
                break;
            case 2:
                result = this.getString(R.string.notification_sound);
                break;
            case 4:
                result = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }

    /**
     * Records the text in statusText even when the title view cannot be found, so saved state and
     * the receivers' comparisons still see it.
     */
    private void setTrackTitle(String text) {
        this.statusText = text;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(
                    R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(text);
        }
    }

    /**
     * Clears pendingTrackItem and returns the new value, null; the helpers below follow the same
     * clear-and-return pattern for their fields.
     */
    static AudioItem clearPendingTrackItem(Radio93689 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(Radio93689 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Repeat mode applied to every playlist the manager loads or expands, so a reloaded list
     * starts with repeat off.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancelable clearTrackInfoLoader(Radio93689 activity) {
        activity.trackInfoLoader = null;
        return null;
    }

    /**
     * Asks the manager to rebuild the playlist from the four resource arrays and save it
     * afterwards. A playlist built with this activity's name, source, current mode and owner is
     * first registered as the manager's current playlist. The spinner stays until
     * PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING. If build()
     * returns null, a toast appears and the list is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio93689_PlaylistManager.class);
        Playlist newList = new PlaylistExpander(this)
                .setName("Radio93689/radio_playlist_462095_378700_93689")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        if (newList != null) {
            Radio93689_PlaylistManager.setCurrentPlaylist(newList);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93689_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93689_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93689_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93689_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93689_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateListAdapter(this.getListView());
        }
    }

    /**
     * Picks the mode from the local playlist, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset in pixels. For example, row 12 scrolled 30
     * px off the top stores 12 and -30, which updateListAdapter passes back to
     * setSelectionFromTop. With a playlist present, it also stores the playback state name and
     * current index.
     */
    private void saveListPosition() {
        int firstVisibleItem = this.getListView().getFirstVisiblePosition();
        View firstVisibleView = this.getListView().getChildAt(0);
        int offset = firstVisibleView == null ? 0
                : firstVisibleView.getTop();
        SharedPreferences preferences = this.getPreferences(0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt(EXTRA_LIST_POSITION, firstVisibleItem);
                editor.putInt("listTop", offset);
                if (this.playlist != null) {
                    editor.putString(EXTRA_PLAYER_STATE,
                            this.playlist.getPlaybackState().name());
                    editor.putInt(EXTRA_CURRENT_TRACK,
                            this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Static bridges through which the receivers reach the private title and clock setters.
     */
    static void showTrackTitle(Radio93689 activity, String text) {
        activity.setTrackTitle(text);
    }

    static void showCurrentTime(Radio93689 activity, String text) {
        activity.setCurrentTimeText(text);
    }

    /**
     * Decides whether service events concern this screen: both objects must exist and the local
     * list must match() the service's.
     */
    final boolean isPlayingThisPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Stops the blink and makes the clock visible again; does nothing until currentTimeView has
     * been looked up.
     */
    static void restoreTimeView(Radio93689 activity) {
        if (activity.progressIndicator != null && activity.currentTimeView != null) {
            activity.progressIndicator.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE reports a
     * device without a phone radio.
     */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) this.getSystemService(
                Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text in this order: the service's now-playing text, skipping the no_track
     * placeholder, plus the uri when the item shows its location. Failing that, the local
     * playlist's current item through formatNowPlaying. Failing that, the listening_to text with
     * the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String name = this.audioService.getNowPlayingText();
            if (name != null && name.length() > 0 &&
                    !name.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, name);
            }
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += item.getUrl();
            }
        } else if (this.playlist != null) {
            if (this.playlist.getCurrentIndex() != -1) {
                text = this.formatNowPlaying(this.playlist.getCurrentItem());
            }
        }
        if (text.length() == 0) {
            text = this.getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, this.themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Puts the spinner on the refresh item. When the menu is not built yet, it sets
     * startProgressWhenReady so that onCreateOptionsMenu calls this again.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Looks up the seek bar if needed, sets it to 0 and sets the clock to 0:00.
     */
    static void resetPosition(Radio93689 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    /**
     * Removes the spinner and cancels any deferred spinner request.
     */
    final void hideRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes clock, title and buttons only while the service holds this playlist; calls made
     * during another list's playback leave the screen as it is.
     */
    final void updateNowPlaying() {
        if (this.audioService != null) {
            if (this.isPlayingThisPlaylist()) {
                if (this.audioService.hasCurrentTrack()) {
                    // The title is written only when the view reference is null, which playTrack
                    // and onStop arrange, so it is not rewritten on every call.
                    if (this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }
                    int position = this.audioService.getPosition();
                    // A position of -1 is shown as 0:00.
                    if (position != -1) {
                        this.setCurrentTimeText(TimeFormatter.format(position));
                    } else {
                        this.setCurrentTimeText("0:00");
                    }
                    if (this.audioService.isPlaying() &&
                            this.currentTimeView != null) {
                        // Schedules positionUpdater once, 1000 ms later, on the clock view's
                        // queue; this happens only while playing and after the clock view was
                        // found.
                        this.currentTimeView.postDelayed(this.positionUpdater, 1000);
                    }
                } else {
                    this.setCurrentTimeText("0:00");
                }
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist is placed in the manager's
     * current slot before the intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.action.SAVE", null, this,
                Radio93689_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93689_playlist.json");
        Radio93689_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Starts the blinking pause indicator; restoreTimeView stops it.
     */
    static void showPausedIndicator(Radio93689 activity) {
        if (activity.progressIndicator != null) {
            activity.progressIndicator.start();
        }
    }

    static void playFirstTrack(Radio93689 activity) {
        activity.playTrack(0);
    }

    static boolean clearInitialLoad(Radio93689 activity) {
        activity.needsInitialLoad = false;
        return false;
    }

    static CacheStore clearPlaylistTask(Radio93689 activity) {
        activity.playlistTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes control buttons to the service or the local list. Play, pause and stop act only when
     * a service is set. Prev and next move the service when it holds this list; otherwise only the
     * local cursor moves and the list redraws.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(
                            this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    // Play starts at the local current index, or 0 without a playlist, with
                    // PLAYER_TYPE 3 as onStart uses.
                    int index = this.playlist != null ?
                            this.playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    Intent intent = new Intent(
                            this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    Intent intent = new Intent(
                            this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                            this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)
                            this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingThisPlaylist()) {
                    Intent intent = new Intent(
                            this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)
                            this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and announces the new state in a
                // toast.
                if (this.getPlaylistMode() ==
                        PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE,
                            this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            this.getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF
                // when there is no playlist.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK,
                                this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS,
                                this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF,
                                this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Menu item ids carry the adapter row and group ids carry the action, as onCreateContextMenu
     * adds them; listOffset turns the row into a playlist index. Group 3 sets the alarm sound, so
     * it passes type 4. Each known group returns true even when its checks skip the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();
        if (position != -1) {
            position = this.listOffset + position;
            int groupId = item.getGroupId();
            Intent intent;
            switch (groupId) {
                case 1:
                    if (this.canSetRingtone) {
                        this.setSoundForItem(position, 1);
                    }
                    break;
                case 2:
                    if (this.canSetNotificationSound) {
                        this.setSoundForItem(position, 2);
                    }
                    break;
                case 3:
                    if (this.canSetAlarmSound) {
                        this.setSoundForItem(position, 4);
                    }
                    break;
                case 4:
                    // Shares text for the chosen row rather than the current track, falling back
                    // to the action bar title.
                    if (this.canShare) {
                        intent = null;
                        if (this.playlist != null) {
                            AudioItem audioItem = this.playlist.getItem(position);
                            if (audioItem != null) {
                                String text = this.formatNowPlaying(audioItem);
                                if (text.length() == 0) {
                                    text = this.getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, this.themeId));
                                }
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
                            this.startActivity(intent);
                        }
                    }
                    break;
                // Track info only stores the item and opens the progress dialog; onPrepareDialog
                // starts the actual load.
                case 6:
                    if (this.playlist != null) {
                        AudioItem item2 = this.playlist.getItem(position);
                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            this.pendingTrackItem = item2;
                            this.showDialog(DIALOG_PROGRESS);
                        }
                    }
                    break;
                case 11:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        // Downloads only items for which isCacheable() is true and isLiveStream() is false. Without
                        // a bound cache service a DOWNLOAD intent starts it instead. Group 11
                        // autoplays when done and group 12 does not.
                        if (audioItem != null && audioItem.isCacheable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() &&
                                !audioItem.getTrackType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the cache service; without it nothing happens.
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            this.audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen row.
                    this.playTrack(position);
                    break;
                case 15:
                    this.playTrack(position);
                    break;
                case 16:
                    // Pause and stop act only on the row that is the current item of the list the
                    // service holds.
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        this.startService(intent);
                    }
                    break;
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean updateList = false;
                        // Clears the cache for the row at index 0 via putInt(uri, 0); when the row is
                        // the active one in the playing list, the service is reset with resetPosition() first.
                        if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoResume(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                String uri = this.playlist.getItemKey(position);
                                this.audioCacheService.putInt(uri, 0);
                            }
                            updateList = true;
                        } else if (this.audioCacheService != null) {
                            String uri = this.playlist.getItemKey(position);
                            this.audioCacheService.putInt(uri, 0);
                            updateList = true;
                        }
                        // The list redraws only when a cache entry was changed.
                        if (updateList) {
                            BaseAdapter adapter = (BaseAdapter)
                                    this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached file directly, or through a DELETE intent when no cache
                    // service is set.
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return super's answer immediately, bypassing handled = true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds the controls, restores saved state and starts getting the playlist. The manager
     * handles it when the list is expandable and the manager is idle; otherwise the list is built
     * directly from resource arrays, or left to the manager job already running.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The music_controls stub becomes the radio_controls layout. Inflated id -1 is View.NO_ID,
        // so the inflated root keeps its own id.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color string the parser rejects leaves the layout's default color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                        // keep the layout's default text color
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = this.getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false,
                    themeResolver.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, this.themeId);
        }
        ListView listView = this.getListView();
        this.registerForContextMenu(listView);
        boolean restoringTrackInfo;
        // Restores the title, track info and menu flags written by onSaveInstanceState; the key
        // names here must match those written there.
        if (savedInstanceState != null) {
            boolean wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = wasShowingTrackInfo;
            this.pendingTrackItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as being restored when either a fetch was pending or the dialog
            // was showing.
            restoringTrackInfo = this.pendingTrackItem != null ? true : wasShowingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString(
                    "TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString(
                    "TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString(
                    "TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString(
                    "TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString(
                    "TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString(
                    "TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt(
                    "TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.startProgressWhenReady = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        // Autoplay of the first track is armed only on a fresh start, not after recreation from
        // saved state.
        this.needsInitialLoad = savedInstanceState == null;
        if (!Radio93689_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this,
                            R.array.Radio93689_track_types,
                            R.array.Radio93689_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // 86400000 ms is 24 hours; restoring track info forces a max age of 0.
                long cacheTime = 86400000;
                if ((this.showingTrackInfo || restoringTrackInfo)) {
                    cacheTime = 0;
                }
                this.loadPlaylist(cacheTime);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and bound at once, without the manager.
                this.playlist = new PlaylistExpander(this)
                        .setName("Radio93689/radio_playlist_462095_378700_93689")
                        .setTracks(this, R.array.Radio93689_track_files, R.array.Radio93689_track_titles, R.array.Radio93689_track_descriptions, R.array.Radio93689_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
                this.updateListAdapter(listView);
            }
        } else {
            // The manager is already busy, so no new request is sent. Expandability is recomputed
            // only on a fresh start, because saved state carries it otherwise, and the spinner is
            // shown for an expansion in progress.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this,
                                R.array.Radio93689_track_types,
                                R.array.Radio93689_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Radio93689_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager)
                this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index adds listOffset, but the entries store the raw row position, which
        // onContextItemSelected offsets again.
        int index = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem audioItem = this.playlist.getItem(index);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                // Track info is offered only when the row has an item; the ringtone entry
                // additionally needs telephony.
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.canSetRingtone) {
                if (this.hasTelephony()) {
                    menu.add(1, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
            }
            if (this.canSetNotificationSound) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (this.canSetAlarmSound) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (this.canShare) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates each dialog; onPrepareDialog fills in its content. The track info dialog's OK button
     * and cancel use listener classes that take this activity.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case DIALOG_ABOUT:
                result = AboutDialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                View layout = factory.inflate(
                        R.layout.audio_track_info, null);
                this.trackInfoView = layout;
                result = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(layout)
                        .setPositiveButton(android.R.string.ok, new ClearFlagOnClickAlt(this))
                        .setOnCancelListener(new ClearFlagOnCancelAlt(this))
                        .create();
                break;
            case DIALOG_PROGRESS:
                // Indeterminate spinner; cancelling it runs CancelTaskOnCancelAlt.
                ProgressDialog dialog = new ProgressDialog(this);
                result = dialog;
                dialog.setMessage(
                        this.getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CancelTaskOnCancelAlt(this));
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    /**
     * Inflates the radio menu and then the default menu into the same Menu. The share item keeps a
     * ShareActionProvider with the current share text only when hasShareAction is set. The refresh
     * item is kept only when needRefreshAction is set, and a spinner requested earlier is applied
     * now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.hasShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider)
                        item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(this.createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.startProgressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any info loader, drops the service reference and clears the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (this.trackInfoLoader != null) {
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }
        this.pendingTrackItem = null;
        this.audioService = null;
        if (this.artView != null) {
            this.artView.setImageDrawable(null);
            this.artView.setBackgroundDrawable(null);
            this.artView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // List positions are offset by listOffset; negative results are ignored.
        int index = this.listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Options not marked handled fall through to ActionBarHelper and then super. This includes
     * both shuffle items after they change the mode, and the repeat items when there is no
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        switch (id) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // Refresh saves the scroll spot first, so the rebound list returns to it after
                // expansion.
                this.saveListPosition();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            if (ActionBarHelper.handleOptionsItem(this, item)) {
                handled = true;
            } else {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The scroll spot is saved on every pause for updateListAdapter to restore.
        this.saveListPosition();
        this.retainingInstance = false;
    }

    /**
     * Fills the track info dialog only while showingTrackInfo is true; for DIALOG_PROGRESS it
     * starts loading info for pendingTrackItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (this.showingTrackInfo) {
                if (this.trackInfoView != null) {
                    TextView titleView = (TextView) this.trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleView != null) {
                        // An empty title shows the track_has_no_title text rather than hiding the
                        // row.
                        if (this.trackInfoTitle != null &&
                                this.trackInfoTitle.length() > 0) {
                            titleView.setText(this.trackInfoTitle);
                        } else {
                            titleView.setText(
                                    this.getString(R.string.track_has_no_title));
                        }
                    }
                    View artistHeading = this.trackInfoView.findViewById(
                            R.id.artist_heading);
                    View artistLine = this.trackInfoView
                            .findViewById(R.id.artist_line);
                    TextView artistView = (TextView) this.trackInfoView
                            .findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null &&
                            this.trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(this.trackInfoArtist);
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
                    View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null &&
                            this.trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(this.trackInfoAlbum);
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
                    View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null &&
                            this.trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(this.trackInfoYear);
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
                    View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null &&
                            this.trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(
                                    this.trackInfoShoutcast);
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
                    View descHeading = this.trackInfoView.findViewById(R.id.description_heading);
                    View descLine = this.trackInfoView
                            .findViewById(R.id.description_line);
                    TextView descView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null &&
                            this.trackInfoDescription.length() > 0) {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.VISIBLE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.VISIBLE);
                        }
                        if (descView != null) {
                            descView.setText(this.trackInfoDescription);
                            descView.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView)
                                    this.trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Scrolling is posted to the scroll view's queue, so it runs after
                                // this call has set the new text.
                                scrollView.post(new ScrollToPositionTaskAlt2(this, scrollView));
                            }
                        }
                    } else {
                        if (descHeading != null) {
                            descHeading.setVisibility(View.GONE);
                        }
                        if (descLine != null) {
                            descLine.setVisibility(View.GONE);
                        }
                        if (descView != null) {
                            descView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_PROGRESS) {
            AudioItem item = this.pendingTrackItem;
            if (item != null) {
                // Items with isLiveStream() true get info from RemoteInfoTask; the rest come from a
                // bundled asset (isAsset()) or a file.
                if (item.getTrackType().isLiveStream()) {
                    this.pendingTrackItem = item;
                    MetadataResultListener remoteCallback = new MetadataResultListener(this, item);
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(remoteCallback);
                    this.trackInfoLoader = remoteInfoTask;
                    remoteInfoTask.execute(item.getUrl());
                } else {
                    this.pendingTrackItem = item;
                    TrackDetailsResultListener trackInfoCallback = new TrackDetailsResultListener(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask mediaMetadataTask = new MediaMetadataTask(trackInfoCallback);
                        this.trackInfoLoader = mediaMetadataTask;
                        try {
                            String assetName = item.getUrl();
                            // Asset paths are prefixed with the playlist folder when it is set;
                            // for example, folder radio and url a.mp3 give radio/a.mp3.
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            String filename = assetName;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + assetName;
                            }
                            AssetManager am = this.getAssets();
                            AssetFileDescriptor afd = am.openFd(filename);
                            mediaMetadataTask.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            this.trackInfoLoader = null;
                            this.pendingTrackItem = null;
                            if (this.mainHandler != null) {
                                this.mainHandler
                                        .post(new ResetTrackDisplayTask(
                                                this, item));
                            }
                        }
                    } else {
                        FileLoadTask fileLoader = new FileLoadTask(trackInfoCallback);
                        this.trackInfoLoader = fileLoader;
                        fileLoader.execute(item.getUrl());
                    }
                }
            } else {
                // Without a pending item, an error toast task is posted instead of a load.
                if (this.mainHandler != null) {
                    this.mainHandler.post(
                            new ToastTrackInfoError(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Coming back from stop, an expandable playlist is refreshed according to the manager's saved
     * status. EXPANDED expands again, SAVED reloads with a 24 hour max age, and other statuses do
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93689_PlaylistManager.readStatus(this);
            if (status ==
                    PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs after restore and applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            ListView listView = this.getListView();
            listView.onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being retained across a configuration change; onPause clears the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every key that onCreate and onRestoreInstanceState read back. The track info strings
     * are saved even when the dialog is closed, but the scroll offset only while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = this.getListView();
        this.listState = listView.onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo) {
            if (this.trackInfoView != null) {
                View scrollView = this.trackInfoView
                        .findViewById(R.id.scrollview);
                if (scrollView != null) {
                    this.trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY",
                            this.trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService once, registers each of the three receivers only when not already
     * registered, and ends with updateNowPlaying. onStop undoes each step, so starts and stops
     * must stay paired.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayMode(this);
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            // The bind intent uses the START action and PLAYER_TYPE 3, the same type the play
            // button sends.
            Intent intent = new Intent("com.mivorio.dev378700.app462095" + ".audio" + ".action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.playerConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (this.audioServiceReceiver == null) {
            String action = "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED";
            IntentFilter filter = new IntentFilter(action);
            action = "com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED";
            filter.addAction(action);
            action = "com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED";
            filter.addAction(action);
            action = "com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED";
            filter.addAction(action);
            action = "com.mivorio.dev378700.app462095.broadcast.ERROR";
            filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio93689$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.setRingtoneReceiver == null) {
            String action = "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET";
            IntentFilter filter = new IntentFilter(action);
            action = "com.mivorio.dev378700.app462095.SetRingtoneService.ERROR";
            filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Radio93689$SetRingtoneReceiver(this);
            if (this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            String action = "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_LOADED";
            IntentFilter filter = new IntentFilter(action);
            action = "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
            filter.addAction(action);
            action = "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_SAVED";
            filter.addAction(action);
            action = "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
            filter.addAction(action);
            action = "com.mivorio.dev378700.app462095.Radio93689.PlaylistManager.broadcast.ERROR";
            filter.addAction(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Radio93689$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        this.updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, and cancels
     * the pending task. It unbinds, then unregisters each receiver and nulls it so onStart
     * registers it again. It also drops the cached views so the next updateNowPlaying looks them
     * up anew.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable) {
            boolean saving = Radio93689_PlaylistManager.isSavingOrExpanding(this);
            if (!saving) {
                this.savePlaylist();
            }
        }
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        if (this.serviceBound) {
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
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
        AudioService audioService = this.audioService;
    }

}
