/*
 * List activity that shows a radio playlist with playback controls and drives a separate audio
 * service through intents. In onCreate the playlist is either built directly from resource arrays
 * or, when it is expandable, loaded or expanded by the playlist manager service, whose results
 * come back through Radio93655$PlaylistManagerReceiver. onStart binds to AudioService and
 * registers three receivers, and onStop saves, unbinds and unregisters them. Commands go to the
 * service as intents carrying its action strings, and the service reports back by broadcast, which
 * updates the title, time, seek bar and play/pause buttons. Repeat and shuffle modes are kept in
 * step across the activity's playlist, the service and shared preferences.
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

public class Radio93655 extends SherlockListActivity
implements View.OnClickListener {

/**
 * Used in onCreate to look up the "button_grid" resource id for the action bar.
 */
private static ThemeHelper actionBarHelper = new ThemeHelper();
private static boolean sharedFlag = true;

/**
 * Theme position; -1 until onCreate fetches it from ActionBarHelper, and it is then passed to
 * theming and title lookups.
 */
int selectedPosition;
/**
 * Reloaded from PodcastPreferences on every onStart.
 */
private PlayerType streamMode;
boolean cacheFlag = false;

/** Playlist to be presented as list on screen */
Playlist playlist;

/**
 * Created lazily by showToast and reused, so each new message updates one toast instead of
 * creating another.
 */
private Toast toast;

// serviceBound is true while we are bound to our AudioService;
// serviceBinding is true while a bind request is outstanding.
AudioService audioService;
boolean serviceBound = false;
private boolean serviceBinding = false;

/**
 * Cancelled and dropped in onStop.
 */
private CacheSyncTask15 infoTask;

CacheStore pendingOperation;

/**
 * Each receiver field is non-null only between onStart and onStop; the null checks in onStart keep
 * a receiver from being registered twice.
 */
private Radio93655$AudioServiceReceiver audioServiceReceiver;

private Radio93655$SetRingtoneReceiver ringtoneReceiver;

private Radio93655$PlaylistManagerReceiver playlistManagerReceiver;

/**
 * With these starting values only the share entry appears in the list's context menu; the
 * ringtone, notification and alarm entries and their handlers stay off.
 */
private boolean ringtoneAllowed = false, notificationAllowed = false, 
              alarmAllowed = false, shareAllowed = true;

/**
 * When false, onCreateOptionsMenu removes the share action from the options menu.
 */
private boolean shareMenuEnabled = false;

/**
 * List scroll state: saved in onSaveInstanceState, picked up in onRestoreInstanceState and applied
 * once in onResume, then cleared.
 */
private Parcelable listState;

boolean blinkVisible = false;

/**
 * True from onRetainNonConfigurationInstance until the next onPause.
 */
private boolean retainingConfig;

/**
 * Decides whether the options menu keeps the refresh item; it is set when the playlist is
 * expandable.
 */
private boolean needRefreshAction;

/**
 * Kept so the progress spinner can be set as the refresh item's action view; null when the item
 * was removed.
 */
private MenuItem refreshMenuItem;

/**
 * Created with the activity, so runnables posted from onPrepareDialog run later on the activity's
 * thread, after the dialog callback returns.
 */
private final Handler handler = new Handler();

/**
 * Whether the track-info dialog is up; saved and restored so the dialog state survives recreation.
 */
boolean showingTrackInfo;

/**
 * Item whose details are being fetched for the progress dialog; it is parcelled under
 * "GettingTrackInfo" so a fetch in progress is known after recreation.
 */
AudioItem pendingTrackItem;

/**
 * Whichever metadata task onPrepareDialog started; cancelled in onDestroy.
 */
Cancelable asyncLoadTask;

/**
 * Scroll offset of the track-info dialog's scroll view, captured in onSaveInstanceState while the
 * dialog is shown.
 */
int trackInfoScrollY;

/**
 * This field and the album, artist, year, shoutcast and description fields below are shown by
 * onPrepareDialog for dialog 2 and saved in the instance state; a null or empty value hides that
 * row.
 */
String trackInfoTitle;

/**
 * Content view inflated in onCreateDialog for dialog 2 and searched by onPrepareDialog and
 * onSaveInstanceState.
 */
private View trackInfoView;

String trackInfoAlbum;

String trackInfoArtist;

String trackInfoYear;

String trackInfoShoutcast;

String trackInfoDescription;

/**
 * Added to list positions to get playlist indexes; this class never assigns it, so it stays 0 and
 * each row position is its playlist index.
 */
private int listOffset;

/**
 * When null, the cache actions in the context menu fall back to sending intents to
 * AudioCacheService.
 */
AudioCacheService audioCacheService;

/**
 * True when the playlist comes through the playlist manager; it controls saving in onStop and
 * reloading in onRestart.
 */
private boolean playlistExpandable;

/**
 * Set when a spinner is requested before the options menu exists, so onCreateOptionsMenu can show
 * it once the refresh item is available.
 */
private boolean progressWhenReady;

/**
 * True only on a fresh launch; refreshList uses it once to start playback automatically.
 */
boolean initialSync;

/**
 * The view fields below are looked up lazily by the methods that use them, and some are cleared in
 * onStop so they are found again.
 */
TextView timeCurrentView;

private TextView trackTitleView;

private ImageView coverImage;

SeekBar seekBar;

private ImageButton playButton, pauseButton, stopButton;

/**
 * Screen rotation recorded at the end of onCreate; stays -1 if no display was returned.
 */
private int displayRotation = -1;

/**
 * Last text given to setTrackTitle; the receivers compare it with the no_track string, and it is
 * saved as "StatusText".
 */
String statusText;

/**
 * The same connection object is used for both bind calls and for unbinding in onStop.
 */
private ServiceConnection audioConnection =  
        new AudioServiceConnection18(this);
private ServiceConnection cacheConnection =
        new CacheServiceConnection30(this);

/**
 * The receivers start it while playback is paused and stop it on prepare, play and stop.
 */
RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable14(this));

/**
 * Posted one second later by updateNowPlaying while the service is playing.
 */
Runnable positionUpdater = new ProgressUpdateRunnable8(this);

public Radio93655() {
    // -1 tells onCreate that the theme position has not been looked up yet.
    selectedPosition = -1;
    streamMode = PlayerType.STREAM;
    toast = null;
}

void setTrackTitle(String description) {
    // Stored before the view lookup so statusText stays current even when the title view is not
    // there.
    statusText = description;
    if (trackTitleView == null) {
        trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
        trackTitleView.setText(description);
    }
}

final void updateNowPlaying() {
    // This method is called from several places including within a
    // BroadcastReceiver, so we have to check the audio service object anyway.
    if (audioService != null) {
        boolean playingHere = isPlayingHere();
        if (playingHere) {
            if (audioService.hasCurrentTrack()) {
                // The title is set here only when the view is not cached, which is the case after
                // playTrack or onStop clears it; otherwise title changes come by broadcast.
                // setTrackTitle caches the view again.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                // A position of -1 from the service is shown as 0:00.
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // Posted on the time view's queue to fire in 1000 ms, and only while the
                        // service is actually playing.
                        timeCurrentView.postDelayed(positionUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }
}

void refreshList(ListView list) {
    if (list != null) {
        // The first call creates the adapter; later calls only swap the playlist into the existing
        // one.
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_radio93655));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Restores the scroll spot written by saveListPosition, falling back to the top of the
        // list, row 0 at offset 0.
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            int top = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(index, top);
        }
        // Done once, on a fresh launch: if the service is idle, or busy with another list, track 0
        // starts; if it already plays this list, nothing starts. The flag stays set until both the
        // playlist and the service are available.
        if (initialSync && playlist != null && audioService != null) {
            boolean playingHere = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle() || (audioService.isActive() && !playingHere)) {
                playTrack(0);
            }
            initialSync = false;
        }
    }
}

final boolean isPlayingHere() {
    // False whenever either the service or the playlist is missing.
    if (audioService != null && playlist != null) {
        return playlist.matches(audioService.getPlaylist());
    }
    return false;
}

boolean isCached(String uri) {
    // Short-circuit order matters: the cache lookup runs only with a bound cache service and a
    // non-empty URI, and the path it returns must exist on disk.
    return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getStringValue(uri)).exists();
}

/**
 * Hands the given playlist to the audio service, keeping the service's
 * current track selected when it is playing the same list.
 */
void syncServicePlaylist(Playlist newPlaylist) {
    // Does nothing until both the service and the new list exist. When the service has no list, or
    // its list matches the one on screen, the index remapping is skipped and the new list is
    // handed over directly.
    if (audioService != null && newPlaylist != null) {
        Playlist servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.checkState();
            if (!servicePlaylist.matches(playlist)) {
                // The service is playing some third list, so it is left alone and the new list is
                // not handed over.
                if (!servicePlaylist.matches(newPlaylist)) {
                    return;
                }
                // The service's own index is kept when it still points at the item actually
                // playing. Otherwise the item is searched in the new list, first as an object and
                // then by URL, and -1 means it was not found.
                int trackIndex = servicePlaylist.getCurrentIndex();
                if (trackIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                        audioService.getCurrentItem())) {
                    AudioItem actualTrack = audioService.getCurrentItem();
                    if (actualTrack != null) {
                        trackIndex = newPlaylist.indexOf(actualTrack);
                        if (trackIndex == -1) {
                            trackIndex = newPlaylist.indexOfUri(actualTrack.getUrl());
                        }
                    } else {
                        trackIndex = -1;
                    }
                }
                // An index of -1 or one past the end leaves the new list's current index as it
                // was.
                if (newPlaylist.isValidIndex(trackIndex)) {
                    newPlaylist.setCurrentIndex(trackIndex);
                }
            }
            // Copies the service's playback state onto the new list whenever the service had a
            // list.
            newPlaylist.setPlaybackState(audioService.getState());
        }
        audioService.setPlaylist(newPlaylist);
        audioService.refreshPlaylist();
    }
}

private boolean hasTelephony() {
    TelephonyManager tm = (TelephonyManager) getSystemService(
            Context.TELEPHONY_SERVICE);
    // Only PHONE_TYPE_NONE counts as no telephony; without a TelephonyManager the device is
    // treated as phone-capable.
    return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
}

void setTimeText(String text) {
    if (timeCurrentView == null) {
        timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
        timeCurrentView.setText(text);
    }
}

void updatePlayPauseButtons(boolean fromAudioService) {
    // The service's playing flag counts only for this list: if it plays another list, the play
    // button stays shown. Exactly one of the two buttons is visible afterwards.
    boolean playing = fromAudioService && isPlayingHere();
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

private void saveListPosition() {
    // Stores the first visible row and its pixel offset for refreshList. For example, row 12
    // scrolled 30 px past the top gives listIndex 12 and listTop -30.
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(0);
    if (prefs != null) {
        SharedPreferences.Editor e = prefs.edit();
        if (e != null) {
            e.putInt("listIndex", index);
            e.putInt("listTop", top);
            if (playlist != null) {
                // The playback state and current index are saved as well, but only when there is a
                // playlist.
                e.putString("playerState", playlist.getPlaybackState().name());
                e.putInt("currentTrack", playlist.getCurrentIndex());
            }
            e.commit();
        }
    }
}

private void applyPlaylistMode(PlaylistMode mode, String message) {
    // Applied to both the activity's list and the service's list, since the two may be separate
    // objects, and then persisted as PLAYLIST_MODE. The menu handlers pass a null message, so only
    // the on-screen toggle shows a toast.
    if (playlist != null) {
        playlist.setPlaylistMode(mode);
    }
    Playlist servicePlaylist = audioService != null 
            ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
        servicePlaylist.setPlaylistMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev378700.app462095.AudioActivity", 0);
    if (prefs != null) {
        SharedPreferences.Editor edit = prefs.edit();
        if (edit != null) {
            edit.putString("PLAYLIST_MODE", mode.name());
            edit.commit();
        }
    }
    if (message != null && message.length() > 0) {
        showToast(message);
    }
}

private void applyRepeatMode(RepeatMode mode, String message) {
    // Repeat mode goes to the service through its own setter rather than through its playlist,
    // then to the local list, and is persisted as REPEAT_MODE.
    if (audioService != null) {
        audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
        playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = getSharedPreferences(
            "com.mivorio.dev378700.app462095.AudioActivity", 0);
    if (prefs != null) {
        SharedPreferences.Editor edit = prefs.edit();
        if (edit != null) {
            edit.putString("REPEAT_MODE", mode.name());
            edit.commit();
        }
    }
    if (message != null && message.length() > 0) {
        showToast(message);
    }
}

private void showToast(String text) {
    if (text != null && text.length() > 0) {
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }
}

/**
 * Only the three RingtoneManager types are accepted; any other value throws, so the initial "?" is
 * never returned.
 */
private String ringtoneTypeName(int type) {
    String result = "?";
    switch (type) {
    case RingtoneManager.TYPE_ALARM:
        result = getString(R.string.alarm_sound);
        break;
    case RingtoneManager.TYPE_NOTIFICATION:
        result = getString(R.string.notification_sound);
        break;
    case RingtoneManager.TYPE_RINGTONE:
        result = getString(R.string.ringtone);
        break;
    default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return result;
}

final PlaylistMode getPlaylistMode() {
    // Precedence: the activity's playlist, then the service, then SEQUENTIAL when neither exists.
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

final void expandPlaylist() {
    Intent intent = new Intent(
            "com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.EXPAND",
            null, getApplicationContext(), Radio93655_PlaylistManager.class);

    // Builds a named list without tracks and publishes it through the static current-playlist
    // slot; the manager fills it from the four resource arrays in the extras and, because of
    // SAVE_AFTER_EXPANDING, writes it to the JSON file.
    Playlist p = new PlaylistExpander(this)
        .setName("Radio93655/radio_playlist_462095_378700_93655")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
    if (p != null) {
        Radio93655_PlaylistManager.setCurrentPlaylist(p);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", 
                R.array.Radio93655_track_files);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", 
                R.array.Radio93655_track_titles);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio93655_track_descriptions);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio93655_track_types);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
                "Radio93655_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
                true);
        startService(intent);
        // The spinner stays up until a PLAYLIST_EXPANDED or ERROR broadcast hides it, or until
        // onStop hides it.
        showProgressIndicator();
    } else {
        // If no list could be built, the existing playlist is redisplayed instead.
        Toast.makeText(this, R.string.unable_to_expand_playlist,
                Toast.LENGTH_LONG).show();
        refreshList(getListView());
    }
}

final void savePlaylist() {
    Intent intent = new Intent(
            "com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.SAVE",
            null, this, Radio93655_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
            "Radio93655_playlist.json");
    // The intent carries only the file name, so the list reaches the manager through the static
    // slot, which must be set before the service is started.
    Radio93655_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
}

private void loadPlaylist(long ifModifiedSince) {
    Intent intent = new Intent(
            "com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.action.LOAD", null, this,
            Radio93655_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", 
            "Radio93655_playlist.json");
    // The parameter is sent as the maximum age in milliseconds: onCreate passes 0 when track info
    // is being restored and one day (86,400,000 ms) otherwise, and onRestart passes one day.
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", 
            ifModifiedSince);
    startService(intent);
}

void playTrack(int trackIndex) {
    if (playlist != null) {
        // The index is set locally first, so the list handed to the service already points at the
        // chosen track.
        playlist.setCurrentIndex(trackIndex);
    }
    // Adapter positions equal playlist indexes here, so the same index selects the item from the
    // adapter.
    AudioItem item = (AudioItem) getListAdapter().getItem(
            trackIndex);
    if (item != null && audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refreshPlaylist();
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(), 
                null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        // Cleared so the next updateNowPlaying sets the title again for the new track.
        trackTitleView = null;
        // When not yet bound, the play intent is also used to bind, and serviceBinding keeps
        // onStart from binding a second time.
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        } else {
            updateNowPlaying();
        }
    }
}

private void setAsRingtone(int trackIndex, int type) {
    // Each check fails with its own toast, in this order: external storage mounted, playlist
    // present, valid index, not a live stream, and telephony present for the ringtone type. Only
    // when all pass is SetRingtoneService started with the item, folder and type.
    if (Environment.MEDIA_MOUNTED
            .equals(Environment.getExternalStorageState())) {
        if (playlist != null) {
            AudioItem track = null;
            if (playlist.isValidIndex(trackIndex)) {
                track = playlist.getItem(trackIndex);
            }
            if (track != null) {
                if (track.getTrackType().isLiveStream()) {
                    Toast.makeText(this, getString(
                            R.string.unable_to_set_live_stream,
                            ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else {
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", 
                                track);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", 
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", 
                                type);
                        startService(intent);
                    }
                }
            } else {
                Toast.makeText(this, 
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    } else {
        Toast.makeText(this, 
                getString(R.string.unable_to_set_no_external_storage,
                        ringtoneTypeName(type)),
                Toast.LENGTH_LONG).show();
    }
}

@Override
public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean result = true;
    // An ID of -1 means the item was not created by our
    // onCreateContextMenu(), so let the base class process it.
    int gotID = item.getItemId();
    // Each entry's item id is the row position and its group id selects the action; the menu built
    // in this class uses groups 1 to 4 and 6.
    if (gotID == -1) {
        result = super.onContextItemSelected(item);
    } else {
        int trackIndex = listOffset + gotID;
        switch (item.getGroupId()) {
        case 1: // Ringtone
            if (ringtoneAllowed) {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        case 2: // Notification
            if (notificationAllowed) {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        case 3: // Alarm
            if (alarmAllowed) {
                setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        case 4: // Share
            if (shareAllowed) {
                Intent intent = null;
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        // The text comes from describeItem, with the screen title used when the
                        // text is empty.
                        String message = describeItem(track);
                        if (message.length() == 0) {
                            message = getString(R.string.listening_to,
                                    ActionBarHelper.getTitle(this,
                                            selectedPosition));
                        }
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                    } else {
                        Toast.makeText(
                                this, 
                                R.string.error_could_not_get_selected_item,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
        case 6: // Track info
            if (playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    track.getTrackType().isLiveStream();
                    pendingTrackItem = track;
                    // Dialog 3 is the progress dialog; onPrepareDialog starts fetching details for
                    // pendingTrackItem.
                    showDialog(3);
                }
            }
            break;
        case 11: // Download and Play
            if (playlist != null) {
                AudioItem item2 = playlist.getItem(trackIndex);
                // Only cacheable items that are not live streams are downloaded. The bound cache
                // service is called directly; otherwise an intent with the URI and an AUTOPLAY
                // flag starts the service. This case sets AUTOPLAY, and case 12 does not.
                if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(item2.getUrl(), 
                                false, true);
                    } else {
                        Intent intent = new Intent(
                                "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
                                null, getApplicationContext(), 
                                AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", 
                                item2.getUrl());
                        intent.putExtra(
                                "com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
            }
            break;
        case 12: // Download
            if (playlist != null) {
                AudioItem item2 = playlist.getItem(trackIndex);
                if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream()) {
                    if (audioCacheService != null) {
                        audioCacheService.startDownload(item2.getUrl(), 
                                false, false);
                    } else {
                        Intent intent = new Intent(
                                "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", 
                                null, getApplicationContext(), 
                                AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", 
                                item2.getUrl());
                        intent.putExtra(
                                "com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 13: // Stop download
            if (playlist != null && audioCacheService != null) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    audioCacheService.cancelDownload(track.getUrl());
                }
            }
            break;
        case 14:
            // Play item
            playTrack(trackIndex);
            break;
        case 15:
            playTrack(trackIndex);
            break;
        case 16: // Pause
            if (audioService != null && playlist != null) {
                boolean playingCurrentList = 
                        playlist.matches(audioService.getPlaylist());
                // Pause and stop are sent only when the chosen row is the current track of the
                // list the service is playing.
                boolean selectedSetComp = playingCurrentList &&
                        playlist.isCurrentIndex(trackIndex);
                if (selectedSetComp) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent i = new Intent(audioService.getPauseAction(), 
                            null, this, audioService.getClass());
                    startService(i);
                }
            }
            break;
        case 17: // Stop
            if (audioService != null && playlist != null) {
                boolean playingCurrentList = 
                        playlist.matches(audioService.getPlaylist());
                boolean selectedSetComp = playingCurrentList &&
                        playlist.isCurrentIndex(trackIndex);
                if (selectedSetComp) {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    Intent i = new Intent(audioService.getStopAction(), 
                            null, this, audioService.getClass());
                    startService(i);
                }
            }
            break;
        case 18:
            if (audioService != null && playlist != null) {
                // Resets the saved resume position of the row to 0. If the row is the track now
                // playing, the service's position is reset too. Rows are redrawn only if something
                // was changed.
                boolean refresh = false;
                boolean playingCurrentList = 
                        playlist.matches(audioService.getPlaylist());
                boolean selectedSetComp = playingCurrentList && 
                        playlist.isCurrentIndex(trackIndex);
                if (selectedSetComp) {
                    refresh = true;
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    audioService.resetPosition();
                    if (audioCacheService != null) {
                        audioCacheService.putInt(playlist.getItemKey(trackIndex),
                                0);
                    }
                } else {
                    if (audioCacheService != null) {
                        refresh = true;
                        audioCacheService.putInt(playlist.getItemKey(trackIndex),
                                0);
                    }
                }
                if (refresh) {
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19: // Delete cached copy
            if (playlist != null) {
                AudioItem track = playlist.getItem(trackIndex);
                if (track != null) {
                    if (audioCacheService != null) {
                        // Deletes the cached file through the bound cache service, or through a
                        // DELETE intent when none is bound.
                        audioCacheService.deleteCachedFile(track.getUrl());
                    } else {
                        Intent intent = new Intent(
                                "com.mivorio.dev378700.app462095.AudioCache.action.DELETE", 
                                null, getApplicationContext(), 
                                AudioCacheService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", track.getUrl());
                        startService(intent);
                    }
                }
            }
            break;
        default:
            result = super.onContextItemSelected(item);
        } // switch for context menu groups
    } // else; got ID
    return result;
}

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
        stub.setLayoutResource(R.layout.radio_controls);
        // -1 equals View.NO_ID, so the inflated controls keep the id given in their own layout.
        stub.setInflatedId(-1);
        View controlsView = stub.inflate();
        if (controlsView == null) {
            stub.setVisibility(View.GONE);
        } else {
            TextView trackTitle = (TextView) 
                    controlsView.findViewById(R.id.track_title);
            if (trackTitle != null) {
                try {
                    // If parsing throws, the exception is swallowed and the title keeps its layout
                    // color.
                    trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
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
    if (selectedPosition == -1) {
        // Skipped when the position is already set, so the stored theme choice is looked up only
        // once.
        selectedPosition = ActionBarHelper.getThemeId(this);
    }
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
        ActionBarHelper.setupActionBar(bar, 
                false, actionBarHelper.getResourceId(this, "button_grid"));
        ActionBarHelper.applyTheme(this, bar,
                selectedPosition);
    }
    ListView list = getListView();
    registerForContextMenu(list);
    boolean foundRetainedConfig = false;
    if (savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
        // A parcelled item means a track-info fetch was still running when the previous instance
        // went away.
        foundRetainedConfig = pendingTrackItem != null;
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
        progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Only a fresh launch is allowed to start playback automatically in refreshList.
    initialSync = savedInstanceState == null;
    // When the manager is idle, an expandable list is requested from the saved JSON, with a
    // maximum age of 0 if track info is being restored and one day otherwise, and the result comes
    // back by broadcast. A non-expandable list is built here from the four resource arrays.
    if (!Radio93655_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable = Playlist.isExpandable(this, 
                R.array.Radio93655_track_types, R.array.Radio93655_track_files);
        if (playlistExpandable) {
            needRefreshAction = true;
            long lastFetch = showingTrackInfo || foundRetainedConfig ? 0 :
                DateUtils.DAY_IN_MILLIS * 1;
            loadPlaylist(lastFetch);
        } else {
            playlist = new PlaylistExpander(this)
                .setName("Radio93655/radio_playlist_462095_378700_93655")
                .setTracks(this, R.array.Radio93655_track_files, 
                        R.array.Radio93655_track_titles, R.array.Radio93655_track_descriptions,
                        R.array.Radio93655_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
            refreshList(list);
        }
    } else if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this, 
                R.array.Radio93655_track_types, R.array.Radio93655_track_files);
        needRefreshAction = playlistExpandable;
        if (Radio93655_PlaylistManager.isExpanding(this)) {
            showProgressIndicator();
        }
    } else {
        if (Radio93655_PlaylistManager.isExpanding(this)) {
            showProgressIndicator();
        }
    }
    // Makes the volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityLifecycleHelper.onCreate(this);
    AppInitializer.initialize(this);
    
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
        displayRotation = display.getRotation();
    }
}

@Override
public void onCreateContextMenu(ContextMenu menu, View view,
        ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo info = 
            (AdapterView.AdapterContextMenuInfo) menuInfo;
    // Entries use the row position as their item id, so onContextItemSelected adds listOffset to
    // it again. No entries are added for an index outside the playlist.
    int index = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(index)) {
        AudioItem item = playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, 
                    R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also requires telephony, matching the check in setAsRingtone.
        if (ringtoneAllowed && hasTelephony()) {
            menu.add(1, info.position, 0,
                    R.string.audio_context_menu_ringtone);
        }
        if (notificationAllowed) {
            menu.add(2, info.position, 0,
                    R.string.audio_context_menu_notification_sound);
        }
        if (alarmAllowed) {
            menu.add(3, info.position, 0, 
                    R.string.audio_context_menu_alarm_sound);
        }
        if (shareAllowed) {
            menu.add(4, info.position, 0,
                    R.string.audio_context_menu_share);
        }
    }
}

@Override
public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    // The share provider gets a fresh share intent each time the menu is built.
    if (shareMenuEnabled) {
        MenuItem shareItem = menu.findItem(R.id.share);
        if (shareItem != null) {
            ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
            if (provider != null) {
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(createShareIntent());
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only for expandable playlists, and a spinner requested before the
    // menu existed is shown now.
    if (needRefreshAction) {
        refreshMenuItem = menu.findItem(R.id.refresh);
        if (progressWhenReady) {
            showProgressIndicator();
        }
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
    // Cancels any metadata fetch in progress and drops the references to the service and the
    // pending item.
    if (asyncLoadTask != null) {
        asyncLoadTask.cancel(true);
        asyncLoadTask = null;
    }
    pendingTrackItem = null;
    this.audioService = null;
    
    if (coverImage != null) {
        // Clears the cover image's drawables before the view reference is released.
        coverImage.setImageDrawable(null);
        coverImage.setBackgroundDrawable(null);
        coverImage = null;
    }
}

@Override
protected void onListItemClick (ListView l, View v, int pos, long id) {
    int item = pos + listOffset;
    // A row tap plays that row; a negative index is ignored.
    if (item >= 0) {
        playTrack(item);
    }
    super.onListItemClick(l, v, pos, id);
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;

    switch (item.getItemId()) {
    case R.id.stop:
        if (audioService != null) {
            Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(i);
        }
        handled = true;
        break;
    case R.id.refresh:
        saveListPosition();
        expandPlaylist();
        handled = true;
        break;
    case R.id.share:
        startActivity(createShareIntent());
        handled = true;
        break;
    // The shuffle items change the mode but return false, so ActionBarHelper and the superclass
    // still get the item.
    case R.id.shuffle_mode_on:
        applyPlaylistMode(PlaylistMode.SHUFFLE, null);
        handled = false;
        break;
    case R.id.shuffle_mode_off:
        applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        handled = false;
        break;
    case R.id.repeat_mode_off:
        // The repeat items count as handled only when a playlist exists; without one they fall
        // through unchanged.
        if (playlist != null) {
            applyRepeatMode(RepeatMode.OFF, null);
            handled = true;
            break;
        }
        handled = false;
        break;
    case R.id.repeat_mode_single:
        if (playlist != null) {
            applyRepeatMode(RepeatMode.ONE_TRACK, null);
            handled = true;
            break;
        }
        handled = false;
        break;
    case R.id.repeat_mode_all:
        if (playlist != null) {
            applyRepeatMode(RepeatMode.ALL_TRACKS, null);
            handled = true;
            break;
        }
        handled = false;
        break;
    case R.id.goto_current_track:
        Toast.makeText(this, R.string.no_current_track, 
                Toast.LENGTH_LONG).show();
        handled = true;
        break;
    default:
        handled = false;
        break;
    }  // switch

    // Items not handled here go first to ActionBarHelper, then to the superclass.
    return handled || ActionBarHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item);
}

/**
 * Save the list position to the activity's preferences.
 */
@Override
protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    saveListPosition();
    // Cleared on every pause; onRetainNonConfigurationInstance sets it again during a
    // configuration change.
    retainingConfig = false;
}

@Override
protected void onPrepareDialog(int id, Dialog dlog) {
    super.onPrepareDialog(id, dlog);
    if (id == 2) {
        // Fills dialog 2 from the trackInfo fields. The title falls back to track_has_no_title,
        // and each of the five optional fields shows its heading, divider and text only when it is
        // non-empty, otherwise all three are hidden.
        if (showingTrackInfo && trackInfoView != null) {
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                    titleText.setText(trackInfoTitle);
                } else {
                    titleText.setText(getString(R.string.track_has_no_title));
                }
            }

            View heading, line;
            TextView textField;

            heading = trackInfoView.findViewById(R.id.artist_heading);
            line = trackInfoView.findViewById(R.id.artist_line);
            textField = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textField != null) {
                    textField.setText(trackInfoArtist);
                    textField.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textField != null) {
                    textField.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            textField = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textField != null) {
                    textField.setText(trackInfoAlbum);
                    textField.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textField != null) {
                    textField.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            textField = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textField != null) {
                    textField.setText(trackInfoYear);
                    textField.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textField != null) {
                    textField.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            textField = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textField != null) {
                    textField.setText(trackInfoShoutcast);
                    textField.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textField != null) {
                    textField.setVisibility(View.GONE);
                }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            textField = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }
                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }
                if (textField != null) {
                    textField.setText(trackInfoDescription);
                    textField.setVisibility(View.VISIBLE);
                    ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scroller != null) {
                        // Posted so it runs after the scroll view has laid out the new description
                        // text.
                        scroller.post(new ScrollLastRunnable(this, scroller));
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }
                if (line != null) {
                    line.setVisibility(View.GONE);
                }
                if (textField != null) {
                    textField.setVisibility(View.GONE);
                }
            }
        }
    } else if (id == 3) {
        AudioItem item = pendingTrackItem;
        if (item != null) {
            // Starts the fetch for dialog 3: live streams are queried by URL, bundled assets are
            // read through an asset file descriptor, and other items are loaded by URL as files.
            if (item.getTrackType().isLiveStream()) {
                pendingTrackItem = item;
                StreamMetadataCallback4 callback = new StreamMetadataCallback4(
                        this, item);
                RemoteInfoTask task = new RemoteInfoTask(callback);
                asyncLoadTask = task;
                task.execute(item.getUrl());
            } else {
                pendingTrackItem = item;
                PlaylistTrackInfoCallbackV2 callback = new PlaylistTrackInfoCallbackV2(this,
                        item);
                if (item.isAsset()) {
                    // Read track info from the bundled asset
                    MediaMetadataTask task = new MediaMetadataTask(callback);
                    asyncLoadTask = task;
                    try {
                        String uri = item.getUrl();
                        // The asset path is the playlist folder, or the fixed name when there is
                        // no playlist, joined to the item URL. For example, folder "a/b" and URL
                        // "t.mp3" give "a/b/t.mp3"; an empty folder leaves just the URL.
                        String rootFolder = playlist != null ? playlist.getFolder()
                                : "Radio93655/radio_playlist_462095_378700_93655";
                        String assetPath;
                        if (rootFolder != null && !"".equals(rootFolder)) {
                            assetPath = rootFolder + "/" + uri;
                        } else {
                            assetPath = uri;
                        }
                        AssetFileDescriptor descriptor = getAssets().openFd(assetPath);
                        task.execute(descriptor);
                    } catch (IOException e) {
                        // If the asset cannot be opened, the task and pending item are dropped and
                        // the info runnable is posted for the item anyway.
                        e.printStackTrace();
                        asyncLoadTask = null;
                        pendingTrackItem = null;
                        if (handler != null) {
                            handler
                                .post(new ShowTrackInfoRunnableV2(
                                        this, item));
                        }
                    }
                } else {
                    FileLoadTask task = new FileLoadTask(callback);
                    asyncLoadTask = task;
                    task.execute(item.getUrl());
                }
            }
        } else {
            // With no pending item, an error runnable is posted instead of starting a fetch.
            if (handler != null) {
                handler.post(new ShowTrackInfoErrorRunnableV2(this));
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
    // Only expandable lists are refreshed on restart: an EXPANDED status re-expands the list, a
    // SAVED status reloads it with a one-day maximum age, and any other status does nothing.
    if (playlistExpandable) {
        ActivityLifecycleHelper.onRestart();
        PlaylistStatus status = Radio93655_PlaylistManager.readStatus(this);
        if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
        } else if (status == PlaylistStatus.SAVED) {
            long lastFetch = DateUtils.DAY_IN_MILLIS * 1;
            loadPlaylist(lastFetch);
        }
    }
}

@Override
protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    // Kept until onResume, when the list view exists and can take it.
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
    // Marks that the activity is being recreated for a configuration change; the flag is cleared
    // in the next onPause.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
}

@Override
public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // The key names written here must match those read in onCreate and onRestoreInstanceState.
    listState = getListView().onSaveInstanceState();
    state.putParcelable("listState", listState);
    if (pendingTrackItem != null) {
        state.putParcelable("GettingTrackInfo", pendingTrackItem);
    }
    state.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
        // Save the scroll position of the track info dialog
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
            // The scroll offset is captured only while the track-info dialog is up; otherwise the
            // older value is not saved.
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
    state.putBoolean("StartProgressWhenActionReady", progressWhenReady);
    state.putBoolean("NeedRefreshAction", needRefreshAction);
    state.putBoolean("PlaylistIsExpandable", playlistExpandable);
    state.putString("StatusText", statusText);
}

@Override
protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), selectedPosition);
    streamMode = PodcastPreferences.getPlayMode(this);
    
    // Bind to our player service
    if (!serviceBound && !serviceBinding) {
        serviceBinding = true;
        Intent intent = new Intent(
                "com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 
                3);
        bindService(intent, audioConnection, BIND_AUTO_CREATE);
    }
    
    // Each receiver is registered only when its field is null; onStop unregisters it and clears
    // the field, so every start registers it exactly once.
    if (audioServiceReceiver == null) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
        filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
        filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
        filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        audioServiceReceiver = new Radio93655$AudioServiceReceiver(this);
        if (audioServiceReceiver != null) {
            registerReceiver(audioServiceReceiver, filter);
        }
    }

    if (ringtoneReceiver == null) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
        filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ringtoneReceiver = new Radio93655$SetRingtoneReceiver(this);
        if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
        }
    }
    
    if (playlistManagerReceiver == null) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_LOADED");
        filter.addAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        filter.addAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_SAVED");
        filter.addAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        filter.addAction("com.mivorio.dev378700.app462095.Radio93655.PlaylistManager.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistManagerReceiver = new Radio93655$PlaylistManagerReceiver(this);
        if (playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, filter);
        }
    }
    
    // Refreshes the controls from the service if it is already connected.
    updateNowPlaying();
}

@Override
protected void onStop() {
    super.onStop();

    // Saves the list unless the manager is already saving or expanding it.
    if (playlistExpandable && !Radio93655_PlaylistManager.isSavingOrExpanding(this)) {
        savePlaylist();
    }
    if (infoTask != null) {
        infoTask.cancel(true);
        infoTask = null;
    }
    // Both flags are reset on unbind so the next onStart binds again.
    if (serviceBound) {
        unbindService(audioConnection);
        serviceBound = false;
        serviceBinding = false;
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
    // The cached title view and seek bar are dropped so they are looked up again after the next
    // start.
    trackTitleView = null;
    seekBar = null;
    // Hiding also clears progressWhenReady, so a stopped screen does not show a stale spinner
    // later.
    hideProgressIndicator();
    ActivityLifecycleHelper.onStop(this);
}

/**
 * Handles clicks on the player controls.
 * @param view the view on which the click took place
 */
@Override
public void onClick(View view) {
    // Check for nil argument
    if (view != null) {
        int id = view.getId();
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent i = new Intent(audioService.getPlayAction(), 
                        null, this, audioService.getClass());
                // Plays the list's current index, or index 0 when there is no playlist.
                i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", 
                        playlist != null ? playlist.getCurrentIndex() : 0);
                i.putExtra(
                        "com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 
                        3);
                startService(i);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getPauseAction(), 
                        null, this, audioService.getClass());
                startService(i);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                Intent i = new Intent(audioService.getStopAction(), 
                        null, this, audioService.getClass());
                startService(i);
            }
        } else if (id == R.id.prev) {
            // If the service plays this list, the skip goes to the service; otherwise only the
            // local index moves and the rows are redrawn. isPlayingHere is true only with a
            // non-null service.
            if (isPlayingHere()) {
                Intent i = new Intent(audioService.getPreviousAction(), 
                        null, this, audioService.getClass());
                startService(i);
            } else {
                if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingHere()) {
                Intent i = new Intent(audioService.getNextAction(), 
                        null, this, audioService.getClass());
                startService(i);
            } else {
                if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.indicator_shuffle_box) {
            // Toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new mode.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                applyPlaylistMode(PlaylistMode.SHUFFLE, 
                        getString(R.string.audio_shuffle_is_on));
            } else {
                applyPlaylistMode(PlaylistMode.SEQUENTIAL, 
                        getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat_box) {
            RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
            // Each tap moves repeat one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
            // showing a toast each time.
            switch (mode) {
            case OFF:
                applyRepeatMode(RepeatMode.ONE_TRACK, 
                        getString(R.string.repeating_current_song));
                break;
            case ALL_TRACKS:
                applyRepeatMode(RepeatMode.OFF, 
                        getString(R.string.repeat_is_off));
                break;
            case ONE_TRACK:
                applyRepeatMode(RepeatMode.ALL_TRACKS, 
                        getString(R.string.repeating_all_songs));
                break;
            default:
            }
        }
    }
}

@Override
protected Dialog onCreateDialog(int id) {
    Dialog result;
    switch(id) {
    // Dialog 2 is track info and keeps its view in trackInfoView for onPrepareDialog; dialog 3 is
    // the indeterminate fetch progress and can be cancelled; dialog 0 is the about box.
    case 2:
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
        result = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new ClickResetListenerV2(this))
        .setOnCancelListener(new CancelResetListenerV2(this))
        .create();
        break;
    case 3:
        ProgressDialog pd = new ProgressDialog(this);
        result = pd;
        pd.setMessage(getString(R.string.getting_track_info));
        pd.setIndeterminate(true);
        pd.setOnCancelListener(new CancelTaskListenerV2(this));              
        break;
    case 0:
        result = AboutDialogFactory.create(this);
        break;
    default:
        result = super.onCreateDialog(id);
        break;
    }
    return result;
}

private Intent createShareIntent() {
    String message = "";
    // Prefers the service's now-playing text, unless it is empty or the no_track string, and
    // appends the item URL when the item allows its location to be shown.
    if (audioService != null && audioService.hasCurrentTrack()) {
        String status = audioService.getNowPlayingText();
        if (status != null && status.length() > 0 && !status.equals(getString(R.string.no_track))) {
            message = getString(R.string.listening_to, status);
        }
        AudioItem item = audioService.getCurrentItem();
        if (item != null) {
            if (item.isLocationShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUrl();
            }
        }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
        message = describeItem(playlist.getCurrentItem());
    }
    // When nothing else produced text, the screen title is used, so the intent never carries an
    // empty message.
    if (message.length() == 0) {
        message = getString(R.string.listening_to,
                ActionBarHelper.getTitle(this, selectedPosition));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, message);
    return intent;
}

/**
 * Builds "title (album, year, artist)" using only the parts that are present. For example, title
 * Blue, album Live, artist Ann and no year give "Blue (Live, Ann)"; the URL is appended when its
 * location is shown. An item with no title falls back to its URL or to empty text, and every
 * result is wrapped in the listening_to string.
 */
private String describeItem(AudioItem item) {
    String message = "";
    if (item != null) {
        message = item.getTitle();
        if (message != null && message.length() > 0) {
            String album = item.getAlbum();
            String year = item.getYear();
            String artist = item.getArtist();
            boolean haveAlbum = album != null && album.length() > 0;
            boolean haveYear = year != null && year.length() > 0;
            boolean haveArtist = artist != null && artist.length() > 0;
            boolean haveExtra = haveAlbum || haveYear || haveArtist;
            if (haveExtra) {
                String open = message + " (";
                if (haveAlbum) {
                    open += album;
                    if (haveYear) {
                        open += ", " + year;
                    }
                    if (haveArtist) {
                        open += ", " + artist;
                    }
                } else if (haveYear) {
                    open += year;
                    if (haveArtist) {
                        open += ", " + artist;
                    }
                } else if (haveArtist) {
                    open += artist;
                }
                open += ")";
                message = open;
            }
            if (item.isLocationShown()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += item.getUrl();
            }
        } else {
            message = item.getUrl();
            if (message == null || message.length() <= 0) {
                message = "";
            } else {
                message = item.getUrl();
            }
        }
    }
    return getString(R.string.listening_to, message);
}

/**
 * Called from expandPlaylist, onCreate and onCreateOptionsMenu; the spinner replaces the refresh
 * item's icon until hideProgressIndicator removes it.
 */
private void showProgressIndicator() {
    if (refreshMenuItem != null) {
        // Show circular progress
        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        progressWhenReady = false;
    } else {
        // Menu item not available yet; show progress once it is
        progressWhenReady = true;
    }
}

final void hideProgressIndicator() {
    // If there is a refresh item, remove the custom view to stop the animation
    if (refreshMenuItem != null) {
        refreshMenuItem.setActionView(null);
    }
    // We're calling hide, so ensure we don't show progress later
    progressWhenReady = false;
}

@Override
public void onBackPressed() {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
}

@Override
protected void onUserLeaveHint() {
    AudioService service = audioService;
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
}

}
