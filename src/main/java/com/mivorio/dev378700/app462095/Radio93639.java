/*
 * Shows a fixed radio playlist, built from resource arrays, as a list with play, pause and stop
 * controls, and drives a bound AudioService by sending it action intents. onCreate either builds
 * the playlist directly or, when the tracks need expanding, asks the playlist manager service to
 * load a saved copy. The results come back through the receivers that onStart registers and onStop
 * removes; those two methods also bind and unbind the audio service. The playlist field is shared
 * with the receivers and with the service, and isPlayingThisPlaylist gates the receiver's updates
 * and updatePlaybackUi. Context menu items start ringtone, cache and track info work, and instance
 * state carries the track info dialog's contents across recreation.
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

public class Radio93639 extends SherlockListActivity implements View.OnClickListener
{
  /**
   * Preferences file for the shuffle and repeat modes; the list position and player state go to
   * the activity's own getPreferences file instead.
   */
  private static final String PRIVATE_PREF = "com.mivorio.dev378700.app462095.AudioActivity";
  private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
  private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
  private static final String PREF_INDEX = "listIndex";
  private static final String PREF_OFFSET = "listTop";
  private static final String PREF_PLAYER_STATE = "playerState";
  private static final String PREF_CURRENT_ITEM = "currentTrack";
  /**
   * File name that the playlist manager uses to load and save the expanded playlist.
   */
  private static final String PREF_PLAYLIST_FILE = "Radio93639_playlist.json";
  private static boolean isFirstRunDone = true;

  /**
   * setAsRingtone takes the type codes 1 for ringtone, 2 for notification and 4 for alarm,
   * matching getRingtoneTypeName; only the ringtone type needs telephony.
   */
  private final static int RINGTONE_TYPE_RINGTONE = 1;

  /**
   * Dialog ids for showDialog; onCreateDialog builds these dialogs and onPrepareDialog fills or
   * starts the two track info ones.
   */
  private static final int DIALOG_ABOUT = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TRACK_INFO_LOADING = 3;

  private static ThemeHelper actionBarStyler = new ThemeHelper();
 
  /**
   * -1 means the theme has not been read yet; onCreate reads it once from ActionBarHelper.
   */
  private int themeId = -1;
  private PlayerType streamType = PlayerType.STREAM;
  private Toast toast = null;

  Playlist playlist;
  CacheStore expandTask;
  /**
   * The running track info task, kept so that onDestroy can cancel it.
   */
  Cancelable trackInfoTask;
  /**
   * Set only on a fresh start; bindListAdapter may then start track 0, and it clears the flag once
   * the service and the playlist are both present.
   */
  boolean restoreSelectionPending;
  /**
   * True while the track info dialog is up; onPrepareDialog fills the fields only when it is set,
   * and it survives recreation through instance state.
   */
  boolean showingTrackInfo;
  private boolean shareEnabled = true;


  private View trackInfoView;
  /**
   * Added to list row positions from clicks and context menus to turn them into playlist indexes.
   */
  private int listOffset;
  
  // Values shown in the track info dialog.
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the track info scroll view, saved in onSaveInstanceState and handed to the
   * scroll runnable when the dialog is filled.
   */
  int trackInfoScrollY;

  /**
   * These three flags gate both the ringtone, notification and alarm context menu entries and
   * their handlers.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  
  /**
   * True when the track resource arrays need expanding; the list is then loaded and saved through
   * the playlist manager, and a refresh action is offered.
   */
  private boolean playlistExpandable;
  
  private boolean showShareAction = false;

  private Radio93639CacheRefreshTask loadTask;
  private Parcelable savedListState;
  private MenuItem refreshMenuItem;
  /**
   * Whether the options menu keeps the refresh item.
   */
  private boolean needRefreshAction;
  /**
   * Set when a spinner is requested before the options menu exists; onCreateOptionsMenu shows the
   * spinner once it has found refreshMenuItem.
   */
  private boolean startProgressWhenReady;

  /**
   * Item whose info the loading dialog should fetch; the context menu sets it before showDialog so
   * that onPrepareDialog can read it.
   */
  AudioItem pendingTrackInfoItem;


  /**
   * Created with the activity, so the runnables it posts run on the thread that built it.
   */
  final private Handler handler = new Handler();
  
  private int lastRotation = -1;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingConfiguration;
  
  /**
   * The audio connection is bound in onStart or playTrack and unbound in onStop.
   */
  private ServiceConnection audioConnection = new Radio93639PlayerConnection(this);

  private ServiceConnection cacheConnection = new Radio93639CacheConnection(this);
  
  boolean cacheBound;
  
  /** Identifies if our audio service has been bound to an activity. */
  boolean serviceConnected = false;

  /**
   * Stops a second bind while one is pending; it is set before bindService and cleared only in
   * onStop after unbinding.
   */
  private boolean bindRequested = false;

  /**
   * The event receivers for broadcasts from the audio service, the playlist
   * manager and the ringtone service.
   */
  private Radio93639$AudioServiceReceiver audioServiceReceiver;
  private Radio93639$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio93639$SetRingtoneReceiver setRingtoneReceiver;

  
  /** Reference to the bound audio service. */
  AudioService audioService;
  
  /** Reference to the cache service. */
  AudioCacheService audioCacheService;

  boolean blinkVisible = false;

  String statusText;                  // The status message text.
  TextView currentTimeView;           // Current time display
  SeekBar seekBar;                    // Track seek bar
  
  /**
   * Blinks the time view while playback is paused; the audio receiver starts and stops it.
   */
  RepeatingTask progressTimer = new RepeatingTask (new Radio93639VisibilityBlinker(this));
  
  /**
   * Posted one second after updatePlaybackUi while the service is playing.
   */
  Runnable positionUpdater = new Radio93639ProgressUpdater(this);
  
  /**
   * Builds the text used for sharing an item. It takes the title, adds any album, artist and year
   * in parentheses joined by commas, then adds the URL if the item shows its location; an item
   * without a title gets only its URL. For example, title Song, no album, artist Band and year
   * 1999 give Song (Band, 1999). The text is wrapped in listening_to, so even a null item yields
   * that string with an empty slot.
   */
  private String describeItem(final AudioItem item)
  {
    String info = "";
    if (item != null)
    {
      String s = item.getTitle();
      if ((s != null) && (s.length() > 0)) {
        info = s;
        
        String album = item.getAlbum();
        String artist = item.getArtist();
        String year = item.getYear();
        
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if (hasAlbum || hasArtist || hasYear)
        {
          info = info + " (";
          if (hasAlbum) {
            info = info + album;
            if (hasArtist) {
              info = info + ", " + artist;
            }
            if (hasYear) {
              info = info + ", " + year;
            }
          }
          else if (hasArtist) {
            info = info + artist;
            if (hasYear) {
              info = info + ", " + year;
            }
          }
          else if (hasYear) {
            info = info + year;
          }
          info = info + ")";
        }
        if (item.isLocationShown())
        {
          if (info.length() > 0) {
            info = info + " ";
          }
          info = info + item.getUrl();
        }
      }
      else {
        s = item.getUrl();
        if ((s != null) && (s.length() > 0)) {
          info = item.getUrl();
        }
      }
    }
    return getString(R.string.listening_to, new Object[] { info });
  }

  /**
   * Checks in order that external storage is mounted, that a playlist exists, that the index is
   * valid, that the item is not a live stream, and for the ringtone type that the device has
   * telephony. Each failed check shows its own toast; when all pass, SetRingtoneService is started
   * with the item, the playlist folder and the type.
   */
  private void setAsRingtone(int index, int type)
  {
    String status = Environment.getExternalStorageState();

    if ("mounted".equals(status))
    {
      if (playlist != null)
      {
        AudioItem item = null;
        if (playlist.isValidIndex(index)) {
          item = playlist.getItem(index);
        }
        if (item != null)
        {
          if (item.getTrackType().isLiveStream())
          {
            // getRingtoneTypeName throws for any type other than 1, 2 or 4, which also applies to
            // the storage toast below.
            Toast.makeText(this, 
                getString(R.string.unable_to_set_live_stream, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
          } else if ((!hasPhoneService()) && (type == RINGTONE_TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            Intent i = new Intent(this, SetRingtoneService.class);
            i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
            i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            i.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);

            startService(i);
          }
          
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, 
        getString(R.string.unable_to_set_no_external_storage, new Object[] { getRingtoneTypeName(type) }), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Asks the playlist manager to load the saved file, passing maxAge in milliseconds; onCreate
   * uses 0 while track info is in progress and 86400000, one day, otherwise. The playlist manager
   * receiver handles the loaded and not-loaded replies.
   */
  private void loadPlaylist(final long maxAge)
  {
    Intent i = new Intent("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.LOAD", null, this, Radio93639_PlaylistManager.class);
    i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PREF_PLAYLIST_FILE);
    i.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

    startService(i);
  }
  
  /**
   * Creates the adapter on the first call and later only swaps in the current playlist, then
   * scrolls back to the saved first row and its pixel offset. On a fresh start it also plays track
   * 0 when the service is idle, or active on another playlist. If the service is not bound yet,
   * restoreSelectionPending stays set for a later call; otherwise it is cleared so this happens
   * once.
   */
  void bindListAdapter(final ListView list)
  {
    if (list != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93639));
      }
      else
      {
        // Assumes that an existing list adapter is the PlaylistAdapter created above.
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
        int index = prefs.getInt(PREF_INDEX, 0);
        int offset = prefs.getInt(PREF_OFFSET, 0);
        getListView().setSelectionFromTop(index, offset);
      }
      
      if ((restoreSelectionPending) && (playlist != null) && (audioService != null))
      {
        final boolean isCurrentPlaylist = playlist.matches(audioService.getPlaylist());
        if ((audioService.isIdle()) || ((audioService.isActive()) && (!isCurrentPlaylist)))
        {
          playTrack(0);
        }
        
        restoreSelectionPending = false;
      }
    }
  }
  
  /**
   * Applies the mode to both this screen's playlist and the service's playlist, then stores the
   * enum name. A null or empty message, as the options menu passes, skips the toast.
   */
  private void setPlaylistMode(final PlaylistMode mode, final String message)
  {
    if (playlist != null) {
      playlist.setPlaylistMode(mode);
    }
    Playlist p = audioService !=null ? audioService.getPlaylist() : null;
    if (p != null) {
      p.setPlaylistMode(mode);
    }

    SharedPreferences prefs = getSharedPreferences(PRIVATE_PREF, 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(PREF_PLAYLIST_MODE, mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Mirrors setPlaylistMode for the repeat mode, but through the service's own setter rather than
   * the service's playlist.
   */
  private void setRepeatMode(final RepeatMode mode, final String message)
  {
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    SharedPreferences prefs = getSharedPreferences(PRIVATE_PREF, 0);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString(PREF_REPEAT_MODE, mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }

  }
  
  /**
   * Reuses one Toast object, so repeated mode taps change the text of a single toast instead of
   * creating a new one each time.
   */
  private void showToast(final String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null) {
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
   * Shows pause and hides play only when isPlaying is true and the service holds this playlist; in
   * every other case play is shown and pause hidden. The buttons are looked up lazily because they
   * live in the controls inflated from the stub.
   */
  void updatePlayPauseButtons(final boolean isPlaying)
  {
    final boolean isThisPlaylist = (isPlaying) && (isPlayingThisPlaylist());
    
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null)
    {
      if (isThisPlaylist)
      {
        playButton.setVisibility(View.GONE);
       }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }

    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null)
    {
      if (isThisPlaylist)
      {
        pauseButton.setVisibility(View.VISIBLE);
    
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }
  
  /**
   * Marks the position as current, hands the playlist to the service and starts it with the play
   * action and TRACK_INDEX. If the activity is not yet bound, it binds with the same intent;
   * otherwise it refreshes the UI at once. Clearing trackTitleView makes updatePlaybackUi look up
   * the view again and rewrite the title.
   */
  void playTrack(final int position)
  {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    // Reads the item from the list adapter with the raw position, so an adapter must already be
    // set.
    final AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if ((item != null) && (audioService != null))
    {
      audioService.setPlaylist(playlist);
      audioService.refreshPlaylist();
      audioService.setAutoResume(false);
      
      final Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      i.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
      startService(i);
      trackTitleView = null;

      if (!serviceConnected)
      {
        bindRequested = true;
        bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else
      {
        updatePlaybackUi();
      }
    }
  }
  
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  
  /**
   * currentTimeView is looked up lazily; the receiver and updatePlaybackUi both write the elapsed
   * time through this method.
   */
  void setTimeText(final String textValue)
  {
    if (currentTimeView == null) {
      currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (currentTimeView != null) {
      currentTimeView.setText(textValue);
    }
  }
  
  /**
   * Maps the codes 1, 2 and 4 to their label strings; any other value throws
   * IllegalArgumentException.
   */
  private String getRingtoneTypeName(final int type)
  {
    switch (type)
    {
    case 1:
      return getString(R.string.ringtone);
    case 2:
      return getString(R.string.notification_sound);
    case 4:
      return getString(R.string.alarm_sound);
    }
    throw new IllegalArgumentException("Invalid type: " + type);
  }
  
  private TextView trackTitleView;
  private ImageView albumArtView;
  /**
   * Keeps statusText equal to the shown title, so it can be saved in instance state and compared
   * with no_track by the receiver.
   */
  void setTrackTitle(final String textValue)
  {
    statusText = textValue;
    
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(textValue);
    }
  }
  
  /**
   * Builds a playlist without tracks, holding only the name, shuffle mode, repeat OFF and owner,
   * and stores it as the manager's current playlist. It then starts EXPAND with the resource array
   * ids, so the manager fills and saves the list. The spinner stays until the expanded or error
   * broadcast hides it. If the builder returns null, a toast is shown and the current list is
   * rebound.
   */
  final void expandPlaylist()
  {
    final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio93639_PlaylistManager.class);
    final Playlist source = new PlaylistExpander(this).setName("Radio93639/radio_playlist_462095_378700_93639").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
    if (source != null) {
      Radio93639_PlaylistManager.setCurrentPlaylist(source);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93639_track_files);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93639_track_titles);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93639_track_descriptions);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93639_track_types);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PREF_PLAYLIST_FILE);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      this.startService(intent);
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      bindListAdapter(getListView());
    }
   }

  /**
   * Takes the mode from this screen's playlist first, then from the service, and falls back to
   * SEQUENTIAL when neither exists.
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
   * Stores the first visible row and its top pixel offset, or 0 with no child view, for
   * bindListAdapter to restore; with a playlist it also stores the playback state name and the
   * current index.
   */
  private void saveListPosition()
  {
    final int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    final int offset = view == null ? 0 : view.getTop();

    SharedPreferences privatePrefs = getPreferences(MODE_PRIVATE);
    if (privatePrefs != null)
    {
      SharedPreferences.Editor editor = privatePrefs.edit();
      if (editor != null)
      {
        editor.putInt(PREF_INDEX, index);
        editor.putInt(PREF_OFFSET, offset);
        if (playlist != null)
        {
          editor.putString(PREF_PLAYER_STATE, playlist.getPlaybackState().name());
          editor.putInt(PREF_CURRENT_ITEM, playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  
  /**
   * False while the service is unbound or no playlist exists, which keeps the receivers and
   * updatePlaybackUi from touching the screen.
   */
  final boolean isPlayingThisPlaylist()
  {
    return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
  }

  // True when the cache service holds a file for the given track.
  boolean isCached(final String uri)
  {
    // Treats the value that the cache service stores under the URI as a file path, and counts the
    // track as cached only if that file exists.
    return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(audioCacheService.getStringValue(uri)).exists());
  }

  // Hands the new playlist to the audio service, keeping the track it is on.
  void syncServicePlaylist(final Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      final Playlist serviceList = audioService.getPlaylist();
      if (serviceList != null)
      {
        Playlist.checkState();
        // When the service's list is this screen's old list, the index transfer is skipped. A
        // service list that matches neither the old list nor the new one returns without
        // installing anything.
        if (!serviceList.matches(playlist))
        {
          if (!serviceList.matches(newPlaylist)) {
            return;
          }
          int index = serviceList.getCurrentIndex();
          // The service's index is kept only if it still points at the item being played;
          // otherwise that item is looked up in the new list, first as an item and then by URL.
          // For example, index 3 while playing X, with X at 5 in the new list, gives 5.
          if ((index == -1) || (!AudioItem.isSame(serviceList.getItem(index), audioService.getCurrentItem())))
          {
            final AudioItem item = audioService.getCurrentItem();
            if (item != null)
            {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.getUrl());
              }
            }
            else
            {
              index = -1;
            }
          }
          // An index that is not valid, such as -1 from a failed lookup, leaves the new list's
          // current index unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // The service's playback state is copied into the new list before it is installed.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }
  
  /**
   * True unless the telephony manager reports PHONE_TYPE_NONE; with no manager the device counts
   * as a phone, so the ringtone option stays available.
   */
  private boolean hasPhoneService()
  {
    TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (manager != null) {
      return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return true;
  }

  /**
   * Prefers the service's now-playing text, unless it is the no_track placeholder, plus the URL
   * when the item shows its location. Without a current service track it describes the playlist's
   * current item. Only if the text is still empty does it fall back to listening to the action bar
   * title.
   */
  private Intent createShareIntent()
  {
    String infoString = "";

    if ((audioService != null) && (audioService.hasCurrentTrack()))
    {
      String title = audioService.getNowPlayingText();
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
        infoString = getString(R.string.listening_to, new Object[] { title });
      }
      AudioItem item = audioService.getCurrentItem();
      if ((item != null) && 
        (item.isLocationShown()))
      {
        if (infoString.length() > 0) {
          infoString = infoString + " ";
        }
        infoString = infoString + item.getUrl();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
      infoString = describeItem(playlist.getCurrentItem());
    }
    if (infoString.length() == 0) {
      infoString = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeId) });
    }
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", infoString);
    return intent;
  }

  /**
   * Swaps the refresh item for an indeterminate progress view, or records the request when the
   * menu is not built yet so onCreateOptionsMenu can show it.
   */
  private void showRefreshProgress()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    }
    else
    {
      startProgressWhenReady = true;
    }
  }

  /**
   * Also clears any pending request, so a menu built later does not show a stale spinner.
   */
  final void hideRefreshProgress()
  {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }

  /**
   * Acts only while the service holds this playlist. The title is written only when trackTitleView
   * is null, as after playTrack or onStop. A position of -1 shows 0:00, and while playing,
   * positionUpdater is posted after 1000 ms to keep the time moving.
   */
  final void updatePlaybackUi()
  {
    if ((audioService != null) && (isPlayingThisPlaylist()))
    {
      if (audioService.hasCurrentTrack())
      {
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        final int position = audioService.getPosition();
        if (position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        if ((audioService.isPlaying()) && (currentTimeView != null)) {
          currentTimeView.postDelayed(positionUpdater, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
 
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The manager takes the list to save from its static current playlist, so that is set before
   * SAVE is started.
   */
  final void savePlaylist()
  {
    final Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.action.SAVE", null, this, Radio93639_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", PREF_PLAYLIST_FILE);
    Radio93639_PlaylistManager.setCurrentPlaylist(playlist);
    this.startService(intent);
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }
  
  /**
   * We got a click from somewhere. Check if it's a button we recognize and do
   * accordingly.
   */
  @Override
  public void onClick(final View v)
  {
    if (v != null)
    {
      final int id = v.getId();
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          // Start playback of this playlist.
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          final Intent intent = new Intent(audioService.getPlayAction(), null, Radio93639.this, audioService.getClass());
          // Falls back to index 0 only when there is no playlist; a current index of -1 is sent
          // unchanged.
          final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          // Pause playback.
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          // Stop playback.
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        // When the service is playing another list, prev and next only move this list's current
        // index and redraw it, without starting playback.
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null)
        {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else {
        if (id == R.id.indicator_shuffle_box) {
          // Toggles between SEQUENTIAL and SHUFFLE based on getPlaylistMode, and toasts the new
          // state.
          if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          }
          else {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
          }
        }
        else if (id == R.id.indicator_repeat_box) {
          // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the current
          // mode is taken as OFF.
          switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          }
        }
      }
    }
  }

  /**
   * onCreateContextMenu stores the list row in the item id and the action in the group id, and
   * listOffset turns the row back into a playlist index. Every known group returns true even when
   * its guard skips the action; unknown groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(final android.view.MenuItem item)
  {
    boolean handled;
    final int pos = item.getItemId();
    if (pos != -1)
    {
      final int position = pos + listOffset;
      switch (item.getGroupId())
      {
      // Groups 1 to 3 call setAsRingtone with types 1, 2 and 4, each only when its option is
      // enabled.
      case 1:
        if (ringtoneEnabled) {
          setAsRingtone(position, 1);
        }
        break;
      case 2:
        if (notificationEnabled) {
          setAsRingtone(position, 2);
        }
        break;
      case 3:
        if (alarmEnabled) {
          setAsRingtone(position, 4);
        }
        break;
      case 4:
        if (shareEnabled)
        {
          Intent intent = null;
          
          if (playlist != null)
          {
            final AudioItem listItem = playlist.getItem(position);
            if (listItem != null)
            {
              String infoString = describeItem(listItem);
              if (infoString.length() == 0) {
                infoString = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, themeId) });
              }
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", infoString);
            } else {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 6:
        if (playlist != null)
        {
          final AudioItem item2 = playlist.getItem(position);
          if (item2 != null)
          {
            item2.getTrackType().isLiveStream();
            // onPrepareDialog for the loading dialog reads this item and starts the fetch.
            pendingTrackInfoItem = item2;

            // Show "Getting info" dialog.
            showDialog(DIALOG_TRACK_INFO_LOADING);
          }
        }
        break;
      // Deletes the cached file directly when the cache service is bound, or otherwise through a
      // DELETE intent to it.
      case 19:
        if (playlist != null)
        {
          final AudioItem item3 = playlist.getItem(position);
          if (item3 != null)
          {
            if (audioCacheService != null) {
              audioCacheService.deleteCachedFile(item3.getUrl());
            }
            else {
              final Intent intent3 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
              intent3.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item3.getUrl());
              this.startService(intent3);
            }
          }
        }
        break;
      // Groups 11 and 12 download only cacheable items that are not live streams; 11 asks for
      // autoplay and 12 does not, through the third argument or the AUTOPLAY extra.
      case 11:
        if (playlist != null)
        {
          final AudioItem item3 = playlist.getItem(position);
          if ((item3 != null) && (item3.isCacheable()) && (!item3.getTrackType().isLiveStream()))
          {
            if (audioCacheService != null) {
              audioCacheService.startDownload(item3.getUrl(), false, true);
            }
            else {
              final Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
              intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item3.getUrl());
              intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
              this.startService(intent2);
            }
          }
        }
        break;
      case 12:
        if (playlist != null)
        {
          final AudioItem item3 = playlist.getItem(position);
          if ((item3 != null) && (item3.isCacheable()) && (!item3.getTrackType().isLiveStream()))
          {
            if (audioCacheService != null) {
              audioCacheService.startDownload(item3.getUrl(), false, false);
            }
            else {
              final Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
              intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item3.getUrl());
              intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
              this.startService(intent2);
            }
          }
        }
        break;
      // Cancelling needs a bound cache service; there is no intent path for it.
      case 13:
        if (playlist != null)
        {
          if (audioCacheService != null)
          {
             final AudioItem cachedItem = playlist.getItem(position);
            if (cachedItem != null) {
              audioCacheService.cancelDownload(cachedItem.getUrl());
            }
          }
        }
        break;
      // Groups 14 and 15 both play the selected row.
      case 14:
        playTrack(position);
        break;
      case 15:
        playTrack(position);
        break;
      // Pause and stop act only when this playlist is the service's and the row is its current
      // track.
      case 16:
        if ((audioService != null) && (playlist != null) && ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))))
        {
          audioService.refreshPlaylist();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        if ((audioService != null) && (playlist != null) && ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))))
        {
          audioService.refreshPlaylist();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // For the playing track the service position is reset. With a bound cache service, the value
      // stored under the item's key is also set to 0. The list is redrawn only when one of these
      // happened.
      case 18:
        if ((audioService != null) && (playlist != null))
        {
          boolean changed = false;
          if ((playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)))
          {
            audioService.refreshPlaylist();
            audioService.setAutoResume(false);
            audioService.resetPosition();
            if (audioCacheService != null) {
              audioCacheService.putInt(playlist.getItemKey(position), 0);
            }
            changed = true;
          }
          else if (audioCacheService != null)
          {
            audioCacheService.putInt(playlist.getItemKey(position), 0);
            changed = true;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      default:
        return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else {
      // Items with id -1 are left entirely to the superclass.
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /** Called when the activity is first created. */
  @Override
  public void onCreate(final Bundle iState)
  {
   super.onCreate(iState);

 
    setContentView(R.layout.audio_list);
    
    // Inflates the radio controls into the stub; if nothing is inflated the stub is hidden,
    // otherwise the title text is tinted grey.
    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated layout keeps its own root id.
      stub.setInflatedId(-1);
      View inflatedView = stub.inflate();
      if (inflatedView == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)inflatedView.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // An IllegalArgumentException from the colour parser leaves the default text colour.
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e) {}
        }
      }
    }
 
    // Only play, pause and stop are connected to onClick here.
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    if (stopButton == null) {
      stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (stopButton != null) {
      stopButton.setOnClickListener(this);
    }

    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
     } 

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, actionBarStyler.getResourceId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }
  
    final ListView list = getListView();
    registerForContextMenu(list);

    boolean gettingTrackInfo = false;
    // Restores the track info and refresh state written by onSaveInstanceState; gettingTrackInfo
    // is true when a fetch or the info dialog was in progress.
    if (iState != null)
    {
      showingTrackInfo = iState.getBoolean("ShowingTrackInfo");
      pendingTrackInfoItem = ((AudioItem)iState.getParcelable("GettingTrackInfo"));
      gettingTrackInfo = (pendingTrackInfoItem != null) || (showingTrackInfo);
      trackInfoTitle = iState.getString("TrackInfoTitle");
      trackInfoAlbum = iState.getString("TrackInfoAlbum");
      trackInfoArtist = iState.getString("TrackInfoArtist");
      trackInfoYear = iState.getString("TrackInfoYear");
      trackInfoShoutcast = iState.getString("TrackInfoShoutcast");
      trackInfoDescription = iState.getString("TrackInfoDescription");
      trackInfoScrollY = iState.getInt("TrackInfoScrollY", 0);
      

      statusText = iState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      startProgressWhenReady = iState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = iState.getBoolean("NeedRefreshAction");
      playlistExpandable = iState.getBoolean("PlaylistIsExpandable");
    }
    // Only a fresh start lets bindListAdapter play track 0 on its own.
    restoreSelectionPending = (iState == null);
    // With no manager job running, an expandable track list is loaded from the saved file, using a
    // max age of 0 while track info is pending and one day otherwise. A list that needs no
    // expanding is built straight from the resource arrays and bound.
    if (!Radio93639_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable = Playlist.isExpandable(this, R.array.Radio93639_track_types, R.array.Radio93639_track_files);
      if (playlistExpandable)
      {
        needRefreshAction = true;
        loadPlaylist((showingTrackInfo) || (gettingTrackInfo) ? 0L : 86400000L);
      }
      else
      {
        playlist = new PlaylistExpander(this).setName("Radio93639/radio_playlist_462095_378700_93639").setTracks(this, R.array.Radio93639_track_files, R.array.Radio93639_track_titles, R.array.Radio93639_track_descriptions, R.array.Radio93639_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        bindListAdapter(list);
      }
    }
    else
    {
      // A load or expansion is already running, so its broadcast will deliver the list; only the
      // refresh flags are set and, during an expansion, the spinner is shown.
      if (iState == null)
      {
        playlistExpandable = Playlist.isExpandable(this, R.array.Radio93639_track_types, R.array.Radio93639_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio93639_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    setVolumeControlStream(3);

    ActivityLifecycleHelper.onCreate(this);
    AppInitializer.initialize(this);

    Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (d != null)
    {
      lastRotation = d.getRotation();
    }
   
  }

  @Override
  public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);

    // The menu is registered on the ListView in onCreate, so the info is an
    // AdapterContextMenuInfo.
    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    final int pos = info.position + listOffset;
    if ((playlist != null) && (playlist.isValidIndex(pos)))
    {
      final AudioItem item = playlist.getItem(pos);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((ringtoneEnabled) && (hasPhoneService())) {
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

  @Override
  protected Dialog onCreateDialog(final int id)
  {
    Dialog dialog = null;
    switch (id)
    {
    case DIALOG_ABOUT:
      dialog = AboutDialogFactory.create(this);
      break;

    case DIALOG_TRACK_INFO:
      final LayoutInflater factory = LayoutInflater.from(this);

      // Kept in trackInfoView so that onPrepareDialog and onSaveInstanceState can reach its fields
      // and scroll view.
      trackInfoView = factory.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new Radio93639DialogClickListener(this)).setOnCancelListener(new Radio93639DialogCancelListener(this)).create();
      break;

    case DIALOG_TRACK_INFO_LOADING:
      final ProgressDialog progress = new ProgressDialog(this);
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);

      // Cancelling the loading dialog goes to a listener holding this activity.
      progress.setOnCancelListener(new Radio93639TaskCancelListener(this));
      dialog = progress;
      break;

    default:
      dialog = super.onCreateDialog(id);

    }

    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(final Menu menu)
  {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);

    // The share provider gets its intent only when the menu is created; without showShareAction
    // the share item is removed.
    if (showShareAction)
    {
      final MenuItem menuItem = menu.findItem(R.id.share);
      if (menuItem != null)
      {
        final ShareActionProvider actionProvider = (ShareActionProvider)menuItem.getActionProvider();
        if (actionProvider != null)
        {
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

    // refreshMenuItem is kept only when the refresh action is needed, and a spinner requested
    // earlier is shown now that the item exists.
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady) {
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

  @Override
  protected void onDestroy()
  {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
    final AudioService saveAudioService = audioService;
    // Cancels any running track info task and drops the service reference; the album art view's
    // drawables are released below.
    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;
    audioService = null;
 
    if (albumArtView != null)
    {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }
  }

  @Override
  protected void onListItemClick(final ListView list, final View v, final int position, final long id)
  {
    // Positions that come out negative after adding listOffset are ignored.
    final int pos = position + listOffset;
    if (pos >= 0) {
      playTrack(pos);
    }
    super.onListItemClick(list, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item)
  {
    boolean handled = true;
    switch (item.getItemId())
    {
    case R.id.share:
      startActivity(createShareIntent());
      break;
    case R.id.refresh:
      // Saves the scroll position first, because the rebind after expansion restores it.
      saveListPosition();
      expandPlaylist();
      break;
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      }
      break;
    case R.id.shuffle_mode_on:
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      // The shuffle items report false after switching, so ActionBarHelper and the superclass
      // still see them.
      handled = false;
      break;
    case R.id.shuffle_mode_off:
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off:
      // The repeat items are handled only when a playlist exists; otherwise they count as
      // unhandled.
      if (playlist == null) {
        handled = false;
      }
      else {
        setRepeatMode(RepeatMode.OFF, null);
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist == null) {
        handled = false;
      }
      else {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist == null) {
        handled = false;
      }
      else {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null)
      {
        final AudioService audio = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      break;
    default:
      handled = false;
    }
    // Unhandled items go to ActionBarHelper first and then to the superclass.
    return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause()
  {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();

    // Saved on every pause, so bindListAdapter can restore the position after a restart or a
    // reload.
    saveListPosition();
 
    retainingConfiguration = false;
  }

  @Override
  protected void onPrepareDialog(final int id, final Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO)
    {
      // For each optional field (artist, album, year, shoutcast and description), the heading,
      // divider and text are shown only when the value is non-empty; otherwise all three are
      // hidden. A missing title shows the no-title string.
      if ((showingTrackInfo) && (trackInfoView != null))
      {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleView != null)
        {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }
        View header = trackInfoView.findViewById(R.id.artist_heading);
        View line = trackInfoView.findViewById(R.id.artist_line);
        TextView info = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
        {
          if (header != null) {
            header.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (info != null)
          {
            info.setText(trackInfoArtist);
            info.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (header != null) {
            header.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (info != null) {
            info.setVisibility(View.GONE);
          }
        }
        header = trackInfoView.findViewById(R.id.album_heading);
        line = trackInfoView.findViewById(R.id.album_line);
        info = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
        {
          if (header != null) {
            header.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (info != null)
          {
            info.setText(trackInfoAlbum);
            info.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (header != null) {
            header.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (info != null) {
            info.setVisibility(View.GONE);
          }
        }
        header = trackInfoView.findViewById(R.id.year_heading);
        line = trackInfoView.findViewById(R.id.year_line);
        info = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
        {
          if (header != null) {
            header.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (info != null)
          {
            info.setText(trackInfoYear);
            info.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (header != null) {
            header.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (info != null) {
            info.setVisibility(View.GONE);
          }
        }
        header = trackInfoView.findViewById(R.id.shoutcast_heading);
        line = trackInfoView.findViewById(R.id.shoutcast_line);
        info = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
        {
          if (header != null) {
            header.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (info != null)
          {
            info.setText(trackInfoShoutcast);
            info.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (header != null) {
            header.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (info != null) {
            info.setVisibility(View.GONE);
          }
        }
        header = trackInfoView.findViewById(R.id.description_heading);
        line = trackInfoView.findViewById(R.id.description_line);
        info = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
        {
          if (header != null) {
            header.setVisibility(View.VISIBLE);
          }
          if (line != null) {
            line.setVisibility(View.VISIBLE);
          }
          if (info != null)
          {
            info.setText(trackInfoDescription);
            info.setVisibility(View.VISIBLE);
            final ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
              // Posted so that the saved scroll offset is applied after the description text has
              // been laid out.
              scroller.post(new Radio93639ScrollRunnable(this, scroller));
            }
          }
        }
        else {
          if (header != null) {
            header.setVisibility(View.GONE);
          }
          if (line != null) {
            line.setVisibility(View.GONE);
          }
          if (info != null) {
            info.setVisibility(View.GONE);
          }
        }
      }
     }
    else if (id == DIALOG_TRACK_INFO_LOADING)
    {
      // Starts the fetch for the pending item. Live streams get a remote info task on the URL,
      // assets get a metadata task on a descriptor, and other items get a file task on the URL.
      // Each task is stored in trackInfoTask so it can be cancelled.
      final AudioItem item = pendingTrackInfoItem;
      if (item != null)
      {
         if (item.getTrackType().isLiveStream())
        {
           pendingTrackInfoItem = item;
          final Radio93639StreamInfoHandler callback = new Radio93639StreamInfoHandler(this, item);
          final RemoteInfoTask task = new RemoteInfoTask(callback);
          trackInfoTask = task;
          task.execute(new String[] { item.getUrl() });
        }
        else
        {
          pendingTrackInfoItem = item;
          final Radio93639TrackInfoCallback callback2 = new Radio93639TrackInfoCallback(this, item);
          if (item.isAsset())
          {
            final MediaMetadataTask task2 = new MediaMetadataTask(callback2);
            trackInfoTask = task2;
            try
            {
               String assetName = item.getUrl();
               String assetFolder = playlist != null ? playlist.getFolder() : null;
              // For example, folder audio and URL a.mp3 open audio/a.mp3; a null or empty folder
              // opens the URL alone.
              if ((assetFolder != null) && (!"".equals(assetFolder))) {
                assetName = assetFolder + "/" + assetName;
              }
              final AssetFileDescriptor asset = getAssets().openFd(assetName);

              task2.execute(new AssetFileDescriptor[] { asset });
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the task and pending item are cleared and a reset
              // runnable is posted for the item.
              e.printStackTrace();
              trackInfoTask = null;
              pendingTrackInfoItem = null;
              if (handler != null) {
                handler.post(new Radio93639ResetTrackInfoTask(this, item));
              }
            }
          }
          else
          {
            final FileLoadTask task3 = new FileLoadTask(callback2);
            trackInfoTask = task3;
            task3.execute(new String[] { item.getUrl() });
          }
        }
      }
      else if (handler != null) {
        // With no pending item, the fetch is skipped and the unable-to-get-info toast runnable is
        // posted.
        handler.post(new Radio93639UnableToGetInfoToast(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(final Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()
  {
    super.onRestart();
    // For expandable lists, re-reads the manager's saved status: EXPANDED starts a fresh expansion
    // and SAVED reloads with a one-day max age.
    if (playlistExpandable)
    {
      ActivityLifecycleHelper.onRestart();
      final PlaylistStatus playlistStatus = Radio93639_PlaylistManager.readStatus(this);
      if (playlistStatus == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (playlistStatus == PlaylistStatus.SAVED) {
        loadPlaylist(86400000);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(final Bundle iState)
  {
    super.onRestoreInstanceState(iState);
    // Held until onResume, which applies it to the list view and clears it.
    savedListState = iState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (savedListState != null)
    {
      getListView().onRestoreInstanceState(savedListState);
      savedListState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // onPause resets this flag.
    retainingConfiguration = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // Also stored in savedListState, which onResume applies if it is still set.
    savedListState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", savedListState);

    if (pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The scroll offset is read from the dialog only while it is showing; the other track info
    // fields and the refresh flags are always saved for onCreate to read back.
    if ((this.showingTrackInfo) && (trackInfoView != null))
    {
      View sv = trackInfoView.findViewById(R.id.scrollview);
      if (sv != null)
      {
        trackInfoScrollY = sv.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }

    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);

    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
  
    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

    streamType = PodcastPreferences.getPlayMode(this);

    // Binds once per start, because bindRequested blocks a second bind until onStop clears it.
    if ((!serviceConnected) && (!bindRequested)) {
      bindRequested = true;
      final Intent i = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, Radio93639.this, AudioService.class);

      i.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
      bindService(i, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is registered only when absent; onStop unregisters it and sets it to null, so
    // every start registers a fresh one.
    if (audioServiceReceiver == null)
    {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");

      audioServiceReceiver = new Radio93639$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null)
    {
      final IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new Radio93639$SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93639.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new Radio93639$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Syncs the buttons and time with the service; this does nothing until the service is bound
    // and holds this playlist.
    updatePlaybackUi();
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Saves an expandable playlist unless the manager is already saving or expanding it.
    if ((playlistExpandable) && (!Radio93639_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (loadTask != null)
    {
      loadTask.cancel(true);
      loadTask = null;
    }
    if (serviceConnected)
    {
      // Clearing bindRequested along with serviceConnected lets the next onStart bind again.
      unbindService(audioConnection);
      serviceConnected = false;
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

    // The cached views are dropped so they are looked up again after a restart, and
    // hideRefreshProgress clears any pending spinner request.
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService audio = audioService;
  }
}
