/*
 * Shows one radio playlist as a list with play, pause and stop controls, and drives playback by
 * sending action intents to a bound AudioService. The playlist is either built in place from
 * resource arrays or, when expandable, loaded or expanded by the Radio93706_PlaylistManager
 * service. The manager's broadcasts reach the playlist receiver and playback broadcasts reach the
 * audio receiver; both write into this activity's package-private fields. Binding and receiver
 * registration happen in onStart and are undone in onStop. Scroll and track state go to
 * preferences on each pause, and dialog and spinner state travel in the saved-instance bundle.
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

public class Radio93706 extends SherlockListActivity implements View.OnClickListener {
    private TextView trackTitleView;
    private ImageView albumArtView;
    /**
     * Package-private so the audio receiver can move it. onStop clears it, so every use must allow
     * null or look it up again.
     */
    SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Found lazily by setCurrentTimeText; positionUpdater is posted on it while playing.
     */
    TextView timeCurrentView;

    /**
     * Replaced in onStart by the stored play mode, so the initial value holds only until then.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Item whose track info is being fetched for the progress dialog. It is saved under
     * "GettingTrackInfo" so a recreated activity can resume the fetch, and it is cleared on
     * destroy or when opening an asset fails.
     */
    AudioItem pendingTrackItem;

    /**
     * One toast reused by showToast, so a new message replaces the one on screen instead of
     * queueing behind it.
     */
    private Toast statusToast = null;

    /**
     * onStart and playTrack check it before binding, and onStop checks it before unbinding; onStop
     * clears it together with bindRequested.
     */
    boolean serviceBound = false;

    // this is set when we call bindService to prevent double-binding
    private boolean bindRequested = false;

    /**
     * These flags gate both the context-menu entries and their handlers. As initialized only
     * sharing is allowed, so the menu offers track info and share.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;

    /**
     * When false, buildActionBarMenu removes the share item from the action bar.
     */
    private boolean shareProviderEnabled = false;
    
    boolean blinkVisible = false;

    /**
     * True while the track info dialog is meant to be open. It is saved in the bundle, decides
     * whether onPrepareDialog fills that dialog, and stops onCreate from using the one-day max age
     * for a saved playlist.
     */
    boolean showingTrackInfo;

    // track info shown in the track info dialog; also kept in the saved state
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // scroll position of the track info dialog, kept in the saved state
    int trackInfoScrollY;

    private View trackInfoView;

    // screen rotation at creation time
    private int displayRotation = -1;

    /**
     * Created on the thread that builds the activity, so runnables posted to it run there after
     * the current callback returns.
     */
    private final Handler handler = new Handler();

    /**
     * Started when playback pauses on this playlist; the receivers stop it on Preparing, Playing
     * and Stopped.
     */
    RepeatingTask controlsHelper = new RepeatingTask(new BlinkRunnable18(this));
    /**
     * The activity's playlist, shared with both receivers. It is replaced whenever the manager
     * reports a loaded or expanded playlist.
     */
    Playlist playlist;

    boolean activityVisible;

    private Radio93706$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio93706$AudioServiceReceiver audioServiceReceiver;
    private Radio93706$SetRingtoneReceiver ringtoneReceiver;

    CacheStore saveTask;
    private CacheSyncTask4 loadTask;

    /**
     * Written in onSaveInstanceState and onRestoreInstanceState, then applied and cleared in
     * onResume.
     */
    private Parcelable listState;

    /**
     * True only on a fresh start. refreshList uses it once to autoplay track 0 and clears it only
     * after both the playlist and the service are present.
     */
    boolean firstResume;

    /**
     * Set in onRetainNonConfigurationInstance and reset in each onPause.
     */
    private boolean retainingConfig;

    // this stores the status text so that we can show it when
    // the activity is restarted
    String statusText;

    /**
     * Null until the menu is built, or when the refresh item was removed. While it is null,
     * showProgressAction defers through progressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * -1 means the theme is not yet resolved; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Saved in the bundle. It selects the load-or-expand path in onCreate and gates both the
     * status re-read in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    /**
     * Keeps the refresh item in the menu; when false, buildActionBarMenu removes it.
     */
    private boolean needRefreshAction;

    // this is set to true if the refresh action isn't
    // displayed yet, but we need to show it
    private boolean progressPending;

    // offset added to list positions to get playlist indexes
    private int listOffset;

    // keep the current task so we can cancel it when the activity is destroyed
    Cancelable currentTask;

    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * IDs for showDialog. TRACK_INCOMPLETE is the spinner shown while metadata is fetched, and
     * TRACK_INFO displays the fetched fields.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INCOMPLETE = 3;

    /**
     * Context-menu group IDs; each item's own ID carries its list position. onCreateContextMenu
     * adds only the track info, ringtone, notification, alarm and share entries.
     * onContextItemSelected also handles the playback, download, reset and delete groups.
     */
    private static final int RINGTONE_GROUP_ID = 1;
    private static final int NOTIFICATION_SOUND_GROUP_ID = 2;
    private static final int ALARM_SOUND_GROUP_ID = 3;
    private static final int SHARE_GROUP_ID = 4;
    private static final int TRACK_INFO_GROUP_ID = 6;
    private static final int DOWNLOAD_NOW_GROUP_ID = 11;
    private static final int DOWNLOAD_GROUP_ID = 12;
    private static final int CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int PLAY_GROUP_ID = 14;
    private static final int SYNC_GROUP_ID = 15;
    private static final int PAUSE_GROUP_ID = 16;
    private static final int STOP_GROUP_ID = 17;
    private static final int RESET_GROUP_ID = 18;
    private static final int DELETE_GROUP_ID = 19;

    private static boolean debugOnly = true;

    /**
     * Null whenever no service is attached, and cleared in onDestroy. Every use checks it first or
     * relies on isPlayingFromPlaylist having checked it.
     */
    AudioService audioService;
    AudioCacheService audioCacheService;

    /**
     * Bind callbacks for the audio and cache services, each built with this activity.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection8(this);
    private ServiceConnection cacheConnection = new RadioCacheServiceConnection(this);

    private static final long BASE_POSITION_UPDATE_INTERVAL = 1000;

    /**
     * Posted on the time view one interval (1000 ms) after updateNowPlaying sees the service
     * playing.
     */
    Runnable positionUpdater = new ProgressRunnable3(this);

    /**
     * True only when a service is attached, the activity has a playlist, and that playlist matches
     * the one the service holds. The receivers and the button updates use it to ignore playback of
     * other playlists.
     */
    final boolean isPlayingFromPlaylist() {
        boolean isPlayingFromPlaylist;

        if (audioService != null && playlist != null &&
            playlist.matches(audioService.getPlaylist())) {
            isPlayingFromPlaylist = true;
        } else {
            isPlayingFromPlaylist = false;
        }
        return isPlayingFromPlaylist;
    }

    /**
     * Builds "title (year, album, artist)" with empty parts dropped, then adds the URL if the item
     * shows its location, and wraps the result in the listening_to string. Example: title "Song",
     * year "1999", empty album and artist "Band" give "Song (1999, Band)". Without a title the URL
     * alone is used, or an empty string, and no location suffix is added. A null item also yields
     * an empty inner text.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlayingText;

        if (item == null) {
            nowPlayingText = "";
        } else {
            nowPlayingText = item.getTitle();
            if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                nowPlayingText = item.getUrl();
                if (nowPlayingText == null || nowPlayingText.length() <= 0) {
                    nowPlayingText = "";
                } else {
                    nowPlayingText = item.getUrl();
                }
            } else {
                String myself = item.getYear();
                String myAlbum = item.getAlbum();
                String myArtist = item.getArtist();

                boolean foundMyself = false;
                boolean foundMyAlbum = false;
                boolean foundMyArtist = false;
                if (myself != null && myself.length() > 0) {
                    foundMyself = true;
                }
                if (myAlbum != null && myAlbum.length() > 0) {
                    foundMyAlbum = true;
                }
                if (myArtist != null && myArtist.length() > 0) {
                    foundMyArtist = true;
                }

                if (foundMyself || foundMyAlbum || foundMyArtist) {
                    nowPlayingText += " (";

                    if (foundMyself) {
                        nowPlayingText += myself;
                        if (foundMyAlbum) {
                            nowPlayingText += ", " + myAlbum;
                        }
                        if (foundMyArtist) {
                            nowPlayingText += ", " + myArtist;
                        }
                    } else if (foundMyAlbum) {
                        nowPlayingText += myAlbum;
                        if (foundMyArtist) {
                            nowPlayingText += ", " + myArtist;
                        }
                    } else if (foundMyArtist) {
                        nowPlayingText += myArtist;
                    }

                    nowPlayingText += ")";
                }
                // Only reached for items that have a title; a single space separates the URL from
                // the text before it.
                if (item.isLocationShown()) {
                    if (nowPlayingText.length() > 0) {
                        nowPlayingText += " ";
                    }

                    nowPlayingText += item.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, nowPlayingText);
    }

    /**
     * The checks run in order: external storage mounted, playlist present, a valid index with an
     * item, not a live stream, and phone hardware for ringtones. The first failure shows a toast.
     * Only when all pass is SetRingtoneService started with the item, the playlist folder and the
     * ringtone type; its result comes back as a broadcast to the ringtone receiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem selected = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    selected = playlist.getItem(position);
                }
                if (selected != null) {
                    if (selected.getTrackType().isLiveStream()) {
                        String typeString = getSoundTypeLabel(ringtoneType);
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeString),
                                       Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneHardware() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                        playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE",
                                        ringtoneType);
                        startService(intent);
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG).show();
            }
        } else {
            String typeString = getSoundTypeLabel(ringtoneType);
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeString),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing elapsedMillis as the
     * max-age extra. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long elapsedMillis) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.action.LOAD",
                                   null, this,
                                   Radio93706_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93706_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", elapsedMillis);
        startService(intent);
    }

    /**
     * Does nothing without a list view. It creates the adapter on first use and otherwise swaps
     * the playlist into the existing one. It then restores the scroll saved by savePlaybackState,
     * falling back to row 0 at offset 0 when nothing is saved.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93706));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // On a fresh start, track 0 plays if the service is idle, or if it is active with a
            // different playlist; a service already playing this playlist keeps going. The flag
            // stays set until both the playlist and the service exist.
            if (firstResume && playlist != null && audioService != null) {
                boolean serviceHasPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle() ||
                    (audioService.isActive() && !serviceHasPlaylist)) {
                    playTrack(0);
                }

                firstResume = false;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, then persists its name
     * under PLAYLIST_MODE. It shows a toast only for a non-empty message, so the menu path passes
     * null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String messageText) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist servicePlaylist;

        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }

        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                                                             MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Same pattern as setPlaylistMode, except the service takes the mode directly rather than
     * through its playlist. The name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                                                             MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Empty text is ignored; the toast is created once with empty text and then reused.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * The requested state is ANDed with isPlayingFromPlaylist, so playback of another playlist
     * shows the play button. When both buttons are found, exactly one is visible, and each is
     * looked up lazily.
     */
    void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingFromPlaylist();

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

    /**
     * Returns false without a cache service or with an empty URI. Otherwise it asks the cache
     * service for the value stored under the URI and checks that a file exists at that path.
     */
    boolean isCachedLocally(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            doWithIncrement(view);
        }
    }

    /**
     * Dispatches the control buttons by view ID. Play hands this playlist to the service before
     * asking it to start the current index, or index 0 when there is no playlist.
     */
    private void doWithIncrement(View view) {
        int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                startService(intent);
            }
        } else  if (id == R.id.pause) {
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
            // the service is playing this playlist, so let it move back
            if (isPlayingFromPlaylist()) {
                // isPlayingFromPlaylist has already checked that audioService is non-null.
                Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                                           audioService.getClass());
                startService(intent);
            } else {
                // otherwise move within the playlist here and refresh the list
                if (playlist != null) {
                    // Moving locally only redraws the list; no intent is sent to the service.
                    playlist.moveToPrevious();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG)
                        .show();
                }
            }
        } else if (id == R.id.next) {
            // the service is playing this playlist, so let it move forward
            if (isPlayingFromPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this,
                        audioService.getClass());
                startService(intent);
            } else {
                // otherwise move within the playlist here and refresh the list
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.error_no_playlist), Toast.LENGTH_LONG)
                            .show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                String shuffleOn = getString(R.string.audio_shuffle_is_on);
                setPlaylistMode(PlaylistMode.SHUFFLE, shuffleOn);
            } else {
                String shuffleOff = getString(R.string.audio_shuffle_is_off);
                setPlaylistMode(PlaylistMode.SEQUENTIAL, shuffleOff);
            }
        } else if (id == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast. Without a
            // playlist it reads OFF, so the first press asks for ONE_TRACK.
            RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

            switch(repeatMode) {
                case OFF:
                    String repeatOneTrack = getString(R.string.repeating_current_song);
                    setRepeatMode(RepeatMode.ONE_TRACK, repeatOneTrack);
                    break;
                case ONE_TRACK:
                    String repeatAllTracks = getString(R.string.repeating_all_songs);
                    setRepeatMode(RepeatMode.ALL_TRACKS, repeatAllTracks);
                    break;
                case ALL_TRACKS:
                    String repeatOff = getString(R.string.repeat_is_off);
                    setRepeatMode(RepeatMode.OFF, repeatOff);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        buildActionBarMenu(inflater, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The refresh item is looked up only after both menus are inflated. A spinner requested
     * earlier through progressPending is shown now that the item exists.
     */
    private void buildActionBarMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // When enabled, the share item's provider gets a history file and a share intent built
        // from the current track.
        if (shareProviderEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);


        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgressAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
    }

    /**
     * Prefers the service's now-playing text, skipping the no-track placeholder, and appends the
     * item's URL when its location is shown. Without a current service track it uses the local
     * playlist's current item. If both give nothing it falls back to "listening to" the app title.
     * It returns a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String intentText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlayingText = audioService.getNowPlayingText();
            if (nowPlayingText != null && nowPlayingText.length() > 0 &&
                !nowPlayingText.equals(getString(R.string.no_track))) {
                intentText = getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (intentText.length() > 0) {
                    intentText += " ";
                }
                intentText += item.getUrl();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            intentText = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (intentText.length() == 0) {
            String appName = ActionBarHelper.getTitle(this, themeId);
            intentText = getString(R.string.listening_to, appName);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, intentText);
        return shareIntent;
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Item IDs are the list positions set by onCreateContextMenu, and adding listOffset gives the
     * playlist index. Each group runs only when its flag or preconditions hold. Handled groups
     * return true, and unknown groups return whatever the superclass decides.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        int playlistPosition = item.getItemId();
        if (playlistPosition != -1) {
            int playlistIndex = listOffset + playlistPosition;

            switch (item.getGroupId()) {
                case RINGTONE_GROUP_ID:
                    if (ringtoneAllowed) {
                        setAsSound(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case NOTIFICATION_SOUND_GROUP_ID:
                    if (notificationAllowed) {
                        setAsSound(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case ALARM_SOUND_GROUP_ID:
                    if (alarmAllowed) {
                        setAsSound(playlistIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case SHARE_GROUP_ID:
                    if (shareAllowed) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem item2 = playlist.getItem(playlistIndex);
                            if (item2 != null) {
                                String shareText = buildNowPlayingText(item2);

                                if (shareText.length() == 0) {
                                    String appName = ActionBarHelper.getTitle(this, themeId);
                                    shareText = getString(R.string.listening_to, appName);
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                String message = getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, getString(R.string.error_no_playlist),
                                           Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Stores the item and opens the progress dialog; onPrepareDialog then starts the
                // fetch.
                case TRACK_INFO_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_TRACK_INCOMPLETE);
                        }
                    }
                    break;

                case PLAY_GROUP_ID:
                    playTrack(playlistIndex);
                    break;

                case SYNC_GROUP_ID:
                    playTrack(playlistIndex);
                    break;

                // Pause and stop act only on the row that is the current track of the playlist the
                // service holds. Autoresume is turned off before the intent is sent.
                case PAUSE_GROUP_ID:
                    if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case STOP_GROUP_ID:
                    if (audioService != null && playlist != null &&
                        playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(playlistIndex)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                // For any other row, only the cached value under the item's key is set to 0, and
                // only when the cache service is attached. For the playing row, the service
                // position is reset too, and the list is redrawn even without the cache service.
                case RESET_GROUP_ID:
                    if (audioService != null && playlist != null) {
                        boolean refreshRequired = false;

                        if (!playlist.matches(audioService.getPlaylist()) || !playlist.isCurrentIndex(playlistIndex)) {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(playlistIndex), 0);
                                refreshRequired = true;
                            }
                        } else {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(playlistIndex), 0);
                            }

                            refreshRequired = true;
                        }

                        if (refreshRequired) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Live streams and non-cacheable items are skipped. With the cache service
                // attached, the download starts directly; otherwise AudioCacheService is started
                // with a DOWNLOAD intent. This case passes true as the last argument and as
                // AUTOPLAY, while the next case passes false.
                case DOWNLOAD_NOW_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null &&
                            audioItem.isCacheable() &&
                            !audioItem.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case DOWNLOAD_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null &&
                            audioItem.isCacheable() &&
                            !audioItem.getTrackType().isLiveStream()) {

                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUrl(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs the attached cache service; this case has no intent fallback.
                case CANCEL_DOWNLOAD_GROUP_ID:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                    break;

                // Deletes the cached file directly, or through a DELETE intent when the cache
                // service is not attached.
                case DELETE_GROUP_ID:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(playlistIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUrl());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                                           null,
                                                           this.getApplicationContext(),
                                                           AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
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

    /**
     * Builds the controls, action bar and context menu, and restores bundle state. It then chooses
     * how the playlist arrives: load a saved one, build it in place, or wait for a manager that is
     * already at work. The playlist and the service may still be null when this returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls stub is swapped for the radio layout; if inflating returns nothing, the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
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
                        // A parse failure keeps the layout's text color.
                        int textColor = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(textColor);
                    } catch (IllegalArgumentException iae) {
                        // just use the default text color, do nothing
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

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        boolean shouldLoadSavedTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info is being restored if a fetch was pending or the dialog was open.
            shouldLoadSavedTrackInfo = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // Defaults to 0, because onSaveInstanceState writes it only while the dialog is
            // showing.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            shouldLoadSavedTrackInfo = false;
        }

        // Only a fresh start may autoplay; see refreshList.
        firstResume = savedInstanceState == null;

        // When no manager work is running, an expandable playlist is loaded from the saved file.
        // Any other playlist is built here from the resource arrays and shown at once.
        if (!Radio93706_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                                                              R.array.Radio93706_track_types,
                                                              R.array.Radio93706_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Stays 0 while track info is being restored.
                long maxAgeMillis = 0L;

                // accept a saved playlist up to one day old
                if (!showingTrackInfo && !shouldLoadSavedTrackInfo) {
                    maxAgeMillis = 86400000L;
                }

                loadPlaylist(maxAgeMillis);
            } else {
                playlist = new PlaylistExpander(this)
                   .setName("Radio93706/radio_playlist_462095_378700_93706")
                   .setTracks(this,
                      R.array.Radio93706_track_files,
                      R.array.Radio93706_track_titles,
                      R.array.Radio93706_track_descriptions,
                      R.array.Radio93706_track_types)
                   .setSource(PlaylistSource.AUTOMATIC)
                   .setPlaylistMode(getPlaylistMode())
                   .setRepeatMode(RepeatMode.OFF)
                   .setOwner(this.getClass().getName())
                   .build();
                refreshList(listView);
            }
        } else {
            // A manager is already loading or expanding, so its broadcast will deliver the
            // playlist. A fresh start recomputes the flags, while a recreated activity keeps the
            // bundled ones.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                                                                  R.array.Radio93706_track_types,
                                                                  R.array.Radio93706_track_files);
                needRefreshAction = playlistExpandable;
            }

            // An expansion in progress gets its spinner back.
            if (Radio93706_PlaylistManager.isExpanding(this)) {
                showProgressAction();
            }
        }

        // The hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each entry's item ID is the list position, which onContextItemSelected reads back. Entries
     * appear only for valid indexes, and the ringtone entry also needs phone hardware.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int playlistIndex = adapterMenuInfo.position + listOffset;

        if (playlist != null && playlist.isValidIndex(playlistIndex)) {
            AudioItem item = playlist.getItem(playlistIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(TRACK_INFO_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneAllowed && hasPhoneHardware()) {
                menu.add(RINGTONE_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationAllowed) {
                menu.add(NOTIFICATION_SOUND_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(ALARM_SOUND_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(SHARE_GROUP_ID, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The track info view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState can
     * reach it. Cancelling the progress dialog goes to StopCacheCancelListenerTwo.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogFactory.create(this);
                break;
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissClickListenerTwo(this))
                        .setOnCancelListener(new DismissCancelListenerTwo(this))
                        .create();
                break;
            case DIALOG_TRACK_INCOMPLETE:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                String trackInfoMessage = getString(R.string.getting_track_info);
                progressDialog.setMessage(trackInfoMessage);
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new StopCacheCancelListenerTwo(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Cancels any metadata fetch and drops the pending item, the service reference and the album
     * art drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService service = audioService;

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingTrackItem = null;
        audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Negative indexes are ignored, but the superclass still receives the click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int playListIndex = listOffset + position;

        if (playListIndex >= 0) {
            playTrack(playListIndex);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Fetches the row from the adapter after setting the local index, so the adapter must already
     * exist. With a row and a service, the service receives this playlist and a play intent for
     * the index, with autoresume off.
     */
    void playTrack(int playListIndex) {
        // Update the playback index locally too
        if (playlist != null) {
            playlist.setCurrentIndex(playListIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(playListIndex);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                                       this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playListIndex);
            startService(intent);

            // Clearing the cached title view makes updateNowPlaying set the title again, since it
            // only does so when the view is null.
            trackTitleView = null;
            // Binds with the same intent when not yet bound; otherwise the display is refreshed
            // right away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Handled cases return true. The shuffle items return false after switching, so
     * ActionBarHelper and the superclass still see them. The repeat items need a playlist, and the
     * current-track item always ends in the no-current-track toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this,
                                                   audioService.getClass());
                        startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so refreshList can restore it
                // when the new playlist arrives.
                savePlaybackState();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                } else {
                    handled = false;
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
                handled = false;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves scroll and track state on every pause, so refreshList restores the list wherever the
     * activity left off.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        savePlaybackState();

        retainingConfig = false;
    }

    /**
     * Fills the track info dialog from the saved fields, or starts a metadata fetch for the
     * progress dialog.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_ABOUT:
                // nothing needed here
                break;
            case DIALOG_TRACK_INFO:
                // Artist, album, year, shoutcast and description each show their heading, line and
                // text only when the value is non-empty; otherwise all three are hidden. A missing
                // title shows the no-title string instead.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View description_heading = trackInfoView.findViewById(R.id.description_heading);
                    View description_line = trackInfoView.findViewById(R.id.description_line);
                    TextView description_text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (description_heading != null) {
                            description_heading.setVisibility(View.VISIBLE);
                        }
                        if (description_line != null) {
                            description_line.setVisibility(View.VISIBLE);
                        }
                        if (description_text != null) {
                            description_text.setText(trackInfoDescription);
                            description_text.setVisibility(View.VISIBLE);
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted so the saved scroll offset is applied after this method
                                // returns and the text is in place.
                                scrollView.post(new ScrollToPositionRunnable10(this, scrollView));
                            }
                        }
                    } else {
                        if (description_heading != null) {
                            description_heading.setVisibility(View.GONE);
                        }
                        if (description_line != null) {
                            description_line.setVisibility(View.GONE);
                        }
                        if (description_text != null) {
                            description_text.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Picks a fetcher by item kind: live streams by URL, assets through an asset file
            // descriptor, and everything else by URL. Each task is kept in currentTask so
            // onDestroy can cancel it.
            case DIALOG_TRACK_INCOMPLETE:
                AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        pendingTrackItem = item;

                        MetadataStreamCallback callback = new MetadataStreamCallback(this, item);
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        currentTask = task;
                        task.execute(new String[]{item.getUrl()});
                    } else if (item.isAsset()) {
                        pendingTrackItem = item;
                        MetadataResultCallback callback = new MetadataResultCallback(this, item);

                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        this.currentTask = task;
                        try {
                            AssetFileDescriptor fileDescriptor;
                            String resourceName = item.getUrl();
                            // A non-empty playlist folder prefixes the asset name; for example,
                            // folder "music" and URL "a.mp3" open "music/a.mp3".
                            String prefix = playlist != null ? playlist.getFolder() : null;
                            if (prefix != null && !"".equals(prefix)) {
                                resourceName = prefix + "/"  + resourceName;
                            }
                            fileDescriptor = getAssets().openFd(resourceName);
                            task.execute(new AssetFileDescriptor[]{fileDescriptor});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            this.currentTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new LoadTrackRunnable(this, item));
                            }
                        }
                    } else {
                        pendingTrackItem = item;
                        MetadataResultCallback callback = new MetadataResultCallback(this, item);

                        FileLoadTask task = new FileLoadTask(callback);
                        this.currentTask = task;
                        task.execute(new String[]{item.getUrl()});
                    }
                } else {
                    // With no pending item, an error runnable is posted instead.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorRunnable10(this));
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
     * For expandable playlists, re-reads the manager's stored status. EXPANDED triggers a new
     * expansion, SAVED reloads with a one-day max age, and any other status changes nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio93706_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        
        // The list state is applied in onResume.
        listState = bundle.getParcelable("listState");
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
     * Marks that the instance is being retained across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Captures the list scroll and all transient track-info, spinner and status state for onCreate
     * and onRestoreInstanceState to read back.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Save the current configuration state.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        // Only a pending item is written; onCreate reads a missing one as null.
        if (pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is read from the live view only while the dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", progressPending);

        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
    }

    /**
     * Binds to the service once, guarded by both flags, and registers the three receivers. Each
     * registration is skipped while the previous receiver has not been cleared by onStop. It ends
     * by refreshing the now-playing display.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayMode(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null,
                                       this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Playback broadcasts covered: state, now-playing text, position, track and error.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio93706$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio93706$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // Manager broadcasts covered: loaded, not loaded, saved, expanded and error.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio93706$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateNowPlaying();
    }

    /**
     * Undoes onStart. It saves an expandable playlist unless the manager is saving or expanding,
     * and cancels any load. It unbinds and unregisters each receiver, clearing its field so
     * onStart registers a fresh one. The title view and seek bar are dropped so they are looked up
     * again, and the spinner is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio93706_PlaylistManager.isSavingOrExpanding(this)) {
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

    /**
     * Acts only while the service plays this playlist. The title is set only when the title view
     * is null, as after onStop or playTrack. A position of -1 shows "0:00", and a playing service
     * schedules positionUpdater one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingFromPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(positionUpdater, BASE_POSITION_UPDATE_INTERVAL);
                    }
                }
            } else {
                setCurrentTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Only a manager reporting PHONE_TYPE_NONE counts as no phone; a missing manager counts as a
     * phone.
     */
    private boolean hasPhoneHardware() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Reconciles the given playlist with the service. If the service holds a different instance
     * that does not match, nothing changes. Otherwise the current track comes from the service's
     * index when that index points at the service's current item. Failing that, the item is found
     * in the given playlist by item, then by URL, and invalid results are ignored. Finally the
     * playback state is copied and the playlist is handed to the service.
     */
    void syncWithAudioService(Playlist playlist) {
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.isSameInstance(this.playlist)) {
                    boolean merged = servicePlaylist.matches(playlist);
                    if (!merged) {
                        return;
                    }

                    int trackId = -1;
                    int playbackIndex = servicePlaylist.getCurrentIndex();
                    if (playbackIndex != -1 &&
                        AudioItem.isSame(servicePlaylist.getItem(playbackIndex),
                                                       audioService.getCurrentItem())) {
                        trackId = playbackIndex;
                    } else {
                        AudioItem last = audioService.getCurrentItem();
                        if (last != null) {
                            trackId = playlist.indexOf(last);
                            if (trackId == -1) {
                                trackId = playlist.indexOfUri(last.getUrl());
                            }
                        }
                    }

                    if (playlist.isValidIndex(trackId)) {
                        playlist.setCurrentIndex(trackId);
                    }
                }

                playlist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service has no playlist, so the service adopts this one.
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
        }
    }

    void setCurrentTimeText(String currentTimeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTimeText);
        }
    }

    /**
     * Maps the three RingtoneManager types to labels; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int ringtoneType) {
        String typeString;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeString;
    }

    /**
     * statusText is updated even without a view, so the title survives recreation and the
     * receivers can compare against it.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Records the first visible row and its top offset. For example, row 5 with its top 30 px
     * above the list gives 5 and -30, which refreshList passes to setSelectionFromTop. An empty
     * list stores offset 0. When a playlist exists, its playback state and current index are
     * stored too.
     */
    private void savePlaybackState() {
        ListView listView = getListView();
        int listIndex = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());

                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * Registers a freshly built playlist, made without setTracks, as the manager's current one. It
     * then asks the manager to expand it from the resource arrays and save the result, and the
     * spinner runs until PLAYLIST_EXPANDED or an expansion error arrives. If the builder returns
     * null, a toast is shown and the existing list is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.action.EXPAND",
                                   null, this.getApplicationContext(),
                                   Radio93706_PlaylistManager.class);

        Playlist playlist = new PlaylistExpander(this)
                .setName("Radio93706/radio_playlist_462095_378700_93706")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(this.getClass().getName())
                .build();

        if (playlist != null) {
            Radio93706_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio93706_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio93706_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio93706_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio93706_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93706_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            refreshList(getListView());
        }
    }

    /**
     * The local playlist's mode wins, then the service's, then SEQUENTIAL. The null check always
     * passes because the variable starts null.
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
     * If the refresh item does not exist yet, the request is remembered in progressPending for
     * buildActionBarMenu to apply. The flag is also saved across recreation.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * The playlist is placed in the manager's static slot before the SAVE request starts, so the
     * manager saves this instance.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93706.PlaylistManager.action.SAVE",
                                   null, this,
                                   Radio93706_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93706_playlist.json");
        Radio93706_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
