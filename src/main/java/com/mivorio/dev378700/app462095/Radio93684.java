/*
 * Shows a radio playlist in a list and controls a bound audio playback service by sending it play,
 * pause, stop, next and previous intents with track indexes. The playlist is either built directly
 * from resource arrays or loaded and expanded by a playlist manager service, which answers with
 * broadcasts; PlaylistManagerReceiver then installs that playlist, syncs it into the audio service
 * and refreshes the list. AudioServiceReceiver turns playback broadcasts into button, title, time
 * and seek-bar updates. onStart binds the service and registers the receivers, and onStop undoes
 * both and saves the playlist. Row context menus offer track info, sharing, ringtone and cache
 * actions.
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

public class Radio93684 extends SherlockListActivity implements View.OnClickListener {
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms. The product is computed in int arithmetic,
     * well inside the int range, before it widens to long. It is the age limit passed to
     * loadPlaylist on a normal start and when onRestart reloads after a save.
     */
    private static final long EXPANDED_LIST_AGE_MILLIS = 24 * 60 * 60 * 1000;
    /**
     * Ids for the managed dialogs that onCreateDialog builds and onPrepareDialog fills. Calling
     * showDialog(DIALOG_GETTING_TRACK_INFO) is what starts a track-info fetch.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    // context menu groups
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_INFO = 6;
    /**
     * Groups 11 to 19 are dispatched in onContextItemSelected. onCreateContextMenu adds items only
     * in the info, ringtone, notification, alarm and share groups.
     */
    private static final int MENU_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_DOWNLOAD = 12;
    private static final int MENU_CANCEL_DOWNLOAD = 13;
    private static final int MENU_PLAY = 14;
    private static final int MENU_RESUME = 15;
    private static final int MENU_STOP = 16;
    private static final int MENU_RESTART_SAVED_TRACK = 17;
    private static final int MENU_STOP_AND_CLEAR_SAVED_TRACK = 18;
    private static final int MENU_DELETE_FILE = 19;
    private static boolean autoStart = true;
    /**
     * Shared by every instance. onCreate asks it for the resource id named button_grid and hands
     * that id to the action bar setup.
     */
    private static ThemeHelper buttonGrid = new ThemeHelper();
    /**
     * -1 means the theme id has not been resolved yet, and onCreate fills it from ActionBarHelper.
     * onStart's action bar update reads it, and so does the share text fallback, through the
     * action bar title.
     */
    int actionBarStyle = -1;
    /**
     * Replaced in every onStart from the saved play-mode preference.
     */
    private PlayerType streamType = PlayerType.STREAM;
    /**
     * A single Toast reused by showToast, so a new message replaces the text on screen instead of
     * queuing another toast.
     */
    private Toast toast = null;
    /**
     * bindRequested stops onStart and playTrack from issuing a second bindService while one is
     * outstanding. onStop unbinds only when serviceBound is true, and then it clears both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * True only for a creation with no saved instance state. updateList consumes it once, possibly
     * starting track 0, and then clears it.
     */
    boolean restorePending;
    private boolean ringtoneEnabled = false; // context menu: set as ringtone
    private boolean notificationEnabled = false; // context menu: set as
                                                 // notification sound
    private boolean alarmEnabled = false; // context menu: set as alarm sound
    private boolean shareEnabled = true; // context menu: share
    private boolean shareMenuEnabled = false; // options menu: share
    boolean playRequested = false;
    /**
     * Tells whether the track arrays need expanding by the playlist manager. It chooses between
     * the asynchronous load/expand path and building the playlist directly, and it gates the work
     * done in onRestart and onStop. It survives recreation through the saved instance state.
     */
    private boolean playlistExpandable;
    /**
     * Set when showProgress is called before the refresh menu item exists. onCreateOptionsMenu
     * replays the spinner once it finds the item, and the flag is also saved across recreation.
     */
    private boolean progressWanted;
    /**
     * When false, onCreateOptionsMenu removes the refresh item, and refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * Set in onRetainNonConfigurationInstance and reset in every onPause.
     */
    private boolean retainingConfig;
    /**
     * Null until the options menu is built with a refresh item, and null again when that item was
     * removed. showProgress and hideProgress check it.
     */
    private MenuItem refreshMenuItem;
    boolean dirty;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * File name sent with every LOAD, EXPAND and SAVE request to the manager, so all three work on
     * the same stored playlist.
     */
    private final static String PLAYLIST_FILENAME = "Radio93684_playlist.json";
    /**
     * Both service references stay null until their connection objects fill them. Each use in this
     * class checks for null first, and onDestroy drops audioService.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;
    private AudioServiceReceiver audioServiceReceiver;

    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    /**
     * Cancelled and released in onStop.
     */
    private CacheStateUpdateTask loadTask;
    PendingTask pendingTask;
    /**
     * The playlist shown in the list. It can be a different object from the one the audio service
     * holds; matches() decides whether the two count as the same playlist.
     */
    Playlist playlist;
    /**
     * Added to list row positions to turn them into playlist indexes in item clicks and context
     * menus.
     */
    private int listOffset;

    TextView timeCurrentView;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * The last text given to setTrackTitle. It is kept even when the view is missing, so it can go
     * into the saved instance state and be compared with the no_track string.
     */
    String statusText;
    /**
     * Held between onRestoreInstanceState and onResume; onResume applies it to the list and then
     * clears it.
     */
    private Parcelable listState;

    /**
     * Created along with the activity, so it is bound to the looper of the thread that constructed
     * the activity. The track-info fallbacks post to it.
     */
    private final Handler handler = new Handler();

    /**
     * Stays -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;

    /**
     * Builds share text for one item. It starts with the title, then adds a parenthesised list of
     * the album, the getYear value held in title, and the artist, joining the parts that are
     * present with ", ". The URL follows when isLocationShown is set. Example: title Song, album
     * A, no year and artist B give Song (A, B). With an empty title the URL is used alone, or ""
     * when the URL is empty too.
     */
    private String describeItem(AudioItem item) {
        String result;

        if (item != null) {
            result = item.getTitle();

            if (result != null && result.length() > 0) {
                String album = item.getAlbum();
                boolean hasAlbum = album != null && album.length() > 0;
                String title = item.getYear();
                boolean hasTitle = title != null && title.length() > 0;
                String artist = item.getArtist();
                boolean hasArtist = artist != null && artist.length() > 0;

                if (hasAlbum || hasTitle || hasArtist) {
                    result += " (";

                    if (hasAlbum) {
                        result += album;

                        if (hasTitle) // text - album, title
                            result += ", " + title;

                        if (hasArtist) // text - album, artist
                            result += ", " + artist;
                    } else if (hasTitle) {
                        result += title;

                        if (hasArtist) // text - title, artist
                            result += ", " + artist;
                    } else if (hasArtist) {
                        result += artist;
                    }

                    result += ")";
                }

                // The URL is appended only on the titled branch. The untitled branch below already
                // uses the URL by itself.
                if (item.isLocationShown()) {
                    if (result.length() > 0)
                        result += " ";
                    result += item.getUrl();
                }
            } else {
                result = item.getUrl();

                if (result != null && result.length() > 0) {
                    result = item.getUrl();
                } else {
                    result = "";
                }
            }
        } else {
            result = "";
        }

        // The text is always wrapped in the listening_to format string, even when it is empty, so
        // callers never get the bare item text.
        return getString(R.string.listening_to, result);
    }

    /**
     * The checks run in this order: external storage is mounted, a playlist exists, the index is
     * valid and has an item, the item is not a live stream, and, for the ringtone type only, the
     * device can make calls. The first check that fails shows its own toast. When all pass, the
     * work goes to SetRingtoneService, and the outcome comes back as a broadcast to
     * SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, final int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            if (playlist != null) {
                // An index outside the playlist yields null here. That leads to the
                // could-not-get-item toast instead of an exception.
                final AudioItem item = (playlist.isValidIndex(index) ? playlist.getItem(index) : null);
                if (item != null) {
                    boolean live = item.getTrackType().isLiveStream();
                    if (live) {
                        Toast.makeText(
                                Radio93684.this,
                                getString(
                                        R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (isVoiceCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent i = new Intent(Radio93684.this, SetRingtoneService.class);
                        // The item travels as a Parcelable extra, so this cast succeeds only for
                        // AudioItem instances that implement Parcelable. The playlist folder and
                        // the ringtone type go with it.
                        i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                        i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
                    } else {
                        Toast.makeText(
                                Radio93684.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            Radio93684.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(
                        Radio93684.this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    Radio93684.this,
                    getString(
                            R.string.unable_to_set_no_external_storage,
                            ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing
     * maxAgeMilliseconds as the age extra: 0 while track info is pending or shown, one day
     * otherwise. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
     * second one triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.action.LOAD", null,
                Radio93684.this, Radio93684_PlaylistManager.class);
        i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(i);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist. It then restores
     * the scroll position that savePosition stored, and on a fresh creation it may start playback.
     * Nothing happens when lv is null.
     */
    private void updateList(ListView lv) {
        boolean playing = false;

        if (lv != null) {
            PlaylistAdapter adapter;
            if (getListAdapter() == null) {
                adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93684);
                setListAdapter(adapter);
            } else {
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Reads the first visible row and its pixel offset written by savePosition. With
            // nothing saved, both default to 0, the top of the list. For example, listIndex 5 with
            // listTop -12 puts row 5 twelve pixels above the top edge.
            SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);
            if (pref != null) {
                int top = pref.getInt("listIndex", 0);
                int offset = pref.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(top, offset);
            }

            // Runs at most once per fresh creation, and only when both the playlist and the
            // service reference exist. Otherwise the flag stays set for a later updateList call,
            // such as the one made after a playlist broadcast.
            if (restorePending && playlist != null && audioService != null) {
                Playlist audioPlaylist = audioService.getPlaylist();
                // True when the service's playlist matches this activity's playlist.
                playing = playlist.matches(audioPlaylist);

                boolean playbackPaused = audioService.isIdle();
                boolean playbackStopped = audioService.isActive();
                // Playback starts at track 0 when the service is idle, or when it is active and
                // holding another playlist. If it is active on this same playlist, nothing is
                // started.
                if (playbackPaused || (playbackStopped && !playing)) {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity playlist and the service's playlist, since they can be
     * separate objects. It then stores the mode under PLAYLIST_MODE with a synchronous commit and
     * shows toastMsg when it is non-empty. The options menu passes null to suppress the toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg) {
        Playlist currentAudioPlaylist = null;

        if (playlist != null)
            playlist.setPlaylistMode(playlistMode);

        if (audioService != null)
            currentAudioPlaylist = audioService.getPlaylist();

        if (currentAudioPlaylist != null)
            currentAudioPlaylist.setPlaylistMode(playlistMode);

        SharedPreferences pref = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0)
            showToast(toastMsg);
    }

    /**
     * Follows the same pattern as setPlaylistMode, except that the repeat mode goes to the service
     * itself instead of to its playlist. It is stored under REPEAT_MODE in the same preferences
     * file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);

        if (playlist != null)
            playlist.setRepeatMode(repeatMode);

        SharedPreferences pref = getSharedPreferences(
                "com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMsg != null && toastMsg.length() > 0)
            showToast(toastMsg);
    }

    /**
     * Null or empty messages are ignored. The Toast is created lazily with empty text and reused
     * from then on.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(Radio93684.this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button shows only when the caller reports playing and the service is on this
     * playlist; in every other case the play button shows. Both buttons are looked up lazily and
     * skipped if the layout lacks them.
     */
    private void updatePlayPauseButtons(boolean playing) {
        boolean show = playing && isPlayingThisPlaylist();

        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null)
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null)
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
    }

    /**
     * Caches the time view lazily. Unlike the title view and the seek bar, onStop does not clear
     * this reference.
     */
    void setTimeText(String timeString) {
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);

        if (timeCurrentView != null)
            timeCurrentView.setText(timeString);
    }

    /**
     * Marks index as current in the playlist. When the adapter has an item at that index and
     * audioService is set, it hands the playlist to the service, turns off auto-resume and sends
     * the play action with TRACK_INDEX. Without a service reference, only the playlist's current
     * index changes.
     */
    void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        if ((AudioItem) getListAdapter().getItem(index) != null
                && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            Intent i = new Intent(audioService.getPlayAction(), null, Radio93684.this,
                    audioService.getClass());
            i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            startService(i);

            // refreshPlaybackUi writes the title only when trackTitleView is null, so dropping the
            // cached view makes it show the new now-playing text.
            trackTitleView = null;

            // When the activity is not bound, it binds using the same play intent. Otherwise it
            // refreshes the playback UI at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
               refreshPlaybackUi();
            }
        }
    }

    /**
     * Updates the playlist of the audio service with the given playlist,
     * keeping the track the service is on.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            if (audioPlaylist != null) {
                Playlist.checkState();
                // Playlist.checkState() runs first, before any comparison. If the service already
                // holds this very playlist object, nothing is re-indexed and only the state and
                // reassignment below apply.
                if (!audioPlaylist.matches(playlist)) {
                    // When the service holds a playlist that matches neither the old one nor the
                    // new one, the method returns before setPlaylist, so the service keeps its own
                    // list.
                    if (!audioPlaylist.matches(newPlaylist))
                        return;

                    // The service's index is kept when it still points at the service's current
                    // item. If it does not, the current item is looked up in the new playlist,
                    // first with indexOf and then by URL; an item that moved from index 3 to 5,
                    // for example, yields 5. A result of -1 fails isValidIndex, so the new
                    // playlist keeps its own index.
                    int previousIndex = audioPlaylist.getCurrentIndex();

                    if (previousIndex == -1
                            || !AudioItem.isSame(audioPlaylist.getItem(previousIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            previousIndex = newPlaylist.indexOf(currentItem);

                            if (previousIndex == -1)
                                previousIndex = newPlaylist.indexOfUri(currentItem.getUrl());
                        } else {
                            previousIndex = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(previousIndex))
                        newPlaylist.setCurrentIndex(previousIndex);
                }

                // Whenever the service has a playlist, its playback state is copied onto the new
                // playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Also reached when the service has no playlist. In that case the new playlist is
            // installed with no index or state adjustment.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is bound, the uri is non-empty, and the file path the cache
     * service stores for that uri exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * statusText is updated even when the view cannot be found, so the text still survives in the
     * saved state.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null)
            trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null)
            trackTitleView.setText(text);
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts. Any other value throws
     * IllegalArgumentException; the callers in this class pass only these three.
     */
    private String ringtoneTypeName(int type) {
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
     * Builds a named playlist without calling setTracks, using the current shuffle mode with
     * repeat off, and places it in the manager's static slot. It then asks the manager service to
     * EXPAND it from the four track resource arrays and to save the result. The spinner stays
     * until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING error arrives.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93684_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(Radio93684.this);
        // This local shadows the playlist field. The field keeps the old playlist until the
        // expanded one comes back by broadcast.
        Playlist playlist = expander
                .setName("Radio93684/radio_playlist_462095_378700_93684")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (playlist != null) {
            Radio93684_PlaylistManager.setCurrentPlaylist(playlist);
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93684_track_files);
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93684_track_titles);
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93684_track_descriptions);
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93684_track_types);
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            showProgress();
        } else {
            // When the builder returns null, the list is refreshed with whatever playlist the
            // field already holds.
            Toast.makeText(Radio93684.this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Precedence: the activity's playlist first, then the service, then SEQUENTIAL when neither
     * exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;

        if (playlistMode == null) {
            if (this.playlist != null) {
                playlistMode = this.playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Stores the first visible row and the pixel top of its view into the activity's private
     * preferences; the top is negative when the row is partly scrolled off. It also stores the
     * playlist's playback state name and current index. updateList reads the row and offset back.
     */
    private void savePosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = (view == null ? 0 : view.getTop());
        SharedPreferences pref = getPreferences(Context.MODE_PRIVATE);

        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();

            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // commit writes synchronously, so the values are stored before this method
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service reference or the playlist is missing. It gates the playback UI
     * updates, the service branches of prev and next, and every broadcast in AudioServiceReceiver.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = false;

        if (audioService != null && playlist != null) {
            Playlist audioPlaylist = audioService.getPlaylist();
            result = playlist.matches(audioPlaylist);
        }

        return result;
    }

    /**
     * Defaults to true when no TelephonyManager is available. Only PHONE_TYPE_NONE makes it false.
     */
    private boolean isVoiceCapable() {
        boolean result = true;
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        if (tm != null)
            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                result = false;

        return result;
    }

    /**
     * Chooses the share text in this order. First is the service's now-playing text, unless it is
     * the no_track placeholder, plus the item URL when shown. Next is describeItem on the
     * playlist's current item. Last is listening_to with the action bar title. The result is a
     * text/plain ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String message = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String s;

            s = audioService.getNowPlayingText();
            if (s != null
                    && s.length() > 0
                    && !s.equals(getString(R.string.no_track)))
                message = getString(R.string.listening_to, s);

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (message.length() > 0)
                    message += " ";
                message += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = describeItem(playlist.getCurrentItem());
        }

        if (message.length() == 0) // nothing is playing or message is empty
            message = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(Radio93684.this, actionBarStyle));

        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, message);
        return i;
    }

    /**
     * Shows the indeterminate progress view on the refresh item when that item exists. Otherwise
     * it records the request in progressWanted, so onCreateOptionsMenu can apply it later.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            int res = R.layout.actionbar_indeterminate_progress;
            refreshMenuItem.setActionView(res);
            progressWanted = false;
        } else {
            progressWanted = true;
        }
    }

    /**
     * Clears both the progress view and the pending request. Before the menu exists, only the flag
     * is cleared.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressWanted = false;
    }

    /**
     * Does nothing unless the service is on this playlist. With a current track, it fills the
     * title if the cached view was dropped and shows the position, or 0:00 when getPosition
     * returns -1. While playing, it posts positionUpdater to run after 1000 ms, and the play/pause
     * buttons follow isPlaying.
     */
    final void refreshPlaybackUi() {
        int timerResult = -1;

        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());

                timerResult = audioService.getPosition();
                if (timerResult != -1)
                    setTimeText(TimeFormatter.format(timerResult));
                else
                    setTimeText("0:00");

                boolean playing = (audioService.isPlaying());
                if (playing && timeCurrentView != null)
                    timeCurrentView.postDelayed(positionUpdater, 1000);
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts the playlist in the manager's static slot before sending SAVE, so the slot is already
     * filled when the intent is handled. The file name matches the load and expand requests.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.action.SAVE", null,
                Radio93684.this, Radio93684_PlaylistManager.class);
        i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio93684_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Passed to bindService in onStart and playTrack, and to unbindService in onStop.
     */
    private ServiceConnection audioConnection = new AltPlaybackConnection(this);

    private ServiceConnection cacheConnection = new AltCacheConnection(this);

    /**
     * Started when playback pauses. It is stopped when playback plays, prepares or stops, and the
     * time view is then made visible again.
     */
    RepeatingTask positionTimer = new RepeatingTask(new AltBlinkTask(this));

    /**
     * Posted one second ahead by refreshPlaybackUi while playback runs.
     */
    Runnable positionUpdater = new AltProgressUpdater(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the playlist to the service and sends the play action with the playlist's current
     * index, or 0 without a playlist. Pause and stop just send their actions. Previous and next go
     * to the service only when it is on this playlist; otherwise they move the local current index
     * and redraw the list without starting playback.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent i = new Intent(audioService.getPlayAction(), null,
                            Radio93684.this, audioService.getClass());
                    i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    // PLAYER_TYPE carries the same value, 3, that onStart sends when it binds the
                    // service.
                    i.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getPauseAction(), null,
                            Radio93684.this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent i = new Intent(audioService.getStopAction(), null,
                            Radio93684.this, audioService.getClass());
                    startService(i);
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getPreviousAction(), null,
                            Radio93684.this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter a = (BaseAdapter) getListAdapter();
                    if (a != null)
                        a.notifyDataSetChanged();
                } else {
                    Toast.makeText(Radio93684.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent i = new Intent(audioService.getNextAction(), null,
                            Radio93684.this, audioService.getClass());
                    startService(i);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter a = (BaseAdapter) getListAdapter();
                    if (a != null)
                        a.notifyDataSetChanged();
                } else {
                    Toast.makeText(Radio93684.this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the box toggles
                // between the two modes.
                PlaylistMode playlistMode = getPlaylistMode();

                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from OFF when
                // there is no playlist.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

                switch (repeatMode) {
                case OFF:
                    repeatMode = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode,
                            getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    repeatMode = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode,
                            getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    repeatMode = RepeatMode.OFF;
                    setRepeatMode(repeatMode,
                            getString(R.string.repeat_is_off));
                    break;
                }
            }
        }
    }

    /**
     * The menu item id holds the row position set in onCreateContextMenu, so adding listOffset
     * gives the playlist index; row 2 with offset 0 is index 2. An id of -1 or an unknown group
     * goes to super. A known group returns true even when its feature flag turns it into a no-op.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        int index = item.getItemId();

        if (index != -1) {
            index += listOffset;

            switch (item.getGroupId()) {
            case MENU_RINGTONE:
                if (ringtoneEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                break;

            case MENU_NOTIFICATION:
                if (notificationEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case MENU_ALARM:
                if (alarmEnabled)
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                break;

            case MENU_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);

                        if (selectedItem != null) {
                            String message = describeItem(selectedItem);

                            if (message.length() == 0) // message is empty
                                message = getString(
                                        R.string.listening_to,
                                        ActionBarHelper.getTitle(
                                                Radio93684.this,
                                                actionBarStyle));


                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                        } else {
                            Toast.makeText(
                                    Radio93684.this,
                                    R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(Radio93684.this,
                                R.string.error_no_playlist, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;

            // Only records the item and shows the progress dialog. onPrepareDialog for that dialog
            // id starts the actual metadata fetch.
            case MENU_INFO:
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(index);

                    if (selectedItem != null) {
                        SourceType audioUri = selectedItem.getTrackType();
                        boolean live = (audioUri.isLiveStream());

                        pendingTrackItem = selectedItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;

            // Play and resume both start the track at this index through playTrack.
            case MENU_PLAY:
                playTrack(index);
                break;

            case MENU_RESUME:
                playTrack(index);
                break;

            // Sends the pause action only when the chosen row is the current track of the playlist
            // the service is playing. Any other row is ignored.
            case MENU_STOP:
                if (audioService != null
                        && playlist != null
                        && isPlayingThisPlaylist()
                        && playlist.isCurrentIndex(index)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent i = new Intent(audioService.getPauseAction(), null,
                            Radio93684.this, audioService.getClass());
                    startService(i);
                }
                break;

            // Uses the same guard as MENU_STOP, but sends the stop action.
            case MENU_RESTART_SAVED_TRACK:
                if (audioService != null
                        && playlist != null
                        && isPlayingThisPlaylist()
                        && playlist.isCurrentIndex(index)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent i = new Intent(audioService.getStopAction(), null,
                            Radio93684.this, audioService.getClass());
                    startService(i);
                }
                break;

            // For the current track of the playing playlist, the service position is reset as
            // well. For any row, the saved position under the item's key is set to 0 in the cache
            // service, and the list redraws. Without a bound cache service, only the current
            // playing row changes.
            case MENU_STOP_AND_CLEAR_SAVED_TRACK:
                boolean refresh = false;

                if (audioService != null && playlist != null) {
                    boolean isPlaying = isPlayingThisPlaylist();
                    boolean isPlayedAudio = playlist.isCurrentIndex(index);

                    if (isPlaying && isPlayedAudio) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if (audioCacheService != null)
                            audioCacheService.putInt(playlist.getItemKey(index), 0);
                        refresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(index), 0);
                        refresh = true;
                    }

                    if (refresh) {
                        BaseAdapter adapter = ((BaseAdapter) getListAdapter());
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Live streams and items not marked cacheable are skipped. When the cache service is
            // not bound, the request goes out as a DOWNLOAD intent with AUTOPLAY false; otherwise
            // startDownload is called directly with the same autoplay value.
            case MENU_DOWNLOAD:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent audioCacheIntent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            audioCacheIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    audioItem.getUrl());
                            audioCacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                    false);
                            startService(audioCacheIntent);
                        } else {
                            audioCacheService.startDownload(audioItem.getUrl(), false,
                                    false);
                        }
                    }
                }
                break;

            // Identical to MENU_DOWNLOAD, except that autoplay is true in both the intent and the
            // direct call.
            case MENU_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null && audioItem.isCacheable()
                            && !audioItem.getTrackType().isLiveStream()) {
                        if (audioCacheService == null) {
                            Intent audioCacheIntent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            audioCacheIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    audioItem.getUrl());
                            audioCacheIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                    true);
                            startService(audioCacheIntent);
                        } else {
                            audioCacheService.startDownload(audioItem.getUrl(), false,
                                    true);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; there is no intent fallback here.
            case MENU_CANCEL_DOWNLOAD:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null)
                        audioCacheService.cancelDownload(audioItem.getUrl());
                }
                break;

            // Like the download cases, deletion falls back to a DELETE intent when the cache
            // service is not bound.
            case MENU_DELETE_FILE:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);

                    if (audioItem != null) {
                        if (audioCacheService == null) {
                            Intent audioCacheIntent = new Intent(
                                    "com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            audioCacheIntent.putExtra(
                                    "com.mivorio.dev378700.app462095.extra.FROM_URI",
                                    audioItem.getUrl());
                            startService(audioCacheIntent);
                        } else {
                            audioCacheService.deleteCachedFile(audioItem.getUrl());
                        }
                    }
                }
                break;

            default:
                result = super.onContextItemSelected(item);
                break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the radio controls, wires the buttons and the themed action bar, and restores
     * track-info and progress state. It then gets the playlist: through the manager when the track
     * list is expandable, or built directly from the four resource arrays otherwise. When the
     * manager is already loading or expanding, the playlist is left to arrive by broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it with an id from the
            // stub.
            stub.setInflatedId(View.NO_ID);
            View inflatedView = stub.inflate();

            if (inflatedView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleTextView = (TextView) inflatedView
                        .findViewById(R.id.track_title);
                // A color parse failure is swallowed, which leaves the layout's text color in
                // place.
                if (titleTextView != null)
                    try {
                        titleTextView.setTextColor(ColorParser.parseColor("#" + "bebebe"));
                    } catch(IllegalArgumentException x) {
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

        if (actionBarStyle == -1)
            actionBarStyle = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, buttonGrid.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);

        boolean trackInfoPending = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was in progress counts as pending even if its dialog had not been shown
            // yet. Either case forces a fresh load with max age 0 below.
            trackInfoPending = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);

            progressWanted = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        restorePending = (savedInstanceState == null);

        // When the manager is idle, the playlist is loaded or built now. Otherwise a manager
        // broadcast will deliver it.
        if (!Radio93684_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93684_track_types,
                    R.array.Radio93684_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // The age limit is 86,400,000 ms normally, and 0 when track info is being shown or
                // fetched.
                loadPlaylist((!showingTrackInfo && !trackInfoPending) ? EXPANDED_LIST_AGE_MILLIS : 0);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander
                        .setName("Radio93684/radio_playlist_462095_378700_93684")
                        .setTracks(this,
                                R.array.Radio93684_track_files,
                                R.array.Radio93684_track_titles,
                                R.array.Radio93684_track_descriptions,
                                R.array.Radio93684_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // On a fresh start no saved state supplies the expandable flag, so it is computed
            // here. The chained assignment gives needRefreshAction the same value.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93684_track_types,
                        R.array.Radio93684_track_files);
            }
            // Only an expansion in progress shows the spinner; an ongoing load does not.
            if (Radio93684_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }


        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Items are added only for a valid index. Each item id is the raw row position, and
     * onContextItemSelected adds listOffset to it. The track-info item needs a non-null item, and
     * the ringtone item also needs a device that can make calls.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem selectedItem = playlist.getItem(index);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(MENU_INFO, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && isVoiceCapable())
                menu.add(MENU_RINGTONE, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(MENU_NOTIFICATION, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(MENU_ALARM, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(MENU_SHARE, info.position, 0,
                        R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs are created once per id and then reused. Their contents are filled each time
     * in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
        case DIALOG_ABOUT: {
            dialog = AboutDialogFactory.create(this);
            break;
        }

        case DIALOG_TRACK_INFO: {
            LayoutInflater factory = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
            // views.
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);

            dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new AltDialogClickListener(this))
                    .setOnCancelListener(
                            new AltDialogCancelListener(this))
                    .create();
            break;
        }

        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new TaskCancelListener(this));
            break;
        }

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    /**
     * The share provider gets an intent built now, so its text reflects the playback state at the
     * time the menu is created. The refresh item is kept only when needRefreshAction is set, and a
     * spinner requested earlier is then applied to it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                ShareActionProvider provider = (ShareActionProvider) shareMenu
                        .getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWanted)
                showProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * After super.onDestroy, cancels any track-info fetch and drops the references to the pending
     * item, the service and the album art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService audioService = this.audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View v, int position,
                                   long id) {
        // Negative indexes are ignored. Any other click plays the track at once.
        int index = listOffset + position;

        if (index >= 0)
            playTrack(index);

        super.onListItemClick(list, v, position, id);
    }

    /**
     * Unhandled items are offered to ActionBarHelper and then to super. This includes the shuffle
     * items, which leave result false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), null,
                        Radio93684.this, audioService.getClass());
                startService(i);
            }
            result = true;
            break;

        // The scroll position is saved before expanding, so updateList can restore it when the
        // expanded playlist arrives.
        case R.id.refresh:
            savePosition();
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

        // Repeat items count as handled only when a playlist exists.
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
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }

            Toast.makeText(Radio93684.this,
                    R.string.no_current_track, Toast.LENGTH_LONG)
                    .show();
            result = true;
            break;
        }

        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
            if (!result)
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * The position is saved on every pause, so updateList can restore the scroll after a
     * recreation or a reload.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * Track-info dialog state that is saved and restored across recreation: whether the dialog
     * shows, its scroll offset, and the text fields it displays.
     */
    boolean showingTrackInfo;

    int trackInfoScrollY;

    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    private View trackInfoView;

    /**
     * The item whose info is being fetched; non-null means a fetch is pending. It is saved as
     * GettingTrackInfo.
     */
    AudioItem pendingTrackItem;

    /**
     * The running fetch, cancelled in onDestroy.
     */
    Cancelable infoTask;

    /**
     * For the info dialog, copies the stored fields into the view. The title falls back to
     * track_has_no_title, and each other section shows its heading, line and text when its value
     * is non-empty and hides them otherwise. For the progress dialog, it starts a fetch chosen by
     * track type, so each showing of that dialog starts a new fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_TRACK_INFO:
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0)
                        titleText.setText(getString(R.string.track_has_no_title));
                    else
                        titleText.setText(trackInfoTitle);
                }

                View artistHeader = trackInfoView
                        .findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView
                        .findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null)
                        artistHeader.setVisibility(View.VISIBLE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null)
                        artistHeader.setVisibility(View.GONE);
                    if (artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if (artistText != null)
                        artistText.setVisibility(View.GONE);
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView
                        .findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null)
                        albumHeader.setVisibility(View.VISIBLE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null)
                        albumHeader.setVisibility(View.GONE);
                    if (albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if (albumText != null)
                        albumText.setVisibility(View.GONE);
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView
                        .findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null)
                        yearHeader.setVisibility(View.VISIBLE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null)
                        yearHeader.setVisibility(View.GONE);
                    if (yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if (yearText != null)
                        yearText.setVisibility(View.GONE);
                }

                View shoutcastViewHeader = trackInfoView
                        .findViewById(R.id.shoutcast_heading);
                View shoutcastViewLine = trackInfoView
                        .findViewById(R.id.shoutcast_line);
                TextView shoutcastView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastViewHeader != null)
                        shoutcastViewHeader.setVisibility(View.VISIBLE);
                    if (shoutcastViewLine != null)
                        shoutcastViewLine.setVisibility(View.VISIBLE);
                    if (shoutcastView != null) {
                        shoutcastView.setText(trackInfoShoutcast);
                        shoutcastView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastViewHeader != null)
                        shoutcastViewHeader.setVisibility(View.GONE);
                    if (shoutcastViewLine != null)
                        shoutcastViewLine.setVisibility(View.GONE);
                    if (shoutcastView != null)
                        shoutcastView.setVisibility(View.GONE);
                }

                View descriptionViewHeader = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionViewLine = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionViewHeader != null)
                        descriptionViewHeader.setVisibility(View.VISIBLE);
                    if (descriptionViewLine != null)
                        descriptionViewLine.setVisibility(View.VISIBLE);
                    if (descriptionView != null) {
                        descriptionView.setText(trackInfoDescription);
                        descriptionView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        // The scroll is posted to the scroll view instead of being applied at
                        // once. The runnable receives the activity, which holds trackInfoScrollY.
                        if (scrollView != null)
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                    }
                } else {
                    if (descriptionViewHeader != null)
                        descriptionViewHeader.setVisibility(View.GONE);
                    if (descriptionViewLine != null)
                        descriptionViewLine.setVisibility(View.GONE);
                    if (descriptionView != null)
                        descriptionView.setVisibility(View.GONE);
                }
            }
            break;

        case DIALOG_GETTING_TRACK_INFO:
            AudioItem item = pendingTrackItem;

            if (item != null) {
                // Live streams are queried remotely by URL, assets through a file descriptor
                // opened from the app's assets, and anything else through FileLoadTask on the URL.
                if (item.getTrackType().isLiveStream()) {
                    pendingTrackItem = item;
                    StreamInfoCallback listener = new StreamInfoCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(listener);
                    infoTask = task;
                    task.execute(new String[] { item.getUrl() });
                } else {
                    pendingTrackItem = item;
                    TrackInfoListener listener = new AltTrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(listener);
                        infoTask = task;
                        try {
                            String fileName = item.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder radio and file a.mp3 give radio/a.mp3. A null or
                            // empty folder leaves just a.mp3.
                            String path = folder != null && !"".equals(folder)
                                    ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // AltShowTrackInfoTask is posted with the item instead.
                            e.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (handler != null)
                                handler.post(new AltShowTrackInfoTask(this, item));
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(listener);
                        infoTask = task;
                        task.execute(new String[] { item.getUrl() });
                    }
                }
            } else if (handler != null) {
                // With no pending item, a runnable that shows an error toast is posted.
                handler.post(new AltToastTrackError(this));
            }
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists react here. An EXPANDED status runs the expansion again, and SAVED
     * reloads with the one-day limit; any other status leaves the playlist as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio93684_PlaylistManager
                    .readStatus(this);

            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(EXPANDED_LIST_AGE_MILLIS);
            }
        }
    }

    /**
     * Restores the saved list state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        // listState is applied in onResume, which runs after this, and is then cleared.
        super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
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

    /**
     * Saves the list state and the track info dialog state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // The keys here mirror the reads in onCreate. The scroll offset is read from the live view
        // only while the dialog shows; otherwise the key is absent and onCreate restores 0.
        super.onSaveInstanceState(savedState);

        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);

        if (pendingTrackItem != null)
            savedState.putParcelable("GettingTrackInfo", pendingTrackItem);
        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressWanted);
        savedState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service at most once per start and registers the three receivers; a null
     * receiver field marks one as unregistered. It then refreshes the playback UI, which does
     * nothing until the service reference is set.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, actionBarStyle);

        streamType = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent playerIntent = new Intent(
                    "com.mivorio.dev378700.app462095.audio.action.START", null, Radio93684.this,
                    AudioService.class);

            playerIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter inFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            inFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            inFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            inFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            inFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            inFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(Radio93684.this);

            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, inFilter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter inFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            inFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            inFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new SetRingtoneReceiver(Radio93684.this);

            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, inFilter);
        }

        if (playlistReceiver == null) {
            IntentFilter inFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_LOADED");
            inFilter.addAction("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            inFilter.addAction("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_SAVED");
            inFilter.addAction("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            inFilter.addAction("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.ERROR");
            inFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new PlaylistManagerReceiver(Radio93684.this);

            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, inFilter);
        }

        refreshPlaybackUi();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is already saving or
     * expanding, cancels loadTask and unbinds. It unregisters each receiver and nulls its field so
     * the next onStart registers it again, drops the cached title and seek-bar views, and hides
     * the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable
                && !Radio93684_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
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

        hideProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio93684 owner;

        @Override
        public void onReceive(Context context, Intent intent) {
            Radio93684 activity = owner;
        }
    }

    /**
     * Every broadcast is ignored unless the service is on this activity's playlist, so updates for
     * another playlist do not touch this screen.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio93684 owner;

        public AudioServiceReceiver(Radio93684 activity) {
            owner = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (owner.isPlayingThisPlaylist()) {
                if ("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED".equals(action)) {
                    String stateString = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.extra.STATE");
                    @SuppressWarnings("unused")
                    int type = intent.getIntExtra(
                            "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 0);
                    // valueOf throws when the state extra names no PlaybackState constant.
                    PlaybackState state = PlaybackState.valueOf(stateString);

                    switch (state) {
                    // Paused starts the position timer. Playing, Preparing and Stopped stop it
                    // and, when the time view is cached, make that view visible again.
                    case Paused:
                        owner.updatePlayPauseButtons(false);
                        if (owner.positionTimer != null)
                            owner.positionTimer.start();
                        break;

                    case Playing:
                        owner.refreshPlaybackUi();
                        owner.updatePlayPauseButtons(true);
                        if (owner.positionTimer != null && owner.timeCurrentView != null) {
                            owner.positionTimer.stop();
                            owner.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Preparing:
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }

                        owner.updatePlayPauseButtons(true);
                        if (owner.positionTimer != null && owner.timeCurrentView != null) {
                            owner.positionTimer.stop();
                            owner.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (owner.seekBar != null)
                            owner.seekBar.setProgress(0);
                        owner.setTimeText("0:00");
                        break;

                    // Stopped looks the seek bar up again, since onStop drops it, and resets the
                    // time to 0:00. It clears the title unless the title already shows the
                    // no_track placeholder.
                    case Stopped:
                        if (owner.seekBar == null)
                            owner.seekBar = (SeekBar) owner
                                    .findViewById(R.id.seekbar);
                        if (owner.seekBar != null)
                            owner.seekBar.setProgress(0);
                        owner.setTimeText("0:00");
                        owner.updatePlayPauseButtons(false);
                        if (owner.positionTimer != null && owner.timeCurrentView != null) {
                            owner.positionTimer.stop();
                            owner.timeCurrentView.setVisibility(View.VISIBLE);
                        }

                        if (owner.statusText != null
                                && !owner.statusText.equals(owner
                                        .getString(R.string.no_track)))
                            owner.setTrackTitle("");
                        break;

                    default:
                        break;
                    }

                    // Redraws the list after every state change, whatever the state.
                    BaseAdapter adapter = (BaseAdapter) owner
                            .getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED".equals(action)) {
                    // The position extra defaults to 0. It drives the seek bar when one is cached,
                    // and the time text in either case.
                    if (owner.seekBar != null) {
                        int position = intent.getIntExtra(
                                "com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        owner.seekBar.setProgress(position);
                        owner.setTimeText(TimeFormatter.format(position));
                    } else {
                        int position = intent.getIntExtra(
                                "com.mivorio.dev378700.app462095.extra.SEEK_POSITION", 0);
                        owner.setTimeText(TimeFormatter.format(position));
                    }
                } else if ("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String text = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.extra.NOW_PLAYING_TEXT");

                    // Empty text becomes the no_track placeholder. While the service is stopped
                    // and the current title is not that placeholder, the new text is replaced by
                    // an empty title.
                    if (text == null || text.length() == 0)
                        text = owner.getString(R.string.no_track);
                    else if (owner.audioService != null && owner.audioService.getState() == PlaybackState.Stopped && owner.statusText != null
                            && !owner.statusText.equals(owner.getString(R.string.no_track))) {
                            text = "";
                    }

                    owner.setTrackTitle(text);
                } else if ("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.mivorio.dev378700.app462095.broadcast.ERROR".equals(action)) {
                    String message = intent
                            .getStringExtra("com.mivorio.dev378700.app462095.extra.ERROR_MESSAGE");

                    // A present error message replaces the title; a null message leaves the title
                    // unchanged.
                    if (message != null)
                        owner.setTrackTitle(message);
                }
            }
        }
    }

    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio93684 owner;

        public PlaylistManagerReceiver(Radio93684 activity) {
            owner = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before owner.playlist is replaced, so it compares the service's
                // playlist with the old one. It is true when the service has no playlist or was on
                // the old list.
                boolean updateService = (owner.audioService != null)
                        && (owner.audioService.getPlaylist() == null || owner.audioService
                                .getPlaylist().matches(owner.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the replacement, so the new playlist inherits the old playlist's
                // shuffle mode, while repeat is reset to OFF.
                PlaylistMode playlistMode = owner.getPlaylistMode();
                Playlist newPlaylist = Radio93684_PlaylistManager
                        .getCurrentPlaylist();

                if (newPlaylist != null) {
                    owner.playlist = newPlaylist;
                    owner.playlist.setRepeatMode(repeatMode);
                    owner.playlist.setPlaylistMode(playlistMode);
                    owner.syncServicePlaylist(owner.playlist);
                    owner.updateList(owner.getListView());
                    // Only the LOADED path saves here; the EXPAND request already asked the
                    // manager to save after expanding.
                    owner.savePlaylist();

                    if (updateService) {
                        owner.audioService.setPlaylist(owner.playlist);
                        owner.audioService.refreshPlaylist();
                    }

                    owner.refreshPlaybackUi();

                    // A paused service on this playlist restarts the position timer, as a Paused
                    // state broadcast would.
                    if (owner.audioService != null
                            && owner.isPlayingThisPlaylist()
                            && owner.audioService.getState() == PlaybackState.Paused) {
                        if (owner.positionTimer != null)
                            owner.positionTimer.start();
                    }
                }
            } else if ("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean updateService = (owner.audioService != null)
                        && (owner.audioService.getPlaylist() == null || owner.audioService
                                .getPlaylist().matches(owner.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = owner.getPlaylistMode();
                Playlist newPlaylist = Radio93684_PlaylistManager
                        .getCurrentPlaylist();

                if (newPlaylist != null) {
                    owner.playlist = newPlaylist;
                    owner.playlist.setRepeatMode(repeatMode);
                    owner.playlist.setPlaylistMode(playlistMode);
                    owner.syncServicePlaylist(owner.playlist);
                    owner.updateList(owner.getListView());

                    if (updateService) {
                        owner.audioService.setPlaylist(owner.playlist);
                        owner.audioService.refreshPlaylist();
                    }
                }

                // The spinner is hidden even when no playlist was delivered.
                owner.hideProgress();
            } else if ("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved playlist was found, so the playlist is expanded from the
                // resource arrays instead.
                owner.expandPlaylist();
            } else if ("com.mivorio.dev378700.app462095.Radio93684.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent
                        .getStringExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.STATUS");

                if (status != null) {
                    // Only ERROR_EXPANDING hides the spinner. A status name that matches no
                    // constant makes valueOf throw.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        owner.hideProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio93684 owner;

        public SetRingtoneReceiver(Radio93684 owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

}
