/*
 * Drives a radio station list screen: it shows a playlist of tracks and streams in a list and
 * plays, pauses and stops them through a bound AudioService. Its context menu covers ringtones,
 * sharing, track info, caching and saved positions. The playlist is either built directly from
 * resource arrays or, when expandable, loaded, expanded and saved as a JSON file by the
 * Radio93692_PlaylistManager service, which reports back through broadcasts. onStart binds the
 * audio service and registers three broadcast receivers, and onStop saves the playlist, unbinds
 * and unregisters them. The receivers replace the playlist and update the title, elapsed time,
 * seek bar and play/pause buttons. Dialog fields, the refresh spinner flag and the list scroll
 * position survive recreation through the saved-instance bundle and private preferences.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Radio93692 extends SherlockListActivity implements View.OnClickListener {

    private static boolean isEnabled = true;

    /**
     * List view scroll state read in onRestoreInstanceState and applied, then cleared, in
     * onResume, because the list is not guaranteed to have its contents when the bundle arrives.
     */
    private Parcelable listState;
    Playlist playlist;
    /**
     * Theme id, with -1 meaning it has not been resolved yet; onCreate fills it once and it is
     * passed to ActionBarHelper for theming and for the title used in share text.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();
    /**
     * Play mode read from PodcastPreferences on every onStart.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * Single reusable toast, created lazily by showToast, so repeated messages replace each
     * other's text instead of queuing one after another.
     */
    private Toast toast = null;
    AudioService audioService;
    /**
     * Set when the framework asks to retain a non-configuration instance and cleared again in
     * onPause.
     */
    private boolean retainingConfig;
    /**
     * True when the playlist comes from Radio93692_PlaylistManager rather than straight from the
     * resource arrays; it decides whether onStop saves and onRestart reloads the playlist.
     */
    private boolean playlistExpandable;
    /**
     * Whether the options menu keeps its refresh item; it is true only for expandable playlists.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    /**
     * Records that the refresh spinner was requested before the refresh menu item existed, so
     * onCreateOptionsMenu can start it once the item is created.
     */
    private boolean startProgress;
    AudioCacheService audioCacheService;
    TextView timeCurrentView;
    private TextView trackTitleView;
    CacheStore pendingRequest;
    private ImageView albumArtView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text written to the track title view; it is kept so it can be restored after recreation
     * and compared with the no-track string.
     */
    String statusText;
    /**
     * Track info dialog fields, filled by the metadata listeners and shown by onPrepareDialog; all
     * of them are saved and restored with the instance state.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched while dialog 3 is open; it is saved in the bundle so the
     * fetch can be repeated after recreation.
     */
    AudioItem pendingItem;
    /**
     * Running metadata task for pendingItem, kept so onDestroy can cancel it.
     */
    Cancelable pendingItemTask;
    /**
     * True while the track info dialog is meant to be visible; onPrepareDialog fills its fields
     * only when this is set.
     */
    boolean showingTrackInfo;
    /**
     * True only when the activity started without saved state; refreshListAdapter uses it to
     * autoplay the first track once, then clears it.
     */
    boolean initialLoad;
    /**
     * Added to list positions to get playlist indexes; menu item ids carry raw list positions, so
     * the offset must not change between building the context menu and selecting from it.
     */
    private int listOffset;
    /**
     * bound means the audio service connection is established; binding means a bind has been
     * requested, and onStart uses it to avoid a second bind while one is pending.
     */
    boolean bound = false;
    private boolean binding = false;
    /**
     * Feature switches that decide which context menu entries are added and which selections are
     * acted on.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When true, the options menu keeps its share item with a ShareActionProvider; otherwise the
     * item is removed.
     */
    private boolean showShareAction = false;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored by a
     * posted scroll task after the dialog is laid out.
     */
    int trackInfoScrollY;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    boolean blinkVisible = false;
    boolean shouldRebind;
    /**
     * Handler on the main thread, used to post result or error tasks from onPrepareDialog outside
     * the dialog preparation call.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation captured at the end of onCreate.
     */
    private int lastRotation = -1;

    /**
     * Connection callbacks for the audio and cache services; they set the service fields that most
     * methods here check for null before use.
     */
    private ServiceConnection audioServiceConnection = new AudioServiceConnection4(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection5(this);

    /**
     * Repeating task started while playback is paused and stopped on any other state change;
     * stopSeekUpdater also forces the time view back to visible.
     */
    RepeatingTask seekUpdater = new RepeatingTask(new ToggleVisibilityTask(this));

    /**
     * Posted on the time view one second after updatePlaybackUi whenever the service reports it is
     * playing.
     */
    Runnable positionUpdater = new ProgressUpdateTask(this);

    /**
     * Background task cancelled in onStop if it is still set.
     */
    private AsyncTask loadTask;

    /**
     * Builds the "listening to" text for an item as the title followed by whichever of artist,
     * album and year are non-empty, in parentheses and separated by commas. For example, title
     * "Song", artist "A", no album and year "1999" give "Song (A, 1999)". If the item shows its
     * location, the URL is appended after a space. With no title, the URL alone is used, or an
     * empty string if the URL is empty too. A null item also gives an empty text, and every result
     * is wrapped in the listening_to resource string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one detail exists, so a bare title
                // stays as it is.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // The URL is appended only on the titled path; an item without a title already
                // uses the URL as its whole text.
                if (item.isLocationShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUrl();
                }
            } else {
                String name = item.getUrl();
                if (name != null && name.length() > 0) {
                    text = item.getUrl();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, valid index with a
     * non-null item, not a live stream, and for the ringtone type only, a phone-capable device.
     * Each failed check shows its own toast. When all pass, SetRingtoneService is started with the
     * item, the playlist folder and the RingtoneManager type, and the work happens there. The
     * ringtoneType must be one of the three RingtoneManager types, because getRingtoneTypeName
     * throws for any other value when building the error toasts.
     */
    private void setAsRingtone(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // A live stream cannot become a ringtone, notification or alarm sound, so it
                    // is rejected for all three types.
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (! isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing a maximum age in
     * milliseconds; the result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
     * handled by PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.action.LOAD", null, this, Radio93692_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93692_playlist.json");
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(loadIntent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards only swaps the playlist into
     * the existing adapter, so the list keeps its adapter instance across reloads. It then
     * restores the scroll position stored by savePlaybackState. A null list does nothing at all.
     */
    private void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93692));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // listIndex and listTop are the first visible row and its top pixel offset written by
            // savePlaybackState; 0 and 0 scroll to the top when nothing was saved.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // First-load autoplay runs only once and only with both a playlist and a bound
            // service. It starts track 0 when the service is idle, or when it is active on a
            // different playlist. It does not interrupt the service when it is already playing
            // this same playlist.
            if (initialLoad && playlist != null && audioService != null) {
                boolean matches = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && ! matches)) {
                    playTrackAt(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Sets the playlist mode on both the activity's playlist and the service's playlist, which may
     * be different objects, and then persists the mode name. The toast appears only for a
     * non-empty message, so menu selections that pass null change the mode silently.
     */
    private void applyShuffleMode(PlaylistMode newPlayMode, String message) {
        Playlist newPlaylist = null;
        if (playlist != null) {
            playlist.setPlaylistMode(newPlayMode);
        }
        if (audioService != null) {
            newPlaylist = audioService.getPlaylist();
        }
        if (newPlaylist != null) {
            newPlaylist.setPlaylistMode(newPlayMode);
        }
        // Stored under PLAYLIST_MODE in the shared preferences file named after AudioActivity.
        // commit writes synchronously on this thread.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("PLAYLIST_MODE", newPlayMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Mirrors applyShuffleMode for the repeat mode: it updates the service and the activity
     * playlist, persists REPEAT_MODE in the same preferences file and toasts only for a non-empty
     * message.
     */
    private void applyRepeatMode(RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putString("REPEAT_MODE", newRepeatMode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Empty or null messages are ignored. Otherwise the cached toast has its text replaced and is
     * shown again.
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
     * The button views are looked up lazily and cached. Exactly one of play and pause is visible:
     * pause while playing, play otherwise.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // A playing report counts only when the service is playing this activity's playlist; if it
        // plays some other playlist, the play button stays visible here.
        playing = playing && isPlaybackActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the local path the cache
     * service stores for that URI names an existing file.
     */
    private boolean isFileCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Marks the position as current, then hands the whole playlist to the service and starts it
     * with a play action carrying the track index. The list adapter must already be set, because
     * it is used without a null check. If the service is not bound, the same intent is used to
     * bind; otherwise the controls are refreshed at once.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            // The service receives the activity's playlist before the play intent so the index in
            // the intent refers to this list.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes updatePlaybackUi look it up again and rewrite
            // the title, since it sets the title only while this field is null.
            trackTitleView = null;
            if (!bound) {
                binding = true;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                updatePlaybackUi();
            }
        }
    }

    // Hands the given playlist to the audio service, keeping its current track and state where possible.
    private void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.checkState();
                // If the service is already on the activity's current playlist, the index search
                // is skipped; only the playback state is copied across below.
                if (! audioPlaylist.matches(playlist)) {
                    // A service playlist that matches neither the old nor the new playlist belongs
                    // to something else, so the service is left untouched.
                    if (! audioPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if the item at it is the same as
                    // the item the service reports as current. Otherwise the current item is
                    // searched in the new playlist, first as an item and then by its URL, and -1
                    // stays when it cannot be found.
                    int newIndex = audioPlaylist.getCurrentIndex();
                    if (newIndex == -1 || ! AudioItem.isSame(audioPlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist leaves the new playlist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // The new playlist takes the service's playback state, so the list draws the
                // correct playing or paused status.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // A null service playlist skips all matching, and the new playlist is simply handed
            // over.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The time view is looked up on first use and then cached; onStop does not clear it, unlike
     * the title view and seek bar.
     */
    void setCurrentTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
     * other type.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String newPlaylistName = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_NOTIFICATION:
                newPlaylistName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                newPlaylistName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_ALARM:
                newPlaylistName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return newPlaylistName;
    }

    /**
     * Records the text in statusText even when no title view exists, so it can still be saved and
     * compared later.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the same name, source, owner and shuffle mode, with repeat
     * off, and publishes it through the manager's static setter. The EXPAND intent then carries
     * the resource array ids for files, titles, descriptions and track types, with the file name
     * and a flag to save after expanding. The refresh spinner runs until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it.
     */
    final void expandPlaylist() {
        Intent refreshIntent = new Intent("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93692_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setName("Radio93692/radio_playlist_462095_378700_93692")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (newPlaylist != null) {
            // The manager reads the playlist from this static slot, so the playlist has to be set
            // before the service is started.
            Radio93692_PlaylistManager.setCurrentPlaylist(newPlaylist);
            refreshIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93692_track_files);
            refreshIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93692_track_titles);
            refreshIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93692_track_descriptions);
            refreshIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93692_track_types);
            refreshIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93692_playlist.json");
            refreshIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(refreshIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list is redrawn from the current playlist so it still shows
            // something.
            refreshListAdapter(getListView());
        }
    }

    /**
     * The mode comes from the activity's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playMode = null;
        if (playMode == null) {
            if (playlist != null) {
                playMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playMode = audioService.getPlaylistMode();
            } else {
                playMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playMode;
    }

    /**
     * Stores the list scroll position as the first visible index plus its top offset, for example
     * index 5 and -20 when row 5 is scrolled 20 pixels above the top. When a playlist is present
     * it also stores its playback state name and current index. Everything goes into the
     * activity's private preferences, which refreshListAdapter reads back.
     */
    private void savePlaybackState() {
        int top;
        int index = getListView().getFirstVisiblePosition();
        // An empty list has no child view, so the offset defaults to 0.
        View v = getListView().getChildAt(0);
        if (v == null) {
            top = 0;
        } else {
            top = v.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    edit.putString("playerState", playlist.getPlaybackState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Playback counts as active for this screen only when the service is bound and is working on a
     * playlist that matches this activity's playlist; most UI updates and receiver actions are
     * gated on it.
     */
    final boolean isPlaybackActive() {
        return audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    /**
     * Nothing happens until the time view has been looked up. After stopping the task, the time
     * view is set visible, whatever state the repeating task left it in.
     */
    private void stopSeekUpdater() {
        if (seekUpdater != null && timeCurrentView != null) {
            seekUpdater.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes a phone unless TelephonyManager exists and reports PHONE_TYPE_NONE.
     */
    private boolean isPhoneCapable() {
        boolean result = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds a plain-text ACTION_SEND intent. With a current service track, it uses the service's
     * now-playing text, unless that text is the no-track string, plus the URL when the item shows
     * its location. Otherwise it uses the activity playlist's current item through
     * buildNowPlayingText. If the message is still empty, the action bar title is used instead.
     */
    private Intent createShareIntent() {
        String nowPlayingMessage = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String trackName = audioService.getNowPlayingText();
            // The no-track placeholder is not shared as if it were a track name.
            if (trackName != null && trackName.length() > 0 && ! trackName.equals(getString(R.string.no_track))) {
                nowPlayingMessage = getString(R.string.listening_to, trackName);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (nowPlayingMessage.length() > 0) {
                    nowPlayingMessage = nowPlayingMessage + " ";
                }
                nowPlayingMessage = nowPlayingMessage + item.getUrl();
            }
        } else {
            // An index of -1 means no current track, so the message stays empty and reaches the
            // fallback.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                nowPlayingMessage = buildNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (nowPlayingMessage.length() == 0) {
            String listeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
            nowPlayingMessage = listeningTo;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlayingMessage);
        return intent;
    }

    /**
     * Shows the indeterminate spinner in the refresh item when it exists. Otherwise startProgress
     * is set, so onCreateOptionsMenu calls back here once the item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgress = false;
        } else {
            startProgress = true;
        }
    }

    /**
     * Resets both the seek bar and the time text to zero, looking up the seek bar if onStop
     * cleared it.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Removes the spinner if the refresh item exists and always clears the pending request, so a
     * later menu creation does not restart it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgress = false;
    }

    /**
     * Does nothing unless the service is playing this activity's playlist. The title is written
     * only while the cached title view is null, which callers force by clearing that field. A
     * position of -1, or no current track, shows "0:00". While playing, positionUpdater is posted
     * one second later. The buttons follow the service's playing flag.
     */
    final void updatePlaybackUi() {
        if (audioService != null && isPlaybackActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    String timeString = TimeFormatter.format(position);
                    setCurrentTimeText(timeString);
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the activity's playlist through the manager's static slot before starting the SAVE
     * action; the manager writes it to Radio93692_playlist.json and answers with PLAYLIST_SAVED.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.action.SAVE", null, this, Radio93692_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93692_playlist.json");
        Radio93692_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startSeekUpdater() {
        if (seekUpdater != null) {
            seekUpdater.start();
        }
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
     * Handles the transport controls and the shuffle and repeat indicator boxes. Play, pause and
     * stop all go to the service as intents built from its action names, and are ignored while it
     * is not bound. Previous and next act on the service only while it plays this playlist;
     * otherwise they just move the current index in the activity's playlist and redraw the rows,
     * without starting playback.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // The service receives this activity's playlist first, so play resumes from
                    // this playlist's current index, or index 0 when there is no playlist.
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
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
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
                if (isPlaybackActive()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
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
                // Each tap toggles between sequential and shuffle and shows a toast saying which
                // one is on.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    applyShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    applyShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF;
                // with no playlist it starts from OFF, so the first tap selects ONE_TRACK.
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

    /**
     * The group id selects the action and the item id is the list position; the offset is added
     * back to get a playlist index. Any group handled here returns true, even when its guard skips
     * the work. Unknown groups and an item id of -1 go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int menuItemIndex = item.getItemId();
        if (menuItemIndex != -1) {
            int groupId = item.getGroupId();
            int listIndex = listOffset + menuItemIndex;
            switch (groupId) {
                // Groups 1 to 3 apply only while the matching switch is on, even if the menu still
                // offered the entry.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationSoundEnabled) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmSoundEnabled) {
                        setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackToShare = playlist.getItem(listIndex);
                            if (trackToShare != null) {
                                String nowPlayingText = buildNowPlayingText(trackToShare);
                                if (nowPlayingText.length() == 0) {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Live streams and files take the same step here: the item is stored and the
                // progress dialog shown. The split by type happens in onPrepareDialog, which
                // starts the fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem trackToView = playlist.getItem(listIndex);
                        if (trackToView != null) {
                            if (trackToView.getTrackType().isLiveStream()) {
                                pendingItem = trackToView;
                                showDialog(3);
                            } else {
                                pendingItem = trackToView;
                                showDialog(3);
                            }
                        }
                    }
                    break;
                // Groups 11 and 12 download a cacheable, non-live track, with autoplay on for 11
                // and off for 12. They use the bound cache service directly, or a DOWNLOAD intent
                // to AudioCacheService when it is not bound.
                case 11:
                    if (playlist != null) {
                        AudioItem trackToDownload = playlist.getItem(listIndex);
                        if (trackToDownload != null && trackToDownload.isCacheable() && ! trackToDownload.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackToDownload.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", trackToDownload.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackToDownload = playlist.getItem(listIndex);
                        if (trackToDownload != null && trackToDownload.isCacheable() && ! trackToDownload.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackToDownload.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", trackToDownload.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackToCancel = playlist.getItem(listIndex);
                        if (trackToCancel != null) {
                            audioCacheService.cancelDownload(trackToCancel.getUrl());
                        }
                    }
                    break;
                // Groups 14 and 15 both start playback at the chosen index.
                case 14:
                    playTrackAt(listIndex);
                    break;
                case 15:
                    playTrackAt(listIndex);
                    break;
                // Pause and stop act only when the service is on this playlist and the index is
                // valid; auto-resume is turned off first.
                case 16:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(listIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(listIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // Resets a track's saved position to 0 in the cache store. If the service is
                // playing this playlist, it also resets the service's live position. Rows are
                // redrawn only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isValidIndex(listIndex)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(listIndex), 0);
                            }
                            changed = true;
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(listIndex), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the track's cached file through the bound cache service, or through a
                // DELETE intent when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem trackToDelete = playlist.getItem(listIndex);
                        if (trackToDelete != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackToDelete.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", trackToDelete.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        setContentView(R.layout.audio_list);

        // The controls layout is swapped into the stub before inflating.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) controlsView.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // If the color cannot be parsed, the title keeps its default color.
                    try {
                        int titleColor = ColorParser.parseColor("#bebebe");
                        trackTitleView.setTextColor(titleColor);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Each transport button routes clicks to onClick; a button missing from the layout is
        // skipped.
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
        // The theme is resolved once; a recreated activity instance starts at -1 again and
        // resolves it anew.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        boolean needsUpdate = false;

        // Restores the dialog fields, title text and refresh flags written by onSaveInstanceState
        // under the same keys.
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem) savedState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                // An unfinished metadata fetch forces the playlist reload below to use an age
                // limit of zero.
                needsUpdate = true;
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
            startProgress = savedState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
        }
        // Only a fresh start, without saved state, allows the one-time autoplay in
        // refreshListAdapter.
        initialLoad = savedState == null;
        // When the manager is idle, the playlist is set up now. When it is already loading or
        // expanding, this instance waits for its broadcast and only restores flags and the
        // spinner.
        if (! Radio93692_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93692_track_types, R.array.Radio93692_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // A zero maximum age is passed while track info is pending or showing; otherwise
                // the limit is DateUtils.DAY_IN_MILLIS, 86,400,000 ms.
                long maxAgeMillisecs = needsUpdate || showingTrackInfo ? 0L : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAgeMillisecs);
            } else {

                // A non-expandable playlist is built synchronously from the four resource arrays,
                // and the list is filled at once without the manager.
                playlist = new PlaylistExpander(this).setName("Radio93692/radio_playlist_462095_378700_93692")
                        .setTracks(this, R.array.Radio93692_track_files, R.array.Radio93692_track_titles, R.array.Radio93692_track_descriptions, R.array.Radio93692_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                refreshListAdapter(list);
            }
        } else {
            // With saved state the restored flags are kept; only a fresh start recomputes whether
            // the playlist is expandable.
            if (savedState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93692_track_types, R.array.Radio93692_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93692_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager mgr = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display dpy = mgr.getDefaultDisplay();
        if (dpy != null) {
            lastRotation = dpy.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info is cast directly, so this menu is expected only for the registered list
        // view. Entries are added only for a valid playlist index, and each carries the raw
        // position as its item id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position;
        int listIndex = listOffset + position;
        if (playlist != null && playlist.isValidIndex(listIndex)) {
            AudioItem item = playlist.getItem(listIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when an item exists; otherwise the header falls back
                // to a generic title.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a device with a phone radio, matching the check in
            // setAsRingtone.
            if (ringtoneEnabled && isPhoneCapable()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about box, 2 the track info dialog and 3 the indeterminate "getting
     * track info" progress. Any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;
            case 2:
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new AltRadioDialogClickListener(this))
                    .setOnCancelListener(new AltRadioDialogCancelListener(this))
                    .create();
                break;
            // The progress dialog's cancel listener handles a cancel by the user; the fetch itself
            // starts in onPrepareDialog.
            case 3: {
            		ProgressDialog loadDialog = new ProgressDialog(this);
                    dialog = loadDialog;
                    loadDialog.setMessage(getString(R.string.getting_track_info));
                    loadDialog.setIndeterminate(true);
                    loadDialog.setOnCancelListener(new AltRadioLoadCancelListener(this));
            	}
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;

        }
        return dialog;
    }

    /**
     * Builds the radio menu, then the default menu. The share and refresh items are removed when
     * they are not enabled. A refresh item that is kept is cached so the spinner can be attached,
     * and a spinner requested earlier is started now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
            	// The provider gets a history file name and a share intent for what is playing at
            	// the time the menu is built.
            	ShareActionProvider actionProvider = (ShareActionProvider) menuItem.getActionProvider();
        		if (actionProvider != null) {
                	actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
        		}
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgress) {
            	showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running metadata fetch and drops the service reference and album art drawables.
     * Unbinding and unregistering are left to onStop.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (pendingItemTask != null) {
            pendingItemTask.cancel(true);
            pendingItemTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	// Negative indexes are ignored, but the click still reaches the superclass.
    	int listIndex = listOffset + position;
    	if (listIndex >= 0) {
            playTrackAt(listIndex);
    	}
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop and refresh act directly. Shuffle selections leave handled false, so the item is also
     * offered to ActionBarHelper and then to the superclass. Repeat selections apply only with a
     * playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
           // The list position is saved before expanding, so refreshListAdapter can restore it
           // after the new playlist arrives.
           case R.id.refresh:
        	    savePlaybackState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
    			startActivity(createShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
            	applyShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
            	applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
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
                    AudioService currentService = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (! handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (! handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * The list position and playback state are written to preferences on every pause.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Runs each time a dialog is shown. For dialog 2, the title is filled with a fallback text,
     * and every optional field shows its heading, separator line and text only when it is
     * non-empty, and hides all three otherwise. For dialog 3, a metadata fetch for pendingItem is
     * started, so each display of that dialog starts a new task.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View box = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (box != null) {
                        box.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (box != null) {
                        box.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                box = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (box != null) {
                        box.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (box != null) {
                        box.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                box = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (box != null) {
                        box.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (box != null) {
                        box.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                box = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (box != null) {
                        box.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (box != null) {
                        box.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                box = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (box != null) {
                        box.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        // The scroll is restored through a posted task, so it runs after the
                        // dialog has been laid out.
                        ScrollView scroll = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new AltScrollToPositionTask(this, scroll));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (box != null) {
                        box.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingItem != null) {
                AudioItem item = pendingItem;
                // Live streams are queried remotely by URL. Asset tracks are read through an asset
                // file descriptor. Other tracks are loaded from their URL as files.
                if (pendingItem.getTrackType().isLiveStream()) {
                    pendingItem = item;
                    AltRadioTrackLoadListener listener = new AltRadioTrackLoadListener(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    pendingItemTask = task;
                    task.execute(new String[]{item.getUrl()});
                } else {
                    pendingItem = item;
                    AltRadioMetadataListener listener = new AltRadioMetadataListener(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(listener);
                        pendingItemTask = task;
                        try {
                            String filename = item.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset names are relative to the playlist folder when one is set; for
                            // example, folder "radio" and URL "a.mp3" give "radio/a.mp3".
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor descriptor = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[]{descriptor});
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the pending state is cleared and an
                            // update task is posted, so the UI still gets an answer.
                            pendingItemTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new AltRadioTrackUpdateTask(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(listener);
                        pendingItemTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                }
            } else if (handler != null) {
                // Showing the progress dialog without a pending item posts an error toast instead.
                handler.post(new AltTrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean prepared = super.onPrepareOptionsMenu(menu);
        return prepared;
    }

    /**
     * For expandable playlists, coming back from stopped re-runs whichever step the manager last
     * finished: an expanded playlist is expanded again, and a saved one is reloaded with a one-day
     * age limit.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93692_PlaylistManager.readStatus(this);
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
     * Only records that a configuration change is retaining the instance; no object is retained
     * beyond what the superclass returns.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and every dialog and status field that onCreate reads back, under the
     * same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing and its scroll view
        // exists; otherwise the previous value is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroll = trackInfoView.findViewById(R.id.scrollview);
                if (scroll != null) {
                    trackInfoScrollY = scroll.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to AudioService unless already bound or binding, and registers receivers for service
     * state, ringtone results and playlist manager broadcasts. Each receiver is created only when
     * its field is null, so each is registered at most once between onStart and onStop. The UI is
     * then refreshed from the current service state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getPlayMode(this);
        // binding is set before bindService so that a second onStart before the connection arrives
        // does not bind again.
        if (!bound && !binding) {
            binding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // On the first start the service is usually not connected yet, and this call does nothing
        // until isPlaybackActive becomes true.
        updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the background task, unbinds, unregisters all three receivers and hides the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (! Radio93692_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (bound) {
            unbindService(audioServiceConnection);
            bound = false;
            binding = false;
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
        // Clearing the cached title and seek bar views forces them to be looked up again and the
        // title to be rewritten after the next start.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    /**
     * Receives audio service broadcasts but ignores all of them unless the service is playing this
     * activity's playlist, so events from another playlist leave this screen unchanged.
     */
    protected class AudioServiceReceiver extends BroadcastReceiver {
        final Radio93692 activity;

        public AudioServiceReceiver(Radio93692 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlaybackActive()) {
                if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                    String stateName = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                    // The state extra must name a PlaybackState constant; a missing or unknown
                    // name makes valueOf throw.
                    switch (PlaybackState.valueOf(stateName)) {
                        // Preparing shows the new title and the pause button and zeroes the seek
                        // bar and time before the track starts.
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopSeekUpdater();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopSeekUpdater();
                            // The title is cleared on stop unless it already shows the no-track
                            // text.
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;
                        // Playing refreshes title, time and buttons; stopping the updater makes
                        // the time view stay visible.
                        case Playing:
                            activity.updatePlaybackUi();
                            activity.updatePlayPauseButtons(true);
                            activity.stopSeekUpdater();
                            break;
                        // Paused starts the repeating task, which keeps running until another
                        // state arrives.
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.startSeekUpdater();
                            break;
                        default:
                            break;
                    }
                    // Every state change redraws the list rows so their per-track status matches.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                    // The seek bar is updated only while it is cached; the time text is always
                    // updated.
                    if (activity.seekBar != null) {
                        int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPos);
                        activity.setCurrentTimeText(TimeFormatter.format(seekPos));
                    } else {
                        int seekPos = intent.getIntExtra("com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        activity.setCurrentTimeText(TimeFormatter.format(seekPos));
                    }
                } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");
                    // An empty text becomes the no-track string. A non-empty text that arrives
                    // while the service is stopped is blanked, unless the title already shows no
                    // track.
                    if (nowPlayingText == null || nowPlayingText.length() == 0) {
                        nowPlayingText = activity.getString(R.string.no_track);
                    } else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped && (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlayingText = "";
                    }
                    activity.setTrackTitle(nowPlayingText);
                } else if (!"com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                    // Only the error broadcast reaches this branch; its message replaces the title
                    // when present.
                    String errorMessage = intent.getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }

    }

    /**
     * Applies playlist manager results. A loaded or expanded playlist replaces the activity's
     * playlist with repeat off and the current shuffle mode, is handed to the service and fills
     * the list. A missing saved playlist triggers an expansion.
     */
    protected class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio93692 activity;

        public PlaylistManagerReceiver(Radio93692 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before the playlist is replaced: the service is told about the new
                // playlist only if it has none or is on the old one.
                boolean autoplay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playMode = activity.getPlaylistMode();
                Playlist p = Radio93692_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    activity.playlist = p;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playMode);
                    activity.updateServicePlaylist(activity.playlist);
                    activity.refreshListAdapter(activity.getListView());
                    // A loaded playlist is saved again at once through the manager.
                    activity.savePlaylist();
                    if (autoplay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updatePlaybackUi();
                    // After a reload while paused, the repeating task is started again, because
                    // the paused state broadcast came before this playlist existed.
                    if (activity.audioService != null && activity.isPlaybackActive() && activity.audioService.getState() == PlaybackState.Paused) {
                        activity.startSeekUpdater();
                    }
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, it is rebuilt from the resource arrays
                // by expanding.
                activity.expandPlaylist();
            } else if ("com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean autoplay = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playMode = activity.getPlaylistMode();
                Playlist p = Radio93692_PlaylistManager.getCurrentPlaylist();
                if (p != null) {
                    activity.playlist = p;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playMode);
                    activity.updateServicePlaylist(activity.playlist);
                    activity.refreshListAdapter(activity.getListView());
                    if (autoplay) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // The spinner is hidden even when the manager had no playlist to hand over.
                activity.hideRefreshProgress();
            } else if (!"com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev378700.app462095.Radio93692.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");
                if (statusName != null) {
                    // The status extra must name a PlaylistStatus constant; only an expansion
                    // error has an effect, which is hiding the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                    switch (status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                        default:
                            break;
                    }
                }
            }
        }

    }

    protected class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio93692 activity;
        public SetRingtoneReceiver(Radio93692 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            }
        }

    }

    protected class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio93692 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (activity != null) {
            }
        }

    }

}
