/*
 * Shows a radio playlist in a list and drives playback through a bound AudioService, sending it
 * play, pause, stop, next and previous requests as intents. The playlist is built straight from
 * resource arrays, or, when expandable, requested from the Radio93704_PlaylistManager service,
 * which is asked to load, expand or save a JSON file. Its replies arrive as broadcasts handled by
 * PlaylistManagerReceiver. onStart binds the audio service and registers three receivers, and
 * onStop saves, unbinds and unregisters them. The receivers write back into package-private fields
 * such as playlist, seekBar and statusText. A per-row context menu covers sharing, track info,
 * ringtone-style sounds, caching and per-track play, pause, stop and reset.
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

public class Radio93704 extends SherlockListActivity implements View.OnClickListener
{
    private static boolean sFirstRun = true;

    /**
     * The playlist shown in the list; receivers and the manager replace it, and whether it matches
     * the service's playlist decides if buttons and broadcasts act on the service.
     */
    Playlist playlist;
    CacheStore loadTask;
    /**
     * True when the resource arrays describe a playlist that must go through the manager; it
     * decides loading in onCreate, reloading in onRestart and saving in onStop, and is kept in the
     * saved state.
     */
    private boolean playlistExpandable;
    private boolean retainingInstance;
    /**
     * List scroll state written in onSaveInstanceState, read in onRestoreInstanceState and applied
     * once in onResume, after which it is cleared.
     */
    private Parcelable listState;
    /**
     * True only on a fresh start without saved state; refreshList uses it to consider auto-play
     * once and then clears it.
     */
    boolean firstLoad;
    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper, and it is reused for
     * action bar styling and the fallback share title.
     */
    int themeId = -1;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * A single toast reused by showToast, so a new message replaces the text of the one on screen
     * instead of queueing another.
     */
    private Toast toast = null;
    /**
     * Playback service; null until connected and set back to null in onDestroy, so its uses are
     * null-checked or guarded by isPlayingPlaylist.
     */
    AudioService audioService;
    boolean audioCacheBound;
    /**
     * Cache service when bound; while it is null, cache actions fall back to sending intents to
     * AudioCacheService.
     */
    AudioCacheService audioCacheService;
    /**
     * Together with bindRequested this keeps onStart from binding twice: bindRequested is set when
     * a bind is issued, and onStop resets both after unbinding.
     */
    boolean isServiceBound = false;
    private boolean bindRequested = false;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Looked up lazily by setTrackTitle; set to null in onStop and playTrack, and updatePlaybackUi
     * rewrites the title only while it is null.
     */
    private TextView trackTitleView;
    /**
     * Shared with AudioServiceReceiver, which looks it up itself when needed; set to null in
     * onStop.
     */
    SeekBar seekBar;
    private ImageView albumArtView;
    /**
     * These flags gate both which entries onCreateContextMenu adds and whether
     * onContextItemSelected acts on them; of the four, only shareAllowed starts true.
     */
    private boolean ringtoneAllowed = false;
    private boolean notificationAllowed = false;
    private boolean alarmAllowed = false;
    private boolean shareAllowed = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of attaching a
     * ShareActionProvider to it.
     */
    private boolean shareMenuVisible = false;
    /**
     * True while track details are on screen; restored from saved state, and together with a
     * pending request it makes onCreate ask for a playlist of age 0.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Scroll offset of the info dialog's scroll view, written in onSaveInstanceState and read back
     * in onCreate.
     */
    int trackInfoScrollY;

    // Receivers get broadcasts from the service

    private Radio93704$AudioServiceReceiver audioServiceReceiver;
    /**
     * The running track-info task; replaced each time dialog 3 is prepared and cancelled in
     * onDestroy.
     */
    Cancelable trackTask;
    /**
     * Item whose details are being fetched; saved as a Parcelable, so a recreated activity knows a
     * request was under way.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * Fetched details shown by dialog 2; a null or empty value hides that section, except the
     * title, which falls back to a placeholder string.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private Radio93704$SetRingtoneReceiver setRingtoneReceiver;

    private Radio93704$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Refresh action item, kept only when needRefreshAction left it in the menu; while it is null,
     * showRefreshProgress defers through progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the refresh item existed; onCreateOptionsMenu
     * applies it, and it survives recreation.
     */
    private boolean progressPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu; it is set when
     * the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean blinkVisible = false;
    /**
     * Posts follow-up runnables onto the UI thread when onPrepareDialog cannot start a track-info
     * fetch.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation captured at the end of onCreate; stays -1 when no default display is
     * returned.
     */
    private int rotation = -1;
    /**
     * Cancelled and cleared in onStop.
     */
    private BackgroundTask backgroundTask;

    // Responds to connection/disconnection with the music service

    private ServiceConnection audioConnection = new PlayerServiceConnection2(this);

    // Responds to connection/disconnection with the cache service
    private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

    /**
     * Added to list positions to turn them into playlist indexes in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * Started by the receivers while playback is paused and stopped in the preparing, playing and
     * stopped states.
     */
    RepeatingTask positionTicker = new RepeatingTask(new TickerCallback(this));
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new PositionUpdater2(this);

    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
     * string before the title is cleared.
     */
    String statusText;
    /**
     * Looked up lazily by setTimeText; the receivers make it visible when they stop the ticker.
     */
    TextView timeCurrentView;



    /**
     * Builds share text for one item: its title, then the non-empty values among year, album and
     * artist in parentheses, then its URL when the item shows its location. A titleless item uses
     * its URL instead. For title "Song", year "1999", no album and artist "Band" the name is "Song
     * (1999, Band)". That name is placed into the listening_to format string, so a null item still
     * yields that string, with an empty name.
     */
    private String describeItem(AudioItem item)
    {
        String name = "";

        if (item != null)
        {
            name = item.getTitle();

            if (name != null && name.length() > 0)
            {
                String album, artist;

                // The variable named title holds the item's year, so the year leads inside the
                // parentheses.
                String title = item.getYear();
                album = item.getAlbum();
                artist = item.getArtist();

                boolean hasTitle = title != null && title.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;

                // The opening parenthesis is added only when at least one part exists, and parts
                // are joined with ", " in the order year, album, artist.
                if (hasTitle || hasAlbum || hasArtist)
                {
                    name += " (";

                    if (hasTitle)
                    {
                        name += title;

                        if (hasAlbum)
                        {
                            name += ", " + album;
                        }

                        if (hasArtist)
                        {
                            name += ", " + artist;
                        }
                    }
                    else if (hasAlbum)
                    {
                        name += album;

                        if (hasArtist)
                        {
                            name += ", " + artist;
                        }
                    }
                    else if (hasArtist)
                    {
                        name += artist;
                    }

                    name += ")";
                }

                // The URL is appended only for titled items, with a space when text precedes it.
                if (item.isLocationShown())
                {
                    if (name.length() > 0)
                    {
                        name += " ";
                    }

                    name += item.getUrl();
                }
            }
            else
            {
                // Without a title the URL becomes the whole name; if it is empty too, the name
                // stays empty.
                String uri = item.getUrl();

                if (uri != null && uri.length() > 0)
                {
                    name = item.getUrl();
                }
                else
                {
                    name = "";
                }
            }
        }

        return getString(R.string.listening_to, name);
    }

    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The lifecycle helper sees the back press before the default handling finishes the
        // activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    // Called when buttons are clicked

    @Override
    public void onClick(View v)
    {
        // Dispatches the control buttons by view id; a null view is ignored.
        if (v != null)
        {
            int id = v.getId();

            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    // The service first receives this activity's playlist and refreshes it, so
                    // play targets this list. The track sent is the playlist's current index, or 0
                    // without a playlist, and player type 3 matches the value sent when binding in
                    // onStart.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());

                    int track = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", track);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
            }
            else if (id == R.id.prev)
            {
                // When the service holds this playlist the request goes to it; otherwise only the
                // activity's own current index moves and the list is redrawn, and with no playlist
                // at all a toast is shown.
                if (isPlayingPlaylist())
                {
                    // The "prev" button moves one track closer to the
                    // first track.

                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next)
            {
                // Same split as prev; the local move is recorded as a manual advance.
                if (isPlayingPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());

                    startService(intent);
                }
                else if (playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL, each with a toast naming the new state.
                PlaylistMode mode = getPlaylistMode();

                if (mode == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist
                // the cycle starts from OFF, so the first tap gives ONE_TRACK.
                RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

                switch (mode)
                {
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    // Called when a context menu item is selected

    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        // Menu items carry the list position as their id (set in onCreateContextMenu) and the
        // action as their group id; an item id of -1 goes to the superclass.
        boolean handled = false;
        int itemNumber = menuItem.getItemId();

        if (itemNumber != -1)
        {
            // For example, with listOffset 2 and item id 3 the action targets playlist index 5.
            int index = listOffset + itemNumber;
            String text;
            Intent intent;

            // Handled groups fall through to handled = true; an unknown group returns the
            // superclass result directly.
            switch (menuItem.getGroupId())
            {
                case 1: // Ringtone
                    // Each sound group acts only when its flag allows it, and passes the matching
                    // RingtoneManager type to setAsSound.
                    if (ringtoneAllowed)
                    {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }

                    break;

                case 2: // Notification sound
                    if (notificationAllowed)
                    {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }

                    break;

                case 3: // Alarm sound
                    if (alarmAllowed)
                    {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }

                    break;

                case 4: // Share
                    // Sharing sends the describeItem text as plain text through ACTION_SEND, or
                    // the listening_to string with the app title when that text is empty; a
                    // missing item or playlist shows an error toast and no activity is started.
                    if (shareAllowed)
                    {
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(index);

                            if (item != null)
                            {
                                text = describeItem(item);

                                if (text.length() == 0)
                                {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                            }
                            else
                            {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            intent = null;
                        }

                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }

                    break;

                case 6: // Get track info
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);
                        if (item != null)
                        {
                            boolean isRemote = item.getTrackType().isLiveStream();
                            // Only records the item and opens progress dialog 3; onPrepareDialog
                            // then starts the fetch for the recorded item.
                            pendingTrackInfoItem = item;
                            showDialog(3);
                        }
                    }

                    break;

                case 11: // Cache track and play it
                    // Downloads only cacheable items that are not live streams. A bound cache
                    // service is called directly; otherwise a DOWNLOAD intent with FROM_URI and
                    // AUTOPLAY true starts the cache service. The last startDownload argument
                    // mirrors that AUTOPLAY value.
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);

                        if (item != null && item.isCacheable())
                        {
                            boolean isRemote = item.getTrackType().isLiveStream();

                            if (!isRemote)
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(item.getUrl(),
                                            false, true);
                                }
                                else
                                {
                                    // Not bound to the cache service

                                    intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);

                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }

                    break;

                case 12: // Cache track without playing it
                    // Same as group 11, but with false in both the direct call and the AUTOPLAY
                    // extra.
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);

                        if (item != null && item.isCacheable())
                        {
                            boolean isRemote = item.getTrackType().isLiveStream();

                            if (!isRemote)
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.startDownload(item.getUrl(),
                                            false, false);
                                }
                                else
                                {
                                    // Not bound to the cache service

                                    intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);

                                    intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                    intent.putExtra(
                                            "com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            false);

                                    startService(intent);
                                }
                            }
                        }
                    }

                    break;

                case 13: // Stop caching track
                    // Cancelling needs a bound cache service; without one nothing is sent.
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem item = playlist.getItem(index);

                        if (item != null)
                        {
                            audioCacheService.cancelDownload(item.getUrl());
                        }
                    }

                    break;

                case 14: // Play track
                    playTrack(index);
                    break;

                case 15: // Play track
                    playTrack(index);
                    break;

                case 16: // Pause track if it is the current track
                    // Pauses only when the activity's playlist matches the service's and the
                    // chosen index is its current one; auto-resume is switched off before the
                    // pause request is sent.
                    if (audioService != null && playlist != null)
                    {
                        Playlist p = audioService.getPlaylist();
                        boolean changed = false;

                        if (playlist.matches(p))
                        {
                            // This is the current playlist.  See if this is the
                            // selected item or just another track on the playlist.

                            if (playlist.isCurrentIndex(index))
                            {
                                changed = true;
                            }
                        }

                        if (changed)
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());

                            startService(intent);
                        }
                    }

                    break;

                case 17: // Stop track if it is the current track
                    // Same rule as group 16, ending with a stop request instead.
                    if (audioService != null && playlist != null)
                    {
                        Playlist p = audioService.getPlaylist();
                        boolean changed = false;

                        if (playlist.matches(p))
                        {
                            // This is the current playlist.  See if this is the
                            // selected item or just another track on the playlist.

                            if (playlist.isCurrentIndex(index))
                            {
                                changed = true;
                            }
                        }

                        if (changed)
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);

                            intent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());

                            startService(intent);
                        }
                    }

                    break;

                case 18: // Reset track
                    // Resetting the current track also resets the service's position. Either
                    // branch stores 0 under the item's key in the cache service when it is bound.
                    // The list is redrawn after either branch; a non-current track with no bound
                    // cache service is left untouched.
                    if (audioService != null && playlist != null)
                    {
                        Playlist p = audioService.getPlaylist();
                        boolean changed = false;
                        boolean reload = false;

                        if (playlist.matches(p))
                        {
                            // This is the current playlist.  See if this is the
                            // selected item or just another track on the playlist.

                            if (playlist.isCurrentIndex(index))
                            {
                                changed = true;
                            }
                        }

                        if (changed)
                        {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if (audioCacheService != null)
                            {
                                audioCacheService.putInt(
                                        playlist.getItemKey(index), 0);
                            }

                            reload = true;
                        }
                        else if (audioCacheService != null)
                        {
                            audioCacheService.putInt(
                                    playlist.getItemKey(index), 0);

                            reload = true;
                        }

                        if (reload)
                        {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;

                case 19: // Delete cached track
                    // Deletion goes to the bound cache service, or is sent as a DELETE intent with
                    // FROM_URI when it is unbound.
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(index);

                        if (item != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(item.getUrl());
                            }
                            else
                            {
                                // Not bound to the cache service

                                intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);

                                intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item.getUrl());
                                startService(intent);
                            }
                        }
                    }

                    break;

                default:
                    return super.onContextItemSelected(menuItem);
            }

            // Reached from every handled group, so the event counts as consumed even when a flag
            // or playlist check skipped the action.
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }


    // Called when the activity is created

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The control bar is inflated into the music_controls stub using the radio_controls
        // layout.
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated layout keeps its own root id.
            stub.setInflatedId(-1);
            View view = stub.inflate();

            if (view == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView)
                        view.findViewById(R.id.track_title);

                if (textView != null)
                {
                    // If the colour string is rejected, the title keeps the colour from its
                    // layout.
                    try
                    {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {}
                }
            }
        }

        // Each button is looked up once and routed to onClick.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }

        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        // Only the -1 sentinel triggers a lookup.
        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.getResourceId(this, "button_grid"));

            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        boolean trackInfoActive = false;

        // Reads back what onSaveInstanceState wrote; the keys here must match the ones used there.
        if (savedInstanceState != null)
        {
            // See if the user was getting or viewing a file's details before
            // the activity was destroyed.

            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // A saved pending item also counts as active track info, which later makes the
            // playlist request use age 0.
            trackInfoActive = showingTrackInfo;
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrackInfoItem != null)
            {
                trackInfoActive = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // Restores both the title line and statusText.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // True only without saved state, which is what lets refreshList consider auto-play.
        firstLoad = savedInstanceState == null;

        // When the manager is idle the playlist is loaded or built now; while it is busy, its
        // later broadcast to PlaylistManagerReceiver supplies the playlist.
        if (!Radio93704_PlaylistManager.isLoadingOrExpanding(this))
        {
            // See if the playlist can be expanded.

            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Radio93704_track_types,
                    R.array.Radio93704_track_files);

            if (playlistExpandable)
            {
                // The Refresh menu should be available.

                needRefreshAction = true;

                // Allow a saved playlist up to 24 hours old, or none when
                // track info is being shown or fetched.

                long loadMilliseconds;

                if (!showingTrackInfo && !trackInfoActive)
                {
                    loadMilliseconds = 24 * 60 * 60 * 1000;
                }
                else
                {
                    loadMilliseconds = 0;
                }

                // PlaylistManagerReceiver handles the replies: PLAYLIST_LOADED installs the
                // playlist, and PLAYLIST_NOT_LOADED starts an expansion.
                loadPlaylist(loadMilliseconds);
            }
            else
            {
                // Build the playlist from the resource lists.

                PlaylistExpander expander = new PlaylistExpander(this);
                // expandPlaylist uses the same name.
                expander.setName("Radio93704/radio_playlist_462095_378700_93704");
                expander.setTracks(this, R.array.Radio93704_track_files,
                        R.array.Radio93704_track_titles,
                        R.array.Radio93704_track_descriptions,
                        R.array.Radio93704_track_types);

                expander.setSource(PlaylistSource.AUTOMATIC);
                expander.setPlaylistMode(getPlaylistMode());
                expander.setRepeatMode(RepeatMode.OFF);
                expander.setOwner(this.getClass().getName());
                // Built synchronously from the resource arrays, so the list is filled at once,
                // with no manager request and no save.
                playlist = expander.build();
                refreshList(listView);
            }
        }
        else
        {
            // On recreation the expandable flag came from saved state, so it is recomputed only on
            // a fresh start.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio93704_track_types,
                        R.array.Radio93704_track_files);

                needRefreshAction = playlistExpandable;
            }

            if (Radio93704_PlaylistManager.isExpanding(this))
            {
                // Before the menu exists this only sets progressPending; onCreateOptionsMenu then
                // shows the spinner.
                showRefreshProgress();
            }
        }

        // Request music volume button control

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        WindowManager wm = (WindowManager) getSystemService(
                Context.WINDOW_SERVICE);

        // rotation stays -1 when no default display is returned.
        Display d = wm.getDefaultDisplay();

        if (d != null)
        {
            rotation = d.getRotation();
        }
    }

    // Called when a context menu is opened

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast relies on the menu coming from the list registered for context menus in
        // onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // index is used only for the checks here; the items store the raw position, and
        // onContextItemSelected adds listOffset again.
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index))
        {
            // This is a valid track index

            AudioItem item = playlist.getItem(index);

            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // These group ids must match the cases in onContextItemSelected: 6 track info, 1
                // ringtone, 2 notification, 3 alarm, 4 share.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, matching the check in setAsSound.
            if (ringtoneAllowed && hasPhone())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationAllowed)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmAllowed)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareAllowed)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    // Creates dialogs used by this activity

    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Dialog ids are 0 for about, 2 for track details and 3 for fetch progress; others go to
        // the superclass. Contents for 2 and 3 are filled in onPrepareDialog, which runs on every
        // show.
        Dialog dialog;

        switch (id)
        {
            case 0:
                dialog = AboutDialogFactory.create(this);
                break;

            case 2:
                // Track information

                LayoutInflater inflater = LayoutInflater.from(this);
                // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach
                // the dialog's fields and scroll view.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new OkListener(this))
                    .setOnCancelListener(new DismissListener(this));

                dialog = builder.create();
                break;

            case 3: // Showing a progress dialog

                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener4(this));
                dialog = progressDialog;

                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    // Called when it is time to create the options menu

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The radio menu is inflated first, so the share item is handled before the default menu
        // adds the refresh item.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (shareMenuVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null)
            {
                ShareActionProvider actionProvider = (ShareActionProvider)
                        shareItem.getActionProvider();

                if (actionProvider != null)
                {
                    // The provider keeps its own share history file and receives the same intent
                    // that the share item would start.
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // Make sure we don't display the refresh icon when it is not needed.

        if (needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // A spinner requested before the menu existed is shown now that refreshMenuItem is
            // set.
            if (progressPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    // Called when the activity is being destroyed

    @Override
    protected void onDestroy()
    {
        // Cancels any track-info fetch and drops references to the service, the pending item and
        // the album art drawables; the service itself is unbound in onStop.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;

        if (trackTask != null)
        {
            trackTask.cancel(true);
            trackTask = null;
        }

        pendingTrackInfoItem = null;
        this.audioService = null;

        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    // Called when an item in the track list is clicked

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // List positions become playlist indexes by adding listOffset; negative results are
        // ignored, but the superclass still sees the click.
        int index = listOffset + position;

        if (index >= 0)
        {
            playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    // Called when a menu item is selected

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        boolean handled = false;

        // Returning true ends handling here; cases that leave handled false are passed to
        // ActionBarHelper and then to the superclass.
        switch (menuItem.getItemId())
        {
            case R.id.stop: // Stop play list
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());

                    startService(intent);
                }

                handled = true;
                break;

            case R.id.refresh: // Refresh playlist
                // The list position is saved first so refreshList can restore it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share: // Share what we are listening to
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                // Shuffle changes are applied silently (message null) but still reported as
                // unhandled, so the helper and superclass see them too.
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }

                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }

                break;

            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService audioService = this.audioService;
                }

                // This item always ends with the no-current-track toast.
                Toast.makeText(this,
                        R.string.no_current_track,
                        Toast.LENGTH_LONG).show();

                handled = true;
                break;
        }

        if (handled)
        {
            return true;
        }
        else
        {
            return ActionBarHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
        }
    }

    // Called when the activity is paused

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position goes to preferences on every pause so refreshList can restore it
        // later.
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills each section of the info view. A non-empty value shows its heading,
        // divider line and text; a null or empty one hides all three.
        if (id == 2)
        {
            // Show the track information dialog

            if (showingTrackInfo && trackInfoView != null)
            {
                TextView textView = (TextView) trackInfoView.findViewById(
                        R.id.title_text);

                if (textView != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        textView.setText(trackInfoTitle);
                    }
                    else
                    {
                        // A missing title shows a placeholder instead of hiding the row.
                        textView.setText(getString(R.string.track_has_no_title));
                    }

                    textView = null;
                }

                View headerView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                        textView = null;
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                        textView = null;
                    }
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                        textView = null;
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                        textView = null;
                    }
                }

                // Release year

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                        textView = null;
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                        textView = null;
                    }
                }

                // Shoutcast information

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                        textView = null;
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                        textView = null;
                    }
                }

                // Description

                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.VISIBLE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.VISIBLE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null)
                        {
                            // The runnable goes onto the scroll view's message queue, so it runs
                            // after the description text has been set.
                            scrollView.post(new ScrollToEndRunnable2(this, scrollView));
                        }
                    }
                }
                else
                {
                    if (headerView != null)
                    {
                        headerView.setVisibility(View.GONE);
                        headerView = null;
                    }

                    if (lineView != null)
                    {
                        lineView.setVisibility(View.GONE);
                        lineView = null;
                    }

                    if (textView != null)
                    {
                        textView.setVisibility(View.GONE);
                        textView = null;
                    }
                }
            }
        }
        else if (id == 3)
        {
            // Show the progress dialog while getting track information

            AudioItem item = pendingTrackInfoItem;

            // Dialog 3 starts the fetch for pendingTrackInfoItem, choosing the task by item kind;
            // each task reports through a callback that holds the item.
            if (item != null)
            {
                if (item.getTrackType().isLiveStream())
                {
                    // Get remote track information

                    pendingTrackInfoItem = item;
                    PlayerMetadataCallback callback = new PlayerMetadataCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    this.trackTask = task;
                    // Live-stream items are queried remotely by URL.
                    task.execute(new String[] { item.getUrl() });
                }
                else
                {
                    // Get local track information

                    pendingTrackInfoItem = item;
                    TrackLoadCallback callback = new TrackLoadCallback(this, item);

                    if (item.isAsset())
                    {
                        // A media file asset

                        MediaMetadataTask task;

                        task = new MediaMetadataTask(callback);
                        trackTask = task;

                        try
                        {
                            String uri = item.getUrl();
                            // Assets live under the playlist folder when one is set; with folder
                            // "radio" and URL "one.mp3" the asset opened is "radio/one.mp3".
                            String path = playlist != null ? playlist.getFolder() : null;

                            if (path != null && !"".equals(path))
                            {
                                uri = path + "/" + uri;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(uri);
                            task.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened the fetch is abandoned: the task and
                            // pending item are cleared, and a runnable for the item is posted to
                            // the UI thread instead.
                            e.printStackTrace();

                            trackTask = null;
                            pendingTrackInfoItem = null;

                            if (uiHandler != null)
                            {
                                uiHandler.post(new ShowTrackInfoRunnable2(this, item));
                            }
                        }
                    }
                    else
                    {
                        // An ordinary file

                        FileLoadTask task = new FileLoadTask(callback);
                        trackTask = task;
                        // Ordinary files are read by their URL.
                        task.execute(new String[] { item.getUrl() });
                    }
                }
            }
            else
            {
                // No track was selected

                if (uiHandler != null)
                {
                    // With no pending item an error runnable is posted and no task is started.
                    uiHandler.post(new ShowPlaylistErrorRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    // Called when a stopped activity starts running again

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only expandable playlists are re-synchronised. The manager's stored status decides
        // whether to expand again or reload a saved copy up to one day old (86,400,000 ms); other
        // statuses do nothing.
        if (playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93704_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    // Called when the activity's state needs to be restored

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            // Cleared so later resumes do not jump back to this position.
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    // Called before the activity is killed to allow the state to be saved

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        // Save the list view state in case the activity is killed and
        // restored

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // A pending item is written only when present; onCreate treats its presence as an active
        // track-info request.
        if (pendingTrackInfoItem != null)
        {
            savedInstanceState.putParcelable("GettingTrackInfo",
                    pendingTrackInfoItem);
        }

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null)
            {
                // The offset is refreshed only while the dialog view exists; otherwise no offset
                // is written.
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    // Called when the activity becomes visible

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        // Re-read from PodcastPreferences on each start.
        playerType = PodcastPreferences.getPlayMode(this);

        // Binds once per start/stop cycle: bindRequested blocks a second request while a
        // connection is pending, and onStop resets both flags.
        if (!isServiceBound)
        {
            if (!bindRequested)
            {
                bindRequested = true;

                Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null,
                        this, AudioService.class);

                // Player type 3 is the same value sent with play requests in onClick.
                intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
        }

        // Register to pick up notifications from the playback service

        if (audioServiceReceiver == null)
        {
            // Each receiver is created and registered only while its field is null; onStop
            // unregisters them and clears the fields, so each start registers them afresh.
            IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93704$AudioServiceReceiver(this);

            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Pick up notifications when setting the ringtone

        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93704$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Pick up messages from the service that manages the loading and
        // expanding of playlists

        if (playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio93704$PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the controls up to date in case the service is already connected.
        updatePlaybackUi();
    }

    // Called when the activity stops being visible

    @Override
    protected void onStop()
    {
        super.onStop();

        // An expandable playlist is saved unless the manager is already saving or expanding it.
        if (playlistExpandable && !Radio93704_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        if (backgroundTask != null)
        {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Disconnect from the music player service

        if (isServiceBound)
        {
            // Unbinding only happens when isServiceBound is true; both flags are then reset so the
            // next onStart binds again.
            unbindService(audioConnection);
            isServiceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The cached views are dropped so they are looked up again; a null trackTitleView also
        // lets updatePlaybackUi rewrite the title.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressPending, so a deferred spinner is not carried into the next start.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioService = this.audioService;
    }

    /**
     * Validates, then delegates to SetRingtoneService. External storage must be mounted, the index
     * valid and the item not a live stream, and a ringtone also needs a phone. Each failure shows
     * a toast. On success the item, the playlist folder and the RingtoneManager type go to the
     * service, and SetRingtoneReceiver listens for its RINGTONE_SET and ERROR broadcasts.
     */
    private void setAsSound(int trackIndex, int type)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                // Get the item at the given index on the playlist

                AudioItem item = playlist.isValidIndex(trackIndex) ?
                        playlist.getItem(trackIndex) : null;

                if (item != null)
                {
                    boolean isLiveStream = item.getTrackType().isLiveStream();

                    if (isLiveStream)
                    {
                        // getSoundTypeName accepts only the three RingtoneManager types that
                        // onContextItemSelected passes here.
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // Let the ringtone service set the sound.

                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // The external storage card is not currently available
            // and so we cannot save a file to it
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                        getSoundTypeName(type)),
                        Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to expand the playlist from the track resource arrays and to save
     * it afterwards. A playlist with this activity's name, source and modes is built first and
     * published through setCurrentPlaylist. PlaylistManagerReceiver handles the PLAYLIST_EXPANDED
     * reply and hides the spinner.
     */
    final void expandPlaylist()
    {
        Intent intent;
        intent = new Intent("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93704_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        expander.setName("Radio93704/radio_playlist_462095_378700_93704");
        expander.setSource(PlaylistSource.AUTOMATIC);
        expander.setPlaylistMode(getPlaylistMode());
        // Repeat mode is reset to OFF here, as the receiver also does when it installs the result.
        expander.setRepeatMode(RepeatMode.OFF);
        expander.setOwner(this.getClass().getName());
        Playlist playlist = expander.build();

        if (playlist != null)
        {
            // The expanded playlist is ready to use

            Radio93704_PlaylistManager.setCurrentPlaylist(playlist);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio93704_track_files);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio93704_track_titles);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio93704_track_descriptions);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio93704_track_types);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                    "Radio93704_playlist.json");

            // Uses the same JSON file name as loadPlaylist and savePlaylist.
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status, or until onStop hides it.
            showRefreshProgress();
        }
        else
        {
            // Expander failed - report a message and go back to using the
            // current playlist

            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            // When the build fails, the current playlist is redrawn and no request is sent.
            refreshList(getListView());
        }
    }

    /**
     * Maps a RingtoneManager type to its display name; any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type)
    {
        String name;

        switch (type)
        {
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
     * Takes the mode from the activity's playlist, else from the service, else SEQUENTIAL. The
     * receivers call it before replacing the playlist, so a loaded playlist keeps the previous
     * one's mode.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;

        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * A missing TelephonyManager counts as a phone, so only a device that reports PHONE_TYPE_NONE
     * is treated as having none.
     */
    private boolean hasPhone()
    {
        TelephonyManager manager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);

        return manager == null ||
                manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Asks the manager to load the saved playlist file if it is no older than maxAgeMillis;
     * PlaylistManagerReceiver handles both the loaded and the not-loaded replies.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent;
        intent = new Intent("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.action.LOAD", null, this,
                Radio93704_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93704_playlist.json");

        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Makes trackIndex current, then, if the adapter has an item at that position and the service
     * is known, hands over the playlist and sends a play request for that index.
     */
    void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }

        // If the selected item is actually a track, attempt to play it

        if (((AudioItem) getListAdapter().getItem(trackIndex)) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-resume is switched off before a fresh play request, as in the pause, stop and
            // reset context actions.
            audioService.setAutoResume(false);

            // Feed track data to the service

            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());

            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Clearing the cached title view lets updatePlaybackUi refresh the title from the
            // service.
            trackTitleView = null;

            // Connect to the service if not already bound.

            if (!isServiceBound)
            {
                bindRequested = true;
                // When not yet bound, the play intent doubles as the bind intent.
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            }
            else
            {
                // The service is already bound, so update the UI.

                updatePlaybackUi();
            }
        }
    }

    // Checks whether the track has been downloaded to the cache

    boolean isTrackCached(String uri)
    {
        // The cache service maps a URI to a local path, and the track counts as cached only if
        // that file exists; with no bound service or an empty URI the answer is false.
        return audioCacheService != null && uri != null && uri.length() > 0 &&
                new File(audioCacheService.getStringValue(uri)).exists();
    }

    private void saveListPosition()
    {
        // Save the list's position and selection
        int index = getListView().getFirstVisiblePosition();
        // top is the pixel offset of the first visible row, negative when that row is partly
        // scrolled off. With row 12 first and 30 px hidden, 12 and -30 are saved, and refreshList
        // passes them to setSelectionFromTop.
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;

        if (editor != null)
        {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);

            if (playlist != null)
            {
                // The playback state name and current track index are stored alongside the scroll
                // position.
                editor.putString("playerState", playlist.getPlaybackState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            // commit writes the values synchronously before returning.
            editor.commit();
        }
    }

    void setTimeText(String timeText)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView) findViewById(
                    R.id.time_current);
        }

        if (timeCurrentView != null)
        {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * Chooses the share text in order. First comes the service's now-playing text when it has a
     * current track, ignoring the no-track placeholder, plus the URL if the item shows its
     * location. Next is describeItem for the playlist's current item. Last is the listening_to
     * string with the app title.
     */
    private Intent createShareIntent()
    {
        String text = "";

        if (audioService != null && audioService.hasCurrentTrack())
        {
            // The player has been started.

            String nowPlaying = audioService.getNowPlayingText();

            if (nowPlaying != null && nowPlaying.length() > 0 &&
                    !nowPlaying.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlaying);
            }

            // Append the track's URI if it should be shared.

            AudioItem item = audioService.getCurrentItem();

            if (item != null && item.isLocationShown())
            {
                if (text.length() > 0)
                {
                    text += " ";
                }

                text += item.getUrl();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1)
        {
            // Hasn't started playing yet, but we have a current track.

            text = describeItem(playlist.getCurrentItem());
        }

        if (text.length() == 0)
        {
            // Still nothing to display, so use the application name.

            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Moves the service onto a new playlist while keeping its place. If the service holds a
     * different instance that matches the new playlist, its current track is carried over. The old
     * index is kept if it still points at the service's current item; otherwise the item is looked
     * up with indexOf and then indexOfUri. A non-matching service playlist makes the method return
     * without touching the service.
     */
    void applyPlaylist(Playlist playlist)
    {
        // Try to maintain the playback position, if playing

        if (audioService != null && playlist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();

            if (currentPlaylist != null)
            {
                Playlist.checkState();

                // When the service already holds this activity's playlist instance, only the
                // playback state is copied before the hand-over.
                if (!currentPlaylist.isSameInstance(this.playlist))
                {
                    // Carry the service's current track over to the new
                    // playlist.

                    if (!currentPlaylist.matches(playlist))
                    {
                        // The service's playlist does not match the new one;
                        // leave it alone.

                        return;
                    }

                    int oldIndex = currentPlaylist.getCurrentIndex();
                    boolean match = false;

                    if (oldIndex != -1)
                    {
                        // See if the track at the current index is the
                        // track the service is playing.

                        if (AudioItem.isSame(
                                currentPlaylist.getItem(oldIndex),
                                audioService.getCurrentItem()))
                        {
                            match = true;
                        }
                    }

                    if (!match)
                    {
                        // Try to locate the track in the new playlist

                        AudioItem item = audioService.getCurrentItem();

                        if (item != null)
                        {
                            oldIndex = playlist.indexOf(item);

                            if (oldIndex == -1)
                            {
                                // Fall back to looking it up by its URI.

                                oldIndex = playlist.indexOfUri(item.getUrl());
                            }
                        }
                        else
                        {
                            oldIndex = -1;
                        }
                    }

                    // A result of -1, or any index the new playlist rejects, leaves its current
                    // index unchanged.
                    if (playlist.isValidIndex(oldIndex))
                    {
                        playlist.setCurrentIndex(oldIndex);
                    }
                }

                // The new playlist takes the service's playback state, so the list shows the same
                // state as the player.
                playlist.setPlaybackState(audioService.getState());
            }

            // Prepare to play the new playlist

            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Applies the mode to both the activity's and the service's playlist so they agree. The mode
     * name is stored under PLAYLIST_MODE in the AudioActivity preferences, and a toast shows only
     * for a non-empty message; the options menu passes null to stay silent.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }

        // If we have an active player, make sure it agrees with the playlist's
        // idea of how to run the playlist.

        Playlist audioPlaylist = audioService != null ? audioService.getPlaylist() : null;

        if (audioPlaylist != null)
        {
            audioPlaylist.setPlaylistMode(mode);
        }

        // Save the play mode

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;

        if (editor != null)
        {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    // Sets the current repeat mode and updates the UI

    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Follows the same pattern as setPlaylistMode, except that the service is told directly
        // and the name is stored under REPEAT_MODE.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }

        // Save the repeat mode

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity",
                MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs != null ? prefs.edit() : null;

        if (editor != null)
        {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }

        if (message != null && message.length() > 0)
        {
            showToast(message);
        }
    }

    /**
     * Publishes the activity's playlist through setCurrentPlaylist, then sends a SAVE request for
     * the same JSON file that loadPlaylist reads; the receiver ignores the PLAYLIST_SAVED reply.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93704.PlaylistManager.action.SAVE", null, this,
                Radio93704_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93704_playlist.json");

        // The playlist is published before the request is sent.
        Radio93704_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void setTrackTitle(String trackTitle)
    {
        // statusText is recorded even when the view cannot be found, so the text is still saved
        // and can be compared with no-track.
        statusText = trackTitle;

        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null)
        {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Shows the spinner in place of the refresh icon; if the menu item does not exist yet,
     * progressPending defers the request until onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(
                    R.layout.actionbar_indeterminate_progress);

            progressPending = false;
        }
        else
        {
            progressPending = true;
        }
    }

    /**
     * True only when the service is bound and its playlist matches this activity's; the receivers
     * and buttons use it to decide whether service events apply here.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null &&
                playlist.matches(audioService.getPlaylist());
    }

    // Updates the play and pause buttons

    void updatePlayPauseButtons(boolean isPlaying)
    {
        // Pause is shown only while playing this activity's playlist; every other case, including
        // playback of another playlist, shows play.
        boolean playingPlaylist = isPlaying && isPlayingPlaylist();

        // Show either the "play" button or the "pause" button depending on
        // current player state.

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (playingPlaylist)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null)
        {
            if (playingPlaylist)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    final void updatePlaybackUi()
    {
        // Title, time and buttons are refreshed only when the service holds this playlist;
        // otherwise nothing changes.
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                // The title is rewritten only after the cached view was dropped, for example by
                // onStop or playTrack.
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                // Show the current playback position.

                int position = audioService.getPosition();

                // -1 means the service knows no position, so the time shows 0:00.
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                }
                else
                {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying())
                {
                    // The player is active, so update the position after
                    // a second.

                    if (timeCurrentView != null)
                    {
                        // Only a single delayed run of positionUpdater is scheduled here.
                        timeCurrentView.postDelayed(
                                positionUpdater, 1000);
                    }
                }
            }
            else
            {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Shows a toast with the specified message

    private void showToast(String message)
    {
        // Reuses one toast: the first call creates it with empty text, and each call then sets the
        // text and shows it, so quick messages replace one another.
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Restores the refresh icon and cancels any deferred spinner request.
     */
    final void hideRefreshProgress()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Fills or updates the PlaylistAdapter with the current playlist, restores the saved scroll
     * position and may start auto-play; a null list does nothing.
     */
    final void refreshList(ListView list)
    {
        if (list != null)
        {
            // Populate the list

            if (getListAdapter() == null)
            {
                // The first call creates the adapter; later calls swap the playlist into the
                // existing one.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93704));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)
                        getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null)
            {
                // Restore the list position

                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                // Uses the values saveListPosition stored; the defaults of 0 put the first row at
                // the top.
                getListView().setSelectionFromTop(index, top);
            }

            // Autoplay is checked once, on the first load of a fresh start, and only when the
            // service is already bound. A playlist that differs from the service's also triggers
            // it when the service is active.
            if (firstLoad && playlist != null && audioService != null)
            {
                // See if playback should automatically begin.

                boolean currentSelection = playlist.matches(
                        audioService.getPlaylist());

                if (audioService.isIdle() ||
                        (audioService.isActive() && !currentSelection))
                {
                    // playTrack makes index 0 current before it sends the play request.
                    playTrack(0);
                }

                firstLoad = false;
            }
        }
    }
}
