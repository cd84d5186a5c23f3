/*
 * Runs a list screen for a radio playlist built from resource arrays and drives the bound
 * AudioService from it. onCreate either builds the playlist directly or, when it is expandable,
 * asks Radio93676_PlaylistManager to load a saved JSON copy, whose broadcasts return through the
 * playlist receiver. onStart binds the service and registers three receivers, which onStop undoes.
 * Commands go out as started-service intents using action names the service supplies, and its
 * broadcasts come back through the audio receiver to update title, buttons, seek bar and clock.
 * The playlist and audioService fields are shared with those receivers and may be null at any
 * call.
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

public class Radio93676 extends SherlockListActivity implements View.OnClickListener {
    private static boolean isActive = true;
    /**
     * Used in onCreate to look up the "button_grid" resource for the action bar.
     */
    private static ThemeHelper actionBarStyler = new ThemeHelper();
    /**
     * Receiver fields are non-null only between onStart and onStop; the null checks in onStart
     * keep a receiver from being registered twice.
     */
    private Radio93676$AudioServiceReceiver audioServiceReceiver;
    AudioCacheService audioCacheService;
    TextView currentTimeView;
    private Radio93676$SetRingtoneReceiver ringtoneReceiver;
    private Radio93676$PlaylistManagerReceiver playlistManagerReceiver;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    private ImageView albumArtView;
    boolean cacheServiceBound;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheStateRefreshTaskSecondary loadTask;
    /**
     * Track details shown by dialog 2; saved and restored with the instance bundle together with
     * the other trackInfo fields.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    private View trackInfoView;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True when the resource arrays describe an expandable playlist; it selects the load path in
     * onCreate, enables saving in onStop and reloading in onRestart, and is kept across recreation
     * in the bundle.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state from the saved bundle, applied once in onResume and then cleared.
     */
    private Parcelable listState;
    /**
     * Set only for a fresh create with no saved bundle; refreshListAdapter may then start track 0
     * once and clears it.
     */
    boolean needsPlaylistSync;
    private boolean retainingConfig;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper.getThemeId and it is
     * reused for action bar styling and the fallback share title.
     */
    int actionBarTheme = -1;
    private PlayerType playerType = PlayerType.STREAM;
    private Toast toast = null;
    /**
     * bindPending stops onStart and playTrack from issuing a second bindService while one is
     * outstanding; onStop clears both after unbinding.
     */
    boolean playerServiceBound = false;
    private boolean bindPending = false;
    /**
     * These five flags are assigned only here in this class: the share entry is the only
     * context-menu action turned on, and the share action provider is off, so onCreateOptionsMenu
     * removes it.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null when refresh is not needed;
     * the spinner helpers then fall back to the refreshInProgress flag.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private boolean refreshNeeded;
    /**
     * Added to list positions before indexing the playlist, in clicks and context menus.
     */
    private int listOffset;
    boolean blinkVisible = false;
    /**
     * Track info fetch started from onPrepareDialog; onDestroy cancels it.
     */
    Cancelable trackInfoTask;
    private final Handler uiHandler = new Handler();
    private int displayRotation = -1;
    private ServiceConnection playerConnection = new AudioServiceConnection20(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection33(this);
    /**
     * Started when playback pauses and stopped by stopBlinking, so the clock blinks only while
     * paused.
     */
    RepeatingTask positionTimer = new RepeatingTask(new BlinkVisibilityTask2(this));
    /**
     * Posted on the clock view one second after refreshNowPlaying sees the service playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask5(this);
    Playlist playlist;
    AudioService audioService;
    CacheStore playlistLoadTask;
    SeekBar seekBar;
    /**
     * Last text passed to setTrackTitleText, kept even when the title view is missing; saved in
     * the bundle and compared to the no-track string by the receivers.
     */
    String statusText;
    int trackInfoScrollY;
    boolean showingTrackInfo;
    /**
     * Track whose details dialog 3 is fetching; saved under GettingTrackInfo so a recreated
     * activity knows a fetch was under way.
     */
    AudioItem pendingTrack;

    /**
     * Builds the share text for one item. With a title, artist, album and year follow in brackets
     * in that order, skipping empty ones: title "Song", no artist, album "Live" and year "1999"
     * give "Song (Live, 1999)", and with none of them just "Song". When the item shows its
     * location, its URL follows after a space. With no title the URL alone is used, and with
     * neither the inner text is empty; the result is always wrapped in the listening_to format
     * string.
     */
    private String describeTrack(AudioItem audioItem) {
        String title;
        String uri;
        String str = "";
        if (audioItem != null && (title = audioItem.getTitle()) != null && title.length() > 0) {
            String artist = audioItem.getArtist();
            String album = audioItem.getAlbum();
            String year = audioItem.getYear();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            boolean hasYear = year != null && year.length() > 0;
            str = title;
            if (hasArtist || hasAlbum || hasYear) {
                str = title + " (";
                if (hasArtist) {
                    str = (str + artist) + (hasAlbum ? ", " + album : "") + (hasYear ? ", " + year : "");
                } else if (hasAlbum) {
                    str = (str + album) + (hasYear ? ", " + year : "");
                } else if (hasYear) {
                    str = str + year;
                }
                str = str + ")";
            }
            if (audioItem.isLocationShown()) {
                String itemUri = audioItem.getUrl();
                if (str.length() > 0) {
                    str = str + " ";
                }
                str = str + itemUri;
            }
        } else if (audioItem != null && (uri = audioItem.getUrl()) != null && uri.length() > 0) {
            str = audioItem.getUrl();
        }
        return getString(R.string.listening_to, new Object[]{str});
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is a valid
     * index and the item is not a live stream, showing a toast for the first failure; when all
     * pass it starts SetRingtoneService with the item, playlist folder and type. The type must be
     * 1, 2 or 4 (ringtone, notification or alarm sound in ringtoneTypeName), because the storage
     * and live-stream messages call ringtoneTypeName, which throws for other values.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{ringtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
        } else if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem item = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
            if (item == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else if (!item.getTrackType().isLiveStream()) {
                // Only type 1 needs a phone-capable device; notification and alarm sounds skip the
                // check.
                if (isPhoneCapable() || ringtoneType != 1) {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                    intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{ringtoneTypeName(ringtoneType)}), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the manager to load the saved playlist file, passing maxAge as MAX_AGE_MILLISECS;
     * callers pass 86400000 (24 hours) or 0. The replies are handled by the playlist receiver
     * registered in onStart.
     */
    private void requestPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.action.LOAD", null, this, Radio93676_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93676_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, then restores the
     * first visible row and pixel offset stored by savePlayerState, both 0 when never saved. Does
     * nothing when no list view is passed.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93676));
            } else {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(this.playlist);
                }
            }
            SharedPreferences savedPrefs = getPreferences(0);
            if (savedPrefs != null) {
                int savedPosition = savedPrefs.getInt("listIndex", 0);
                int savedTop = savedPrefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(savedPosition, savedTop);
            }
            // One-shot auto-start for a fresh create: track 0 plays when the service is idle or
            // busy with another playlist; the flag is cleared either way, but only once both
            // playlist and service are present.
            if (this.needsPlaylistSync && this.playlist != null && this.audioService != null) {
                boolean isActivePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if (this.audioService.isIdle() || (this.audioService.isActive() && !isActivePlaylist)) {
                    playTrack(0);
                }
                this.needsPlaylistSync = false;
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and the path the cache
     * stores for that URI names an existing file.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Sets the mode on the screen's playlist and on the service's playlist, which may be a
     * separate object, then persists its name under PLAYLIST_MODE in the AudioActivity preferences
     * with a synchronous commit. A null or empty message skips the toast, which the options menu
     * relies on.
     */
    private void applyPlaylistMode(PlaylistMode newMode, String toastMessage) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(newMode);
        }
        Playlist activePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
        if (activePlaylist != null) {
            activePlaylist.setPlaylistMode(newMode);
        }
        SharedPreferences savedPrefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (savedPrefs != null) {
            SharedPreferences.Editor editor = savedPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showMessage(toastMessage);
        }
    }

    /**
     * Same pattern as applyPlaylistMode for the repeat mode, stored under REPEAT_MODE and applied
     * through the service itself rather than its playlist.
     */
    private void applyRepeatMode(RepeatMode newMode, String toastMessage) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(newMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(newMode);
        }
        SharedPreferences savedPrefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if (savedPrefs != null) {
            SharedPreferences.Editor editor = savedPrefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showMessage(toastMessage);
        }
    }

    /**
     * One Toast is created lazily and reused, so quick repeated taps replace its text instead of
     * queueing several toasts.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * The pause button shows only when isPlaying is true and the service holds this screen's
     * playlist; in every other case the play button shows. Both buttons are looked up on first
     * use.
     */
    void updatePlaybackButtons(boolean isPlaying) {
        boolean showPause = false;
        if (isPlaying && isPlayingPlaylist()) {
            showPause = true;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Requires a list adapter, since the item is read from it; the index is set on the playlist
     * first so the service receives it already selected. A null item or missing service stops
     * after that.
     */
    void playTrack(int trackIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            Intent playAudioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            playAudioIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
            startService(playAudioIntent);
            // Clearing the cached title view makes the refreshNowPlaying call below rewrite the
            // title from the service, because that method sets the title only when this field is
            // null.
            this.trackTitleView = null;
            // With no bound service the service is also bound (flag 1 is Context.BIND_AUTO_CREATE)
            // and the title refresh is skipped here.
            if (!this.playerServiceBound) {
                this.bindPending = true;
                bindService(playAudioIntent, this.playerConnection, 1);
                return;
            }
            refreshNowPlaying();
        }
    }

    /** Hands a reloaded playlist to the service, keeping the service's current track selected in it. */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without a service or a new playlist; when the service holds no playlist,
        // the new one is handed over without index matching.
        if (this.audioService != null && newPlaylist != null) {
            Playlist activePlaylist = this.audioService.getPlaylist();
            if (activePlaylist != null) {
                Playlist.checkState();
                // When the service already holds this screen's playlist object, no index search is
                // done; otherwise a service playlist that does not match the new one is left in
                // place and the method returns.
                if (!activePlaylist.isSameInstance(this.playlist)) {
                    if (!activePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = activePlaylist.getCurrentIndex();
                    // The service's old index is kept only if it still points at the service's
                    // current item; otherwise that item is looked up in the new playlist, first as
                    // an item and then by URL, and -1 means not found. Example: if index 3 no
                    // longer holds the current item and the reloaded list has it at 5, indexOf
                    // returns 5, which becomes the new current index.
                    if (index == -1 || !AudioItem.isSame(activePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentTrack = this.audioService.getCurrentItem();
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
                // Copies the service's playback state onto the new playlist before the service
                // receives it.
                newPlaylist.setPlaybackState(this.audioService.getState());
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    /**
     * Lazily finds the clock view; a no-op when the layout lacks it.
     */
    void setCurrentTimeText(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Maps the ringtone type codes 1, 2 and 4 to display names; any other code throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    /**
     * statusText is updated before the view lookup so it stays current even when the title view is
     * missing.
     */
    void setTrackTitleText(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Puts a playlist built without tracks (name, automatic source, current shuffle mode, repeat
     * off, owner class) into the manager's static slot, then starts EXPAND with the four resource
     * array IDs and asks for a save afterwards; the spinner stays up until the EXPANDED broadcast
     * or an ERROR_EXPANDING status hides it.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93676_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setName("Radio93676/radio_playlist_462095_378700_93676").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            Radio93676_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93676_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93676_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93676_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93676_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93676_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
            return;
        }
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        // After a failed build the list is still shown with whatever playlist the screen already
        // holds.
        refreshListAdapter(getListView());
    }

    /**
     * Precedence: the screen's playlist, then the service, then SEQUENTIAL when neither exists.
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
     * Records the first visible row and its top pixel offset (0 when the list has no children) for
     * refreshListAdapter to restore, plus the playlist's playback state name and current index.
     * Runs on pause and before a manual refresh.
     */
    private void savePlayerState() {
        SharedPreferences.Editor editor;
        int index = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences savedPrefs = getPreferences(0);
        if (savedPrefs != null && (editor = savedPrefs.edit()) != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (this.playlist != null) {
                editor.putString("playerState", this.playlist.getPlaybackState().name());
                editor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }
            editor.commit();
        }
    }

    /**
     * True only when a service is bound and holds a playlist matching this screen's;
     * AudioServiceReceiver ignores every broadcast while it is false.
     */
    final boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist());
    }

    /**
     * Does nothing until the clock view has been found; otherwise stops the timer and forces the
     * clock visible so a blink cannot leave it hidden.
     */
    void stopBlinking() {
        if (this.positionTimer != null && this.currentTimeView != null) {
            this.positionTimer.stop();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as phone-capable; only a device reporting PHONE_TYPE_NONE
     * is not.
     */
    private boolean isPhoneCapable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Text precedence: the service's now-playing text, ignored when it equals the no-track string,
     * wrapped in listening_to, with the current item's URL appended when its location is shown;
     * else the screen playlist's current item through describeTrack; else listening_to with the
     * action bar title.
     */
    private Intent buildShareIntent() {
        String title;
        String title2 = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title3 = this.audioService.getNowPlayingText();
            if (title3 != null && title3.length() > 0 && !title3.equals(getString(R.string.no_track))) {
                title2 = getString(R.string.listening_to, new Object[]{title3});
            }
            AudioItem chapter = this.audioService.getCurrentItem();
            if (chapter != null && chapter.isLocationShown()) {
                String extra = title2;
                String uri = chapter.getUrl();
                if (extra.length() > 0) {
                    extra = extra + " ";
                }
                title2 = extra + uri;
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            title2 = describeTrack(this.playlist.getCurrentItem());
        }
        if (title2.length() == 0) {
            title = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.actionBarTheme)});
        } else {
            title = title2;
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", title);
        return shareIntent;
    }

    /**
     * Without a menu item yet, only the pending flag is set, and onCreateOptionsMenu calls back
     * here once the refresh item exists.
     */
    private void showRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshInProgress = false;
            return;
        }
        this.refreshInProgress = true;
    }

    /**
     * Same zeroing as the Preparing broadcast, but also finds the seek bar again after onStop
     * cleared it.
     */
    void resetTimeDisplay() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Clears the pending flag too, so a later menu creation does not restart the spinner.
     */
    final void hideRefreshSpinner() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView((View) null);
        }
        this.refreshInProgress = false;
    }

    /**
     * Acts only while the service holds this screen's playlist. The title is rewritten only when
     * the title view field is null, as after playTrack or onStop; a position of -1 shows 0:00;
     * while playing, the position updater is posted one second later on the clock view.
     */
    final void refreshNowPlaying() {
        if (this.audioService != null && isPlayingPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    setTrackTitleText(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (this.audioService.isPlaying() && this.currentTimeView != null) {
                    this.currentTimeView.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlaybackButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name, so the playlist is placed in the manager's
     * static slot first.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.action.SAVE", null, this, Radio93676_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93676_playlist.json");
        Radio93676_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Starts the timer that blinks the clock; stopBlinking undoes it.
     */
    void startBlinking() {
        if (this.positionTimer != null) {
            this.positionTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // ActivityLifecycleHelper is told before the default back handling runs.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons and the shuffle and repeat indicators; each service command is
     * a started-service intent whose action comes from the bound service, and those buttons do
     * nothing while no service is bound.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    if (this.audioService != null) {
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.refreshPlaylist();
                        Intent playAudioIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                        // The service receives the screen's playlist and its current index, 0
                        // without a playlist, with PLAYER_TYPE 3, the same value onStart binds
                        // with.
                        playAudioIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                        playAudioIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                        startService(playAudioIntent);
                        return;
                    }
                    return;
                case R.id.pause:
                    if (this.audioService != null) {
                        Intent pauseAudioIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(pauseAudioIntent);
                        return;
                    }
                    return;
                case R.id.stop:
                    if (this.audioService != null) {
                        Intent stopAudioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(stopAudioIntent);
                        return;
                    }
                    return;
                // When the service plays this playlist the command goes to it; otherwise only the
                // local selection moves and the list is redrawn.
                case R.id.prev:
                    if (isPlayingPlaylist()) {
                        Intent prevAudioIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                        startService(prevAudioIntent);
                        return;
                    } else if (this.playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        this.playlist.moveToPrevious();
                        BaseAdapter prevAdapter = (BaseAdapter) getListAdapter();
                        if (prevAdapter != null) {
                            prevAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                case R.id.next:
                    if (isPlayingPlaylist()) {
                        Intent nextAudioIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                        startService(nextAudioIntent);
                        return;
                    } else if (this.playlist == null) {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        this.playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter nextAdapter = (BaseAdapter) getListAdapter();
                        if (nextAdapter != null) {
                            nextAdapter.notifyDataSetChanged();
                            return;
                        }
                        return;
                    }
                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so repeated taps
                    // alternate.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        applyPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                        return;
                    } else {
                        applyPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                        return;
                    }
                case R.id.indicator_repeat_box:
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, reading the playlist's
                    // repeatMode field; with no playlist the cycle starts from OFF.
                    switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
                        case OFF:
                            applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            return;
                        case ONE_TRACK:
                            applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            return;
                        case ALL_TRACKS:
                            applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            return;
                        default:
                            return;
                    }
                default:
                    return;
            }
        }
    }

    /**
     * The item's id is the raw list position set in onCreateContextMenu, so listOffset is added
     * back, and the group id picks the action: 1, 2 and 3 set ringtone types 1, 2 and 4, 4 shares,
     * 6 fetches track info, 11 and 12 download with or without autoplay, 13 cancels a download, 14
     * and 15 play, 16 and 17 pause or stop, 18 resets the saved position and 19 deletes a cached
     * file. An id of -1 and other groups go to the superclass; every listed group returns true
     * even when its checks do nothing.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int index = menuItem.getItemId();
        if (index == -1) {
            return super.onContextItemSelected(menuItem);
        }
        int position = this.listOffset + index;
        switch (menuItem.getGroupId()) {
            case 1:
                if (this.ringtoneMenuEnabled) {
                    setAsRingtone(position, 1);
                }
                break;
            case 2:
                if (this.notificationMenuEnabled) {
                    setAsRingtone(position, 2);
                }
                break;
            case 3:
                if (this.alarmMenuEnabled) {
                    setAsRingtone(position, 4);
                }
                break;
            case 4:
                if (this.shareMenuEnabled) {
                    Intent shareIntent = null;
                    // Builds a plain-text SEND intent for the chosen item; a toast replaces it
                    // when the playlist or item is missing.
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(position);
                        if (item != null) {
                            String headerTitle = describeTrack(item);
                            if (headerTitle.length() == 0) {
                                headerTitle = getString(R.string.listening_to, new Object[]{ActionBarHelper.getTitle(this, this.actionBarTheme)});
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", headerTitle);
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
            case 6:
                if (this.playlist != null) {
                    AudioItem item2 = this.playlist.getItem(position);
                    if (item2 != null) {
                        item2.getTrackType().isLiveStream();
                        // The track is kept for onPrepareDialog, which starts the fetch when
                        // dialog 3 is shown.
                        this.pendingTrack = item2;
                        showDialog(3);
                    }
                }
                break;
            case 11:
                if (this.playlist != null) {
                    AudioItem item3 = this.playlist.getItem(position);
                    // Only cacheable, non-live items download; with no bound cache service the
                    // request goes to AudioCacheService as a started DOWNLOAD intent, otherwise
                    // straight to the bound instance.
                    if (item3 != null && item3.isCacheable() && !item3.getTrackType().isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item3.getUrl());
                            intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                            startService(intent);
                        } else {
                            this.audioCacheService.startDownload(item3.getUrl(), false, true);
                        }
                    }
                }
                break;
            case 12:
                if (this.playlist != null) {
                    AudioItem item4 = this.playlist.getItem(position);
                    if (item4 != null && item4.isCacheable() && !item4.getTrackType().isLiveStream()) {
                        if (this.audioCacheService == null) {
                            Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item4.getUrl());
                            intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                            startService(intent2);
                        } else {
                            this.audioCacheService.startDownload(item4.getUrl(), false, false);
                        }
                    }
                }
                break;
            case 13:
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem item5 = this.playlist.getItem(position);
                    if (item5 != null) {
                        this.audioCacheService.cancelDownload(item5.getUrl());
                    }
                }
                break;
            case 14:
                playTrack(position);
                break;
            case 15:
                playTrack(position);
                break;
            case 16:
                // Acts only when the chosen row is the service's current track in this screen's
                // playlist; auto-resume is turned off before pausing.
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    Intent pauseAudioIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    startService(pauseAudioIntent);
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.refreshPlaylist();
                    this.audioService.setAutoResume(false);
                    Intent stopAudioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopAudioIntent);
                }
                break;
            case 18:
                if (this.audioService != null && this.playlist != null) {
                    boolean changed;
                    // For the current track the service rewinds and the stored value under the
                    // item's key is zeroed; for other tracks only the stored value is zeroed,
                    // which needs the cache service. The list is redrawn only when something
                    // changed.
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoResume(false);
                        this.audioService.resetPosition();
                        if (this.audioCacheService != null) {
                            this.audioCacheService.putInt(this.playlist.getItemKey(position), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.putInt(this.playlist.getItemKey(position), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            case 19:
                if (this.playlist != null) {
                    AudioItem item6 = this.playlist.getItem(position);
                    if (item6 != null) {
                        // Same fallback as downloads: a started DELETE intent when the cache
                        // service is not bound.
                        if (this.audioCacheService == null) {
                            Intent intent3 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item6.getUrl());
                            startService(intent3);
                        } else {
                            this.audioCacheService.deleteCachedFile(item6.getUrl());
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Inflates the radio controls, wires the buttons and action bar, restores the saved bundle,
     * then gets a playlist in one of three ways: wait for a load or expansion already running in
     * the manager, request a load of the saved file when the playlist is expandable, or build it
     * straight from the resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean trackInfoPending = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            // -1 is View.NO_ID, so the inflated controls keep the ID from their own layout.
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(-1);
            View inflated = viewStub.inflate();
            if (inflated == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser rejects the string with IllegalArgumentException, the title
                    // keeps the layout's color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        if (this.actionBarTheme == -1) {
            this.actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, this.actionBarTheme);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        if (savedInstanceState != null) {
            // A track fetch cut off by recreation counts as showing track info, which makes the
            // load below ask for a max age of 0.
            boolean showingTrackInfo2 = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrack = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (this.pendingTrack != null) {
                showingTrackInfo2 = true;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitleText(this.statusText);
            }
            // Restoring refreshInProgress lets onCreateOptionsMenu restart the spinner once the
            // menu exists.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            trackInfoPending = showingTrackInfo2;
        }
        // A restored activity skips the one-shot auto-start in refreshListAdapter; only a fresh
        // launch may start track 0.
        this.needsPlaylistSync = savedInstanceState == null;
        // A load or expansion is already under way, so none is requested; on a fresh create
        // expandability is computed here because no bundle supplied it, and the spinner is shown
        // only for an expansion.
        if (Radio93676_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93676_track_types, R.array.Radio93676_track_files);
                this.refreshNeeded = this.playlistExpandable;
            }
            if (Radio93676_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93676_track_types, R.array.Radio93676_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                // The max age is 86400000 ms (24 hours) normally and 0 while a track info dialog
                // is shown or pending.
                requestPlaylistLoad(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                // Builds the playlist directly from the four resource arrays with the current
                // shuffle mode and repeat off.
                this.playlist = expander.setName("Radio93676/radio_playlist_462095_378700_93676").setTracks(this, R.array.Radio93676_track_files, R.array.Radio93676_track_titles, R.array.Radio93676_track_descriptions, R.array.Radio93676_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                refreshListAdapter(listView);
            }
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        // Records the display rotation when the activity is created.
        Display display = ((WindowManager) getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Items carry the raw list position as their id, while the playlist lookup here adds
     * listOffset; no menu appears for an invalid position. Groups 1, 2, 3, 4 and 6 are added here,
     * each gated by its enabled flag, and the ringtone entry also needs a phone-capable device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + this.listOffset;
        if (this.playlist == null || !this.playlist.isValidIndex(position)) {
            return;
        }
        AudioItem item = this.playlist.getItem(position);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            // The item's title header and the track info entry appear only when the item exists;
            // group 6 leads to dialog 3.
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        if (this.ringtoneMenuEnabled && isPhoneCapable()) {
            menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationMenuEnabled) {
            menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmMenuEnabled) {
            menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareMenuEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is the about box, 2 shows track details filled in by onPrepareDialog, and 3 is an
     * indeterminate progress dialog shown while onPrepareDialog fetches details; other IDs go to
     * the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 1:
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                // The view is kept in a field so onPrepareDialog and onSaveInstanceState can reach
                // its text views and scroller.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new ResetFlagOnClickSecondary(this)).setOnCancelListener(new ResetFlagOnCancelSecondary(this)).create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskOnCancelSecondary(this));
                dialog = progressDialog;
                break;
        }
        return dialog;
    }

    /**
     * The share action provider stays only when shareActionEnabled is set; the refresh item stays
     * only when refreshNeeded, and a refresh that started before the menu existed gets its spinner
     * now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    // The provider's share text is built here from the current track through
                    // buildShareIntent.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.refreshNeeded) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress) {
                showRefreshSpinner();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info fetch and drops the service, pending track and album art
     * references.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.pendingTrack = null;
        this.audioService = null;
        // Album art drawables are detached before the view reference is dropped.
        if (this.albumArtView != null) {
            this.albumArtView.setImageDrawable(null);
            this.albumArtView.setBackgroundDrawable(null);
            this.albumArtView = null;
        }
    }

    /**
     * listOffset maps the row to a playlist index; negative results are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int position2 = this.listOffset + position;
        if (position2 >= 0) {
            playTrack(position2);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set handled return true directly; the rest fall through to ActionBarHelper and
     * then the superclass. The shuffle items apply the mode without a toast but leave handled
     * false; the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        boolean handled = false;
        switch (itemId) {
            case R.id.stop:
                if (this.audioService != null) {
                    Intent stopAudioIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(stopAudioIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is saved first so the rebuilt list reopens at the same row.
                savePlayerState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                applyPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
            return true;
        }
        return false;
    }

    /**
     * Persists list position and playback state every time the screen leaves the foreground, and
     * clears retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlayerState();
        this.retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo fields, and dialog 3 starts the fetch for the pending
     * track.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                // Nothing is filled unless track info is showing and its view exists. Each of the
                // five sections (artist, album, year, shoutcast, description) shows its heading,
                // divider and text only when its value is non-empty; the title falls back to the
                // no-title string.
                if (this.showingTrackInfo && this.trackInfoView != null) {
                    TextView textView3 = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                    if (textView3 != null) {
                        if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                            textView3.setText(this.trackInfoTitle);
                        } else {
                            textView3.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View sectionHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                    View sectionLine = this.trackInfoView.findViewById(R.id.artist_line);
                    TextView textView4 = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                    if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                        if (sectionHeading != null) {
                            sectionHeading.setVisibility(View.VISIBLE);
                        }
                        if (sectionLine != null) {
                            sectionLine.setVisibility(View.VISIBLE);
                        }
                        if (textView4 != null) {
                            textView4.setText(this.trackInfoArtist);
                            textView4.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionHeading != null) {
                            sectionHeading.setVisibility(View.GONE);
                        }
                        if (sectionLine != null) {
                            sectionLine.setVisibility(View.GONE);
                        }
                        if (textView4 != null) {
                            textView4.setVisibility(View.GONE);
                        }
                    }
                    View sectionHeading2 = this.trackInfoView.findViewById(R.id.album_heading);
                    View sectionLine2 = this.trackInfoView.findViewById(R.id.album_line);
                    TextView textView5 = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                    if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                        if (sectionHeading2 != null) {
                            sectionHeading2.setVisibility(View.VISIBLE);
                        }
                        if (sectionLine2 != null) {
                            sectionLine2.setVisibility(View.VISIBLE);
                        }
                        if (textView5 != null) {
                            textView5.setText(this.trackInfoAlbum);
                            textView5.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionHeading2 != null) {
                            sectionHeading2.setVisibility(View.GONE);
                        }
                        if (sectionLine2 != null) {
                            sectionLine2.setVisibility(View.GONE);
                        }
                        if (textView5 != null) {
                            textView5.setVisibility(View.GONE);
                        }
                    }
                    View sectionHeading3 = this.trackInfoView.findViewById(R.id.year_heading);
                    View sectionLine3 = this.trackInfoView.findViewById(R.id.year_line);
                    TextView textView6 = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                    if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                        if (sectionHeading3 != null) {
                            sectionHeading3.setVisibility(View.VISIBLE);
                        }
                        if (sectionLine3 != null) {
                            sectionLine3.setVisibility(View.VISIBLE);
                        }
                        if (textView6 != null) {
                            textView6.setText(this.trackInfoYear);
                            textView6.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionHeading3 != null) {
                            sectionHeading3.setVisibility(View.GONE);
                        }
                        if (sectionLine3 != null) {
                            sectionLine3.setVisibility(View.GONE);
                        }
                        if (textView6 != null) {
                            textView6.setVisibility(View.GONE);
                        }
                    }
                    View sectionHeading4 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                    View sectionLine4 = this.trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView textView7 = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                    if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                        if (sectionHeading4 != null) {
                            sectionHeading4.setVisibility(View.VISIBLE);
                        }
                        if (sectionLine4 != null) {
                            sectionLine4.setVisibility(View.VISIBLE);
                        }
                        if (textView7 != null) {
                            textView7.setText(this.trackInfoShoutcast);
                            textView7.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (sectionHeading4 != null) {
                            sectionHeading4.setVisibility(View.GONE);
                        }
                        if (sectionLine4 != null) {
                            sectionLine4.setVisibility(View.GONE);
                        }
                        if (textView7 != null) {
                            textView7.setVisibility(View.GONE);
                        }
                    }
                    View sectionHeading5 = this.trackInfoView.findViewById(R.id.description_heading);
                    View sectionLine5 = this.trackInfoView.findViewById(R.id.description_line);
                    TextView textView8 = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                    if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                        if (sectionHeading5 != null) {
                            sectionHeading5.setVisibility(View.VISIBLE);
                        }
                        if (sectionLine5 != null) {
                            sectionLine5.setVisibility(View.VISIBLE);
                        }
                        if (textView8 != null) {
                            textView8.setText(this.trackInfoDescription);
                            textView8.setVisibility(View.VISIBLE);
                            // The scroll runnable is posted only when the description section is
                            // shown and its text view exists; otherwise no scroll is posted.
                            ScrollView scroller = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new ScrollToPositionSecondary(this, scroller));
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    if (sectionHeading5 != null) {
                        sectionHeading5.setVisibility(View.GONE);
                    }
                    if (sectionLine5 != null) {
                        sectionLine5.setVisibility(View.GONE);
                    }
                    if (textView8 != null) {
                        textView8.setVisibility(View.GONE);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                AudioItem track = this.pendingTrack;
                if (track != null) {
                    // Live streams go to RemoteInfoTask by URL; assets are opened from the app's
                    // assets, prefixed by the playlist folder; anything else goes to FileLoadTask
                    // by URL. Example: folder "music" and URL "a.mp3" open "music/a.mp3", while a
                    // null or empty folder opens "a.mp3".
                    if (track.getTrackType().isLiveStream()) {
                        this.pendingTrack = track;
                        MetadataReceivedCallback metadataCallback = new MetadataReceivedCallback(this, track);
                        RemoteInfoTask remoteTask = new RemoteInfoTask(metadataCallback);
                        this.trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{track.getUrl()});
                        return;
                    }
                    this.pendingTrack = track;
                    AudioInfoCallback callback = new AudioInfoCallback(this, track);
                    if (track.isAsset()) {
                        MediaMetadataTask metadataTask = new MediaMetadataTask(callback);
                        this.trackInfoTask = metadataTask;
                        try {
                            String fileName = track.getUrl();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            metadataTask.execute(new AssetFileDescriptor[]{afd});
                            return;
                        } catch (IOException e) {
                            // An unreadable asset clears the task and pending track and posts a
                            // TrackInfoSetter for the track instead.
                            e.printStackTrace();
                            this.trackInfoTask = null;
                            this.pendingTrack = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoSetter(this, track));
                                return;
                            }
                            return;
                        }
                    }
                    FileLoadTask fileTask = new FileLoadTask(callback);
                    this.trackInfoTask = fileTask;
                    fileTask.execute(new String[]{track.getUrl()});
                    return;
                } else if (this.uiHandler != null) {
                    this.uiHandler.post(new ErrorToastRunnable93676(this));
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: a manager status of EXPANDED expands again, SAVED reloads
     * with the 24-hour max age, and other statuses change nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93676_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * Held until onResume applies it to the list view.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * retainingConfig stays true from here until the next onPause.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, pending fetch, dialog flags, track details, spinner flags and title;
     * the dialog's scroll offset is read only while track info is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scroller = this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                this.trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the audio service with the START action and PLAYER_TYPE 3 (flag 1 is
     * Context.BIND_AUTO_CREATE) unless already bound or binding, registers the three receivers,
     * and redraws the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), this.actionBarTheme);
        // The play mode preference is reread at every start.
        this.playerType = PodcastPreferences.getPlayMode(this);
        if (!this.playerServiceBound && !this.bindPending) {
            this.bindPending = true;
            Intent bindIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            bindIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(bindIntent, this.playerConnection, 1);
        }
        // Each receiver is created and registered only when its field is null, which onStop
        // restores, so registrations stay paired with onStop.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Radio93676$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            IntentFilter filter2 = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter2.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter2.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio93676$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter2);
            }
        }
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter3 = new IntentFilter("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter3.addAction("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter3.addAction("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter3.addAction("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter3.addAction("com.mivorio.dev378700.app462095.Radio93676.PlaylistManager.broadcast.ERROR");
            filter3.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Radio93676$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter3);
            }
        }
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved when leaving the screen unless the manager is already
        // saving or expanding.
        if (this.playlistExpandable && !Radio93676_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        // Unbinding clears bindPending too, so the next onStart binds again.
        if (this.playerServiceBound) {
            unbindService(this.playerConnection);
            this.playerServiceBound = false;
            this.bindPending = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // The cached title and seek bar views are dropped so they are looked up again on the next
        // start, and refreshNowPlaying then rewrites the title.
        this.trackTitleView = null;
        this.seekBar = null;
        hideRefreshSpinner();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
