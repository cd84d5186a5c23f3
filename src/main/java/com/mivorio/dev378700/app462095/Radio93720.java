/*
 * Activity that lists a radio playlist with play, pause and stop controls and drives a separate
 * audio service through start intents and direct calls on the service object. onCreate either asks
 * the playlist manager service to load a saved playlist, which the manager receiver then installs,
 * or builds one synchronously from resource arrays. onStart binds the audio service and registers
 * three broadcast receivers that feed results back through the static helpers at the end of the
 * class; onStop unbinds and unregisters them. The playlist and audioService fields are the shared
 * state that receivers, controls and menus compare. Context-menu and dialog handlers add
 * track-info lookup, cache download and delete, ringtone setting and sharing.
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

public class Radio93720 extends SherlockListActivity implements View.OnClickListener {
    private static boolean defaultFlag = true;

    /**
     * Shared by all instances; used only to resolve the button_grid resource for the action bar.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    private Radio93720CacheSyncTask infoTask;

    /**
     * True when the track resource arrays need expanding by the playlist manager; saved across
     * recreation, and onRestart and onStop use it to decide whether to reload or save.
     */
    private boolean playlistExpandable;
    /**
     * True only on a fresh launch with no saved state; updateListView uses it to auto-play track 0
     * once, then clears it.
     */
    boolean firstLoad;
    @SuppressWarnings("unused")
    private int displayRotation = -1;
    @SuppressWarnings("unused")
    private boolean retainingConfig;
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before onCreateOptionsMenu has created refreshMenuItem, so
     * menu creation can apply it; saved across recreation.
     */
    private boolean refreshProgressPending;
    /**
     * Decides whether the options menu keeps the refresh item; when false the item is removed and
     * refreshMenuItem stays null.
     */
    private boolean needRefreshAction;
    /**
     * -1 means the theme has not been looked up yet; onCreate resolves it once.
     */
    int themeIndex = -1;
    /**
     * Playlist backing the list; replaced by the manager receiver and compared with the service's
     * playlist to decide whether broadcasts and controls apply to this screen.
     */
    Playlist playlist;
    Cancelable loaderTask;
    /**
     * Looked up lazily by resetSeekBar and cleared in onStop, so position broadcasts skip the bar
     * until it is found again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
     * string by the service receiver.
     */
    String statusText;
    AudioService audioService;
    boolean cacheServiceBound;
    /**
     * Feature switches read by the context menu; with these values only the share entry (plus
     * track info) is offered.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = false;
    boolean blinkVisible = false;
    private final Handler handler = new Handler();
    /**
     * Added to adapter positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * Connection used by both onStart and playTrack when they bind the audio service.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);
    /**
     * Started while paused and stopped by the other playback states through the static helpers.
     */
    RepeatingTask progressTimer = new RepeatingTask(new VisibilityTogglerAlt(this));
    /**
     * Posted one second ahead on the time view by refreshPlaybackUi while the service is playing.
     */
    Runnable timeUpdater = new ProgressUpdaterAlt3(this);
    /**
     * List scroll state captured on save or restore and applied once in onResume, then cleared.
     */
    private Parcelable listState;

    /**
     * Builds the "listening to" text for one item. An untitled item falls back to its URL, or
     * empty text. A titled item gets its non-empty artist, album and year in parentheses,
     * comma-separated in that order, then the URL when the item shows its location. Example: title
     * "News", artist "X", no album, no year gives "News (X)"; with album "Y" as well it gives
     * "News (X, Y)". The result always passes through the listening_to format string, even for a
     * null item.
     */
    private String describeItem(AudioItem item) {
        String title;
        String fmtText;

        title = "";
        if (item != null) {
            title = item.getTitle();
            if (title == null || title.length() <= 0) {
                String filename = item.getUrl();
                title = ((filename != null) && (filename.length() > 0)) ? item.getUrl() : "";
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = (artist != null) && (artist.length() > 0);
                boolean haveAlbum = (album != null) && (album.length() > 0);
                boolean haveYear = (year != null) && (year.length() > 0);

                if (haveArtist || haveAlbum || haveYear) {
                    fmtText = title + " (";
                    if (haveArtist) {
                        fmtText += artist;
                        if (haveAlbum) fmtText += ", " + album;
                        if (haveYear) fmtText += ", " + year;
                    } else if (haveAlbum) {
                        fmtText += album;
                        if (haveYear) fmtText += ", " + year;
                    } else {
                        fmtText += year;
                    }
                    fmtText += ")";
                    title = fmtText;
                }

                // The location is appended only on the titled path, because the untitled path
                // already shows the URL.
                if (item.isLocationShown()) {
                    if (title.length() > 0) title += " ";
                    title += item.getUrl();
                }
            }
        }

        return this.getString(R.string.listening_to, title);
    }

    /**
     * Hands one playlist item to SetRingtoneService as ringtone, notification or alarm sound.
     * Checks run in order: external storage mounted, playlist present, index valid, item not a
     * live stream, and for ringtones the device has telephony. Each failed check shows its own
     * long toast instead of starting the service. type must be one of the three RingtoneManager
     * types, because getSoundTypeName throws for anything else.
     */
    private void setAsSound(int offset, int type) {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                // An out-of-range offset is treated as a missing item, so it reaches the
                // could-not-get-item toast instead of calling getItem.
                if (playlist.isValidIndex(offset)) {
                    item = playlist.getItem(offset);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast toast = Toast.makeText(this,
                            this.getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        // The service receives the item itself, the playlist's folder and the
                        // RingtoneManager type as extras.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this,
                    this.getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing maxAge in
     * milliseconds; callers pass 86400000 (24 hours) or 0. The manager answers with
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled by the playlist manager receiver.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.action.LOAD", null,
                this, Radio93720_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93720_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        this.startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on first use or points the existing one at the current playlist,
     * restores the scroll position saved by savePlaybackPosition, and on a fresh launch auto-plays
     * track 0 when the service is idle, or active on a different playlist. A null view makes the
     * whole call a no-op.
     */
    private void updateListView(ListView v) {
        if (v != null) {
            if (this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93720);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 scroll to the top when no position was saved yet.
                int listPosition = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPosition, listTop);
            }

            if (firstLoad) {
                if (playlist != null) {
                    boolean isPlaying = false;

                    if (audioService != null) {
                        isPlaying = playlist.matches(audioService.getPlaylist());
                        if (audioService.isIdle() || (audioService.isActive() && !isPlaying)) {
                            this.playTrack(0);
                        }
                        // firstLoad is cleared only when a service is available, so a call before
                        // the service is set leaves auto-play pending for a later call.
                        firstLoad = false;
                    }
                }
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, which the code
     * treats as separate objects, stores the mode name under PLAYLIST_MODE in the AudioActivity
     * preferences with a synchronous commit, and toasts the message when it is non-empty. Callers
     * from the options menu pass null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        Playlist pl = null;

        if (playlist != null) playlist.setPlaylistMode(mode);

        if (audioService != null) pl = audioService.getPlaylist();
        if (pl != null) pl.setPlaylistMode(mode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) showToast(message);
    }

    /**
     * Sets repeat on the service itself rather than on its playlist, then on the activity's
     * playlist, stores the mode name under REPEAT_MODE in the same preferences file, and toasts a
     * non-empty message.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) playlist.setRepeatMode(mode);
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0)) showToast(message);
    }

    private Toast statusToast = null;
    /**
     * Reuses one Toast instance and only changes its text, rather than creating a new toast per
     * message.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (statusToast == null) statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * True while the audio service is bound; playTrack and onStart bind only when it is false, and
     * onStop unbinds and resets it.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart from issuing a second bindService while a bind it started is still
     * outstanding; onStop resets it together with serviceBound.
     */
    private boolean bindRequested = false;
    private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt2(this);
    /**
     * May be null; the cache actions in the context menu then fall back to start intents aimed at
     * AudioCacheService.
     */
    AudioCacheService audioCacheService;
    private Radio93720$AudioServiceReceiver audioServiceReceiver;
    private Radio93720$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93720$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Shows one of play and pause: pause only when playing is requested and the service is on this
     * activity's playlist, otherwise play. Both buttons are looked up lazily if their fields are
     * still null.
     */
    private void updatePlayPauseButtons(boolean shouldBePlaying) {
        boolean playing = false;

        if (shouldBePlaying && isServicePlayingPlaylist()) playing = true;

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts playback at offset: marks it current, hands the playlist to the service, turns
     * auto-resume off and sends the service's play action with TRACK_INDEX. The list adapter must
     * already be set, since getItem is called on it without a check. Without a service only the
     * current index changes. Clearing trackTitleView makes the next refreshPlaybackUi re-read the
     * now-playing title.
     */
    void playTrack(int offset) {
        if (playlist != null) playlist.setCurrentIndex(offset);

        AudioItem item = (AudioItem) getListAdapter().getItem(offset);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", offset);
                this.startService(startIntent);

                trackTitleView = null;
                // A service not yet bound is bound with the same intent; a bound one gets an
                // immediate UI refresh instead.
                if (!serviceBound) {
                    bindRequested = true;
                    this.bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    this.refreshPlaybackUi();
                }
            }
        }
    }

    /**
     * Looks the time view up lazily, so it works before or after onStop clears other cached views.
     */
    private void setElapsedText(String elapsedText) {
        if (currentTimeView == null) currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) currentTimeView.setText(elapsedText);
    }

    /**
     * Maps a RingtoneManager type to its display string; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name = "";

        switch (type) {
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
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Builds a named playlist shell without tracks, using the current shuffle mode and repeat off,
     * and publishes it as the manager's current playlist before starting the service so the
     * request finds it. The EXPAND intent names the four track resource arrays and the JSON file
     * and asks for a save afterwards. The spinner stays up until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING broadcast hides it. If build() returns null it toasts and redraws the list
     * with the existing playlist.
     */
    final void expandPlaylist() {
        Intent svcIntent = new Intent("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio93720_PlaylistManager.class);
        PlaylistExpander exp = new PlaylistExpander(this);
        Playlist pl = exp.setName("Radio93720/radio_playlist_462095_378700_93720")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(this.getClass().getName())
            .build();
        if (pl != null) {
            Radio93720_PlaylistManager.setCurrentPlaylist(pl);
            svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93720_track_files);
            svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93720_track_titles);
            svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93720_track_descriptions);
            svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93720_track_types);
            svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93720_playlist.json");
            svcIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(svcIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this,
                R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * Prefers the activity playlist's mode, then the service's mode, and falls back to SEQUENTIAL
     * when neither exists.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        if (mode == null) {
            if (playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Saves the first visible row and its pixel offset under listIndex and listTop, plus the
     * playlist's playback-state name and current index. Example: with row 5 first visible and
     * scrolled 12 px above the top edge, top is -12 and updateListView later calls
     * setSelectionFromTop(5, -12) to restore it. An empty list stores top 0.
     */
    private void savePlaybackPosition() {
        int position = this.getListView().getFirstVisiblePosition();
        View v = this.getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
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
     * Gate for most playback UI updates: true only with a non-null service, a non-null playlist,
     * and the playlist matching the service's playlist.
     */
    final boolean isServicePlayingPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Defaults to true when no TelephonyManager is available; only PHONE_TYPE_NONE counts as a
     * device without telephony.
     */
    private boolean hasTelephony() {
        boolean isTelephony = true;
        TelephonyManager man;

        man = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (man != null) {
            if (man.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                isTelephony = false;
            }
        }

        return isTelephony;
    }

    /**
     * Picks the share text in order: the service's now-playing text unless empty or the no-track
     * string, with the item's URL appended when it shows its location; otherwise the activity
     * playlist's current item through describeItem; finally "listening to" the action bar title
     * when the text is still empty. Returns a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String title = "";

        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)
                    && !nowPlaying.equals(this.getString(R.string.no_track))) {
                title = this.getString(R.string.listening_to, nowPlaying);
            }
            final AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isLocationShown()) {
                if (title.length() > 0) title += " ";
                title += item.getUrl();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            title = describeItem(playlist.getCurrentItem());
        }

        if (title.length() == 0) {
            final String name = ActionBarHelper.getTitle(this, themeIndex);
            title = this.getString(R.string.listening_to, name);
        }

        Intent share = new Intent("android.intent.action.SEND");
        share.setType("text/plain");
        share.putExtra("android.intent.extra.TEXT", title);
        return share;
    }

    /**
     * Swaps the refresh item for an indeterminate progress view; when the menu does not exist yet
     * it only records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Also drops any pending request, so a spinner asked for before the menu existed does not
     * appear later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
        refreshProgressPending = false;
    }

    /**
     * Re-syncs title, elapsed time and buttons with the service, but only while the service plays
     * this playlist. A position of -1 or no current track shows 0:00. The title is written only
     * when trackTitleView is null (at start, after playTrack or after onStop), so a title set by a
     * broadcast is not overwritten. While playing, timeUpdater is posted one second later on the
     * time view.
     */
    final void refreshPlaybackUi() {
        if (audioService != null) {
            if (isServicePlayingPlaylist()) {
                if (audioService.hasCurrentTrack()) {
                    if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        setElapsedText(TimeFormatter.format(pos));
                    } else {
                        setElapsedText("0:00");
                    }

                    if (audioService.isPlaying() && (currentTimeView != null)) {
                        currentTimeView.postDelayed(timeUpdater, 1000L);
                    }
                } else {
                    setElapsedText("0:00");
                }

                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Stores the title in statusText even when the view cannot be found, so it is still saved with
     * the instance state.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Publishes the playlist as the manager's current one before starting the SAVE request,
     * because the intent itself carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.action.SAVE", null,
                this, Radio93720_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93720_playlist.json");
        Radio93720_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper runs before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands this playlist to the service and starts it at the playlist's current index (0
     * without a playlist) with player type 3; pause and stop only send the service's actions. Prev
     * and next go through the service when it plays this playlist; otherwise they only move the
     * playlist's current index and redraw the rows, or toast when there is no playlist.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            final int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent svcIntent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    svcIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
                    svcIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    this.startService(svcIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent svcIntent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    this.startService(svcIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent svcIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    this.startService(svcIntent);
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    Intent svcIntent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    this.startService(svcIntent);
                } else {
                    if (playlist != null) {
                        this.playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    Intent svcIntent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    this.startService(svcIntent);
                } else {
                    if (playlist != null) {
                        this.playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes
                // SEQUENTIAL, each with a toast.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the
                // playlist's mode, or from OFF without a playlist.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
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

    /**
     * Dispatches on the group id, which selects the action, while the item id carries the adapter
     * position set in onCreateContextMenu; adding listOffset turns it into a playlist index. Each
     * recognised group is marked handled even when its guards skip the action, and unknown groups
     * go to the superclass. Of these groups, onCreateContextMenu adds only 1 to 4 and 6.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();

        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                // Stores the item as pendingItem and shows the loading dialog; onPrepareDialog
                // then starts the actual lookup from pendingItem.
                case 6: {
                    if (playlist != null) {
                        AudioItem itemToGet = playlist.getItem(position);
                        if (itemToGet != null) {
                            itemToGet.getTrackType().isLiveStream();
                            pendingItem = itemToGet;
                            this.showDialog(DIALOG_TRACK_INFO_LOADING);
                        }
                    }
                    handled = true;
                    break;
                }
                // Downloads a cacheable, non-live item with autoplay; without a cache service
                // object the same request goes as a DOWNLOAD intent whose AUTOPLAY extra matches
                // the third startDownload argument.
                case 11: {
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(position);
                        if ((itemToDownload != null) && itemToDownload.isCacheable()) {
                            if (!itemToDownload.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(itemToDownload.getUrl(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDownload.getUrl());
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Same download as the previous group but with autoplay off.
                case 12: {
                    if (playlist != null) {
                        AudioItem itemToDownload = playlist.getItem(position);
                        if ((itemToDownload != null) && itemToDownload.isCacheable()) {
                            if (!itemToDownload.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(itemToDownload.getUrl(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDownload.getUrl());
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Cancelling needs the cache service object; there is no intent fallback here.
                case 13: {
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem itemToDelete = playlist.getItem(position);
                        if (itemToDelete != null) {
                            audioCacheService.cancelDownload(itemToDelete.getUrl());
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 14 and 15 both start playback of the chosen row.
                case 14: {
                    this.playTrack(position);
                    handled = true;
                    break;
                }
                case 15: {
                    this.playTrack(position);
                    handled = true;
                    break;
                }
                // Pause and stop act only when the service plays this playlist and the chosen row
                // is its current track.
                case 16: {
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent svcIntent = new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass());
                        this.startService(svcIntent);
                    }
                    handled = true;
                    break;
                }
                case 17: {
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        Intent svcIntent = new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass());
                        this.startService(svcIntent);
                    }
                    handled = true;
                    break;
                }
                // Resets the stored position for the row's item key to 0. For the current track on
                // this playlist it also resets the service's position; rows are redrawn only when
                // something changed.
                case 18: {
                    if ((audioService != null) && (playlist != null)) {
                        boolean listChanged = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            listChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            listChanged = true;
                        }
                        if (listChanged) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) adapter.notifyDataSetChanged();
                        }
                    }
                    handled = true;
                    break;
                }
                // Deletes the cached file through the cache service object, or through a DELETE
                // intent when that object is null.
                case 19: {
                    if (playlist != null) {
                        AudioItem itemToDelete = playlist.getItem(position);
                        if (itemToDelete != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(itemToDelete.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                            null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", itemToDelete.getUrl());
                                this.startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                // Groups 1 to 3 recheck their feature flag before acting, so a disabled sound type
                // is never set even if its group id arrives.
                case 1: {
                    if (ringtoneEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                }
                // Shares one chosen item rather than the playing one; describeItem supplies the
                // text, with the action bar title as fallback when it is empty.
                case 4: {
                    Intent intent = null;

                    if (shareEnabled) {
                        String title = "";
                        if (playlist != null) {
                            final AudioItem selectedItem = playlist.getItem(position);
                            if (selectedItem != null) {
                                title = describeItem(selectedItem);
                                if (title.length() == 0) {
                                    final String name = ActionBarHelper.getTitle(this, themeIndex);
                                    title = this.getString(R.string.listening_to, name);
                                }

                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", title);
                            } else {
                                Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }
                    }

                    if (intent != null) this.startActivity(intent);
                    handled = true;
                    break;
                }
            }
        }

        if (!handled) handled = super.onContextItemSelected(item);

        return handled;
    }

    /**
     * Inflates the layout and radio controls, wires the buttons and action bar, restores saved
     * fields, then decides how to obtain the playlist. If the manager is idle and the track arrays
     * need expanding, a load is requested and the manager receiver finishes the job; if they do
     * not, the playlist is built synchronously from the resource arrays. If the manager is already
     * busy, only the flags and spinner are restored and its broadcast is awaited.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display;
        ActionBar actionBar;
        ListView lv;

        // Set the layout
        this.setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated root's own id instead of replacing it.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv = (TextView)inflated.findViewById(R.id.track_title);
                if (tv != null) {
                    // An unparseable colour throws IllegalArgumentException, which is ignored and
                    // leaves the title's default colour.
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            }
        }

        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        if (themeIndex == -1) themeIndex = ActionBarHelper.getThemeId(this);
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        lv = this.getListView();
        registerForContextMenu(lv);

        // Restore saved state
        boolean showPlaybackProgress = false;
        // A pending lookup item or an open info dialog marks track-info state to restore, which
        // later forces a load with maxAge 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                showPlaybackProgress = true;
            } else {
                showPlaybackProgress = showingTrackInfo;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a launch without saved state counts as the first load, so recreation does not
        // auto-play again.
        firstLoad = (savedInstanceState == null);

        if (!Radio93720_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93720_track_types,
                    R.array.Radio93720_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // One day in milliseconds, replaced by 0 when track info is being restored.
                long maxAge = 86400000L;
                if (showingTrackInfo || showPlaybackProgress) maxAge = 0L;
                startPlaylistLoad(maxAge);
            } else {
                PlaylistExpander sync = new PlaylistExpander(this);
                playlist = sync.setName("Radio93720/radio_playlist_462095_378700_93720")
                    .setTracks(this,
                        R.array.Radio93720_track_files,
                        R.array.Radio93720_track_titles,
                        R.array.Radio93720_track_descriptions,
                        R.array.Radio93720_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(this.getClass().getName())
                    .build();
                updateListView(lv);
            }
        } else {
            // A fresh launch recomputes expandability; after recreation the saved flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93720_track_types,
                    R.array.Radio93720_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93720_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Make the media volume keys work even when not playing something...
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager windowMgr  = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        display = windowMgr.getDefaultDisplay();
        if (display != null) displayRotation = display.getRotation();
    }

    /**
     * Adds entries only for a valid playlist index. Each entry's item id is the raw adapter
     * position, not the offset index, and its group id selects the action in
     * onContextItemSelected. The ringtone entry also needs telephony. menuInfo must be an
     * AdapterContextMenuInfo, as it is for the list registered in onCreate.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View listView,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, listView, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasTelephony()) {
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

    /**
     * Dialog ids passed to showDialog and handled in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_LOADING = 3;

    /**
     * Current track-info lookup; cancelled and cleared in onDestroy.
     */
    Cancelable infoLoadTask;
    /**
     * Item whose info is being fetched; saved with instance state so the lookup can restart after
     * recreation.
     */
    AudioItem pendingItem;

    /**
     * Contents and scroll offset of the track-info dialog, saved with instance state so
     * onPrepareDialog can refill the dialog after recreation.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;

    /**
     * Builds each dialog's frame only; onPrepareDialog, which runs before every showing, fills in
     * the content and starts lookups.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        LayoutInflater factory = null;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO: {
                factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio93720DialogClickListener(this))
                    .setOnCancelListener(new Radio93720LoadCancelListener(this))
                    .create();
                break;
            }
            case DIALOG_TRACK_INFO_LOADING: {
                ProgressDialog progressDlg = new ProgressDialog(this);
                progressDlg.setMessage(this.getString(R.string.getting_track_info));
                progressDlg.setIndeterminate(true);
                progressDlg.setOnCancelListener(new Radio93720TaskCancelListener(this));
                dialog = progressDlg;
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Inflates the radio menu and then the default menu into the same Menu. Share is removed
     * unless shareActionEnabled, and refresh is kept only when needRefreshAction; a spinner
     * requested earlier is applied now that refreshMenuItem exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;
        ShareActionProvider shareProvider;

        boolean handled = true;

        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareActionEnabled) {
            menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                shareProvider = (ShareActionProvider)menuItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(this.buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        handled = super.onCreateOptionsMenu(menu);

        return handled;
    }

    /**
     * Cancels any track-info task and drops the service and album art references so they are not
     * held past destruction.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService svc = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        pendingItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indexes are ignored; any other index starts playback of that row.
        int offset = position + listOffset;
        if (offset >= 0) {
            playTrack(offset);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Refresh saves the scroll position first so the redrawn list can return to it, then
     * re-expands. The shuffle items leave handled false, so they also reach ActionBarHelper and
     * the superclass; the repeat items count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent svcIntent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    this.startService(svcIntent);
                }
                handled = true;
                break;
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share: {
                final Intent intent = this.buildShareIntent();
                this.startActivity(intent);
                handled = true;
                break;
            }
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
                    AudioService svc = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the scroll position every time the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, fills each field from the trackInfo strings: the title falls back to a
     * no-title string, and the artist, album, year, shoutcast and description rows (heading, rule
     * and text) are hidden when empty. For the loading dialog, starts the lookup for pendingItem:
     * live streams use RemoteInfoTask on the URL, assets open a file descriptor for
     * MediaMetadataTask, and other items use FileLoadTask on the URL.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView tv;
        View v;

        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            tv.setText(trackInfoTitle);
                        } else {
                            tv.setText(this.getString(R.string.track_has_no_title));
                        }
                    }
                    {
                        v = trackInfoView.findViewById(R.id.artist_heading);
                        View hr = trackInfoView.findViewById(R.id.artist_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                            if (hr != null) hr.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoArtist);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (v != null) v.setVisibility(View.GONE);
                            if (hr != null) hr.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                    }
                    {
                        v = trackInfoView.findViewById(R.id.album_heading);
                        View hr = trackInfoView.findViewById(R.id.album_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                            if (hr != null) hr.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoAlbum);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (v != null) v.setVisibility(View.GONE);
                            if (hr != null) hr.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                    }
                    {
                        v = trackInfoView.findViewById(R.id.year_heading);
                        View hr = trackInfoView.findViewById(R.id.year_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                            if (hr != null) hr.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoYear);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (v != null) v.setVisibility(View.GONE);
                            if (hr != null) hr.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                    }
                    {
                        v = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View hr = trackInfoView.findViewById(R.id.shoutcast_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                            if (hr != null) hr.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoShoutcast);
                                tv.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (v != null) v.setVisibility(View.GONE);
                            if (hr != null) hr.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                    }
                    {
                        v = trackInfoView.findViewById(R.id.description_heading);
                        View hr = trackInfoView.findViewById(R.id.description_line);
                        tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                            if (v != null) v.setVisibility(View.VISIBLE);
                            if (hr != null) hr.setVisibility(View.VISIBLE);
                            if (tv != null) {
                                tv.setText(trackInfoDescription);
                                tv.setVisibility(View.VISIBLE);
                                final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (sv != null) {
                                    // The scroll runnable is posted, so it runs after
                                    // onPrepareDialog returns rather than inside it.
                                    sv.post(new Radio93720ScrollRunnable(this, sv));
                                }
                            }
                        } else {
                            if (v != null) v.setVisibility(View.GONE);
                            if (hr != null) hr.setVisibility(View.GONE);
                            if (tv != null) tv.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_LOADING) {
            final AudioItem item = pendingItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    this.pendingItem = item;
                    MetadataUpdateListenerAlt callback = new MetadataUpdateListenerAlt(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    infoLoadTask = task;
                    task.execute(item.getUrl());
                } else {
                    this.pendingItem = item;
                    final Radio93720TrackInfoCallback callback = new Radio93720TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        infoLoadTask = task;
                        try {
                            AssetFileDescriptor afd;
                            String path = item.getUrl();
                            // A non-empty playlist folder is prefixed to the asset path, e.g.
                            // folder "a" and URL "b.mp3" open "a/b.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder))
                                path = folder + "/" + path;
                            afd = this.getAssets().openFd(path);
                            task.execute(afd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Radio93720TrackInfoFallback(this, item));
                            }
                        }
                    } else {
                        FileLoadTask task = new FileLoadTask(callback);
                        infoLoadTask = task;
                        task.execute(item.getUrl());
                    }
                }
            } else {
                // Without a pending item an error toast runnable is posted instead of starting any
                // task.
                if (handler != null) handler.post(new Radio93720TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable playlist, reads the manager's stored status: EXPANDED triggers a new
     * expansion and SAVED a load accepting a copy up to one day old; any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93720_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(86400000L);
            }
        }
    }

    /**
     * The list state is kept here and applied in onResume, once the list has its data.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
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

    /**
     * Saves everything onCreate reads back: list scroll state, the pending lookup item, the
     * track-info fields, the spinner and refresh flags, expandability and the title. The dialog's
     * scroll offset is saved only while the info dialog is showing; otherwise no value is stored
     * and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (pendingItem != null)
            outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View v = trackInfoView.findViewById(R.id.scrollview);
                if (v != null) {
                    trackInfoScrollY = v.getScrollY();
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
        outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds AudioService once per start, with bindRequested guarding repeats, and registers each
     * of the three receivers that is not already registered. Ends with refreshPlaybackUi, which
     * acts only when audioService is already set.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = null;

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayMode(this);
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null,
                        this, AudioService.class);
                // Player type 3 is the same value the play button sends.
                intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                this.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93720$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) this.registerReceiver(audioServiceReceiver, filter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93720$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) this.registerReceiver(setRingtoneReceiver, filter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93720.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93720$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) this.registerReceiver(playlistManagerReceiver, filter);
        }

        refreshPlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then unbinds
     * the service and unregisters every receiver so no broadcasts reach a stopped activity.
     * Clearing trackTitleView and seekBar forces fresh lookups after a restart, and the spinner is
     * hidden along with any pending request.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio93720_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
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

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService svc = audioService;
    }

    // Helpers for the receivers and callbacks, which are separate classes and
    // cannot reach this activity's private members.

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshList(Radio93720 radio, ListView view) {
        radio.updateListView(view);
    }

    /**
     * True when the cache service maps the URI to a path that exists on disk; false without a
     * cache service or with a null or empty URI.
     */
    static boolean isCachedFile(Radio93720 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getStringValue(uri)).exists();
    }

    // Moves the service's playlist over to the reloaded one, keeping the current track.
    static void syncServicePlaylist(Radio93720 radio, Playlist savedPlaylist) {
        // Moves the service onto savedPlaylist and tries to keep its place. If the service's
        // playlist is a different object from the activity's old one and does not match the new
        // one, the method returns and leaves the service alone. Otherwise the service's index is
        // reused, or, when the item at that index differs from the service's current item, looked
        // up in savedPlaylist by item and then by URI. Example: service index 3 whose item sits at
        // 5 in savedPlaylist gives 5. An invalid or -1 index leaves savedPlaylist's own index.
        if (radio.audioService != null && savedPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isSameInstance(radio.playlist)) {
                    if (!servicePlaylist.matches(savedPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = savedPlaylist.indexOf(item);
                            if (index == -1) {
                                index = savedPlaylist.indexOfUri(item.getUrl());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (savedPlaylist.isValidIndex(index)) {
                        savedPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied over whenever the service has a playlist,
                // even when the index was not touched.
                savedPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(savedPlaylist);
            radio.audioService.refreshPlaylist();
        }
    }

    static void showPlaying(Radio93720 radio, boolean playing) {
        radio.updatePlayPauseButtons(playing);
    }

    static AudioItem clearPendingItem(Radio93720 radio) {
        radio.pendingItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(Radio93720 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static Cancelable clearInfoLoadTask(Radio93720 radio) {
        radio.infoLoadTask = null;
        return null;
    }

    static void showTrackTitle(Radio93720 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showElapsedText(Radio93720 radio, String elapsedText) {
        radio.setElapsedText(elapsedText);
    }

    /**
     * Does nothing until currentTimeView has been looked up; otherwise stops the timer and sets
     * the time view VISIBLE again.
     */
    static void stopProgressBlink(Radio93720 radio) {
        if (radio.progressTimer != null && radio.currentTimeView != null) {
            radio.progressTimer.stop();
            radio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Lazily finds the seek bar, which position broadcasts need before they can move it, then
     * zeroes both bar and elapsed text.
     */
    static void resetSeekBar(Radio93720 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setElapsedText("0:00");
    }

    static void startProgressBlink(Radio93720 radio) {
        if (radio.progressTimer != null) {
            radio.progressTimer.start();
        }
    }

    static void playFirstTrack(Radio93720 radio) {
        radio.playTrack(0);
    }

    static boolean clearFirstLoad(Radio93720 radio) {
        radio.firstLoad = false;
        return false;
    }

    static Cancelable clearLoaderTask(Radio93720 radio) {
        radio.loaderTask = null;
        return null;
    }
}
