/*
 * Activity that lists a fixed radio playlist and drives a bound playback service from it. onStart
 * binds the service and registers three broadcast receivers, which call back through the static
 * access helpers. onStop unbinds, unregisters them and saves the playlist. The playlist is either
 * built directly from array resources or, when expandable, loaded or expanded by the playlist
 * manager service. That result arrives as a broadcast and reaches the playback service through
 * syncServicePlaylist. Playlist and repeat modes go to shared preferences, list scroll and
 * playback state to the activity's preferences, and track-info dialog state to the saved instance
 * state.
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

public class Radio93719 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by all instances; onCreate uses it to resolve the action bar's button_grid resource.
     */
    private static ThemeHelper styleHelper = new ThemeHelper();

    private static boolean sharedFlag = true;

    /**
     * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and it is then used
     * for the action bar theme and the fallback share title.
     */
    int themeColor = -1;

    /**
     * Reloaded from PodcastPreferences in every onStart.
     */
    private PlayerType playbackType = PlayerType.STREAM;
    /**
     * Created lazily by showStatusToast and reused, so a new message replaces the text of the
     * toast already on screen.
     */
    private Toast statusToast = null;

    /**
     * Set and cleared by the service connections and dropped in onDestroy, so both fields can be
     * null and callers check them first.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    /**
     * Each connection is created once per activity, so bindService and unbindService receive the
     * same instance, as Android requires for unbinding.
     */
    private ServiceConnection playerConnection = new PlaybackServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection14(this);
    /**
     * serviceConnected is true while bound; serviceBinding marks a bind in progress so onStart and
     * playTrack do not start a second bind.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    boolean cacheBound;

    private Radio93719$AudioServiceReceiver audioServiceReceiver;

    private Radio93719$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93719$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * The activity's own playlist; the playlist manager receiver replaces it after a load or
     * expansion, and it is compared with the service's playlist to decide whether controls act on
     * the service.
     */
    Playlist playlist;
    private CacheSyncTaskAlt2 loadTask;
    CacheStore playlistLoadTask;
    /**
     * The context menu offers each of these actions only when its flag is set; with these initial
     * values, share is the only one of the four shown.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    private boolean shareProviderEnabled = false;
    

    /**
     * True when the track resources are expandable; the playlist then comes from the playlist
     * manager, is saved in onStop and is reloaded or re-expanded in onRestart.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    boolean blinkVisible = false;
    /**
     * True only on a fresh start without saved state; the first updateListAdapter call that has
     * both a playlist and a service may then start track 0 and clears it.
     */
    boolean initialLoad;

    /**
     * Posts the fallback runnables from onPrepareDialog to the main thread, so they run after the
     * current dialog preparation returns.
     */
    private final Handler handler = new Handler();

    private int rotation = -1;

    /**
     * seekUpdater repeatedly runs a VisibilityToggler for the paused time display;
     * progressRunnable is posted one second ahead by updateProgress while the service plays.
     */
    RepeatingTask seekUpdater = new RepeatingTask(new VisibilityToggler(this));
    Runnable progressRunnable = new ProgressUpdater8(this);

    SeekBar seekBar;
    TextView currentTimeView;

    private Parcelable listState;

    // Used for progress indicator
    private MenuItem refreshMenuItem;
    /**
     * Set when the refresh spinner is requested before the options menu exists;
     * onCreateOptionsMenu then shows it, and it survives recreation through the saved state.
     */
    private boolean startProgressWhenReady;

    /**
     * Offset added to list positions to get playlist indices.
     */
    private int listOffset;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is set for expandable
     * playlists and is kept across recreation.
     */
    private boolean needRefreshAction;

    /**
     * These views are looked up lazily and cached. onStop clears trackTitleView and seekBar so
     * they are found again, and playTrack clears trackTitleView so the next updateProgress
     * rewrites the title.
     */
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * Last text passed to setTrackTitle; it is saved in the instance state and compared with the
     * no-track string by the receivers.
     */
    String statusText;
    
    /**
     * Item whose info the progress dialog is fetching; it is kept in the saved state so onCreate
     * can request a fresh playlist load when it is restored.
     */
    AudioItem pendingTrackItem;
    boolean showingTrackInfo;
    Cancelable trackInfoTask;

    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and set back to 0 by
     * resetTrackInfoScrollY.
     */
    int trackInfoScrollY;
    private View trackInfoView;

    // Accessors used by the receiver classes.
    static String accessFormatTime(int millis) {
        // Formats a millisecond position for the time label; POSITION_CHANGED broadcasts pass
        // their SEEK_POSITION through here.
        return TimeFormatter.format(millis);
    }

    /**
     * Builds "title (artist, album, year)" from only the non-empty parts, then wraps it in the
     * listening_to string. For example, title T with artist A and year Y but no album gives "T (A,
     * Y)". An item without a title falls back to its URL alone, and a null item gives listening_to
     * with an empty title.
     */
    private String formatTrackTitle(AudioItem audioItem) {
        String title = "";
        if (audioItem != null) {
            String itemText = audioItem.getTitle();
            if (itemText != null && itemText.length() > 0) {
                // Append the description
                String desc1 = audioItem.getArtist();
                String desc2 = audioItem.getAlbum();
                String desc3 = audioItem.getYear();

                boolean hasDesc1 = desc1 != null && desc1.length() > 0;
                boolean hasDesc2 = desc2 != null && desc2.length() > 0;
                boolean hasDesc3 = desc3 != null && desc3.length() > 0;

                title = itemText;
                if (hasDesc1 || hasDesc2 || hasDesc3) {
                    title += " (";
                    if (hasDesc1) {
                        title += desc1;
                        if (hasDesc2)
                            title += ", " + desc2;
                        if (hasDesc3)
                            title += ", " + desc3;
                    } else if (hasDesc2) {
                        title += desc2;
                        if (hasDesc3)
                            title += ", " + desc3;
                    } else if (hasDesc3) {
                        title += desc3;
                    }
                    title += ")";
                }
                // Items that show their location also append the URL after a space.
                if (audioItem.isLocationShown()) {
                    if (title.length() > 0)
                        title += " ";
                    title += audioItem.getUrl();
                }
            } else {
                itemText = audioItem.getUrl();
                if (itemText != null && itemText.length() > 0)
                    title = audioItem.getUrl();
            }
        }
        return getString(R.string.listening_to, title);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for the ringtone type, the device has a phone. Each failure
     * shows its own toast; only when all pass is SetRingtoneService started with the item, the
     * folder and the type.
     */
    private void setRingtoneFromItem(int index, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillis on.
     * onCreate passes 0 while track info is pending and one day otherwise. The outcome arrives as
     * a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.action.LOAD", null,
                this, Radio93719_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93719_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps a
     * single adapter instance.
     */
    private void updateListAdapter(ListView listView) {
        if (listView == null)
            return;

        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93719));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        // Restore the scroll position of the list
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int index = preferences.getInt("listIndex", 0);
            int top = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }

        // On a fresh start, once a playlist and a service both exist, track 0 starts when the
        // service is idle, or active on a different playlist. The check runs only once because
        // initialLoad is then cleared.
        if (initialLoad && playlist != null && audioService != null) {
            boolean samePlaylist = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || audioService.isActive() && !samePlaylist)
                playTrack(0);
            initialLoad = false;
        }
    }

    static void accessUpdateListAdapter(Radio93719 activity, ListView listView) {
        activity.updateListAdapter(listView);
    }

    /**
     * Applies the mode to both the activity's playlist and the service's, which can be different
     * objects. It then stores the mode name under PLAYLIST_MODE in the shared AudioActivity
     * preferences. A toast appears only for a non-empty message, so menu callers that pass null
     * stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showStatusToast(message);
    }

    /**
     * The repeat mode goes to the service itself and to the activity playlist, but not to the
     * service's playlist object, and is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showStatusToast(message);
    }

    private void showStatusToast(String message) {
        if (message == null || message.length() <= 0)
            return;
        if (statusToast == null)
            statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        if (statusToast != null) {
            statusToast.setText(message);
            statusToast.show();
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only while playing and while this
     * activity's playlist is the service's, so a service busy with another playlist still shows
     * play.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && isPlaylistActive();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
    }

    static boolean accessIsScanSupported() {
        return false;
    }

    /**
     * True only when a cache service is bound, the URI is non-empty and the path the cache service
     * stores for that URI exists as a file.
     */
    static boolean accessIsCached(Radio93719 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Selects the track in the activity playlist, hands the playlist to the service and starts its
     * play action with TRACK_INDEX. The list adapter must already be set, since its item at the
     * index is read first.
     */
    void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached title view makes the next updateProgress rewrite the title from
            // the service.
            trackTitleView = null;
            // The start intent doubles as the bind intent when the service is not yet connected;
            // once connected, progress is refreshed at once instead.
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    // Hands the new playlist to the service, keeping its current track and state where possible.
    static void syncServicePlaylist(Radio93719 activity, Playlist newPlaylist) {
        // Nothing happens without a bound service or a new playlist.
        if (activity.audioService == null || newPlaylist == null)
            return;

        // When the service's playlist is not the activity's own object, the new one must match it
        // or the hand-over is abandoned. The old current index is reused if it still points at the
        // service's current item. Otherwise that item is searched in the new playlist, first by
        // item and then by URL. For example, an item found at position 4 sets index 4, and -1
        // leaves the new playlist's index untouched.
        Playlist oldPlaylist = activity.audioService.getPlaylist();
        if (oldPlaylist != null) {
            Playlist.checkState();
            if (!oldPlaylist.isSameInstance(activity.playlist)) {
                if (!oldPlaylist.matches(newPlaylist))
                    return;
                int currentTrack = oldPlaylist.getCurrentIndex();
                if (currentTrack == -1
                        || !AudioItem.isSame(oldPlaylist.getItem(currentTrack), activity.audioService.getCurrentItem())) {
                    AudioItem serviceItem = activity.audioService.getCurrentItem();
                    if (serviceItem != null) {
                        currentTrack = newPlaylist.indexOf(serviceItem);
                        if (currentTrack == -1)
                            currentTrack = newPlaylist.indexOfUri(serviceItem.getUrl());
                    } else {
                        currentTrack = -1;
                    }
                }
                if (newPlaylist.isValidIndex(currentTrack))
                    newPlaylist.setCurrentIndex(currentTrack);
            }
            // The service's playback state is copied to the new playlist whenever the service
            // already had a playlist.
            newPlaylist.setPlaybackState(activity.audioService.getState());
        }
        // This is also reached when the service had no playlist, which then simply receives the
        // new one.
        activity.audioService.setPlaylist(newPlaylist);
        activity.audioService.refreshPlaylist();
    }

    static void accessUpdatePlayPauseButtons(Radio93719 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    private void setCurrentTime(String time) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(time);
    }

    static boolean accessIsStream() {
        return true;
    }

    /**
     * Only the three RingtoneManager types have names; any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * statusText is recorded even when the view cannot be found, so the title still reaches the
     * saved state.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    static boolean accessShowsNowPlayingText() {
        return true;
    }

    /**
     * This and the similar static setters below store a value on the activity and return the value
     * they stored.
     */
    static AudioItem clearPendingTrackItem(Radio93719 activity) {
        activity.pendingTrackItem = null;
        return null;
    }

    static boolean accessIsCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScrollY(Radio93719 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode accessDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static Cancelable clearTrackInfoTask(Radio93719 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Builds a playlist without the track arrays, using the fixed name, automatic source, the
     * current playlist mode and repeat off. It publishes that playlist as the manager's current
     * one and asks the manager to fill it from the four track arrays and save the result. The
     * spinner shows until PLAYLIST_EXPANDED or an expansion error arrives. If no playlist can be
     * built, a toast appears and the list is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93719_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
                .setName("Radio93719/radio_playlist_462095_378700_93719")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio93719_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93719_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93719_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93719_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93719_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93719_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Prefers the activity playlist's mode, then the service's, and falls back to SEQUENTIAL when
     * neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset, which updateListAdapter reads back as
     * listIndex and listTop; with no visible child the offset is 0. With a playlist, its playback
     * state name and current index are stored too.
     */
    private void savePlaybackState() {
        int firstVisible = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisible);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void accessSetTrackTitle(Radio93719 activity, String text) {
        activity.setTrackTitle(text);
    }

    static void accessSetCurrentTime(Radio93719 activity, String time) {
        activity.setCurrentTime(time);
    }

    /**
     * Controls act on the service only when both objects exist and the playlists match; the
     * receivers also use this to ignore broadcasts about other playlists.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the blinker and forces the time label visible; it does nothing until the time view has
     * been looked up.
     */
    static void stopTimeBlinking(Radio93719 activity) {
        if (activity.seekUpdater != null && activity.currentTimeView != null) {
            activity.seekUpdater.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone; only PHONE_TYPE_NONE counts as no
     * telephony, which hides the ringtone option and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order. First comes the service's now-playing text, unless it is the
     * no-track string, plus the URL for items that show their location. Next is the activity
     * playlist's formatted current item, and last listening_to with the action bar title.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track)))
                text = getString(R.string.listening_to, nowPlaying);
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.isLocationShown()) {
                if (text.length() > 0)
                    text += " ";
                text += currentItem.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = formatTrackTitle(playlist.getCurrentItem());
        }
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            // The menu is not ready yet, show the progress once it is created
            startProgressWhenReady = true;
        }
    }

    static void resetSeekPosition(Radio93719 activity) {
        if (activity.seekBar == null)
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        if (activity.seekBar != null)
            activity.seekBar.setProgress(0);
        activity.setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Returns at once unless the service plays this playlist. A position of -1 shows 0:00. While
     * playing, progressRunnable is posted on the time view after 1000 ms, so polling needs both
     * playback and a found time view.
     */
    final void updateProgress() {
        if (audioService == null || !isPlaylistActive())
            return;

        if (audioService.hasCurrentTrack()) {
            if (trackTitleView == null)
                setTrackTitle(audioService.getNowPlayingText());
            int position = audioService.getPosition();
            if (position != -1)
                setCurrentTime(TimeFormatter.format(position));
            else
                setCurrentTime("0:00");
            if (audioService.isPlaying() && currentTimeView != null)
                currentTimeView.postDelayed(progressRunnable, 1000L);
        } else {
            setCurrentTime("0:00");
        }
        updatePlayPauseButtons(audioService.isPlaying());
    }

    /**
     * The playlist reaches the manager through its static current playlist, which is set before
     * the service is started rather than sent in the intent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.action.SAVE", null,
                this, Radio93719_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93719_playlist.json");
        Radio93719_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlinking(Radio93719 activity) {
        if (activity.seekUpdater != null)
            activity.seekUpdater.start();
    }

    static void playFirstTrack(Radio93719 activity) {
        activity.playTrack(0);
    }

    static boolean clearInitialLoad(Radio93719 activity) {
        activity.initialLoad = false;
        return false;
    }

    static CacheStore clearPlaylistLoadTask(Radio93719 activity) {
        activity.playlistLoadTask = null;
        return null;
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
        if (view == null)
            return;

        // Pause and stop go straight to the service. Prev and next use the service only when
        // isPlaylistActive; otherwise they move the activity playlist's cursor and redraw the
        // list, or report a missing playlist.
        switch (view.getId()) {
            // Play hands the activity playlist to the service and starts it at the playlist's
            // current index, or 0 without a playlist, with player type 3.
            case R.id.play: {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService
                            .getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            break;
            case R.id.pause:
                if (audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService
                            .getClass()));
                break;
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                break;
            case R.id.prev:
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService
                            .getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.next:
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService
                            .getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            // Shuffle toggles, and any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            case R.id.indicator_shuffle_box:
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
                break;
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF; without a playlist it
            // starts from OFF.
            case R.id.indicator_repeat_box: {
                switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int adjustedIndex;
        AudioItem audioItem;

        // Items carry the list position as their id and the action as their group. listOffset
        // turns the position into a playlist index, so offset 0 and row 3 give index 3. Handled
        // groups return true, while id -1 and unknown groups go to the superclass.
        int itemId = item.getItemId();

        if (itemId == -1)
            return super.onContextItemSelected(item);
        adjustedIndex = listOffset + itemId;
        switch (item.getGroupId()) {
            case 1: // Ringtone
                if (ringtoneAllowed) {
                    setRingtoneFromItem(adjustedIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2: // Notification Sound
                if (notificationAllowed) {
                    setRingtoneFromItem(adjustedIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3: // Alarm Sound
                if (alarmAllowed) {
                    setRingtoneFromItem(adjustedIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Shares the chosen item's formatted title; an empty title falls back to listening_to
            // with the action bar title, and a missing item or playlist only shows a toast.
            case 4: // Share
                if (shareAllowed) {
                    audioItem = null;
                    String title = "";
                    Intent shareIntent = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(adjustedIndex);
                        if (audioItem != null) {
                            title = formatTrackTitle(audioItem);
                            if (title.length() == 0) {
                                title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeColor));
                            }

                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast
                                .makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            // Stores the item and opens dialog 3, whose onPrepareDialog starts the matching info
            // fetch.
            case 6: // View info
                if (playlist != null) {
                    audioItem = playlist.getItem(adjustedIndex);
                    if (audioItem != null) {
                        audioItem.getTrackType().isLiveStream();
                        // The info is fetched when the progress dialog is prepared
                        pendingTrackItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Downloads apply only to cacheable items that are not live streams. A bound cache
            // service is called directly; otherwise the request goes to AudioCacheService as an
            // intent carrying the URI and the AUTOPLAY flag.
            case 12: // Download
                if (playlist != null) {
                    audioItem = playlist.getItem(adjustedIndex);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false,
                                        false);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        audioItem.getUrl());
                                intent
                                        .putExtra(
                                                "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                                false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            // Same as a plain download, with autoplay set to true.
            case 11: // Download and play
                if (playlist != null) {
                    audioItem = playlist.getItem(adjustedIndex);
                    if (audioItem != null) {
                        if (audioItem.isCacheable()
                                && !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false,
                                        true);
                            } else {
                                Intent intent = new Intent(
                                        "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra(
                                        "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                        audioItem.getUrl());
                                intent
                                        .putExtra(
                                                "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                                true);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs a bound cache service; without one nothing happens.
            case 13: // Cancel download
                if (playlist != null && audioCacheService != null) {
                    audioItem = playlist.getItem(adjustedIndex);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUrl());
                    }
                }
                break;
            // Deletion falls back to a DELETE intent to AudioCacheService when no cache service is
            // bound.
            case 19: // Delete download
                if (playlist != null) {
                    audioItem = playlist.getItem(adjustedIndex);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        } else {
                            Intent intent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    audioItem.getUrl());
                            startService(intent);
                        }
                    }
                }
                break;
            case 14: // Play
                playTrack(adjustedIndex);
                break;
            case 15: // Jump to
                playTrack(adjustedIndex);
                break;
            // Pause and stop act only when the chosen row is the current track of the playlist the
            // service is playing.
            case 16: // Pause
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(adjustedIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                }
                break;
            case 17: // Stop
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(adjustedIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService
                                .getClass()));
                    }
                }
                break;
            // Stores 0 under the item's key in the cache service and, for the playing track, also
            // resets the service's own position. The list is redrawn only if one of these
            // happened.
            case 18: { // Remove download
                boolean itemChanged = false;
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(adjustedIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(adjustedIndex), 0);
                        }
                        itemChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(adjustedIndex), 0);
                        itemChanged = true;
                    }
                    if (itemChanged) {
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null)
                            listAdapter.notifyDataSetChanged();
                    }
                }
            }
            break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the radio controls into the stub and wires play, pause and stop to onClick. It
        // then themes the action bar, restores the dialog and menu state and finally builds or
        // requests the playlist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(-1);
            View inflatedView = stub.inflate();
            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView text = (TextView) inflatedView.findViewById(R.id.track_title);
                if (text != null) {
                    // A color the parser rejects leaves the default text color.
                    try {
                        text.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        if (stopButton == null)
            stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        if (themeColor == -1)
            themeColor = ActionBarHelper.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, styleHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeColor);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        boolean showGettingTrackInfo = false;
        // Restores the dialog and title state; a saved pending item means an info fetch was under
        // way and sets showGettingTrackInfo.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null)
                showGettingTrackInfo = true;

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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        initialLoad = savedInstanceState == null;

        // This runs only when the manager is not already busy. An expandable playlist enables the
        // refresh action and is loaded, with max age 0 if track info is being restored and one day
        // otherwise. A fixed playlist is built directly from the four arrays and shown.
        if (!Radio93719_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Radio93719_track_types, R.array.Radio93719_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showGettingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio93719/radio_playlist_462095_378700_93719")
                        .setTracks(this, R.array.Radio93719_track_files,
                                R.array.Radio93719_track_titles,
                                R.array.Radio93719_track_descriptions,
                                R.array.Radio93719_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateListAdapter(lv);
            }
        } else {
            // While the manager is busy its broadcast will deliver the playlist; a fresh start
            // still works out expandability, and a running expansion shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Radio93719_track_types, R.array.Radio93719_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93719_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume control should control the volume used by the application
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Items use the list position as id and the action as group, matching
        // onContextItemSelected; a row outside the playlist gets no items.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioItem;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Need to know whether we have a phone in order to show the
            // ringtone option.
            if (ringtoneAllowed && hasTelephony())
                menu
                        .add(1, info.position, 0,
                                R.string.audio_context_menu_ringtone);
            if (notificationAllowed)
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmAllowed)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case 0: // About
            dialog = AboutDialogFactory.create(this);
            break;
        case 2: // Track info
            // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
            // read its scroll offset.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener6(this)).setOnCancelListener(
                            new DialogCancelListener6(this)).create();
            break;
        case 3: // Getting track info
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelListener2(this));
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
        // With the share provider enabled, its item gets the current share intent and a history
        // file; otherwise the share item is removed.
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshMenuItem is kept only when the refresh action is needed, and a spinner requested
        // before the menu existed is shown now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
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
        // Cancels a running info fetch and drops the service reference and album art drawables;
        // unbinding was already done in onStop.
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
        // Tapping a row plays the matching playlist index; a negative index is ignored.
        int adjustedIndex = listOffset + position;
        if (adjustedIndex >= 0)
            playTrack(adjustedIndex);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handled false passes the item on to ActionBarHelper and then the superclass; the mode
        // items are applied but still passed on, and the repeat items need a playlist.
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService
                            .getClass()));
                break;
            // The list position is saved before expanding so updateListAdapter can restore it once
            // the expanded playlist arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                break;
            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                break;
            }
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                    setRepeatMode(RepeatMode.OFF, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                else
                    handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                else
                    handled = false;
                break;
            // This always ends by showing the no-current-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
                break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();
        // List position and playback state are saved on every pause for updateListAdapter to
        // restore.
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        // For each field, the heading, divider line and text are shown together when the value is
        // non-empty and hidden together otherwise; a missing title shows the no-title string.
        case 2: // Track info
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                            text.setText(getString(R.string.track_has_no_title));
                    } else {
                        text.setText(trackInfoTitle);
                    }
                }
                
                // Artist
                View textHeading = trackInfoView.findViewById(R.id.artist_heading);
                View textLine = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (textHeading != null)
                        textHeading.setVisibility(View.VISIBLE);
                    if (textLine != null)
                        textLine.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textHeading != null)
                        textHeading.setVisibility(View.GONE);
                    if (textLine != null)
                        textLine.setVisibility(View.GONE);
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Album
                textHeading = trackInfoView.findViewById(R.id.album_heading);
                textLine = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (textHeading != null)
                        textHeading.setVisibility(View.VISIBLE);
                    if (textLine != null)
                        textLine.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textHeading != null)
                        textHeading.setVisibility(View.GONE);
                    if (textLine != null)
                        textLine.setVisibility(View.GONE);
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Year
                textHeading = trackInfoView.findViewById(R.id.year_heading);
                textLine = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (textHeading != null)
                        textHeading.setVisibility(View.VISIBLE);
                    if (textLine != null)
                        textLine.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textHeading != null)
                        textHeading.setVisibility(View.GONE);
                    if (textLine != null)
                        textLine.setVisibility(View.GONE);
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Shoutcast Category
                textHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                textLine = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (textHeading != null)
                        textHeading.setVisibility(View.VISIBLE);
                    if (textLine != null)
                        textLine.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textHeading != null)
                        textHeading.setVisibility(View.GONE);
                    if (textLine != null)
                        textLine.setVisibility(View.GONE);
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }

                // Description/Streamtitle
                textHeading = trackInfoView.findViewById(R.id.description_heading);
                textLine = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (textHeading != null)
                        textHeading.setVisibility(View.VISIBLE);
                    if (textLine != null)
                        textLine.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        // The scroll is posted to the scroll view, so it runs after the current
                        // call returns rather than during dialog preparation.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(
                                R.id.scrollview);
                        if (scrollView != null)
                            scrollView
                                    .post(new ScrollRunnable8(this, scrollView));
                    }
                } else {
                    if (textHeading != null)
                        textHeading.setVisibility(View.GONE);
                    if (textLine != null)
                        textLine.setVisibility(View.GONE);
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
            break;

        // Chooses the fetch by item kind. Live streams use RemoteInfoTask on the URL, assets use
        // MediaMetadataTask on an asset descriptor, and other items use FileLoadTask on the URL.
        // The task is kept in trackInfoTask so onDestroy can cancel it.
        case 3: // Getting track info
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    // Live stream: ask for the metadata
                    pendingTrackItem = item;
                    MetadataUpdateListener3 metadataUpdateListener = new MetadataUpdateListener3(
                            this, item);
                    RemoteInfoTask task = new RemoteInfoTask(metadataUpdateListener);
                    trackInfoTask = task;
                    task.execute(new String[]
                            {item.getUrl()});
                } else if (item.isAsset()) {
                    // Media file in the assets
                    pendingTrackItem = item;
                    InfoUpdateListener metadataUpdateListener = new InfoUpdateListener(
                            this, item);
                    MediaMetadataTask task = new MediaMetadataTask(metadataUpdateListener);
                    trackInfoTask = task;
                    try {
                        String filename = item.getUrl();
                        // Asset names are prefixed with the playlist folder when one is set, so
                        // folder a and file b.mp3 open a/b.mp3.
                        String folder = playlist != null ? playlist.getFolder() : null;
                        if (folder != null && !"".equals(folder))
                            filename = folder + "/" + filename;
                        AssetFileDescriptor fd = getAssets().openFd(filename);
                        task.execute(new AssetFileDescriptor[]
                                {fd});
                    } catch (IOException e) {
                        e.printStackTrace();
                        trackInfoTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler.post(new ShowInfoRunnable(this, item));
                        }
                    }
                } else {
                    // Other files
                    pendingTrackItem = item;
                    InfoUpdateListener metadataUpdateListener = new InfoUpdateListener(
                            this, item);
                    FileLoadTask task = new FileLoadTask(metadataUpdateListener);
                    trackInfoTask = task;
                    task.execute(new String[]
                            {item.getUrl()});
                }
            } else {
                // With no pending item a ToastRunnable is posted instead.
                if (handler != null)
                    handler.post(new ToastRunnable(this));
            }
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
        // For expandable playlists the manager's stored status decides. EXPANDED re-runs the
        // expansion, and SAVED reloads the file with a one-day max age; other statuses change
        // nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio93719_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The list state is held here and applied once in onResume, which then clears it.
        listState = state.getParcelable("listState");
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);

        if (pendingTrackItem != null)
            state.putParcelable("GettingTrackInfo", pendingTrackItem);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read from the live view and saved only while the info
        // dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        state.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeColor);

        playbackType = PodcastPreferences.getPlayMode(this);
        // Binds the playback service with player type 3 unless it is already bound or binding.
        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent playerStartIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            playerStartIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(playerStartIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when absent, and onStop unregisters and
        // nulls it, so registrations pair one to one across start and stop.
        if (audioServiceReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction(
                    "com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter
                    .addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93719$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93719$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter;
            filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93719.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93719$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }

        // Without a bound service or a matching playlist this returns at once.
        updateProgress();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Expandable playlists are saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio93719_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding happens only when connected, and it resets both bind flags so the next onStart
        // binds again.
        if (serviceConnected) {
            unbindService(playerConnection);
            serviceConnected = false;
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

        // Release any UI references
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and its pending-start flag, since the manager's broadcasts are no
        // longer received after the unregistering above.
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
