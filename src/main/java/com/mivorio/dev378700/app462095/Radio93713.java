/*
 * Activity that lists a radio playlist with play, pause, stop, previous and next controls, leaving
 * playback to a bound AudioService and downloads to AudioCacheService. onStart binds the audio
 * service and registers three receivers, which write back into package-visible fields; onStop
 * saves the playlist, unbinds, unregisters and drops the cached views. An expandable playlist is
 * loaded or expanded by starting Radio93713_PlaylistManager, whose result arrives by broadcast
 * plus its static current playlist; otherwise the playlist is built directly from resource arrays.
 * A list position plus listOffset gives a playlist index, and the context menu group id chooses
 * the action.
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

public class Radio93713 extends SherlockListActivity implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * -1 means no style has been chosen yet; onCreate fills it from ActionBarHelper, and it later
     * themes the action bar and supplies the fallback share title.
     */
    int actionBarStyle = -1;

    private static ThemeHelper themeHelper = new ThemeHelper();

    private View trackInfoView;
    /**
     * These track-info fields are written to and read from the saved instance state, and
     * onPrepareDialog fills dialog 2 from them.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track whose details dialog 3 is fetching. When non-null it is saved under
     * "GettingTrackInfo", and on recreation it makes onCreate ask for a fresh playlist
     * (expandInterval 0).
     */
    AudioItem pendingTrack;
    /**
     * The running info task; onDestroy cancels it.
     */
    Cancelable currentTask;

    private boolean playlistExpandable;
    boolean showingTrackInfo;
    /**
     * True only when the activity starts without saved state. refreshListView uses it to auto-play
     * track 0 once and then clears it.
     */
    boolean needsInitialLoad;
    boolean blinkVisible;

    /**
     * Added to every list position to get a playlist index, in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * Holds the ListView state from onRestoreInstanceState until onResume applies it and clears
     * it.
     */
    private Parcelable listState;
    private boolean retainingConfig;

    private MenuItem refreshMenuItem;
    /**
     * Remembers that a spinner is wanted while the refresh menu item doesn't exist yet;
     * onCreateOptionsMenu shows the spinner once the item exists.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; set from playlistExpandable and saved
     * across recreation.
     */
    private boolean needRefreshAction;

    private TextView trackTitleView;
    SeekBar seekBar;
    TextView timeCurrentView;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text passed to setTrackTitle, kept even if the view was missing. The receivers compare
     * it with the no_track string, and it is saved and restored.
     */
    String statusText;

    private Radio93713$PlaylistManagerReceiver playlistManagerReceiver;

    CacheStore playlistTracker;

    Playlist playlist;
    AudioService audioService;

    private Toast toast;
    private PlayerType playerType;

    /**
     * With serviceBound, this keeps onStart from binding twice. Both flags are cleared together in
     * onStop after unbinding.
     */
    private boolean serviceStarted;

    /**
     * These five flags are fixed in the constructor. They decide which context menu entries
     * onCreateContextMenu adds, which selections onContextItemSelected acts on, and whether the
     * options menu uses a share provider.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    private boolean shareProviderEnabled;

    boolean cacheStarted;
    boolean serviceBound;
    private Radio93713$AudioServiceReceiver audioServiceReceiver;
    private Radio93713$SetRingtoneReceiver setRingtoneReceiver;
    AudioCacheService audioCacheService;
    boolean serviceBoundCache;

    private CacheRefreshTask93713 loadTask;

    /**
     * Built when the activity is constructed, so posted runnables run on that thread, the UI
     * thread for an activity.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Stays -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;

    private ServiceConnection audioServiceConnection;

    private ServiceConnection cacheServiceConnection;

    /**
     * Wraps Radio93713BlinkTask. The audio receiver starts it on Paused and stops it on Preparing,
     * Playing and Stopped.
     */
    RepeatingTask delayedTask;
    /**
     * Posted on timeCurrentView one second later by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater;

    public Radio93713() {
        toast = null;
        playerType = PlayerType.STREAM;
        ringtoneMenuEnabled = false;
        notificationMenuEnabled = false;
        alarmMenuEnabled = false;
        shareMenuEnabled = true;
        shareProviderEnabled = false;
        cacheStarted = false;
        serviceBound = false;
        serviceStarted = false;
        // The connections and tasks receive this activity at construction, so they exist before
        // onStart binds with audioServiceConnection.
        audioServiceConnection = new RadioPlayerConnectionAlt(this);
        cacheServiceConnection = new Radio93713CacheConnection(this);
        delayedTask = new RepeatingTask(new Radio93713BlinkTask(this));
        progressUpdater = new Radio93713ProgressTask(this);
    }

    /**
     * Builds "title (album, artist, year)" using only the non-empty parts, then appends the URL
     * when the track asks for its location to be shown. Example: title "Song", empty album, artist
     * "Band", year "1999" gives "Song (Band, 1999)". With no title, the text is just the URL, or
     * empty. A null track also gives empty text. The result always goes through the listening_to
     * format string, so callers get that template filled with the built text.
     */
    private String buildNowPlayingText(AudioItem aTrack)
    {
        String nowPlaying = "";

        if (aTrack != null) {
            String trackTitle = aTrack.getTitle();

            if (trackTitle != null && trackTitle.length() > 0) {
                nowPlaying = trackTitle;
                String album = aTrack.getAlbum();
                String artist = aTrack.getArtist();
                String year = aTrack.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = trackTitle + " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }

                // Only reached when the track has a title: a URL is appended after a space, as for
                // a stream whose address should be visible.
                if (aTrack.isLocationShown()) {
                    // Shoutcast
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += aTrack.getUrl();
                }
            }
            else {
                // no title
                String path = aTrack.getUrl();
                if (path == null || path.length() <= 0) {
                    nowPlaying = "";
                }
                else {
                    nowPlaying = aTrack.getUrl();
                }
            }
        }

        return getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Several checks must pass in order before SetRingtoneService is started with the item, the
     * playlist folder and the sound type: external storage mounted, a playlist present, a valid
     * index, a track that isn't a live stream, and a phone when setting a ringtone. Any failed
     * check shows a long toast and returns. The service reports back through broadcasts to
     * SetRingtoneReceiver.
     */
    private void setAsSound(final int aTrackIndex, final int aType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            AudioItem track = null;
            Playlist aPlaylist = playlist;

            if (aPlaylist == null) {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
            else {
                // An out-of-range index leaves track null, which leads to the
                // could-not-get-selected-item toast.
                if (aPlaylist.isValidIndex(aTrackIndex)) {
                    track = aPlaylist.getItem(aTrackIndex);
                }
                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {

                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(aType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        // ringtones require a phone
                        if (! isPhoneAvailable() && aType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", aPlaylist.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", aType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(aType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the ringtone, notification and alarm types have names; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getSoundTypeName(final int aType)
    {
        String typeName;

        switch (aType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + aType);
        }

        return typeName;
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
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:

                    // Play first hands the activity's playlist to the service, then starts the
                    // play action at the playlist's current index, or at 0 with no playlist. The
                    // player-type extra matches the one onStart puts on its bind intent.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                        final Intent intent = new Intent(audioService.getPlayAction(), null,
                                Radio93713.this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ?
                                playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;

                case R.id.pause:

                    // Pause and stop do nothing while no service is bound.
                    if (audioService != null) {
                        startService(new Intent(audioService.getPauseAction(), null,
                                Radio93713.this, audioService.getClass()));
                    }
                    break;

                case R.id.stop:

                    if (audioService != null) {
                        startService(new Intent(audioService.getStopAction(), null,
                                Radio93713.this, audioService.getClass()));
                    }
                    break;

                case R.id.prev:

                    // When the service plays this playlist, it moves to the previous track itself.
                    // Otherwise only the local index moves and the list is redrawn to show it,
                    // without starting playback.
                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getPreviousAction(), null,
                                Radio93713.this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:

                    if (isPlayingThisPlaylist()) {
                        startService(new Intent(audioService.getNextAction(), null,
                                Radio93713.this, audioService.getClass()));
                    }
                    else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle_box:
                    // Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the button toggles
                    // between the two.
                    if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                        setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    }
                    else {
                        setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat_box:

                    // Repeat cycles OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF. With no
                    // playlist the mode counts as OFF, so the first press picks ONE_TRACK.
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
     * The item id carries the list position set in onCreateContextMenu, and the group id selects
     * the action. Example: position 2 with listOffset 0 becomes playlist index 2. An item id equal
     * to INVALID_POSITION, or an unknown group, goes to the superclass. The parameter is the
     * platform MenuItem, not the action bar library's.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem aItem) {
        boolean result = true;
        int index = aItem.getItemId();
        if (index != ListView.INVALID_POSITION) {
            index += listOffset;
            switch (aItem.getGroupId()) {
                case 1:
                    // Groups 1 to 4 act only when the matching enabled flag is set, so a stale
                    // selection can't set a sound that the menu no longer offers.
                    if (ringtoneMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareMenuEnabled) {
                        Intent send = null;
                        if (playlist == null) {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        else {
                            AudioItem aTrack = playlist.getItem(index);
                            if (aTrack == null) {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                            else {
                                // The text goes through the listening_to template, so it is
                                // non-empty whenever that template is; the action bar title is
                                // only the fallback otherwise.
                                String nowPlaying = buildNowPlayingText(aTrack);

                                final String nowListeningTo;
                                if (nowPlaying != null && nowPlaying.length() > 0) {
                                    nowListeningTo = nowPlaying;
                                }
                                else {
                                    nowListeningTo = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
                                            actionBarStyle));
                                }

                                send = new Intent(Intent.ACTION_SEND);
                                send.setType("text/plain");
                                send.putExtra(Intent.EXTRA_TEXT, nowListeningTo);
                            }
                        }
                        if (send != null) {
                            startActivity(send);
                        }
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem aTrack = playlist.getItem(index);
                        if (aTrack != null) {
                            aTrack.getTrackType().isLiveStream();
                            // Remembers the track and opens dialog 3; onPrepareDialog then starts
                            // the metadata task for pendingTrack.
                            pendingTrack = aTrack;
                            showDialog(3);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem aTrack = playlist.getItem(index);
                        // Groups 11 and 12 both download cacheable tracks that aren't live
                        // streams, with autoplay true and false respectively. A bound cache
                        // service is called directly; otherwise a DOWNLOAD intent starts it with
                        // the URL and the autoplay flag.
                        if (aTrack != null && aTrack.isCacheable() && ! aTrack.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(aTrack.getUrl(), false, true);
                            }
                            else {
                                final String FINAL_INTENT_ACTION = "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD";
                                Intent intent = new Intent(FINAL_INTENT_ACTION, null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", aTrack.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem aTrack = playlist.getItem(index);
                        if (aTrack != null && aTrack.isCacheable() && ! aTrack.getTrackType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(aTrack.getUrl(), false, false);
                            }
                            else {
                                final String FINAL_INTENT_ACTION = "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD";
                                Intent intent = new Intent(FINAL_INTENT_ACTION, null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", aTrack.getUrl());
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; without one the selection is
                    // ignored.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem aTrack = playlist.getItem(index);
                        if (aTrack != null) {
                            audioCacheService.cancelDownload(aTrack.getUrl());
                        }
                    }
                    break;

                case 14:

                    playTrack(index);
                    break;

                case 15:

                    playTrack(index);
                    break;

                case 16:
                    // Groups 16 and 17 act only on the track the service is currently on in this
                    // same playlist. They turn off auto-resume before sending pause or stop.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                Radio93713.this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                Radio93713.this, audioService.getClass()));
                    }
                    break;

                // Resets the stored position for the track's key to 0 in the cache service. If it
                // is the service's current track, it also resets the service's position. The list
                // is redrawn only when something was actually reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();
                            changed = true;
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(index), 0);
                            }
                        }
                        else {
                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(index), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem aTrack = playlist.getItem(index);
                        if (aTrack != null) {
                            if (audioCacheService != null) {
                                // Deletes through the bound cache service if there is one,
                                // otherwise through a DELETE intent carrying the track URL.
                                audioCacheService.deleteCachedFile(aTrack.getUrl());
                            }
                            else {
                                final String FINAL_INTENT_ACTION = "com.mivorio.dev378700.app462095.AudioCache.action.DELETE";
                                Intent intent = new Intent(FINAL_INTENT_ACTION, null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", aTrack.getUrl());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(aItem);
                    break;
            }
        }
        else {
            result = super.onContextItemSelected(aItem);
        }
        return result;
    }

    /**
     * Layout comes first, so the control buttons can be found after the stub is inflated. Saved
     * state is restored before the playlist source is chosen, because the track-info flags change
     * how old a saved playlist may be.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // inflate the radio controls into the music controls stub
        ViewStub topStub = (ViewStub) findViewById(R.id.music_controls);
        if (topStub != null) {
            topStub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own root id instead of replacing it.
            topStub.setInflatedId(View.NO_ID);
            final View inflatedControls = topStub.inflate();
            if (inflatedControls == null) {
                topStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView) inflatedControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // If parseColor rejects the value, the exception is swallowed and the
                        // title keeps its layout color.
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex) {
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

        // Use the default action bar style unless one is already set.
        if (actionBarStyle == -1) {
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
        }

        final ListView listView = getListView();

        registerForContextMenu(listView);

        boolean gettingTrackInfo = false;

        if (savedInstanceState != null) {
            // Restore saved state
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                gettingTrackInfo = true;
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            statusText = savedInstanceState.getString("StatusText");
            // Putting the saved title back on screen goes through setTrackTitle, which also stores
            // it again in statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
        }

        needsInitialLoad = savedInstanceState == null;

        // When the manager is idle, an expandable playlist is requested from disk; otherwise a
        // fixed playlist is built from the resource arrays and shown at once. 86400000 ms is 24
        // hours. The limit is 0 while track info is showing or pending, which forces a fresh load.
        if (! Radio93713_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93713_track_types, R.array.Radio93713_track_files);
            if (playlistExpandable) {
                needRefreshAction = playlistExpandable;
                long expandInterval;
                if (showingTrackInfo || gettingTrackInfo) {
                    // don't reuse the saved playlist
                    expandInterval = 0;
                }
                else {
                    // reuse the saved playlist if it is less than 24 hours old
                    expandInterval = 86400000;
                }
                loadPlaylist(expandInterval);
            }
            else {
                playlist = new PlaylistExpander(this)
                        .setName("Radio93713/radio_playlist_462095_378700_93713")
                        .setTracks(this, R.array.Radio93713_track_files, R.array.Radio93713_track_titles,
                                R.array.Radio93713_track_descriptions, R.array.Radio93713_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName()).build();

                refreshListView(listView);
            }
        }
        else {
            // The manager is still busy, so the result will arrive by broadcast. Expandability is
            // recomputed only on a fresh start, because saved state already restored it; a running
            // expansion gets the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio93713_track_types, R.array.Radio93713_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio93713_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        AppInitializer.initialize(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Item ids get the raw list position; onContextItemSelected adds listOffset back when a
        // selection comes in.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        /* pass the ListView item index to menu item identifiers */
        int index = info.position + listOffset;
        final int groupId0 = 0;

        if (playlist != null && playlist.isValidIndex(index)) {

            AudioItem aTrack = playlist.getItem(index);
            if (aTrack != null) {
                menu.setHeaderTitle(aTrack.getTitle());
                // menu.add takes group, item id, order and title; group 6 opens track info, and
                // the value named groupId0 goes in the order slot.
                menu.add(6, info.position, groupId0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs a phone, matching the check in setAsSound.
            if (ringtoneMenuEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, groupId0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, info.position, groupId0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, info.position, groupId0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, groupId0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;

            case 2: // track info

                // The inflated view is kept in trackInfoView, so that onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,new DismissClickListener93713(this))
                        .setOnCancelListener(new DismissCancelListener93713(this))
                        .create();
                break;

            case 3: // getting track info

                ProgressDialog pd = new ProgressDialog(Radio93713.this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling the progress dialog goes to a listener holding this activity.
                pd.setOnCancelListener(new CancelTaskListener93713(this));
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

        // With a share provider, the share intent is built once when the menu is created. Without
        // one, the share item is removed.
        if (shareProviderEnabled) {
            MenuItem sharePort = menu.findItem(R.id.share);
            if (sharePort != null) {
                ShareActionProvider provider = (ShareActionProvider) sharePort.getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    final Intent intent = buildShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for an expandable playlist. A spinner that was requested
        // before the menu existed is applied now.
        if (needRefreshAction) {
            // Get the refresh menu item so that it can be updated (refreshInProgress) later on.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        }
        else {
            // The playlist cannot be refreshed, so remove the standard refresh action.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService aService = audioService;

        // The info task is cancelled with interruption, and references to the service and pending
        // track are dropped.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingTrack = null;
        audioService = null;

        // Both drawables are cleared before the view reference is dropped.
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored, but the superclass still gets the click.
        int index = position + listOffset;
        if (index >= 0) {

            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.refresh:

                // The list position is stored before expanding, so the refreshed list can return
                // to it.
                savePlaybackState();
                expandPlaylist();
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                            Radio93713.this, audioService.getClass()));
                }
                break;

            case R.id.share:
                startActivity(buildShareIntent());
                break;

            case R.id.shuffle_mode_on:

                // The shuffle and repeat entries return handled = false when they act, so
                // ActionBarHelper and the superclass also see them. The repeat entries do nothing
                // without a playlist.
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
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.goto_current_track:

                if (playlist != null) {
                    AudioService aService = audioService;
                }

                // This entry always ends with the no_current_track toast.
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

        // The list position and playback state are saved on every pause, so refreshListView can
        // restore them later.
        savePlaybackState();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2: // track info
                // For artist, album, year, shoutcast and description, the heading, divider and
                // text are shown only when the value is non-empty, and hidden with GONE otherwise.
                // An empty title shows the track_has_no_title text instead.
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        TextView textView;

                        textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                        if (textView != null) {
                            if (trackInfoTitle != null &&trackInfoTitle.length() > 0) {
                                textView.setText(trackInfoTitle);
                            }
                            else {
                                textView.setText(getString(R.string.track_has_no_title));
                            }
                        }

                        final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoArtist);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        final View albumLine = trackInfoView.findViewById(R.id.album_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoAlbum);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        final View yearLine = trackInfoView.findViewById(R.id.year_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoYear);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoShoutcast);
                                textView.setVisibility(View.VISIBLE);
                            }
                        }
                        else {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.GONE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }

                        final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (textView != null) {
                                textView.setText(trackInfoDescription);
                                textView.setVisibility(View.VISIBLE);
                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    // Posting scrolls the view to the top after the new text has
                                    // been laid out.
                                    scrollView.post(new ScrollToTopTask93713(this, scrollView));
                                }
                            }
                        }
                        else {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.GONE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.GONE);
                            }
                            if (textView != null) {
                                textView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                break;

            case 3: // getting track info

                if (pendingTrack != null) {
                    AudioItem track = pendingTrack;

                    // Live streams are queried remotely by URL, assets are read through an asset
                    // file descriptor, and other tracks go to a file task given the URL. Each task
                    // reports to a callback holding this activity and the track.
                    if (track.getTrackType().isLiveStream()) {
                        pendingTrack = track;

                        RadioMetadataCallbackAlt infoCallback = new RadioMetadataCallbackAlt(this, track);
                        currentTask = new RemoteInfoTask(infoCallback);
                        ((RemoteInfoTask) currentTask).execute(track.getUrl());
                    }
                    else {
                        pendingTrack = track;
                        TrackInfoCallback93713 infoCallback = new TrackInfoCallback93713(this, track);
                        if (track.isAsset()) {
                            currentTask = new MediaMetadataTask(infoCallback);
                            AssetFileDescriptor descriptor = null;
                            try {
                                String fromUri = track.getUrl();
                                String path = playlist != null ? playlist.getFolder() : null;

                                // A non-empty playlist folder is put before the asset name.
                                // Example: folder "radio" and URL "a.mp3" open "radio/a.mp3".
                                if (path != null && !"".equals(path)) {
                                    fromUri = path + "/" + fromUri;
                                }

                                descriptor = getAssets().openFd(fromUri);
                                ((MediaMetadataTask) currentTask).execute(descriptor);
                            }
                            catch (IOException ex) {
                                // If the asset can't be opened, the task and pending track are
                                // cleared and the failure is reported through a runnable on the UI
                                // handler.
                                ex.printStackTrace();
                                currentTask = null;
                                pendingTrack = null;
                                if (mainHandler != null) {
                                    // got exception loading track info
                                    mainHandler.post(new TrackInfoRunnable93713(this, track));
                                }
                            }
                        }
                        else {
                            currentTask = new FileLoadTask(infoCallback);
                            ((FileLoadTask) currentTask).execute(track.getUrl());
                        }
                    }
                }
                else {
                    // Dialog 3 shown without a pending track only posts an error toast.
                    if (mainHandler != null) {
                        // no track selected
                        mainHandler.post(new TrackInfoErrorToast93713(this));
                    }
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

        // Only expandable playlists are reloaded: EXPANDED is expanded again, SAVED is reloaded if
        // under 24 hours old, and any other status leaves the playlist alone.
        if (playlistExpandable) {
            // Expand or reload the playlist depending on its last status.

            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93713_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000);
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

        // The list state is applied once and then cleared, so later resumes don't jump back to it.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set during a configuration change and cleared again in onPause.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here must match those read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the track info dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            final View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

        // Player type is read from preferences on each start.
        playerType = PodcastPreferences.getPlayMode(this);

        // Binding is requested only when neither bound nor already requested; serviceStarted marks
        // a bind in progress.
        if (! serviceBound && ! serviceStarted) {
            serviceStarted = true;
            final Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null,
                    Radio93713.this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // and nulls all three, so every start and stop pair registers each one exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93713$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93713$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93713$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Runs last, so the controls reflect a service that is already bound.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only if it is expandable and the manager isn't already saving or
        // expanding, so two writes can't overlap.
        if (playlistExpandable && ! Radio93713_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceStarted = false;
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

        // These cached views are dropped; setTrackTitle and the Stopped case look them up again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService aService = audioService;
    }

    /**
     * Asks the manager to read the saved JSON playlist if it is no older than maxAgeMillis. The
     * outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long maxAgeMillis) {
        final String FINAL_INTENT_ACTION = "com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.action.LOAD";
        Intent intent = new Intent(FINAL_INTENT_ACTION, null,
                this, Radio93713_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93713_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);
        startService(intent);
    }

    void refreshListView(final ListView listView) {
        if (listView != null) {
            // The adapter is created once; later calls only swap in the current playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio93713));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Returns to the first visible row and its pixel offset saved by
                // savePlaybackState, or to row 0 at offset 0 if none were saved.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);

                // Restore saved list position.
                getListView().setSelectionFromTop(listIndex,listTop);
            }

            // Auto-play needs a bound service; if it isn't bound yet, needsInitialLoad stays true
            // for a later call. Track 0 starts when the service is idle, or active on a different
            // playlist.
            if (needsInitialLoad && playlist != null && audioService != null) {
                final boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isActive() && ! playingThisPlaylist)) {
                    playTrack(0);
                }
                needsInitialLoad = false;
            }
        }
    }

    private void savePlaybackState() {
        // Records the first visible position and the top child's pixel offset. Example: row 5
        // scrolled 12 px up saves listIndex 5 and listTop -12. commit writes synchronously.
        int index = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int top = topView == null ? 0 : topView.getTop();

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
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

    final void expandPlaylist() {
        final String FINAL_INTENT_ACTION = "com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.action.EXPAND";
        Intent intent = new Intent(FINAL_INTENT_ACTION, null,
                getApplicationContext(), Radio93713_PlaylistManager.class);
        // The playlist built here has no tracks. The manager fills it from the resource array ids
        // passed below, so it is set as the manager's current playlist before the service starts.
        Playlist aPlaylist = new PlaylistExpander(this)
                .setName("Radio93713/radio_playlist_462095_378700_93713")
                .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (aPlaylist != null) {
            Radio93713_PlaylistManager.setCurrentPlaylist(aPlaylist);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93713_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93713_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93713_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93713_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93713_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        }
        else {
            // If no playlist can be built, a toast is shown and the list is refreshed with the
            // existing playlist.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            refreshListView(getListView());
        }
    }

    /**
     * Precedence: the activity's playlist first, then the bound service's, otherwise SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * The mode is applied to both the activity's and the service's playlist objects, then stored
     * under PLAYLIST_MODE in shared preferences. Menu callers pass a null message, so only the
     * button shows a toast.
     */
    private void setPlaylistMode(PlaylistMode aMode, String aMessage) {

        if (playlist != null) {
            playlist.setPlaylistMode(aMode);
        }

        Playlist aPlaylist = null;
        if (audioService != null) {
            aPlaylist = audioService.getPlaylist();
        }

        if (aPlaylist != null) {
            aPlaylist.setPlaylistMode(aMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", aMode.name());
                editor.commit();
            }
        }

        if (aMessage != null && aMessage.length() > 0) {
            showToast(aMessage);
        }
    }

    /**
     * Same pattern as setPlaylistMode: the mode goes to the service, the activity's playlist and
     * the REPEAT_MODE preference.
     */
    private void setRepeatMode(RepeatMode aMode, String aMessage) {

        AudioService aService = audioService;
        if (aService != null) {
            aService.setRepeatMode(aMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(aMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", aMode.name());
                editor.commit();
            }
        }

        if (aMessage != null && aMessage.length() > 0) {
            showToast(aMessage);
        }
    }

    void playTrack(int position) {

        Playlist aPlaylist = playlist;
        if (aPlaylist != null) {
            // The current index is set first, so the playlist passed to the service already points
            // at the chosen track.
            aPlaylist.setCurrentIndex(position);
        }

        // The track is looked up through the adapter, so the position must be valid in the
        // adapter's playlist.
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null && audioService != null) {
            audioService.setPlaylist(aPlaylist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            final Intent intent = new Intent(audioService.getPlayAction(), null,
                    Radio93713.this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);

            startService(intent);

            // Nulling the title view makes updateNowPlaying look it up and set the new title.
            trackTitleView = null;

            // When not yet bound, the same play intent is used to bind; the connection then takes
            // over. Otherwise the controls are refreshed at once.
            if (! serviceBound) {
                serviceStarted = true;
                bindService(intent, audioServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /*
        Copies the service's current track position into the given playlist
        and hands the playlist to the service.
     */
    void syncWithServicePlaylist(Playlist aPlaylist) {
        // When the service holds an equivalent but separate playlist, its current track index is
        // copied across. If that index is -1, or doesn't point at the service's current item, the
        // item is searched for by identity and then by URL. Example: the service's current track
        // is found at index 5 in the new list, so index 5 becomes current. A playlist that doesn't
        // match returns early and is not handed to the service. Otherwise the service's playback
        // state is copied and the service gets the playlist.
        if (audioService != null && aPlaylist != null) {
            Playlist aServicePlaylist = audioService.getPlaylist();
            if (aServicePlaylist != null) {
                Playlist.checkState();
                // The instance check is against the playlist field; the receivers pass that same
                // field in.
                if (! aServicePlaylist.isSameInstance(playlist)) {
                    if (! aServicePlaylist.matches(aPlaylist)) {
                        return;
                    }
                    int index = aServicePlaylist.getCurrentIndex();
                    if (index == -1 || ! AudioItem.isSame(aServicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem aTrack = audioService.getCurrentItem();
                        if (aTrack != null) {
                            index = aPlaylist.indexOf(aTrack);
                            if (index == -1) {
                                index = aPlaylist.indexOfUri(aTrack.getUrl());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }
                    if (aPlaylist.isValidIndex(index)) {
                        aPlaylist.setCurrentIndex(index);
                    }
                }
                aPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(aPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * The activity's playlist is made the manager's current playlist before SAVE starts, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        final String FINAL_INTENT_ACTION = "com.mivorio.dev378700.app462095.Radio93713.PlaylistManager.action.SAVE";
        Intent intent = new Intent(FINAL_INTENT_ACTION, null,
                this, Radio93713_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93713_playlist.json");
        Radio93713_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void setTrackTitle(String aTitle)
    {
        // statusText is updated even when the view can't be found, so saved state still carries
        // the title.
        statusText = aTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(aTitle);
        }
    }

    void setCurrentTime(String aTitle)
    {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(aTitle);
        }
    }

    final void showRefreshProgress()
    {
        // If the refresh item exists, the spinner is shown now; otherwise refreshInProgress makes
        // onCreateOptionsMenu show it later.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else {
            // The action is not ready yet; show the progress once the menu is created.
            refreshInProgress = true;
        }
    }

    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    final boolean isPlayingThisPlaylist()
    {
        boolean equals = false;
        // False whenever either the service or the playlist is missing.
        if (audioService != null && playlist != null) {
            equals = playlist.matches(audioService.getPlaylist());
        }
        return equals;
    }

    void updatePlayPauseButtons(boolean aEnable)
    {
        // Exactly one of play and pause is visible; pause shows only when enabled and the service
        // is on this playlist.
        boolean releated = aEnable && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (releated) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (releated) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isPhoneAvailable() {

        boolean available = false;

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(
                Context.TELEPHONY_SERVICE);

        // Treated as a phone if there is no telephony manager or the phone type is anything but
        // NONE.
        if (telephonyManager == null || telephonyManager.getPhoneType() !=
                TelephonyManager.PHONE_TYPE_NONE) {

            available = true;
        }

        return available;
    }

    private Intent buildShareIntent() {
        String nowPlaying = "";

        boolean hasTrack = false;
        AudioService aService = audioService;
        if (aService != null && aService.hasCurrentTrack()) hasTrack = true;

        // The share text comes from the service's now-playing text, unless that text is the
        // no_track string, plus the URL when location is shown. Without a service track, the
        // playlist's current item is used. Otherwise it falls back to the listening_to template
        // with the action bar title.
        if (hasTrack) {
            String trackTitle = aService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                nowPlaying += getString(R.string.listening_to, trackTitle);
            }
            AudioItem aTrack = aService.getCurrentItem();
            if (aTrack != null && aTrack.isLocationShown()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += aTrack.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem aTrack = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(aTrack);
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to, ActionBarHelper.getTitle(this, actionBarStyle));
        }

        Intent result = new Intent(Intent.ACTION_SEND);
        result.setType("text/plain");
        result.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return result;
    }

    final void updateNowPlaying()
    {
        AudioService aService = audioService;
        // Only runs when the service is playing this playlist; otherwise the controls are left as
        // they are.
        if (aService != null && isPlayingThisPlaylist()) {
            if (aService.hasCurrentTrack()) {
                // The title is set only after the view reference was reset, by playTrack or
                // onStop, so the receivers' title updates aren't overwritten.
                if (trackTitleView == null) {
                    setTrackTitle(aService.getNowPlayingText());
                }
                int position = aService.getPosition();
                // A position of -1 means none is known and shows "0:00".
                if (position != -1) {
                    setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    setCurrentTime("0:00");
                }

                if (aService.isPlaying()) {
                    TextView timeCurrent = timeCurrentView;
                    if (timeCurrent != null) {
                        // The progress updater is scheduled only if the time view has already been
                        // found.
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            }
            else {
                setCurrentTime("0:00");
            }

            updatePlayPauseButtons(aService.isPlaying());
        }
    }

    private void showToast(String aMessage)
    {
        if (aMessage != null && aMessage.length() > 0) {
            // One Toast is reused, so quick successive messages replace the text instead of
            // queueing.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(aMessage);
                toast.show();
            }
        }
    }

    boolean isCached(String aUri)
    {
        // True only when the cache service is bound, the URI is non-empty and the path stored for
        // that URI exists as a file.
        return audioCacheService != null && aUri != null && aUri.length() > 0
                && new File(audioCacheService.getStringValue(aUri)).exists();
    }

}
