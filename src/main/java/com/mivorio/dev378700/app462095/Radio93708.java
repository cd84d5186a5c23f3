/*
 * A list screen for one built-in radio playlist that drives a bound AudioService and keeps the
 * player controls in step with it. The playlist is built directly from string-array resources, or,
 * when expandable, loaded or expanded by Radio93708_PlaylistManager and handed back through that
 * manager's static current playlist. Commands go to the service as intents. State, position and
 * title come back through the broadcast receivers registered in onStart and removed in onStop. The
 * context menu group id picks an action on a list row. Track info runs a background metadata fetch
 * behind a progress dialog, and its results survive recreation through saved instance state.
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

public class Radio93708 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_PROGRESS_DIALOG = 3;
    AudioService audioService;
    private Radio93708$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio93708$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService cacheService;

    private Radio93708$SetRingtoneReceiver ringtoneReceiver;

    /**
     * -1 means not resolved yet; onCreate fills it from ActionBarHelper, and it is passed on to
     * the action-bar and title helpers.
     */
    int themeStyle = -1;

    /**
     * Added to adapter positions in click and context-menu handlers to turn a list row into a
     * playlist index.
     */
    private int listOffset;
    Playlist playlist;

    private PlayerType playerType = PlayerType.STREAM;

    private Toast toast = null;
    /**
     * True only on a fresh start without saved state. The next refreshList with a bound service
     * may then auto-play track 0, and it clears the flag so this happens once.
     */
    boolean needsListRefresh;

    SeekBar seekBar;
    TextView currentTimeView;

    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing. Receivers
     * compare it with the no_track text, and it is saved in instance state and restored in
     * onCreate.
     */
    String statusText;
    private static boolean unusedStartupFlag = true;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * serviceBinding is raised before each bindService so onStart does not bind twice while a
     * connection is pending. onStop clears both flags after unbinding.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    private boolean retainingConfiguration;


    // Context menu features
    private boolean ringtoneAllowed = false;
    /**
     * With their initial values, the ringtone, notification and alarm entries are never added to
     * the context menu and groups 1 to 3 do nothing, while share stays available.
     */
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean shareAllowed = true;

    CacheStore playlistLoadTask;
    private CacheRefreshTask3 loadTask;
    private boolean playlistExpandable;
    /**
     * Parcelled ListView state captured in onRestoreInstanceState and applied and released in
     * onResume.
     */
    private Parcelable savedListState;

    /**
     * needRefreshAction decides whether the refresh menu item survives onCreateOptionsMenu.
     * progressActionPending remembers a progress request made before that menu item existed.
     */
    private boolean needRefreshAction;
    private boolean progressActionPending;
    private boolean shareProviderEnabled = false;
    private MenuItem refreshMenuItem;

    private View trackInfoView;
    /**
     * Track-info dialog state. The strings are filled by the metadata callbacks, read in
     * onPrepareDialog and round-tripped through the instance state bundle.
     */
    boolean showingTrackInfo;
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
            trackInfoDescription;
    int trackInfoScrollY;
    AudioItem pendingTrackItem;
    Cancelable trackInfoTask;
    boolean blinkVisible = false;

    private final Handler handler = new Handler();

    private int displayRotation = -1;


    /**
     * positionUpdater is the repeating task started on pause and stopped on Preparing, Playing and
     * Stopped. positionUpdateRunnable is posted one second ahead by updatePlaybackUi while
     * playing.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnectionB(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);
    boolean playerFlag;
    RepeatingTask positionUpdater = new RepeatingTask(new BlinkRunnableB(this));

    Runnable positionUpdateRunnable = new ProgressUpdaterB(this);


    /**
     * Builds the listening_to share text for one item. Artist, album and year go in parentheses
     * after a non-empty title, comma-separated in that order, and the URL is appended when the
     * location is shown. For example, title "Song", artist "A" and year "1999" give "Song (A,
     * 1999)". With no title, only the URL is used, or "" if there is none, and the other fields
     * are ignored.
     */
    private String describeItem(AudioItem audioItem) {
        String s = "";

        if (audioItem != null) {
            s = audioItem.getTitle();
            if (s == null || s.length() <= 0) {
                s = audioItem.getUrl();
                if (s == null || s.length() <= 0) {
                    s = "";
                } else {
                    s = audioItem.getUrl();
                }
            } else {
                String artist = audioItem.getArtist();
                String album = audioItem.getAlbum();
                String year = audioItem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    s += " (";
                    if (hasArtist) {
                        s += artist;
                        if (hasAlbum) {
                            s += ", " + album;
                        }
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasAlbum) {
                        s += album;
                        if (hasYear) {
                            s += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }

                if (audioItem.isLocationShown()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += audioItem.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, s);
    }

    /**
     * Refuses with a toast, checked in this order: external storage not mounted, no playlist, no
     * item at the position, a live-stream item, or a phone ringtone on a device without telephony.
     * Otherwise SetRingtoneService receives the item, the playlist folder and the type.
     * getRingtoneTypeName throws for anything but the three RingtoneManager types, so the type
     * must be one of them.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        boolean mediaAvailable = Environment.MEDIA_MOUNTED.equals(state);

        if (mediaAvailable) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                        getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                        Toast.LENGTH_LONG)
                                .show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                        R.string.unable_to_set_ringtone_on_wifi,
                                        Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                            Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist no older than ageLimit
     * milliseconds. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by the playlist manager receiver.
     */
    private void requestPlaylistLoad(long ageLimit) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.LOAD", null,
                this, Radio93708_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93708_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call and afterwards only swaps its playlist. Then it
     * restores the scroll position that saveListState stored in this activity's private
     * preferences and may start playback once on a fresh start.
     */
    void refreshList(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                int themeListItem = R.layout.audio_list_row_radio93708;
                setListAdapter(new PlaylistAdapter(this, playlist, themeListItem));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore list position for new configuration
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                // The restore uses getListView() rather than the list argument, and falls back to
                // row 0 with offset 0 when nothing was saved.
                listView.setSelectionFromTop(position, top);
            }
            // On a fresh start, begin playing this playlist if the service is stopped, or paused
            // on another playlist. The flag gets cleared afterwards.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so this reads idle OR (active AND not our playlist).
                // An idle service always starts track 0, and an active service only does so when
                // it is on another playlist.
                if (audioService.isIdle() || audioService.isActive() && !isOurPlaylist) {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * The mode is set on both the activity's playlist and the service's playlist, because they can
     * be different objects. The name is then persisted under PLAYLIST_MODE with a synchronous
     * commit, and the toast appears only for a non-empty message.
     */
    private void setPlaylistMode(PlaylistMode mode, String feedbackMessage) {
        // Set the mode on these playlists so that if they reset their order,
        // we will have the right order.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (feedbackMessage != null && feedbackMessage.length() > 0) {
            showToast(feedbackMessage);
        }
    }

    /**
     * The service, the activity's playlist and the shared preferences entry REPEAT_MODE all get
     * the same mode. The menu handlers pass a null message, so they change the mode without a
     * toast.
     */
    private void setRepeatMode(RepeatMode mode, String feedbackMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (feedbackMessage != null && feedbackMessage.length() > 0) {
            showToast(feedbackMessage);
        }
    }

    /**
     * One Toast instance is reused, so rapid presses replace its text instead of queueing a new
     * toast for each press.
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
     * Exactly one of play and pause is visible whenever both buttons exist. Another playlist's
     * playback always shows play, because the flag is ANDed with the playlist match.
     */
    void updatePlayPauseButtons(boolean playing) {
        // Use play/pause visibility to show playing state only if it is our playlist
        playing = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether the given track has already been downloaded to the cache.
    boolean isTrackCached(String uri) {
        // The cache service's string value for the URI is used as a local file path. The result is
        // true only when that file exists and both the service and a non-empty URI are present.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getStringValue(uri)).exists();
    }

    /**
     * The index is a playlist index that is also read through the adapter, so an adapter must
     * already be set (refreshList has run). The service gets this playlist with auto-resume off
     * and a play intent carrying TRACK_INDEX. If it is not connected yet, the same intent is used
     * to bind.
     */
    void playTrack(int playItemIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(playItemIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(playItemIndex);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.refreshPlaylist();

            audioService.setAutoResume(false);

            String className = audioService.getPlayAction();
            Intent intent = new Intent(className, null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playItemIndex);
            startService(intent);

            // The title view is looked up again on the next update.
            trackTitleView = null;

            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    /**
     * currentTimeView is looked up lazily and, unlike the title view and seek bar, is kept across
     * onStop.
     */
    void setTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display strings for the ringtone toasts. Any
     * other value throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String typeString = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;
            default:
                // Not allowed
                throw new IllegalArgumentException("Invalid type: " + type);

        }
        return typeString;
    }

    /**
     * statusText is updated before the view lookup, so the title is kept for instance state even
     * when the view is not yet found.
     */
    void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a named, trackless playlist and stores it as the manager's static current playlist.
     * The EXPAND intent then carries only the resource ids of the four parallel track arrays and
     * the save file name. The result comes back as PLAYLIST_EXPANDED or an ERROR broadcast, and
     * both hide the progress indicator shown here. When the builder returns null, the current
     * playlist is simply shown.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93708_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist dummy = expander.setName("Radio93708/radio_playlist_462095_378700_93708")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();
        // Hand the playlist to the manager before expanding.
        if (dummy != null) {
            Radio93708_PlaylistManager.setCurrentPlaylist(dummy);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93708_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93708_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93708_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93708_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93708_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // Refresh list so that view will be filled.
            refreshList(getListView());
        }
    }

    /**
     * Priority order: the activity's playlist, then the service's mode, then SEQUENTIAL when
     * neither exists.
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
     * Stores the first visible row and its top pixel offset for refreshList. For example, row 5
     * scrolled 30 pixels up stores listIndex 5 and listTop -30, and setSelectionFromTop(5, -30)
     * puts it back. The playlist's playback state name and current index are saved alongside.
     */
    private void saveListState() {
        int position = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    PlaybackState playbackState = playlist.getPlaybackState();
                    editor.putString("playerState", playbackState.name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service or the playlist is missing. Otherwise it is whatever
     * Playlist.matches reports for the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isThis = false;

        if (audioService != null) {
            if (playlist != null) {
                isThis = playlist.matches(audioService.getPlaylist());
            }
        }

        return isThis;
    }

    // Brings the service in line with a newly loaded playlist, keeping its current track.
    void synchronizeServicePlaylist(Playlist newPlaylist) {
        // When the service holds a different playlist object that still matches, the service's
        // index is kept if it still points at the service's current item. Otherwise that item is
        // searched in the new list by item, then by URL, and the index is applied only if
        // isValidIndex accepts it. For example, index 3 holding the playing item X stays 3. A
        // non-matching service playlist returns early without replacing it.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isSameInstance(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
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
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * A missing TelephonyManager counts as available. Only PHONE_TYPE_NONE blocks the ringtone
     * option.
     */
    private boolean isTelephonyAvailable() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order: the service's now-playing text (skipping the no_track text)
     * plus the URL when the item shows its location, then the playlist's current item via
     * describeItem, then the app title. It is wrapped in a plain-text ACTION_SEND.
     */
    private Intent buildShareIntent() {
        String desc = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title
                    .equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, title);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (desc.length() > 0) {
                    desc += " ";
                }
                desc += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            desc = describeItem(item);
        }

        if (desc.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, themeStyle);
            desc = getString(R.string.listening_to, appName);
        }

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, desc);

        return share;
    }

    /**
     * If the options menu has not been built yet, the request is only recorded.
     * onCreateOptionsMenu replays it, and the flag is also kept in instance state.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActionPending = false;
        } else {
            progressActionPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a later menu creation does not show a spinner for work that
     * already finished.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressActionPending = false;
    }

    /**
     * Does nothing unless the service is bound and on this playlist. The title is reloaded only
     * after trackTitleView was cleared (by playTrack or onStop), a position of -1 shows 0:00, and
     * while playing the position updater is posted one second ahead.
     */
    final void updatePlaybackUi() {
        if (audioService != null) {
            if (isPlayingThisPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setTimeText(TimeFormatter.format(pos));
                    } else {
                        setTimeText("0:00");
                    }

                    if (audioService.isPlaying() && currentTimeView != null) {
                        currentTimeView.postDelayed(positionUpdateRunnable, 1000);
                    }
                } else {
                    setTimeText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * The playlist travels to the manager through its static current playlist, so it must be set
     * before the SAVE intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.action.SAVE", null,
                this, Radio93708_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93708_playlist.json");
        Radio93708_PlaylistManager.setCurrentPlaylist(playlist);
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

    /**
     * The play button always sends the current playlist and its current index (0 without a
     * playlist). Previous and next go through the service only when it is on this playlist;
     * otherwise they move this playlist's cursor locally and redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    String action = audioService.getPlayAction();
                    Intent start = new Intent(action, null, this, audioService.getClass());
                    int track = playlist != null ? playlist.getCurrentIndex() : 0;
                    start.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", track);
                    start.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(start);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    String action = audioService.getPauseAction();
                    Intent pause = new Intent(action, null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent pause = new Intent(action, null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    String action = audioService.getPreviousAction();
                    Intent previous = new Intent(action, null, this, audioService.getClass());
                    startService(previous);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    String action = audioService.getNextAction();
                    Intent next = new Intent(action, null, this, audioService.getClass());
                    startService(next);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                PlaylistMode mode = getPlaylistMode();
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF. Without a playlist the mode is read
                // as OFF, so the next press applies ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // Group ids are the ones used when building the context menu
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id carries the list row given in onCreateContextMenu, and the group id selects
        // the action. An id of -1 or an unknown group goes to the superclass.
        boolean handled = false;
        int listIndex = item.getItemId();
        if (listIndex != -1) {
            int position = listIndex + listOffset;
            switch (item.getGroupId()) {
                // Groups 1 to 3 report the item as handled even when their feature flag is off, so
                // the superclass never sees them.
                case 1:
                    if (ringtoneAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2:
                    if (notificationSoundAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3:
                    if (alarmSoundAllowed) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                // Shares the selected row rather than the track now playing, using the same text
                // rules as describeItem.
                case 4:
                    Intent startActivityIntent = null;

                    if (shareAllowed) {
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String desc = describeItem(audioItem);

                                if (desc.length() == 0) {
                                    String appName = ActionBarHelper.getTitle(this, themeStyle);
                                    desc = getString(R.string.listening_to, appName);
                                }

                                startActivityIntent = new Intent(Intent.ACTION_SEND);
                                startActivityIntent.setType("text/plain");
                                startActivityIntent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                                Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    if (startActivityIntent != null) {
                        startActivity(startActivityIntent);
                    }

                    handled = true;
                    break;

                // Only records the item and opens the progress dialog. onPrepareDialog for that
                // dialog starts the actual metadata fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                            SourceType itemPlayerType = item2.getTrackType();
                            boolean isLiveStream = itemPlayerType.isLiveStream();
                            pendingTrackItem = item2;
                            showDialog(TRACK_INFO_PROGRESS_DIALOG);
                        }
                    }
                    handled = true;
                    break;
                // Only cacheable, non-live items are downloaded. A bound cache service gets the
                // call directly; otherwise AudioCacheService is started with a DOWNLOAD intent.
                // The third startDownload argument matches the AUTOPLAY extra, which is true here
                // and false in group 12.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.startDownload(audioItem.getUrl(), false, true);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                                audioItem.getUrl());
                                        cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getTrackType().isLiveStream()) {
                                    if (cacheService != null) {
                                        cacheService.startDownload(audioItem.getUrl(), false, false);
                                    } else {
                                        Intent cacheIntent = new Intent(
                                                "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                                audioItem.getUrl());
                                        cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    handled = true;
                    break;

                // Groups 14 and 15 both simply play the selected row.
                case 14:
                    playTrack(position);
                    handled = true;
                    break;

                case 15:
                    playTrack(position);
                    handled = true;
                    break;
                // Pause, and Stop in group 17, are sent only when the service is on this playlist
                // and the selected row is its current track, so menus on other rows do nothing.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingSelectedItem = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                isPlayingSelectedItem = true;
                            }
                        }
                        if (isPlayingSelectedItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            String action = audioService.getPauseAction();
                            Intent pauseIntent = new Intent(action, null, Radio93708.this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlayingSelectedItem = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                isPlayingSelectedItem = true;
                            }
                        }
                        if (isPlayingSelectedItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            String action = audioService.getStopAction();
                            Intent stopIntent = new Intent(action, null, Radio93708.this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;
                // Writes 0 under the playlist's key for the row in the cache service. If the row
                // is the track playing, it also resets the service position. The rows are redrawn
                // when either happened.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean uncached = false;
                        boolean isPlayingSelectedItem = false;
                        if (playlist.matches(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(position)) {
                                isPlayingSelectedItem = true;
                            }
                        }
                        if (isPlayingSelectedItem) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            uncached = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.putInt(playlist.getItemKey(position), 0);
                                uncached = true;
                            }
                        }

                        if (uncached) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                // Deletes the row's cached file through the bound cache service, or sends a DELETE
                // intent to AudioCacheService when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                Intent cacheIntent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        audioItem.getUrl());
                                startService(cacheIntent);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the radio controls into the stub, wires play, pause and stop to onClick,
        // applies the theme and restores transient state. It then either asks the playlist manager
        // to load or builds the playlist directly from resources.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub podcastControls = (ViewStub) findViewById(R.id.music_controls);
        if (podcastControls != null) {
            podcastControls.setLayoutResource(R.layout.radio_controls);

            // View.NO_ID keeps the inflated layout's own id, so later findViewById calls find the
            // controls by their own ids.
            podcastControls.setInflatedId(-1);
            View playerView = podcastControls.inflate();
            if (playerView == null) {
                podcastControls.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) playerView.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color string that fails to parse is ignored and the title keeps its
                        // layout color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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

        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        boolean needsExpansion = false;

        // Restore transient state.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A track-info fetch that was in progress at save time forces a fresh load with age
            // limit 0.
            needsExpansion = pendingTrackItem != null;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore displayed track title.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh start can auto-play in refreshList; a recreated activity never does.
        needsListRefresh = savedInstanceState == null;

        if (!Radio93708_PlaylistManager.isLoadingOrExpanding(this)) {
            // No playlist.
            playlistExpandable = Playlist
                    .isExpandable(this, R.array.Radio93708_track_types, R.array.Radio93708_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load in the manager, and then listen for the broadcast.
                requestPlaylistLoad(showingTrackInfo || needsExpansion ? 0 : 24 * 60 * 60 * 1000);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // and shown at once, without the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setName("Radio93708/radio_playlist_462095_378700_93708")
                        .setTracks(this, R.array.Radio93708_track_files,
                                R.array.Radio93708_track_titles, R.array.Radio93708_track_descriptions,
                                R.array.Radio93708_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(this.getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            // The manager is already busy. Only a fresh start recalculates expandability, and an
            // expansion in progress gets its spinner back.
            if (savedInstanceState == null) {
                // Was loaded already, recalculate this.
                playlistExpandable = Playlist
                        .isExpandable(this, R.array.Radio93708_track_types, R.array.Radio93708_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Radio93708_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager windowManager = (WindowManager) this
                .getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay != null) {
            displayRotation = defaultDisplay.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int listIndex = info.position;
        int position = listIndex + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && isTelephonyAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundAllowed) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundAllowed) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogFactory.create(this);
                break;

            case TRACK_INFO_DIALOG:
                // The view doesn't have to change, so create it here.
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new FlagResetOnClickListener(this))
                        .setOnCancelListener(new FlagResetOnCancelListener(this))
                        .create();
                break;

            case TRACK_INFO_PROGRESS_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareProviderEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = buildShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressActionPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;

            // Remove the refresh action entirely
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService service = audioService;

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
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int playlistPosition = position + listOffset;
        if (playlistPosition >= 0) {
            playTrack(playlistPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    String action = audioService.getStopAction();
                    Intent pauseIntent = new Intent(action, null, this, audioService.getClass());
                    startService(pauseIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved before expanding so refreshList can restore it when
                // the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                handled = true;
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        saveListState();
        this.retainingConfiguration = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    String title = "";
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title = trackInfoTitle;
                    } else {
                        title = getString(R.string.track_has_no_title);
                    }

                    titleView.setText(title);
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        // Restore the scroll position once the dialog is laid out.
                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        // Posted rather than run directly so the scroll happens after the dialog
                        // has laid out its text.
                        if (scrollView != null) {
                            ScrollToPositionRunnable2 scroller = new ScrollToPositionRunnable2(this,
                                    scrollView);
                            scrollView.post(scroller);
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
        } else if (id == TRACK_INFO_PROGRESS_DIALOG) {
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                SourceType itemPlayerType = audioItem.getTrackType();
                boolean isLiveStream = itemPlayerType.isLiveStream();
                // Live streams query the stream URL with RemoteInfoTask. Assets are read through
                // an AssetFileDescriptor by MediaMetadataTask, and other files go to FileLoadTask
                // with the URL.
                if (isLiveStream) {
                    pendingTrackItem = audioItem;
                    StreamMetadataListenerB listener = new StreamMetadataListenerB(this,
                            audioItem);
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    trackInfoTask = task;
                    task.execute(audioItem.getUrl());
                } else {
                    pendingTrackItem = audioItem;
                    MetadataFetchCallback fetchCallback = new MetadataFetchCallback(this, audioItem);
                    if (audioItem.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(fetchCallback);
                        trackInfoTask = task;
                        try {
                            String file = audioItem.getUrl();

                            // Assets may live in the playlist's folder.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A playlist folder prefixes the asset path; for example, folder
                            // "radio" and URL "a.mp3" open "radio/a.mp3".
                            if (!(folder == null || "".equals(folder))) {
                                file = folder + "/" + file;
                            }

                            AssetFileDescriptor fd = getAssets().openFd(file);

                            task.execute(fd);
                        } catch (IOException ex) {
                            ex.printStackTrace();

                            // The task and pending item are cleared so a later save or retry does
                            // not refer to the failed fetch.
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                // Can't dismiss it here - we are in the onPrepareDialog
                                // call for the progress dialog.
                                PlayTrackRunnable event = new PlayTrackRunnable(this, audioItem);
                                handler.post(event);
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(fetchCallback);
                        trackInfoTask = task;

                        task.execute(audioItem.getUrl());
                    }
                }
            } else {
                if (handler != null) {
                    // Can't dismiss it here - we are in the onPrepareDialog call for
                    // the progress dialog.
                    TrackInfoErrorRunnable3 event = new TrackInfoErrorRunnable3(this);
                    handler.post(event);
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
            PlaylistStatus status = Radio93708_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The list state is not applied here; onResume applies it once and then releases it.
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, where the list state is restored.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);

            // Dispose of the parcelable when we are done with it.
            savedListState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onRestoreInstanceState and onResume.
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressActionPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeStyle);

        playerType = PodcastPreferences.getPlayMode(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            String action = "com.mivorio.dev378700.app462095.audio.action.START";
            Intent start = new Intent(action, null, this, AudioService.class);
            start.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93708$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio93708$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93708.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93708$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updatePlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio93708_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceConnected) {
            unbindService(audioConnection);
            this.serviceConnected = false;
            this.serviceBinding = false;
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

        hideProgressAction();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
