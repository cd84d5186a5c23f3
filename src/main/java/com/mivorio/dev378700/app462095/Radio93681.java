/*
 * Runs the radio playlist screen: it obtains a playlist, lists its tracks and controls playback
 * through a bound audio service. On a fresh start the playlist is built straight from the track
 * resource arrays or requested from the playlist manager service, whose results return as
 * broadcasts and are merged in through applyPlaylist and updateListAdapter. onStart binds the
 * service and registers three receivers that keep buttons, title and time in step; onStop unbinds,
 * unregisters and saves. The playlist and audioService fields are shared with those receivers.
 * Long-pressing a row offers ringtone, share and track info actions, the last shown in dialogs
 * that survive recreation.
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

public class Radio93681 extends SherlockListActivity
        implements View.OnClickListener {

    private static boolean debugFlag;
    /**
     * Looks up theme resources by name; onCreate uses it to get the resource id for button_grid.
     */
    private static ThemeHelper themeHelper;
    /**
     * Registered for the manager's broadcasts in onStart and released in onStop; null means not
     * registered.
     */
    private Radio93681$PlaylistManagerReceiver playlistReceiver;
    private RadioCacheRefreshTask infoTask;
    /**
     * Body of the track info dialog, inflated once in onCreateDialog and filled on each showing in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog, captured in onSaveInstanceState and read back
     * from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Track info values shown by dialog 2. A null or empty value hides its heading, divider and
     * text, and all six values are carried through the instance bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched. It is set from the context menu, read when dialog 3 is
     * prepared, and saved as GettingTrackInfo across recreation.
     */
    AudioItem pendingItem;
    /**
     * Background task loading track details; onDestroy cancels and drops it.
     */
    Cancelable infoLoader;
    /**
     * True when the track resources can be expanded by the manager. It selects the load-or-expand
     * path in onCreate and enables the save in onStop and the reload in onRestart.
     */
    private boolean playlistExpandable;
    boolean firstLoad; // true until the first playlist shown after a fresh start has been handled
    private boolean retainingConfig;
    /**
     * List scroll state, held from onRestoreInstanceState until onResume applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * Refresh menu item; null before the menu exists or when the refresh action has been removed.
     */
    private MenuItem refreshItem;
    /**
     * Remembers a spinner request made while refreshItem was null, so onCreateOptionsMenu can show
     * it later.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track info dialog is up; restored in onCreate and checked before the dialog's
     * views are read.
     */
    boolean showingTrackInfo;
    /**
     * Added to list positions to turn them into playlist indices in clicks and context menus.
     */
    private int listOffset;
    Playlist playlist;
    CacheStore playlistLoader;
    /**
     * Seek bar found lazily and forgotten in onStop, so the receivers check it for null.
     */
    SeekBar seekBar;
    /**
     * Elapsed-time label, found on first use by setCurrentTime.
     */
    TextView currentTimeView;
    /**
     * Cached title label. playTrack and onStop set it to null, which also makes updatePlaybackUi
     * push the service's now-playing text again.
     */
    private TextView trackTitleView;
    /**
     * Only touched in onDestroy, where its drawables are removed.
     */
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle. It is kept even when no view exists and is saved as
     * StatusText.
     */
    String statusText;
    /**
     * Bound audio service; null until connected and again after onDestroy.
     */
    AudioService audioService;
    private Radio93681$AudioServiceReceiver audioReceiver;
    boolean serviceBound;
    /**
     * Cache service when bound. When it is null, download and delete requests fall back to intents
     * sent to AudioCacheService.
     */
    AudioCacheService cacheService;
    private Radio93681$SetRingtoneReceiver ringtoneReceiver;
    /**
     * Stays -1 until onCreate resolves the theme through ActionBarHelper.
     */
    int themeIndex;
    private PlayerType playerType;
    /**
     * A single toast is reused, so quick toggles replace the message instead of queueing several.
     */
    private Toast toast;
    /**
     * serviceConnected and serviceBinding together stop onStart and playTrack from binding twice;
     * onStop clears both after unbinding.
     */
    boolean serviceConnected;
    private boolean serviceBinding;
    /**
     * These flags gate the context menu entries: ringtone, notification and alarm start disabled,
     * and share starts enabled.
     */
    private boolean ringtoneAllowed;
    private boolean notificationAllowed;
    private boolean alarmAllowed;
    private boolean shareAllowed;
    private boolean shareEnabled;
    boolean blinkVisible;
    /**
     * Created in the constructor, so it posts to the looper of the thread that built the activity.
     */
    private final Handler handler;
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation;
    private ServiceConnection audioConnection;
    private ServiceConnection cacheConnection;
    /**
     * Repeating task started when playback pauses and stopped on the other playback states.
     */
    RepeatingTask progressTimer;
    /**
     * Posted one second after updatePlaybackUi while the service is playing.
     */
    Runnable positionUpdater;

    static
    {
        debugFlag = true;
        themeHelper = new ThemeHelper();
    }

    /**
     * The service connections and timer runnables are created here, with this activity, before
     * onCreate runs.
     */
    public Radio93681()
    {
        themeIndex = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        serviceConnected = false;
        serviceBinding = false;
        ringtoneAllowed = false;
        notificationAllowed = false;
        alarmAllowed = false;
        shareAllowed = true;
        shareEnabled = false;
        blinkVisible = false;
        handler = new Handler();
        displayRotation = -1;
        audioConnection = new AudioServiceConnectionAlt93681(this);
        cacheConnection = new CacheServiceConnectionAlt93681(this);
        progressTimer = new RepeatingTask(new BlinkRunnableAlt93681(this));
        positionUpdater = new ProgressUpdaterAlt93681(this);
    }

    /**
     * Builds the share text for one item. A non-empty title gets a bracketed list of the non-empty
     * artist, album and year, joined by commas, followed by the URL when the item shows its
     * location. An item with no title falls back to its URL or to an empty string. For example,
     * title Song, artist Band, no album and year 1999 give Song (Band, 1999). The result is always
     * wrapped in the listening_to string, even for a null item.
     */
    private String buildItemTitle(AudioItem audioitem)
    {
        String s;
        if(audioitem != null)
        {
            s = audioitem.getTitle();
            if(s != null && s.length() > 0)
            {
                String artist = audioitem.getArtist();
                String album = audioitem.getAlbum();
                String year = audioitem.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if(hasArtist || hasAlbum || hasYear)
                {
                    String details = s + " (";
                    if(hasArtist)
                    {
                        details = details + artist;
                        if(hasAlbum)
                            details = details + ", " + album;
                        if(hasYear)
                            details = details + ", " + year;
                    } else
                    if(hasAlbum)
                    {
                        details = details + album;
                        if(hasYear)
                            details = details + ", " + year;
                    } else
                    if(hasYear)
                    {
                        details = details + year;
                    }
                    s = details + ")";
                }
                if(audioitem.isLocationShown())
                {
                    if(s.length() > 0)
                        s = s + " ";
                    s = s + audioitem.getUrl();
                }
            } else
            {
                String uri = audioitem.getUrl();
                if(uri != null && uri.length() > 0)
                    s = audioitem.getUrl();
                else
                    s = "";
            }
        } else
        {
            s = "";
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Starts SetRingtoneService for item i after checking, in order: external storage is mounted,
     * a playlist exists, the index is valid, the item is not a live stream, and the device has
     * telephony when a ringtone (type 1) is wanted. Each failed check shows its own toast instead.
     * The type must be 1, 2 or 4, because getTypeLabel throws for any other value when the toast
     * text is built.
     */
    private void setRingtoneFromItem(int i, int type)
    {
        if("mounted".equals(Environment.getExternalStorageState()))
        {
            if(playlist != null)
            {
                AudioItem audioitem;
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                else
                    audioitem = null;
                if(audioitem != null)
                {
                    if(audioitem.getTrackType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else
                    if(!hasTelephony() && type == 1)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                    {
                        // The item, the playlist folder and the type travel as extras; the
                        // service's result arrives as a broadcast registered in onStart.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing l as the maximum
     * age in milliseconds. onCreate passes one day (86400000), or 0 when track info is being
     * restored. The answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.LOAD", null, this, Radio93681_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93681_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Shows the current playlist: the first call creates the adapter, and later calls swap the
     * playlist into it. The scroll position saved by saveListState is reapplied from the activity
     * preferences, defaulting to the top. On the first load after a fresh start, track 0 is played
     * when the service is idle or is active on another playlist. firstLoad is then cleared so this
     * happens once. Nothing is done when listview is null.
     */
    void updateListAdapter(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93681));
            } else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(0);
            if(preferences != null)
            {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            if(firstLoad && playlist != null && audioService != null)
            {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if(audioService.isIdle() || audioService.isActive() && !samePlaylist)
                    playTrack(0);
                firstLoad = false;
            }
        }
    }

    /**
     * Applies the mode to both the activity's playlist and the service's playlist, because they
     * may be different objects, then stores the mode name under PLAYLIST_MODE; commit writes
     * synchronously. A null or empty message, as passed from the options menu, skips the toast.
     */
    private void setPlaybackOrder(PlaylistMode mode, String message)
    {
        if(playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist servicePlaylist;
        if(audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
        if(servicePlaylist != null)
            servicePlaylist.setPlaylistMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    /**
     * Follows the same flow as setPlaybackOrder, using REPEAT_MODE, but here the service is given
     * the mode directly rather than through its playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if(audioService != null)
            audioService.setRepeatMode(mode);
        if(playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if(message != null && message.length() > 0)
            showToast(message);
    }

    private void showToast(String message)
    {
        if(message != null && message.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if(toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Pause is shown only while playing and while the service holds this playlist; otherwise play
     * is shown, so this screen offers play while another playlist is playing. The buttons are
     * found lazily and skipped if absent.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean showPause = playing && isPlayingThisPlaylist();
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
        {
            if(showPause)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
        {
            if(showPause)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    /**
     * True only when the cache service is bound and the local path it stores for uri exists on
     * disk. A null or empty uri gives false without asking the service.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getStringValue(uri)).exists();
    }

    /**
     * Selects track i and starts it: the playlist is pushed to the service with auto-resume off,
     * and the service is started with its play action and the index. If the service is not yet
     * connected, the same intent binds it and serviceBinding keeps onStart from binding again;
     * once connected, the UI is refreshed at once. This relies on the list adapter being set; for
     * a null item or an unbound service only the index changes.
     */
    void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        if((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes updatePlaybackUi reload the now-playing text.
            trackTitleView = null;
            if(!serviceConnected)
            {
                serviceBinding = true;
                bindService(intent, audioConnection, 1);
            } else
            {
                updatePlaybackUi();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected.
    void applyPlaylist(Playlist loaded)
    {
        if(audioService != null && loaded != null)
        {
            // No merge is needed when the service has no playlist yet; the loaded one is simply
            // handed over below.
            Playlist current = audioService.getPlaylist();
            if(current != null)
            {
                Playlist.checkState();
                // When the service is on a playlist other than this activity's, the loaded list is
                // applied only if it matches the service's; otherwise the method returns and the
                // service keeps its own playlist.
                if(!current.matches(playlist))
                {
                    if(!current.matches(loaded))
                        return;
                    // The service's index is reused when it still points at the playing item.
                    // Otherwise the item is looked up in the loaded list, first as the same item
                    // and then by URL. For example, if the playing item sits at index 4 in the
                    // service but at 2 in the reloaded list, indexOf gives 2 and that becomes the
                    // current index. A miss leaves the loaded index untouched.
                    int j = current.getCurrentIndex();
                    if(j == -1 || !AudioItem.isSame(current.getItem(j), audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            j = loaded.indexOf(audioitem);
                            if(j == -1)
                                j = loaded.indexOfUri(audioitem.getUrl());
                        } else
                        {
                            j = -1;
                        }
                    }
                    if(loaded.isValidIndex(j))
                        loaded.setCurrentIndex(j);
                }
                // The playback state is copied whenever the service has a playlist, including when
                // it matched the activity's.
                loaded.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(loaded);
            audioService.refreshPlaylist();
        }
    }

    void setCurrentTime(String s)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(s);
    }

    /**
     * Maps ringtone type codes to labels: 1 ringtone, 2 notification, 4 alarm. Any other code
     * throws IllegalArgumentException.
     */
    private String getTypeLabel(int i)
    {
        String s;
        switch(i)
        {
        case 1:
            s = getString(R.string.ringtone);
            break;

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException("Invalid type: " + i);
        }
        return s;
    }

    void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Rebuilds the playlist from the track resource arrays through the manager service. A named
     * playlist, built without a setTracks call and with the current order and repeat OFF, is
     * stored as the manager's current playlist. The resource ids and the file name are then sent
     * with a request to save afterwards, and the refresh spinner is shown. The result arrives as
     * PLAYLIST_EXPANDED or ERROR. If the build yields null, a toast is shown and the list is
     * redrawn with the existing playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93681_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setName("Radio93681/radio_playlist_462095_378700_93681").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if(playlist1 != null)
        {
            Radio93681_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93681_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93681_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93681_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93681_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93681_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The order comes from the activity's playlist first, then from the service, and falls back to
     * SEQUENTIAL when neither exists.
     */
    final PlaylistMode getPlaybackOrder()
    {
        PlaylistMode mode = null;
        if(mode == null)
        {
            if(playlist != null)
                mode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Stores the first visible row and its pixel offset from the list top (0 when the list has no
     * children) under listIndex and listTop, which updateListAdapter reads back. It also stores
     * the playlist's state name and current index.
     */
    private void saveListState()
    {
        int firstVisiblePosition = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = getPreferences(0);
        if(preferences != null)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service and the playlist both exist and the service's playlist matches
     * this one. Controls use it to decide whether to act on the service or only on the local list.
     */
    final boolean isPlayingThisPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops the timer and makes the time label visible again; does nothing until the label has
     * been found.
     */
    void stopProgressTimer()
    {
        if(progressTimer != null && currentTimeView != null)
        {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; the result is false only when the
     * phone type is NONE, which blocks ringtone entries.
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds the share text in order of preference. First comes the service's now-playing text,
     * ignored when empty or equal to no_track, followed by the item URL when its location is
     * shown. Otherwise the activity playlist's current item is used through buildItemTitle. If the
     * text is still empty, the app title from ActionBarHelper is used.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasCurrentTrack())
        {
            String s1 = audioService.getNowPlayingText();
            if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, s1);
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.isLocationShown())
            {
                if(s.length() > 0)
                    s = s + " ";
                s = s + audioitem.getUrl();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = buildItemTitle(playlist.getCurrentItem());
        }
        if(s.length() == 0)
            s = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex));
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * If the refresh item exists, an indeterminate progress view is swapped in. Otherwise the
     * request is recorded in progressPending, which onCreateOptionsMenu replays and which is saved
     * across recreation.
     */
    private void showRefreshProgress()
    {
        if(refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else
        {
            progressPending = true;
        }
    }

    /**
     * Also looks the seek bar up again, since onStop drops it.
     */
    void resetProgress()
    {
        if(seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Clears both the spinner and any pending spinner request.
     */
    final void hideRefreshProgress()
    {
        if(refreshItem != null)
            refreshItem.setActionView(null);
        progressPending = false;
    }

    /**
     * Refreshes the controls from the service, but only when the service plays this playlist. The
     * title is set only while the title view is uncached, and a position of -1 shows 0:00. While
     * the service is playing, positionUpdater is posted one second later; with no time view found,
     * no update is scheduled.
     */
    final void updatePlaybackUi()
    {
        if(audioService != null && isPlayingThisPlaylist())
        {
            if(audioService.hasCurrentTrack())
            {
                if(trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int position = audioService.getPosition();
                if(position != -1)
                    setCurrentTime(TimeFormatter.format(position));
                else
                    setCurrentTime("0:00");
                if(audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(positionUpdater, 1000L);
            } else
            {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist goes to the manager through its shared current-playlist slot, which is set
     * before the SAVE request is started.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.action.SAVE", null, this, Radio93681_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93681_playlist.json");
        Radio93681_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void startProgressTimer()
    {
        if(progressTimer != null)
            progressTimer.start();
    }

    @Override
    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    @Override
    public void onBackPressed()
    {
        // The helper is notified before super, which may finish the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        if(view != null)
        {
            int i = view.getId();
            if(i == R.id.play)
            {
                // Play pushes this playlist to the service and starts it at the current index, or
                // at 0 without a playlist, with player type 3.
                if(audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else
            if(i == R.id.pause)
            {
                if(audioService != null)
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            } else
            if(i == R.id.stop)
            {
                if(audioService != null)
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            } else
            if(i == R.id.prev)
            {
                // When the service is on this playlist, the service moves the track itself.
                // Otherwise only the local cursor moves and the rows are redrawn, without starting
                // playback.
                if(isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else
                if(playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(i == R.id.next)
            {
                if(isPlayingThisPlaylist())
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else
                if(playlist != null)
                {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                    if(baseadapter1 != null)
                        baseadapter1.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else
            if(i == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE and shows a toast.
                if(getPlaybackOrder() == PlaylistMode.SEQUENTIAL)
                    setPlaybackOrder(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaybackOrder(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else
            if(i == R.id.indicator_repeat_box)
            {
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back. Without a playlist the
                // mode counts as OFF, so the first tap selects ONE_TRACK.
                RepeatMode repeatmode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch(repeatmode)
                {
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
     * Dispatches context menu entries by group id, while the item id carries the list row. Groups
     * 1, 2 and 3 set ringtone types 1, 2 and 4; 4 shares; 6 fetches track info; 11 and 12 download
     * with and without autoplay; 13 cancels a download; 14 and 15 play; 16 and 17 pause or stop;
     * 18 resets the saved position; 19 deletes the cached file. An id of -1 or an unknown group
     * goes to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int itemId = menuitem.getItemId();
        boolean flag;
        if(itemId != -1)
        {
            // Menu item ids hold the list position; listOffset turns it into a playlist index.
            int i = listOffset + itemId;
            switch(menuitem.getGroupId())
            {
            case 1:
                if(ringtoneAllowed)
                    setRingtoneFromItem(i, 1);
                break;

            case 2:
                if(notificationAllowed)
                    setRingtoneFromItem(i, 2);
                break;

            case 3:
                if(alarmAllowed)
                    setRingtoneFromItem(i, 4);
                break;

            case 4:
                if(shareAllowed)
                {
                    Intent intent;
                    if(playlist != null)
                    {
                        AudioItem audioitem = playlist.getItem(i);
                        if(audioitem != null)
                        {
                            String s = buildItemTitle(audioitem);
                            // An empty title string falls back to the app title.
                            String text = s.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeIndex)) : s;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", text);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        intent = null;
                    }
                    if(intent != null)
                        startActivity(intent);
                }
                break;

            case 6:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                    {
                        audioitem.getTrackType().isLiveStream();
                        // The item is parked in pendingItem for dialog 3, whose preparation starts
                        // the fetch.
                        pendingItem = audioitem;
                        showDialog(3);
                    }
                }
                break;

            case 11:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null && audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                    {
                        if(cacheService != null)
                        {
                            // The third argument carries the same autoplay choice as the AUTOPLAY
                            // extra of the intent fallback, which is used when the cache service
                            // is not bound.
                            cacheService.startDownload(audioitem.getUrl(), false, true);
                        } else
                        {
                            Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioitem.getUrl());
                            intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                            startService(intent2);
                        }
                    }
                }
                break;

            case 12:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null && audioitem.isCacheable() && !audioitem.getTrackType().isLiveStream())
                    {
                        if(cacheService != null)
                        {
                            cacheService.startDownload(audioitem.getUrl(), false, false);
                        } else
                        {
                            Intent intent3 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent3.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioitem.getUrl());
                            intent3.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                            startService(intent3);
                        }
                    }
                }
                break;

            case 13:
                // Cancelling needs the bound cache service; there is no intent fallback for it.
                if(playlist != null && cacheService != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                        cacheService.cancelDownload(audioitem.getUrl());
                }
                break;

            case 14:
                playTrack(i);
                break;

            case 15:
                playTrack(i);
                break;

            case 16:
                // Pause and stop act only when row i is the current track of the playlist the
                // service is playing.
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;

            case 17:
                if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                {
                    audioService.refreshPlaylist();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;

            case 18:
                if(audioService != null && playlist != null)
                {
                    boolean changed;
                    // The service position is reset when the row is the playing track, and 0 is
                    // stored under the item's key whenever the cache service is bound. The rows
                    // are redrawn unless the row is not playing and no cache service is bound.
                    if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
                    {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);
                        audioService.resetPosition();
                        if(cacheService != null)
                            cacheService.putInt(playlist.getItemKey(i), 0);
                        changed = true;
                    } else
                    if(cacheService != null)
                    {
                        cacheService.putInt(playlist.getItemKey(i), 0);
                        changed = true;
                    } else
                    {
                        changed = false;
                    }
                    if(changed)
                    {
                        BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                        if(baseadapter != null)
                            baseadapter.notifyDataSetChanged();
                    }
                }
                break;

            case 19:
                if(playlist != null)
                {
                    AudioItem audioitem = playlist.getItem(i);
                    if(audioitem != null)
                    {
                        if(cacheService != null)
                        {
                            cacheService.deleteCachedFile(audioitem.getUrl());
                        } else
                        {
                            Intent intent4 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent4.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", audioitem.getUrl());
                            startService(intent4);
                        }
                    }
                }
                break;

            default:
                // Unknown groups return super's result directly, skipping the true return below.
                return super.onContextItemSelected(menuitem);
            }
            flag = true;
        } else
        {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            // Fills the control stub with radio_controls; -1 (View.NO_ID) keeps the inflated
            // layout's own id.
            viewstub.setLayoutResource(R.layout.radio_controls);
            viewstub.setInflatedId(-1);
            View controls = viewstub.inflate();
            if(controls == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView titleView = (TextView)controls.findViewById(R.id.track_title);
                if(titleView != null)
                    try
                    {
                        // An unparseable colour throws IllegalArgumentException, which is ignored,
                        // leaving the default colour.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        if(stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if(stopButton != null)
            stopButton.setOnClickListener(this);
        // -1 marks an unresolved theme, so it is resolved once here.
        if(themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ActionBarHelper.setupActionBar(actionbar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionbar, themeIndex);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        boolean restoringTrackInfo;
        if(bundle != null)
        {
            boolean showing = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // Track info is being restored when a fetch was pending or the dialog was showing.
            restoringTrackInfo = pendingItem != null ? true : showing;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            restoringTrackInfo = false;
        }
        // firstLoad is true only on a fresh start, which enables the auto-play in
        // updateListAdapter.
        firstLoad = bundle == null;
        // If the manager is idle, an expandable playlist is loaded from the saved file with a
        // one-day maximum age, or 0 when track info is being restored; otherwise the playlist is
        // built from the resource arrays and shown directly. While the manager is busy, its result
        // broadcast supplies the playlist, so only the expandable flags (on a fresh start) and the
        // spinner are set here.
        if(!Radio93681_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93681_track_types, R.array.Radio93681_track_files);
            if(playlistExpandable)
            {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else
            {
                playlist = (new PlaylistExpander(this)).setName("Radio93681/radio_playlist_462095_378700_93681").setTracks(this, R.array.Radio93681_track_files, R.array.Radio93681_track_titles, R.array.Radio93681_track_descriptions, R.array.Radio93681_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaybackOrder()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateListAdapter(listview);
            }
        } else
        {
            if(bundle == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93681_track_types, R.array.Radio93681_track_files);
            if(Radio93681_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the volume keys adjust media volume on this screen.
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Builds the long-press menu for rows that map to a valid playlist index. Each entry's item id
     * is the raw list position, which onContextItemSelected offsets again by listOffset. The info
     * entry needs a non-null item, and the ringtone entry also needs telephony.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = menuInfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneAllowed && hasTelephony())
                contextmenu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationAllowed)
                contextmenu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmAllowed)
                contextmenu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareAllowed)
                contextmenu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Managed dialogs: 0 is about, 2 is track info, and 3 is an indeterminate progress shown while
     * details load. Android creates each once and calls onPrepareDialog on every show, so dialog 2
     * keeps its view in trackInfoView to be filled there.
     */
    @Override
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        case 0:
            dialog = AboutDialogFactory.create(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new RadioClickListener(this)).setOnCancelListener(new RadioCancelListener(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new RadioDismissListener(this));
            break;

        default:
            dialog = super.onCreateDialog(i);
            break;
        }
        return dialog;
    }

    /**
     * The share item stays only when shareEnabled, with its intent built now from the current
     * track. The refresh item stays only when needRefreshAction, and a spinner requested earlier
     * is shown on it. Both menu resources are inflated into the same menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if(shareEnabled)
        {
            MenuItem menuitem = menu.findItem(R.id.share);
            if(menuitem != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        if(needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if(progressPending)
                showRefreshProgress();
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running detail fetch and drops the service and item references; the album art
     * view loses its drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if(infoLoader != null)
        {
            infoLoader.cancel(true);
            infoLoader = null;
        }
        pendingItem = null;
        audioService = null;
        if(albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        // Taps map to playlist indices through listOffset; negative results are ignored.
        int index = listOffset + i;
        if(index >= 0)
            playTrack(index);
        super.onListItemClick(listview, view, i, l);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            flag = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first so updateListAdapter can restore it once the
            // expanded playlist arrives.
            saveListState();
            expandPlaylist();
            flag = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag = true;
            break;

        // The shuffle items return false, so handling continues to ActionBarHelper and then super.
        case R.id.shuffle_mode_on:
            setPlaybackOrder(PlaylistMode.SHUFFLE, null);
            flag = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaybackOrder(PlaylistMode.SEQUENTIAL, null);
            flag = false;
            break;

        case R.id.repeat_mode_off:
            // The repeat items are consumed only when a playlist exists.
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag = true;
            } else
            {
                flag = false;
            }
            break;

        case R.id.goto_current_track:
            if(playlist != null)
            {
                AudioService audioservice = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            flag = true;
            break;

        default:
            flag = false;
            break;
        }
        // Anything not consumed goes to ActionBarHelper, then to super.
        return flag || ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause for updateListAdapter to restore.
        saveListState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        // Dialog 2 shows each of the five detail rows with its heading and divider when the value
        // is non-empty, and hides all three otherwise; a missing title shows track_has_no_title
        // instead.
        if(i == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null)
                {
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        titleText.setText(trackInfoTitle);
                    else
                        titleText.setText(getString(R.string.track_has_no_title));
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.VISIBLE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.VISIBLE);
                    if(artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(artistHeading != null)
                        artistHeading.setVisibility(View.GONE);
                    if(artistLine != null)
                        artistLine.setVisibility(View.GONE);
                    if(artistText != null)
                        artistText.setVisibility(View.GONE);
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.VISIBLE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.VISIBLE);
                    if(albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(albumHeading != null)
                        albumHeading.setVisibility(View.GONE);
                    if(albumLine != null)
                        albumLine.setVisibility(View.GONE);
                    if(albumText != null)
                        albumText.setVisibility(View.GONE);
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.VISIBLE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.VISIBLE);
                    if(yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(yearHeading != null)
                        yearHeading.setVisibility(View.GONE);
                    if(yearLine != null)
                        yearLine.setVisibility(View.GONE);
                    if(yearText != null)
                        yearText.setVisibility(View.GONE);
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.VISIBLE);
                    if(shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(shoutcastHeading != null)
                        shoutcastHeading.setVisibility(View.GONE);
                    if(shoutcastLine != null)
                        shoutcastLine.setVisibility(View.GONE);
                    if(shoutcastText != null)
                        shoutcastText.setVisibility(View.GONE);
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.VISIBLE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.VISIBLE);
                    if(descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // The runnable is posted rather than run, so it executes on the UI thread
                        // after this preparation returns.
                        if(scrollview != null)
                            scrollview.post(new RadioScrollRunnable(this, scrollview));
                    }
                } else
                {
                    if(descriptionHeading != null)
                        descriptionHeading.setVisibility(View.GONE);
                    if(descriptionLine != null)
                        descriptionLine.setVisibility(View.GONE);
                    if(descriptionText != null)
                        descriptionText.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = pendingItem;
            // Dialog 3 fetches the pending item's details in the background: live streams go
            // through RemoteInfoTask by URL, assets through MediaMetadataTask, and other items
            // through FileLoadTask.
            if(audioitem != null)
            {
                if(audioitem.getTrackType().isLiveStream())
                {
                    pendingItem = audioitem;
                    MetadataCallbackAlt streamCallback = new MetadataCallbackAlt(this, audioitem);
                    RemoteInfoTask remoteinfotask = new RemoteInfoTask(streamCallback);
                    infoLoader = remoteinfotask;
                    remoteinfotask.execute(new String[] {
                        audioitem.getUrl()
                    });
                } else
                {
                    pendingItem = audioitem;
                    RadioTrackInfoCallback callback = new RadioTrackInfoCallback(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        MediaMetadataTask mediametadatatask = new MediaMetadataTask(callback);
                        infoLoader = mediametadatatask;
                        try
                        {
                            String s = audioitem.getUrl();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // The asset path is folder/url, or the bare url when the folder is
                            // null or empty; for example, folder music and url a.mp3 give
                            // music/a.mp3.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + s : s;
                            mediametadatatask.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(path)
                            });
                        }
                        catch(IOException ioexception)
                        {
                            // When the asset cannot be opened, the loader and the pending item are
                            // cleared and a callback runnable carrying the item is posted.
                            ioexception.printStackTrace();
                            infoLoader = null;
                            pendingItem = null;
                            if(handler != null)
                                handler.post(new RadioTrackInfoRunnable(this, audioitem));
                        }
                    } else
                    {
                        FileLoadTask fileloadtask = new FileLoadTask(callback);
                        infoLoader = fileloadtask;
                        fileloadtask.execute(new String[] {
                            audioitem.getUrl()
                        });
                    }
                }
            } else
            if(handler != null)
            {
                // With no pending item, an error runnable is posted instead of starting a fetch.
                handler.post(new RadioTrackErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        // For expandable playlists the manager's stored status decides the next step: EXPANDED
        // re-runs expansion, SAVED reloads with a one-day maximum age, and other statuses do
        // nothing.
        if(playlistExpandable)
        {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus playliststatus = Radio93681_PlaylistManager.readStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        // Marks that a configuration change is in progress; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        // Writes the keys that onCreate reads back. The dialog's scroll offset is captured only
        // while the dialog is showing; otherwise it is not written and the restore defaults to 0.
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                trackInfoScrollY = view.getScrollY();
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

    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getPlayMode(this);
        // Binds the service with the START action unless it is already connected or binding. Each
        // receiver is registered once, since a non-null field means registered. Finally the
        // controls are refreshed, which acts only when audioService is set and holds this
        // playlist.
        if(!serviceConnected && !serviceBinding)
        {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, 1);
        }
        if(audioReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Radio93681$AudioServiceReceiver(this);
            if(audioReceiver != null)
                registerReceiver(audioReceiver, intentfilter);
        }
        if(ringtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio93681$SetRingtoneReceiver(this);
            if(ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if(playlistReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.mivorio.dev378700.app462095.Radio93681.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio93681$PlaylistManagerReceiver(this);
            if(playlistReceiver != null)
                registerReceiver(playlistReceiver, intentfilter2);
        }
        updatePlaybackUi();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saves an expandable playlist unless the manager is already saving or expanding. The rest
        // undoes what onStart set up: unbinding, unregistering the receivers, and forgetting the
        // cached views so they are looked up again after a restart.
        if(playlistExpandable && !Radio93681_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        if(serviceConnected)
        {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if(audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if(ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if(playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        // Also clears any pending spinner request, so the spinner does not reappear when the menu
        // is rebuilt.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService audioservice = audioService;
    }

}
