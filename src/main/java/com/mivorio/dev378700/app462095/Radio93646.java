/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls and drives a
 * bound audio service from it. onStart binds the service and registers receivers for audio,
 * ringtone and playlist manager broadcasts, and onStop unbinds and unregisters them. An expandable
 * playlist is loaded or expanded by the playlist manager service and handed back through the
 * manager's static current playlist plus a broadcast; otherwise it is built at once from resource
 * arrays. Receivers, dialog listeners and runnables share the package-visible fields and methods,
 * and shuffle, repeat and list position persist in shared preferences.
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

public class Radio93646 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabled = true;
    /**
     * Static, so a single helper serves every instance of the activity.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Null until a playlist is built in onCreate or adopted by the playlist manager receiver,
     * which replaces it on each loaded or expanded result.
     */
    Playlist playlist;
    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int lastRotation = -1;
    /**
     * Cancelled and dropped in onStop whenever it is set.
     */
    private TrackInfoLoadTask loadTask;
    CacheStore artworkLoader;

    /**
     * Each receiver is non-null only between its registration in onStart and its removal in
     * onStop; the null checks there keep a receiver from being registered twice.
     */
    private Radio93646$AudioServiceReceiver audioServiceReceiver;
    private Radio93646$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93646$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Null whenever the service is not available and again after onDestroy clears it, so nearly
     * every use is guarded by a null check or by isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * Reread from the play mode preference on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * When null, cache actions fall back to starting the cache service with an intent instead of
     * calling it directly.
     */
    AudioCacheService audioCacheService;
    /**
     * serviceBinding is set when a bind request is made so that onStart does not issue a second
     * one; onStop clears both flags after unbinding an established binding.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;

    /**
     * Null until the options menu is created with a refresh item, and null when that item is
     * removed; showRefreshProgress then only records progressPending.
     */
    private MenuItem refreshMenuItem;

    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;

    /**
     * True only for a creation without saved state; refreshList clears it after its one automatic
     * play check.
     */
    boolean firstLoad;

    /**
     * View of dialog 2, kept so onPrepareDialog and onSaveInstanceState can reach its fields.
     */
    private View trackInfoView;
    /**
     * This flag and the track fields below are saved and restored with the instance state, so
     * dialog 2 can be refilled after recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose details dialog 3 is fetching; a non-null value at save time makes onCreate treat
     * the playlist as needing a zero-age reload.
     */
    AudioItem trackInfoItem;
    /**
     * Running detail loader, cancelled in onDestroy.
     */
    Cancelable trackInfoTask;

    /**
     * Set to null in onStop and playTrack so the next title update looks the view up again and
     * updateNowPlaying rewrites the title.
     */
    private TextView trackTitleView;
    /**
     * Cleared in onStop and looked up again lazily by resetProgress; the audio receiver skips seek
     * updates while it is null.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast = null;

    /**
     * needRefreshAction decides whether the options menu keeps its refresh item, progressPending
     * records a progress request made before that item existed, and playlistExpandable tells
     * whether the playlist comes from the playlist manager; all three survive recreation through
     * the instance state.
     */
    private boolean needRefreshAction;
    private boolean progressPending;
    private boolean playlistExpandable;

    /**
     * Added to list row positions to turn them into playlist indexes in the click and context menu
     * handlers.
     */
    private int listOffset;

    /**
     * Created with the activity, so posted runnables run on the activity's main thread.
     */
    private final Handler handler = new Handler();

    /**
     * Last text passed to setTrackTitle, even when the title view was missing; saved with the
     * instance state and compared with the no-track placeholder by the audio receiver.
     */
    String statusText;

    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme id.
     */
    int actionBarTheme = -1;
    private ServiceConnection audioConnection = new AudioServiceConnectionAlt3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt5(this);

    /**
     * Started when the audio receiver reports a pause and stopped by stopBlinking.
     */
    RepeatingTask repeatingTask = new RepeatingTask(new IndicatorBlinkRunnableAlt(this));
    /**
     * Posted on the time view one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable refreshRunnable = new ProgressUpdateRunnableAlt(this);

    /**
     * Builds the share text for an item: the title followed by whichever of album, artist and year
     * are non-empty, in parentheses and comma-separated, then the URL when the item shows its
     * location; without a title only the URL, or nothing, is used. For example, title Song with an
     * empty album, artist Band and year 1999 gives Song (Band, 1999). The result always goes
     * through the listening_to format string, also for a null item.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String text = "";

        if (audioItem != null) {
            text = audioItem.getTitle();
            if (text != null && text.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";

                    if (hasAlbum) {
                        text = text + album;
                        if (hasArtist) {
                            text = text + ", " + artist;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        text = text + artist;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    }
                    else if (hasYear) {
                        text = text + year;
                    }

                    text = text + ")";
                }

                // The URL is appended here only to a titled item; an untitled item already uses
                // the URL alone.
                if (audioItem.isLocationShown()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + audioItem.getUrl();
                }
            }
            else {
                text = audioItem.getUrl();
                // A null or empty URL gives an empty string rather than null, so the format below
                // never receives null.
                if (text == null || text.length() <= 0) {
                    text = "";
                }
                else {
                    text = audioItem.getUrl();
                }
            }
        }

        // Because of this wrapping, the returned text is the formatted string even when the item
        // text is empty.
        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the
     * position is a valid index, that the item is not a live stream and, for a ringtone, that the
     * device has a phone; each failed check shows a long toast. When every check passes,
     * SetRingtoneService is started with the item, the playlist folder and the RingtoneManager
     * type.
     */
    private void setRingtoneOrSound(int listPosition, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An invalid position leaves audioItem null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(listPosition)) {
                    audioItem = playlist.getItem(listPosition);
                }

                if (audioItem != null) {
                    if (audioItem.getTrackType().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else {
                        // Notification and alarm sounds are allowed without telephony; only
                        // TYPE_RINGTONE needs a phone.
                        if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            // The folder is sent alongside the item so the service has both the
                            // item and the playlist's folder.
                            Intent setIntent = new Intent(this, SetRingtoneService.class);
                            setIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioItem);
                            setIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            setIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(setIntent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The lifecycle helper is told before the default back handling runs.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the activity's playlist to the service before starting its play action, so a tap
     * plays this list at its current index, or 0 without a playlist. Previous and next go through
     * the service only while it is playing this playlist; otherwise they move the local cursor and
     * redraw the rows.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null,
                            Radio93646.this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
                            Radio93646.this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Radio93646.this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                // isPlayingPlaylist also guarantees that audioService is non-null for the intent
                // below.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null,
                            Radio93646.this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter pa = (BaseAdapter)getListAdapter();
                    if (pa != null) {
                        pa.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null,
                            Radio93646.this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    // Advances with the MANUAL reason, the same kind of step as a user tap.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter pa = (BaseAdapter)getListAdapter();
                    if (pa != null) {
                        pa.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so repeated taps
                // alternate between the two.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF, so the first tap asks for ONE_TRACK.
                switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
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
     * Reuses one lazily created Toast, changing its text for each message instead of creating
     * another; null or empty messages are dropped.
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
     * Applies the mode to the activity's playlist and to the service's playlist, which may be a
     * different object, then stores its name under PLAYLIST_MODE with commit, which writes
     * synchronously. The menu paths pass a null message, so no toast is shown for them.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist p = (audioService != null) ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlaylistMode(playlistMode);
        }

        // The same preferences file holds the repeat mode written by setRepeatMode.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, except that the mode goes to the service itself
     * rather than to its playlist, and it is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The menu group id selects the action and the item id carries the list row position, to which
     * listOffset is added to get the playlist index; an item id of -1 goes straight to the default
     * handling. Each group handled here reports true even when a feature flag or a null playlist
     * or service stops the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int position = item.getItemId();

        if (position != -1) {
            position = position + listOffset;
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1: {
                    // Groups 1 to 3 map to the three RingtoneManager types, the only values
                    // getRingtoneTypeName accepts.
                    if (ringtoneEnabled) {
                        setRingtoneOrSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                }
                break;

                case 2: {
                    if (notificationEnabled) {
                        setRingtoneOrSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                }
                break;

                case 3: {
                    if (alarmEnabled) {
                        setRingtoneOrSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                }
                break;

                case 4: {
                    // Share builds its text with buildNowPlayingText and falls back to the
                    // listening_to string with the action bar title when that text is empty.
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String t = buildNowPlayingText(audioItem);

                                if (t.length() == 0) {
                                    t = getString(R.string.listening_to, ActionBarHelper.getTitle(Radio93646.this, actionBarTheme));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, t);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                }
                break;

                case 6: {
                    handled = true;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // Records the item and shows dialog 3; onPrepareDialog then starts the
                            // detail loader for trackInfoItem.
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                }
                break;

                // Groups 11 and 12 download only cacheable, non-stream items and differ only in
                // the autoplay flag, true here and false in group 12; when the cache service is
                // not bound, the same request is sent as a DOWNLOAD intent that starts it.
                case 11: {
                    handled = true;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                boolean isStream = audioItem.getTrackType().isLiveStream();
                                if (!isStream) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(audioItem.getUrl(), false, true);
                                    }
                                    else {
                                        Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                        i.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                case 12: {
                    handled = true;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                boolean isStream = audioItem.getTrackType().isLiveStream();
                                if (!isStream) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(audioItem.getUrl(), false, false);
                                    }
                                    else {
                                        Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                        i.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                        startService(i);
                                    }
                                }
                            }
                        }
                    }
                }
                break;

                case 13: {
                    handled = true;

                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUrl());
                        }
                    }
                }
                break;

                case 14: {
                    // Groups 14 and 15 both play the row's track through playTrack.
                    handled = true;

                    playTrack(position);
                }
                break;

                case 15: {
                    handled = true;

                    playTrack(position);
                }
                break;

                case 16: {
                    handled = true;

                    // Pause acts only when this row is the current track of the playlist the
                    // service is playing, and auto-resume is turned off before the pause action
                    // starts.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

                case 17: {
                    handled = true;

                    // Stop uses the same guard as pause and likewise turns off auto-resume first.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

                case 18: {
                    handled = true;

                    if (audioService != null && playlist != null) {
                        boolean needsUpdate = false;

                        // Resets the row's stored position to 0 through its item key in the cache
                        // service; for the track the service is on, the service position is reset
                        // too. The list is redrawn only when something was reset, so without a
                        // cache service a non-current row changes nothing.
                        boolean selectedTrackingPlaylistTrack =
                                playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);

                        if (selectedTrackingPlaylistTrack) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }

                            needsUpdate = true;
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                                needsUpdate = true;
                            }
                        }

                        if (needsUpdate) {
                            BaseAdapter pa = (BaseAdapter)getListAdapter();
                            if (pa != null) {
                                pa.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

                case 19: {
                    handled = true;

                    // Deletion falls back to a DELETE intent that starts the cache service when it
                    // is not bound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioItem.getUrl());
                            }
                            else {
                                Intent i = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                i.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioItem.getUrl());
                                startService(i);
                            }
                        }
                    }
                }
                break;

                default: {
                    handled = super.onContextItemSelected(item);
                }
                break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; if inflation returns null, the stub is
        // hidden instead.
        ViewStub vs = (ViewStub)findViewById(R.id.music_controls);
        if (vs != null) {
            vs.setLayoutResource(R.layout.radio_controls);
            vs.setInflatedId(View.NO_ID);

            View v = vs.inflate();
            if (v != null) {
                TextView tv = (TextView)v.findViewById(R.id.track_title);
                if (tv != null) {
                    // An unparsable colour throws IllegalArgumentException, which is swallowed so
                    // the title keeps its default colour.
                    try {
                        tv.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
                    }
                }
            }
            else {
                vs.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only when not already set; updatePlayPauseButtons uses the same
        // lazy lookup.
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

        // The theme id is resolved once and reused by onStart and the share text fallback.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView lv = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(lv);

        boolean autoRefreshPlaylist = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending detail fetch or an open details dialog sets autoRefreshPlaylist, which
            // asks for a reload with a maximum age of 0 below.
            autoRefreshPlaylist = trackInfoItem != null ? true : showingTrackInfo;

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The restored text is shown again through setTrackTitle, which also puts it back
                // into statusText.
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh creation may auto-play the first track in refreshList.
        firstLoad = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is requested from it with a maximum age
        // of 0 or one day (24 * 60 * 60 * 1000 = 86,400,000 ms) and reaches the activity through
        // the manager receiver; a playlist that is not expandable is built directly from the
        // resource arrays and shown at once.
        if (!Radio93646_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio93646_track_types, R.array.Radio93646_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                loadPlaylist(showingTrackInfo || autoRefreshPlaylist ? 0 : (24 * 60 * 60 * 1000));
            }
            else {
                PlaylistExpander pe = new PlaylistExpander(this);
                // The directly built playlist has repeat OFF, the current playlist mode and this
                // class's name as owner, the same settings expandPlaylist uses.
                playlist = pe.setName("Radio93646/radio_playlist_462095_378700_93646")
                        .setTracks(Radio93646.this,
                                R.array.Radio93646_track_files, R.array.Radio93646_track_titles, R.array.Radio93646_track_descriptions,
                                R.array.Radio93646_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                refreshList(lv);
            }
        }
        else {
            // With the manager already busy no new request is made; only a fresh creation
            // recomputes the expandable flag, and refresh progress is shown while an expansion
            // runs.
            if (savedInstanceState == null) {
                playlistExpandable =
                        Playlist.isExpandable(this, R.array.Radio93646_track_types, R.array.Radio93646_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93646_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        // The window manager's default display gives the rotation stored in lastRotation; a null
        // display leaves it at -1.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Each entry's item id is the raw row position, and onContextItemSelected adds listOffset
     * itself, so the offset is applied once. Entries appear only for a valid playlist index, and
     * the ringtone entry needs both its flag and a phone. The cast assumes the menu comes from the
     * list registered in onCreate.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position = info.position + listOffset;

        boolean isMediaFile = false;
        if (playlist != null && playlist.isValidIndex(position)) {
            isMediaFile = true;
        }

        if (isMediaFile) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6,
                        info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                // Without an item the menu keeps the generic title and offers no track info entry.
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhone()) {
                menu.add(1,
                        info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3,
                        info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4,
                        info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids are 0 for the about box, 2 for the track details and 3 for the progress shown
     * while details are fetched. The details view is kept in trackInfoView because onPrepareDialog
     * fills it on each showing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;

            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoDismissListener(this))
                        .create();
                break;

            case 3:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new TrackInfoCancelListener93646(this));
                dialog = pd;
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share provider gets a fresh share intent only when showShareMenu is set; otherwise the
     * share item is removed. The refresh item is kept only when needRefreshAction is true, and a
     * progress request recorded in progressPending before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareMenu) {
            ShareActionProvider provider;

            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                provider = (ShareActionProvider)item.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Picks the text in order: the service's now-playing text, ignored when empty or equal to the
     * no-track placeholder, plus the URL when the item shows its location; else the text for the
     * playlist's current item; else the listening_to string with the action bar title. For
     * example, with no service track and a current index of -1, the action bar title is used.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null) {
                if (title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                    nowPlaying = getString(R.string.listening_to, title);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isLocationShown()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + item.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(item);
        }

        if (nowPlaying.length() == 0) {
            String title = ActionBarHelper.getTitle(Radio93646.this, actionBarTheme);
            nowPlaying = getString(R.string.listening_to, title);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }

    /**
     * Cancels the detail loader and drops the item and service references, then clears the album
     * art drawables before releasing the view reference.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService as = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * A row position plus listOffset gives the playlist index; a negative index is not played.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items not handled here go to ActionBarHelper and then to the default handling. Repeat
     * choices count as handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                handled = true;

                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null,
                            Radio93646.this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            break;

            case R.id.refresh: {
                handled = true;

                // The scroll position is saved first so refreshList can restore it when the
                // manager receiver shows the expanded playlist.
                saveListPosition();

                expandPlaylist();
            }
            break;

            case R.id.share: {
                handled = true;

                startActivity(createShareIntent());
            }
            break;

            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
            }
            break;

            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            }
            break;

            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.OFF, null);
                }
            }
            break;

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
            }
            break;

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    handled = true;
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
            }
            break;

            case R.id.goto_current_track: {
                handled = true;

                if (playlist != null) {
                    AudioService as = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            break;
        }

        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        // Saving the list position here lets refreshList put the list back where it was.
        saveListPosition();

        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled only while showingTrackInfo is set: each optional section (artist, album,
     * year, shoutcast, description) shows its heading, line and text for a non-empty value and
     * hides all three otherwise, and a missing title shows track_has_no_title. Dialog 3 starts the
     * detail loader.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackTitle != null && trackTitle.length() > 0) {
                        tv.setText(trackTitle);
                    }
                    else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View underline = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                underline = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                underline = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                underline = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                underline = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackDescription);
                        tv.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The runnable is posted on the scroll view, so it runs on the UI
                            // thread after this preparation returns.
                            scrollView.post(new ScrollToBottomRunnable(this, scrollView));
                        }
                    }
                }
                else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (underline != null) {
                        underline.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == 3) {
            // Dialog 3 picks a loader by item kind: a live stream fetches remote details from its
            // URL, a non-asset file is loaded from its URL, and an asset is opened as a file
            // descriptor. The task is kept in trackInfoTask so onDestroy can cancel it.
            AudioItem audioItem = trackInfoItem;

            if (audioItem != null) {
                boolean isStream = audioItem.getTrackType().isLiveStream();
                if (isStream) {
                    trackInfoItem = audioItem;
                    RadioMetadataCallbackAlt2 callback = new RadioMetadataCallbackAlt2(this, audioItem);
                    RemoteInfoTask rit = new RemoteInfoTask(callback);
                    trackInfoTask = rit;
                    rit.execute(audioItem.getUrl());
                }
                else {
                    trackInfoItem = audioItem;
                    TrackInfoResultListener callback = new TrackInfoResultListener(this, audioItem);
                    boolean isAsset = audioItem.isAsset();
                    if (!isAsset) {
                        FileLoadTask flt = new FileLoadTask(callback);
                        trackInfoTask = flt;
                        flt.execute(audioItem.getUrl());
                    }
                    else {
                        MediaMetadataTask mt = new MediaMetadataTask(callback);
                        trackInfoTask = mt;
                        try {
                            AssetFileDescriptor afd;
                            String fileName = audioItem.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // A non-empty playlist folder is prefixed to the asset name, so folder
                            // radio and URL a.mp3 open radio/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }
                            afd = getAssets().openFd(fileName);
                            mt.execute(afd);
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the fetch state is cleared and the
                            // update runnable is posted with the item instead of running a task.
                            e.printStackTrace();

                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdateRunnable(this, audioItem));
                            }
                        }
                    }
                }
            }
            else {
                // Without an item nothing is fetched and a failure runnable is posted instead.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result = super.onPrepareOptionsMenu(menu);

        return result;
    }

    /**
     * For an expandable playlist the manager's saved status decides the refresh: EXPANDED starts a
     * new expansion, SAVED reloads the file with a one-day maximum age, and any other status does
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();

            PlaylistStatus status = Radio93646_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Held until onResume, which applies it to the list once.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;

        Object result = super.onRetainNonConfigurationInstance();

        return result;
    }

    /**
     * The details scroll offset is read from the live view only while the dialog is showing;
     * otherwise it is not written and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binding happens only when neither bound nor binding, and each receiver is created and
     * registered only while its field is null, so a repeated onStart does not register twice.
     * updateNowPlaying at the end does nothing until the service is available and plays this
     * playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);

        playerType = PodcastPreferences.getPlayMode(Radio93646.this);

        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null,
                    Radio93646.this, AudioService.class);
            // The bind intent carries the START action and the same player type value that the
            // play button sends.
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93646$AudioServiceReceiver(Radio93646.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93646$SetRingtoneReceiver(Radio93646.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93646$PlaylistManagerReceiver(Radio93646.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Runs after registration so that the display and later broadcasts start from the same
        // state.
        updateNowPlaying();
    }

    /**
     * Writes the playlist to file unless the manager is already saving or expanding, cancels
     * loading, unbinds, unregisters every receiver, drops the title and seek bar views so they are
     * looked up again, and hides the refresh progress.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio93646_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToFile();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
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

        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService as = audioService;
    }

    /**
     * True only when the service is available, a playlist exists and the service's playlist
     * matches it; the receivers and controls use it as their gate.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * The title is written only while the title view reference is null, which after onStop or
     * playTrack forces one rewrite; a position of -1 shows 0:00. While playing, refreshRunnable is
     * posted one second ahead on the time view for each call.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int pos = audioService.getPosition();
                if (pos != -1) {
                    setCurrentTime(TimeFormatter.format(pos));
                } else {
                    setCurrentTime("0:00");
                }

                // keep updating the time every 1 second while playing
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(refreshRunnable, 1000L);
                }
            }
            else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Exactly one of play and pause is visible. For example, isPlaying true while the service
     * plays another playlist still shows play, because playing also requires isPlayingPlaylist.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // show pause only while a track of this playlist is playing
        boolean playing = isPlaying && isPlayingPlaylist();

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
     * Feature flags: ringtone, notification and alarm entries are off, the share entry is on and
     * the share action in the options menu is off; they gate both the context menu entries and
     * their handlers.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean showShareMenu = false;

    boolean unusedFlag;
    boolean albumArtVisible = false;

    /**
     * Asks the manager service to load the saved JSON playlist file with the given maximum age in
     * milliseconds; the manager receiver handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED, the
     * latter by expanding.
     */
    private void loadPlaylist(long expirationMillisecs) {
        Intent loadIntent = new Intent("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.action.LOAD", null,
                this, Radio93646_PlaylistManager.class);
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93646_playlist.json");
        loadIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", expirationMillisecs);
        startService(loadIntent);
    }

    /**
     * Builds a named playlist shell with no tracks set and stores it as the manager's current
     * playlist before starting the expansion with the resource ids of the track arrays, the file
     * name and a save flag. The manager receiver reads that current playlist back on
     * PLAYLIST_EXPANDED. If the builder returns null, a toast is shown and the list is refreshed
     * with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93646_PlaylistManager.class);

        PlaylistExpander builder = new PlaylistExpander(Radio93646.this);
        Playlist p = builder.setName("Radio93646/radio_playlist_462095_378700_93646")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (p != null) {
            Radio93646_PlaylistManager.setCurrentPlaylist(p);

            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93646_track_files);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93646_track_titles);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93646_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93646_track_types);
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93646_playlist.json");
            expandIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            showRefreshProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Creates the adapter on first use and otherwise swaps the playlist into it, then restores the
     * saved list position, row 0 at offset 0 when none is stored. The automatic play check runs
     * once, when both a playlist and a service exist on the first load.
     */
    void refreshList(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93646));
            }
            else {
                PlaylistAdapter pa = (PlaylistAdapter)getListAdapter();
                if (pa != null) {
                    pa.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (firstLoad && playlist != null && audioService != null) {
                boolean matchesPlaylist = playlist.matches(audioService.getPlaylist());

                // && binds tighter than ||, so track 0 plays when the service is idle, whatever
                // its playlist, or when it is active on a different playlist.
                if (audioService.isIdle() || audioService.isActive() && !matchesPlaylist) {
                    playTrack(0);
                }

                firstLoad = false;
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping its current track where possible.
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.checkState();
                // Returns early, leaving the service untouched, when its playlist matches neither
                // the activity's playlist nor the new one.
                if (!current.matches(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }

                    int curIndex = current.getCurrentIndex();
                    // When the service's own index is -1 or points at a different item than the
                    // one playing, the playing item is looked up in the new playlist, first with
                    // indexOf and then by URL; with nothing playing the index stays -1.
                    if (curIndex == -1 || !AudioItem.isSame(current.getItem(curIndex), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            curIndex = newPlaylist.indexOf(audioItem);
                            if (curIndex == -1) {
                                curIndex = newPlaylist.indexOfUri(audioItem.getUrl());
                            }
                        }
                        else {
                            curIndex = -1;
                        }
                    }

                    // An index of -1 or one outside the new playlist leaves its current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(curIndex)) {
                        newPlaylist.setCurrentIndex(curIndex);
                    }
                }

                // The new playlist takes over the service's playback state whenever the service
                // already had a playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * True only when the cache service is available, the URI is non-empty and the path the cache
     * service stores under that URI exists on disk.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Publishes the activity's playlist as the manager's current playlist before starting the SAVE
     * request for the JSON file.
     */
    final void savePlaylistToFile() {
        Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93646.PlaylistManager.action.SAVE", null,
                Radio93646.this, Radio93646_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93646_playlist.json");
        Radio93646_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    /**
     * Stores the first visible row and its pixel offset from the top, 0 when the list has no rows,
     * which refreshList reads back, plus the playlist's playback state name and current index.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View row = getListView().getChildAt(0);
        int top = row == null ? 0 : row.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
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
     * Looks the time view up on first use; with no such view the text is dropped.
     */
    void setCurrentTime(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * statusText is set before the view lookup, so the text reaches the instance state even when
     * the view is missing.
     */
    void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Does nothing while the time view is null; otherwise stops the repeating task and leaves the
     * time view visible.
     */
    void stopBlinking() {
        if (repeatingTask != null && currentTimeView != null) {
            repeatingTask.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking() {
        if (repeatingTask != null) {
            repeatingTask.start();
        }
    }

    /**
     * Looks the seek bar up first if onStop cleared it, then sets it to 0 and the time to 0:00.
     */
    void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * With the refresh item available, the progress view replaces it; otherwise progressPending
     * records the request for onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending request too, so a later menu creation does not show progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Prefers the activity's playlist, then the service, and falls back to SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode pm = null;

        if (pm == null) {
            if (playlist != null) {
                pm = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                pm = audioService.getPlaylistMode();
            }
            else {
                pm = PlaylistMode.SEQUENTIAL;
            }
        }

        return pm;
    }

    /**
     * Requires the list adapter to be set. With an item and a service, the playlist goes to the
     * service with auto-resume off and its play action is started for index; the title view is
     * dropped so updateNowPlaying rewrites the title.
     */
    void playTrack(int index) {
        if (playlist != null) {
            // The index is stored even when no service is available to play it.
            playlist.setCurrentIndex(index);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", index);
            startService(playIntent);

            trackTitleView = null;

            // bind to the service if we are not already bound to it
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Only the three RingtoneManager types have names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String result = null;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return result;
    }

    /**
     * Reports a phone unless the telephony service exists and reports PHONE_TYPE_NONE; a device
     * whose telephony reports NONE gets false, which blocks ringtone setting and hides its menu
     * entry.
     */
    private boolean hasPhone() {
        boolean result;

        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

        return result;
    }
}
