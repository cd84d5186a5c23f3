/*
 * Runs a radio playlist screen: a track list built from resource arrays or a saved JSON file,
 * player controls, and track-info, share and ringtone actions. Playback goes to a bound
 * AudioService, driven by Intents passed to startService. The service's replies come back as
 * broadcasts to the receiver classes, which write this activity's package-visible fields. Loading,
 * expanding and saving the list happen in Radio93641_PlaylistManager, and the list is handed over
 * through its static current-playlist slot. Receivers and the binding exist only between onStart
 * and onStop, and the scroll position and modes are kept in SharedPreferences.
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

/**
 * onCreate makes this activity the click listener of the play, pause and stop buttons; onClick
 * also handles the prev, next, shuffle and repeat ids.
 */
public class Radio93641 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Ids for showDialog and onCreateDialog; TRACK_INFO_DIALOG_PROGRESS is the spinner shown while
     * onPrepareDialog starts the track-info load.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int TRACK_INFO_DIALOG_PROGRESS = 3;

    /**
     * Context-menu group ids. onCreateContextMenu puts the action in the group id and the adapter
     * row in the item id, and onContextItemSelected switches on the group.
     */
    private static final int CONTEXT_MENU_SET_RINGTONE = 1;
    private static final int CONTEXT_MENU_SET_NOTIFICATION = 2;
    private static final int CONTEXT_MENU_SET_ALARM = 3;
    private static final int CONTEXT_MENU_SHARE = 4;
    private static final int CONTEXT_MENU_SHOW_TRACK_INFO = 6;
    private static final int CONTEXT_MENU_DOWNLOAD_TRACK = 11;
    private static final int CONTEXT_MENU_CACHE_TRACK = 12;
    private static final int CONTEXT_MENU_CANCEL_CACHING_TRACK = 13;
    private static final int CONTEXT_MENU_PLAY_TRACK = 14;
    private static final int CONTEXT_MENU_START_PLAYING = 15;
    private static final int CONTEXT_MENU_PAUSE_TRACK = 16;
    private static final int CONTEXT_MENU_STOP_TRACK = 17;
    private static final int CONTEXT_MENU_MARK_TRACK_UNPLAYED = 18;
    private static final int CONTEXT_MENU_DELETE_TRACK = 19;

    private static boolean autoExpand = true;
    private static ThemeHelper themeHelper = new ThemeHelper();

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only in that case.
     */
    int themeId = -1;

    /**
     * The list this screen shows. It may be a different object from audioService.getPlaylist(),
     * and matches() between the two decides whether broadcasts and controls act on playback.
     */
    Playlist playlist;
    PendingTask pendingTask;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Null before the service connection supplies it and again after onDestroy, so callers test it
     * before use.
     */
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * Stops a second bindService call while one is pending. onStart and playTrack set it, and
     * onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    boolean shouldRebind;
    AudioCacheService audioCacheService;

    /**
     * These flags gate the context-menu entries; with the values set here, only Share is offered.
     */
    private boolean canSetRingtone = false;
    private boolean canSetNotification = false;
    private boolean canSetAlarm = false;
    private boolean canShare = true;

    /**
     * When false, onCreateOptionsMenu removes the share item.
     */
    private boolean showShareAction = false;

    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the receivers can update it; onStop sets it to null and it is looked up
     * again lazily.
     */
    SeekBar seekBar;

    TextView currentTimeView;

    private TextView trackTitleView;
    private ImageView imageView;
    /**
     * The last text passed to setTrackTitle. It is saved across recreation, and the receivers
     * compare it with the no-track string.
     */
    String statusText;

    private boolean playlistExpandable;

    /**
     * True only when onCreate had no saved state. The first updateListAdapter call that has both a
     * list and a bound service uses it to decide on autoplay and then clears it.
     */
    boolean initialLoad;
    /**
     * Saved across recreation. When it is set at creation, the playlist load in onCreate passes a
     * maximum age of 0 instead of one day.
     */
    boolean showingTrackInfo;
    boolean blinkVisible = false;
    private boolean retainingInstance;

    private final Handler handler = new Handler();
    private View trackInfoView;

    /**
     * Carries the ListView state from onRestoreInstanceState to onResume, where it is applied once
     * and then cleared.
     */
    private Parcelable listState;
    /**
     * Added to adapter rows to get playlist indices; no code in this class changes it from 0.
     */
    private int listOffset;

    private int displayRotation = -1;

    private CacheRefreshTaskAlt trackInfoLoadTask;
    
    /**
     * The receiver starts this repeating task on Paused and stops it on the other states.
     */
    RepeatingTask positionTask = new RepeatingTask(new BlinkTask4(this));
    /**
     * updateNowPlaying posts this one second ahead while the service is playing.
     */
    Runnable positionRunnable = new ProgressUpdateTask3(this);

    /**
     * Builds the share text for one item: the title, then the non-empty parts of artist, album and
     * year in parentheses, then the URL when the item shows its location. An untitled item uses
     * only its URL, or an empty name. For example, title "Song" with an empty artist, album "A"
     * and year "1999" gives "Song (A, 1999)". The name is then passed into the listening_to
     * string.
     */
    private String describeItem(AudioItem item) {
        String name = "";
        if (item != null) {
            name = item.getTitle();
            if (name != null && name.length() > 0) {
                String part1 = item.getArtist();
                String part2 = item.getAlbum();
                String part3 = item.getYear();
                boolean showPart1 = part1 != null && part1.length() > 0;
                boolean showPart2 = part2 != null && part2.length() > 0;
                boolean showPart3 = part3 != null && part3.length() > 0;

                // The parentheses appear only if at least one part is non-empty; every part after
                // the first is preceded by ", ".
                if (showPart1 || showPart2 || showPart3) {
                    name += " (";
                    if (showPart1) {
                        name += part1;
                        if (showPart2) {
                            name += ", " + part2;
                        }
                        if (showPart3) {
                            name += ", " + part3;
                        }
                    }
                    else if (showPart2) {
                        name += part2;
                        if (showPart3) {
                            name += ", " + part3;
                        }
                    }
                    else if (showPart3) {
                        name += part3;
                    }
                    name += ")";
                }
                // This applies only to titled items; the untitled branch below already uses the
                // URL as the whole name.
                if (item.isLocationShown()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUrl();
                }
            }
            else {
                name = item.getUrl();
                if (name != null && name.length() > 0) {
                    name = item.getUrl();
                }
                else {
                    name = "";
                }
            }
        }
        String message = getString(R.string.listening_to, name);
        return message;
    }

    /**
     * Checks external storage, the playlist, the index and the track type, then starts
     * SetRingtoneService with the item, its folder and the type. Each failed check shows a long
     * toast instead. Live streams are refused, and a ringtone, unlike a notification or alarm
     * sound, needs a device with a phone. getTypeName throws for any type other than the three
     * RingtoneManager types.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist == null) {
                Toast.makeText(Radio93641.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            else {
                AudioItem track = null;
                // An out-of-range index leaves track null, which leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(trackIndex)) {
                    track = playlist.getItem(trackIndex);
                }

                if (track != null) {
                    if (track.getTrackType().isLiveStream()) {
                        Toast.makeText(Radio93641.this,
                                getString(R.string.unable_to_set_live_stream, getTypeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (!hasPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(Radio93641.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent = new Intent(Radio93641.this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", track);
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(Radio93641.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            Toast.makeText(Radio93641.this,
                    getString(R.string.unable_to_set_no_external_storage, getTypeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist; the answer comes back to the
     * playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. onCreate passes one day or 0 as
     * the maximum age, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.action.LOAD", null,
                Radio93641.this, Radio93641_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
                "Radio93641_playlist.json");
        intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and later only swaps its playlist, then
     * restores the scroll position that savePreferences stored. After a fresh start with a bound
     * service, it plays track 0 if the service is idle, or if it is active on another list.
     * initialLoad is then cleared, so this autoplay happens at most once per creation.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            // A null listView skips everything, including the scroll restore and the autoplay
            // check.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93641);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences sp = getPreferences(MODE_PRIVATE);
            if (sp != null) {
                // Defaults of 0 and 0 put the first row at the top when nothing has been saved.
                int listIndex = sp.getInt("listIndex", 0);
                int listTop = sp.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (initialLoad && playlist != null && audioService != null) {
                boolean alreadyPlayingThisList = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isActive() && !alreadyPlayingThisList)) {
                    playTrack(0);
                }
                initialLoad = false;
            }
        }
    }

    /**
     * Sets the mode on both this list and the service's list, which may be different objects,
     * saves it under PLAYLIST_MODE and toasts the description. The options-menu items pass null,
     * so they change the mode without a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String description) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist serviceList = null;
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
        }

        SharedPreferences sp = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, except that the service gets the mode through
     * its own setter and the value is saved under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences sp = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (description != null && description.length() > 0) {
            showToast(description);
        }
    }

    // A call to this function will never cause a toast to be shown as long as message.length() == 0
    private Toast toast = null;
    
    /**
     * Reuses one Toast instance, so repeated calls change the text of that toast instead of
     * creating a new one each time; null or empty messages are ignored.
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
     * Play and pause are toggled opposite each other. Pause shows only when isPlaying is true and
     * the service holds this list; otherwise play shows. Buttons are looked up lazily, and a
     * button that cannot be found is skipped.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean isPlayingToShow = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingToShow) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingToShow) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, uri is non-empty, and the value the cache stores
     * for uri names a file that exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getStringValue(uri)).exists();
    }

    /**
     * Sets the list's current index, hands this list to the service with auto-resume off, and
     * starts the service's play action with TRACK_INDEX. If the service is not connected, only the
     * index changes. getListAdapter() is used without a null check, so an adapter must already be
     * set.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);

                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                
                Intent intent = new Intent(audioService.getPlayAction(), null, Radio93641.this, audioService.getClass());
                intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
                startService(intent);

                // Forgetting the view makes the next setTrackTitle look it up again.
                trackTitleView = null;
                
                // While unbound, the same play intent is used to bind; when already bound, the
                // display is refreshed at once.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                }
                else {
                    updateNowPlaying();
                }
            }
        }
    }

    // Hands the current track and playback state of the service's list over to the new playlist
    void mergePlaylist(Playlist newPlaylist) {
        // If the service's list matches neither the shown list nor the new one, nothing is merged
        // or handed over. If it matches the shown list, the new list keeps its own index and only
        // takes the playback state. Otherwise the old index is reused when it still points at the
        // service's current item; if not, that item is looked up in the new list, first as an item
        // and then by URL. A result of -1 or out of range leaves the new list's index unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.checkState();
                if (!oldPlaylist.matches(playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int currentIndex = oldPlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSame(oldPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem playableItem = audioService.getCurrentItem();
                        if (playableItem != null) {
                            currentIndex = newPlaylist.indexOf(playableItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(playableItem.getUrl());
                            }
                        }
                        else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Reached whenever the service had a list and the early return was not taken; a
                // service without a list just gets the new list with no state copied.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks up the time view lazily, which also makes currentTimeView available to the receiver's
     * null checks.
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
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException.
     */
    private String getTypeName(int type) {
        String typeName = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
            {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION:
            {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM:
            {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return typeName;
    }

    /**
     * Records the text in statusText even when the view cannot be found, so it is still saved in
     * onSaveInstanceState and restored in onCreate.
     */
    void setTrackTitle(String title) {
        statusText = title;
        
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds a playlist with the fixed name, automatic source, current playlist mode and repeat
     * OFF, makes it the manager's current playlist, and sends EXPAND with the four resource-array
     * ids so the manager fills and then saves it. Unlike onCreate, the builder is not given the
     * track arrays here. Progress shows until the EXPANDED or ERROR broadcast arrives. If the
     * builder returns null, a toast appears and the existing list is rebound.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio93641_PlaylistManager.class);

        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expanded = expander.setName("Radio93641/" +
                "radio_playlist" + "_462095_378700_93641")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();

        if (expanded != null) {
            // Published before the intent is sent, in the same way that savePlaylist publishes the
            // list before SAVE.
            Radio93641_PlaylistManager.setCurrentPlaylist(expanded);

            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93641_track_files);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93641_track_titles);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93641_track_descriptions);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93641_track_types);
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93641_playlist.json");
            intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showProgress();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Prefers the shown list's mode, then the service's, and falls back to SEQUENTIAL when neither
     * exists; mode starts as null, so the first test always passes.
     */
    final PlaylistMode getPlaylistMode() {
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
     * Stores the first visible row and its pixel offset for updateListAdapter to restore, plus the
     * list's playback state and current index. With no visible rows the offset saved is 0.
     */
    private void savePreferences() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = firstChild == null ? 0 : firstChild.getTop();

        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False whenever the service is unbound, this list is null, or the two lists do not match; the
     * receivers and the prev and next controls use it as their guard.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());
        return result;
    }

    /**
     * Used to hide and refuse the ringtone option on devices whose phone type is PHONE_TYPE_NONE.
     */
    private boolean hasPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // If tm is null assume that we are on a device with a phone.
        boolean result = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return result;
    }

    /**
     * With a service track, the text is built from the service's now-playing text, unless that is
     * the no-track text, plus the item's URL when its location is shown. Otherwise the shown
     * list's current item is described through describeItem. If the result is still empty, the
     * text uses the title that ActionBarHelper returns for this theme.
     */
    private Intent createShareIntent() {
        String songInfo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                songInfo = getString(R.string.listening_to, title);
            }
            AudioItem nowPlaying = audioService.getCurrentItem();
            if (nowPlaying != null && nowPlaying.isLocationShown()) {
                if (songInfo.length() > 0) {
                    songInfo += " ";
                }
                songInfo += nowPlaying.getUrl();
            }
        }
        else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem item = playlist.getCurrentItem();
                songInfo = describeItem(item);
            }
        }

        if (songInfo.length() == 0) {
            songInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, songInfo);
        return shareIntent;
    }

    /**
     * When true, the options menu keeps the refresh item. It is set only when the playlist is
     * expandable and is saved across recreation.
     */
    private boolean needRefreshAction;

    /**
     * Puts the spinner on the refresh menu item. If the menu does not exist yet, the request is
     * stored in startProgressWhenReady and carried out by onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears a stored request, so a menu created later does not start the spinner.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Refreshes time and buttons from the service only when it is playing this list. The title is
     * set only while trackTitleView has not been looked up. A position of -1 shows 0:00, and while
     * the service plays, positionRunnable is posted one second ahead.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int seekPosition = audioService.getPosition();
                if (seekPosition != -1) {
                    setCurrentTime(TimeFormatter.format(seekPosition));
                }
                else {
                    setCurrentTime("0:00");
                }
                if (audioService.isPlaying() && currentTimeView != null) {
                    currentTimeView.postDelayed(positionRunnable, 1000);
                }
            }
            else {
                setCurrentTime("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes this list through the manager's static slot and then sends SAVE with the JSON file
     * name; the PLAYLIST_SAVED reply makes no changes in the receiver.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.action.SAVE", null,
                Radio93641.this, Radio93641_PlaylistManager.class);
        saveIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93641_playlist.json");

        Radio93641_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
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
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                // Play always hands this list to the service again and plays its current index, or
                // 0 without a list, so it also moves the service away from another list.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);

                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, Radio93641.this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, Radio93641.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, Radio93641.this, audioService.getClass());
                    startService(intent);
                }
            }
            else if (id == R.id.prev) {
                // When the service holds this list, prev and next go through the service.
                // Otherwise only the shown list's index moves and the rows are redrawn, and no
                // playback starts.
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, Radio93641.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = ((BaseAdapter)getListAdapter());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Radio93641.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, Radio93641.this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = ((BaseAdapter)getListAdapter());
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(Radio93641.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Switches between SEQUENTIAL and SHUFFLE; any mode other than SEQUENTIAL becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF. With no list it starts
                // from OFF, and setRepeatMode then updates only the service and the preferences.
                RepeatMode mode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                    {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK:
                    {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the adapter row, so listOffset is added back to get the playlist index, and
     * an item id of -1 skips every case. Each known group counts as handled even when its checks
     * fail, so the superclass is only asked about unknown groups.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId != -1) {
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case CONTEXT_MENU_SHOW_TRACK_INFO:
                {
                    if (playlist != null) {
                        AudioItem audioItem = null;
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            // The item is kept for onPrepareDialog, which starts the info load
                            // when the progress dialog is prepared.
                            trackInfoItem = audioItem;
                            this.showDialog(TRACK_INFO_DIALOG_PROGRESS);
                        }
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_SET_RINGTONE:
                {
                    // The can-set flags are checked here as well as when the menu is built.
                    if (canSetRingtone) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_SET_NOTIFICATION:
                {
                    if (canSetNotification) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_SET_ALARM:
                {
                    if (canSetAlarm) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_SHARE:
                {
                    Intent intent = null;
                    if (canShare) {
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(position);
                            if (playlistItem != null) {
                                String songInfo = describeItem(playlistItem);
                                
                                if (songInfo.length() == 0) {
                                    songInfo = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, songInfo);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_PLAY_TRACK:
                {
                    playTrack(position);
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_START_PLAYING:
                {
                    playTrack(position);
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_PAUSE_TRACK:
                {
                    // Pause and stop act only on the row that is current in the list the service
                    // is playing.
                    if (audioService != null &&
                            playlist != null &&
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                null, Radio93641.this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_STOP_TRACK:
                {
                    if (audioService != null &&
                            playlist != null &&
                            playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refreshPlaylist();
                        audioService.setAutoResume(false);

                        Intent stopIntent = new Intent(audioService.getStopAction(),
                                null, Radio93641.this, audioService.getClass());
                        startService(stopIntent);
                    }
                    handled = true;
                    break;
                }
                // For the current row of the service's list, the service position is reset and the
                // cached value under the item's key is set to 0. For any other row only the cached
                // value is reset. Without the cache service, a non-current row is left unchanged
                // and not redrawn.
                case CONTEXT_MENU_MARK_TRACK_UNPLAYED:
                {
                    if (audioService != null && playlist != null) {
                        boolean listRedrawNeeded = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoResume(false);
                            audioService.resetPosition();

                            if (audioCacheService != null) {
                                audioCacheService.putInt(playlist.getItemKey(position), 0);
                            }
                            listRedrawNeeded = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.putInt(playlist.getItemKey(position), 0);
                            listRedrawNeeded = true;
                        }

                        if (listRedrawNeeded) {
                            BaseAdapter adapter = ((BaseAdapter)getListAdapter());
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_DELETE_TRACK:
                {
                    if (playlist != null) {
                        AudioItem deletedItem = playlist.getItem(position);
                        if (deletedItem != null) {
                            // Uses the bound cache service directly when it is available;
                            // otherwise the same request goes to AudioCacheService as an intent.
                            // The download and cache cases below do the same.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(deletedItem.getUrl());
                            }
                            else {
                                Intent deleteIntent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", deletedItem.getUrl());
                                startService(deleteIntent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_DOWNLOAD_TRACK:
                {
                    if (playlist != null) {
                        AudioItem downloadedItem = playlist.getItem(position);
                        if (downloadedItem != null) {
                            // Only cacheable, non-live items are fetched. DOWNLOAD differs from
                            // CACHE only in the last argument, or the AUTOPLAY extra: true here
                            // and false below.
                            if (downloadedItem.isCacheable() && !downloadedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(downloadedItem.getUrl(), false, true);
                                }
                                else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            downloadedItem.getUrl());
                                    downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_CACHE_TRACK:
                {
                    if (playlist != null) {
                        AudioItem cachedItem = playlist.getItem(position);
                        if (cachedItem != null) {
                            if (cachedItem.isCacheable() && !cachedItem.getTrackType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(cachedItem.getUrl(), false, false);
                                }
                                else {
                                    Intent downloadIntent = new Intent(
                                            "com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI",
                                            cachedItem.getUrl());
                                    downloadIntent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY",
                                            false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }
                case CONTEXT_MENU_CANCEL_CACHING_TRACK:
                {
                    // Cancelling needs the bound cache service; without it there is no intent to
                    // send instead.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cachedItem = playlist.getItem(position);
                        if (cachedItem != null) {
                            audioCacheService.cancelDownload(cachedItem.getUrl());
                        }
                    }
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * audioConnection is the connection passed to bindService in onStart and playTrack and unbound
     * in onStop.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection14(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection21(this);
    private Radio93641$AudioServiceReceiver audioServiceReceiver;
    private Radio93641$SetRingtoneReceiver setRingtoneReceiver;
    private Radio93641$PlaylistManagerReceiver playlistManagerReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls are inflated from a ViewStub; -1 is View.NO_ID, so the inflated layout
        // keeps its own id.
        ViewStub playerStub = (ViewStub)findViewById(R.id.music_controls);
        if (playerStub != null) {
            playerStub.setLayoutResource(R.layout.radio_controls);
            playerStub.setInflatedId(-1);
            View inflatedView = playerStub.inflate();
            if (inflatedView == null) {
                playerStub.setVisibility(View.GONE);
            }
            else {
                TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    // If the color cannot be parsed, the title keeps its default text color.
                    try {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {}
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

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        boolean haveSavedTrackInfo = false;
        // Restores the track-info fields and UI flags written by onSaveInstanceState, and shows
        // the saved title again at once.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

            if (trackInfoItem != null || showingTrackInfo) {
                haveSavedTrackInfo = true;
            }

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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        initialLoad = savedInstanceState == null;

        // While the manager is already loading or expanding, no new request is sent and only the
        // flags and progress indicator are restored.
        boolean playlistExpanding = Radio93641_PlaylistManager.isLoadingOrExpanding(this);

        if (!playlistExpanding) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio93641_track_types, R.array.Radio93641_track_files);
            if (playlistExpandable) {
                // Only show the refresh button if expandable
                needRefreshAction = true;
                // One day, 24 × 60 × 60 × 1000 = 86,400,000 ms, normally; 0 when track info was
                // being shown or fetched.
                long maxAge = !showingTrackInfo && !haveSavedTrackInfo ? 24 * 60 * 60 * 1000 : 0;
                loadPlaylist(maxAge);
            }
            else {
                // A list that cannot be expanded is built directly from the resource arrays and
                // bound at once, without going through the manager.
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Radio93641/" +
                        "radio_playlist" + "_462095_378700_93641")
                        .setTracks(this, R.array.Radio93641_track_files,
                                R.array.Radio93641_track_titles,
                                R.array.Radio93641_track_descriptions,
                                R.array.Radio93641_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updateListAdapter(listView);
            }
        }
        else {
            if (savedInstanceState == null) {
                // The flags are recomputed only on a fresh start; after recreation the restored
                // values are kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio93641_track_types, R.array.Radio93641_track_files);
            }

            if (Radio93641_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        AppInitializer.initialize(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Entries are added only for a valid playlist index. Each one uses the action as group id and
     * the adapter row as item id, which onContextItemSelected relies on. The ringtone entry also
     * requires a phone, and menuInfo is cast on the assumption that the menu comes from the list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;

        int position = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (canSetRingtone && hasPhone()) {
                menu.add(CONTEXT_MENU_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (canSetNotification) {
                menu.add(CONTEXT_MENU_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (canSetAlarm) {
                menu.add(CONTEXT_MENU_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (canShare) {
                menu.add(CONTEXT_MENU_SHARE, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The framework creates each dialog once per id and calls onPrepareDialog every time it is
     * shown; the info layout is kept in trackInfoView so onPrepareDialog can fill it.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case ABOUT_DIALOG:
            {
                final Radio93641 self = this;
                dialog = AboutDialogFactory.create(self);
                break;
            }
            case TRACK_INFO_DIALOG:
            {
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                dialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ResetFlagOnClickAlt(this))
                        .setOnCancelListener(new ResetFlagOnCancelAlt(this))
                        .create();
                break;
            }
            case TRACK_INFO_DIALOG_PROGRESS:
            {
                final ProgressDialog d = new ProgressDialog(this);
                dialog = d;
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                d.setOnCancelListener(new CancelLoadOnCancelAlt(this));
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Null until onCreateOptionsMenu runs, and whenever the refresh item has been removed.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;

    /**
     * Inflates the radio menu and then the default menu, removing share and refresh when their
     * flags are off. A progress request made before the menu existed is carried out here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task and drops the references to the service, the item and the image,
     * detaching the image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService is = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;
        audioService = null;

        if (imageView != null) {
            imageView.setImageDrawable(null);
            imageView.setBackgroundDrawable(null);
            imageView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View view, int position, long id) {
        // listOffset turns the row into a playlist index; negative results are ignored.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
            {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, Radio93641.this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;
            }
            case R.id.refresh:
            {
                // Saves the scroll position first, because the expansion rebinds the list and
                // updateListAdapter restores it from preferences.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            }
            // The shuffle items leave handled false, so ActionBarHelper and possibly the
            // superclass also see them; the repeat items count as handled only when a playlist
            // exists.
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_all:
            {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.share:
            {
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            }
            case R.id.goto_current_track:
            {
                if (playlist != null) {
                    AudioService as = audioService;
                }
                
                // Shows the no-current-track toast in every case.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
        }
        
        // The result is true if the item was handled above or ActionBarHelper takes it; otherwise
        // the superclass decides.
        if (!handled && !ActionBarHelper.handleOptionsItem(this, item)) {
            handled = super.onOptionsItemSelected(item);
        }
        else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();

        // The scroll position is saved every time the activity leaves the foreground;
        // retainingInstance is cleared here and set in onRetainNonConfigurationInstance.
        savePreferences();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            // Fills the info dialog from the trackInfo fields. A missing title shows the no-title
            // text, and for artist, album, year, shoutcast and description, the heading, line and
            // text are hidden when the value is empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    }
                    else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View headingView = null;
                View lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                headingView = null;
                lineView = null;
                textView = null;
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted to the view's queue rather than run now, so it happens after
                            // the new description has been laid out.
                            scrollView.post(new ScrollToPositionTaskAlt(this, scrollView));
                        }
                    }
                }
                else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        }
        else if (id == TRACK_INFO_DIALOG_PROGRESS) {
            // Starts the metadata load for the stored item: a remote lookup for live streams, an
            // asset file descriptor for asset items, or a file load otherwise. Each task is stored
            // in trackInfoTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;

                    MetadataLoadedCallback2 callback = new MetadataLoadedCallback2(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    trackInfoTask = task;
                    task.execute(item.getUrl());
                }
                else {
                    trackInfoItem = item;

                    InfoLoadedCallback callback = new InfoLoadedCallback(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask task = new MediaMetadataTask(callback);
                        trackInfoTask = task;

                        try {
                            String localUri = item.getUrl();
                            String folderName = playlist != null ? playlist.getFolder() : null;
                            // The list's folder, when set, becomes a path prefix: folder "radio"
                            // and URL "a.mp3" open the asset "radio/a.mp3".
                            if (folderName != null && !"".equals(folderName)) {
                                localUri = folderName + "/" + localUri;
                            }
                            task.execute(getAssets().openFd(localUri));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new ResetStateTask(this, item));
                            }
                        }
                    }
                    else {
                        FileLoadTask task = new FileLoadTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUrl());
                    }
                }
            }
            else {
                // With no stored item, a DelayedErrorToastTask is posted instead of starting a
                // load.
                if (handler != null) {
                    handler.post(new DelayedErrorToastTask(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For an expandable list, expands again if the manager's last status was EXPANDED, or reloads
     * with a one-day limit if it was SAVED; any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio93641_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Kept until onResume, which applies it to the list once.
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
        // Set here and cleared again in onPause.
        retainingInstance = true;
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    /**
     * Saves the list state, the pending track-info item, the info texts, the dialog's scroll
     * offset while it is showing, and the flags that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        AudioItem item = trackInfoItem;
        if (item != null) {
            outState.putParcelable("GettingTrackInfo", item);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            // Save the scroll location
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayMode(Radio93641.this);
        // Binds only when neither bound nor already waiting; the PLAYER_TYPE value 3 matches the
        // one the play button sends.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null,
                    Radio93641.this, AudioService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only if onStop has cleared it, so a repeated
        // onStart does not register a receiver twice.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio93641$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio93641$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev378700.app462095.Radio93641.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            
            playlistManagerReceiver = new Radio93641$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // Refreshes the controls at once; while the service is not yet bound this does nothing.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable list is saved here unless the manager is already saving or expanding.
        if (playlistExpandable && !Radio93641_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }

        // Clearing bindRequested too lets the next onStart bind again.
        if (serviceBound) {
            unbindService(audioConnection);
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

        // The views are forgotten and looked up again lazily after a restart; hideProgress also
        // drops any stored progress request.
        trackTitleView = null;
        seekBar = null;
        hideProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService is = audioService;
    }

    /**
     * Text of the last loaded track info, shown by onPrepareDialog and kept across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;

    /**
     * The running info load, cancelled in onDestroy; trackInfoItem is the item being loaded, or
     * null when there is none.
     */
    Cancelable trackInfoTask;
    AudioItem trackInfoItem;

}
