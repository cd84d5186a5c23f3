/*
 * Shows a radio playlist in a list with play, pause and stop controls, and hands playback to
 * AudioService through intents whose actions the service supplies. The playlist is either built
 * directly from the track resource arrays, or loaded, expanded and saved through the
 * Radio93653_PlaylistManager service, whose broadcasts Radio93653$PlaylistManagerReceiver applies.
 * onStart binds the audio service and registers three receivers; onStop saves the playlist,
 * unbinds and unregisters them. The receivers read and write package fields such as playlist,
 * audioService, seekBar and statusText, and call the static helpers here to reach private methods.
 * Preferences keep the list position and modes, and instance state keeps the track info dialog
 * content across recreation.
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

public class Radio93653 extends SherlockListActivity implements View.OnClickListener
{
  private static boolean firstRun = true;
  private static ThemeHelper themeHelper = new ThemeHelper();

  /**
   * -1 means the theme has not been resolved yet. onCreate fills it once from ActionBarHelper, and
   * the action bar setup and the share fallback title reuse it.
   */
  int themeId = -1;

  /** Used to indicate which player was last used */
  private PlayerType playerType = PlayerType.STREAM;

  /** Points to the current playlist object */
  Playlist playlist;
  CacheStore playlistLoader;
  /** View containing track information */
  private View trackInfoView;
  /** Displays current time */
  TextView currentTimeView;
  /**
   * Released in onDestroy by dropping its image and background drawables.
   */
  private ImageView artView;
  /** Point to the track seek bar */
  SeekBar seekBar;

  /** Shows information about the currently loaded audio file */
  private TextView trackTitleView;
  /** The play button */
  private ImageButton playButton;
  /** The pause button */
  private ImageButton pauseButton;
  /** The stop button */
  private ImageButton stopButton;

  /** The audio service */
  AudioService audioService;
  /** True if the audio service is bound to the activity */
  boolean serviceBound = false;
  /** True when the service is preparing to bind */
  private boolean bindPending = false;
  /** Receives messages from the audio service */
  private Radio93653$AudioServiceReceiver audioServiceReceiver;
  /** The audio cache service */
  AudioCacheService cacheService;
  /** True if the audio cache service is bound to the activity */
  boolean cacheServiceBound;

  /** Toast used to show status messages to the user */
  private Toast statusToast = null;

  /** The audio item that track information is displayed for */
  AudioItem pendingTrack;
  /** Contains information about the track to display */
  String trackInfoTitle;
  /**
   * The track info fields are saved and restored under the TrackInfo keys of the instance state
   * bundle; onPrepareDialog hides each row whose value is null or empty.
   */
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /** Scroll position of the track information dialog */
  int trackInfoScrollY;
  /** Retrieves track information */
  Cancelable trackInfoTask;
  /** Used to update controls and displays while playing audio */
  RepeatingTask progressTimer = new RepeatingTask(new IndicatorBlinkRunnable(this));

  /** Text shown in the track title line */
  String statusText;
  /** True if the track information dialog is showing */
  boolean showingTrackInfo;
  /** Task that is cancelled when the activity stops */
  private CacheSyncTaskAlt3 infoLoadTask;
  /** Updates the playback position display */
  Runnable progressRunnable = new ProgressUpdateRunnable7(this);
  /** Receives status updates for ringtone setting */
  private Radio93653$SetRingtoneReceiver ringtoneReceiver;
  /** Allows ringtone assignment if true */
  private boolean ringtoneEnabled = false;
  /** Allows notification sound assignment if true */
  private boolean notificationEnabled = false;
  /** Allows alarm sound assignment if true */
  private boolean alarmEnabled = false;
  /** Allows sharing if true */
  private boolean shareEnabled = true;
  /** True if we are showing the share menu */
  private boolean shareMenuShown = false;
  /** true if we are reconstructing the instance for configuration change */
  private boolean retainingConfig;
  /** Receives messages from the playlist manager */
  private Radio93653$PlaylistManagerReceiver playlistReceiver;
  /** Saved state for the list control */
  private Parcelable listState;
  /** Used to show or hide the progress indicator */
  private MenuItem refreshMenuItem;
  /** True to display progress when the menu item is ready */
  private boolean showProgress;
  /** True if the refresh menu item is shown */
  private boolean needRefreshAction;
  /** True if the playlist can get an update */
  private boolean playlistExpandable;
  /** True until the playlist has been shown once after a fresh start */
  boolean firstLoad;
  /** Offset of the first list row into the playlist */
  private int listOffset;
  boolean initialized = false;

  /**
   * Created on the thread that constructs the activity. onPrepareDialog posts its reset and error
   * runnables here, so they run after dialog preparation has returned.
   */
  private final Handler uiHandler = new Handler();

  /**
   * Stays -1 until onCreate reads the default display's rotation.
   */
  private int displayRotation = -1;

  /**
   * Holds connection to audio service.
   */
  private ServiceConnection audioConnection = new AudioServiceConnection17(this);

  /**
   * Holds connection to audio cache service.
   */
  private ServiceConnection cacheConnection = new CacheServiceConnection29(this);

  /**
   * Formats a playback position for the time display.
   */
  static String formatPosition(int position)
  {
    // Used by the audio service receiver to turn a SEEK_POSITION extra into the time display text.
    return TimeFormatter.format(position);
  }

  /**
   * Converts an AudioItem into text for display.
   */
  private String formatTrackTitle(AudioItem item)
  {
    // Builds display text for an item: the title, then the non-empty artist, album and year in
    // parentheses, then the URL when the item shows its location, all wrapped in the listening_to
    // string. For title "Song", artist "A", no album and year "1999", the inner text is "Song (A,
    // 1999)". A null item is wrapped as an empty string.
    String trackTitle;

    if (item != null)
    {
      trackTitle = item.getTitle();

      if (trackTitle == null || trackTitle.length() <= 0)
      {
        // With no title, the URL stands alone, or an empty string when the URL is missing as well;
        // the metadata and the location suffix are skipped on this path.
        trackTitle = item.getUrl();
        if (trackTitle != null && trackTitle.length() > 0)
        {
          trackTitle = item.getUrl();
        }
        else
        {
          trackTitle = "";
        }
      }
      else
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();

        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);

        if (hasArtist || hasAlbum || hasYear)
        {
          trackTitle += " (";
          // Commas go only between parts that exist: an album and year without an artist give "
          // (Album, 1999)", and a year alone gives " (1999)".
          if (hasArtist)
          {
            trackTitle += artist;
            if (hasAlbum)
            {
              trackTitle += ", " + album;
            }
            if (hasYear)
            {
              trackTitle += ", " + year;
            }
          }
          else if (hasAlbum)
          {
            trackTitle += album;
            if (hasYear)
            {
              trackTitle += ", " + year;
            }
          }
          else if (hasYear)
          {
            trackTitle += year;
          }

          trackTitle += ")";
        }

        // The URL follows after a space, so a titled item with its location shown reads "Song (A)"
        // followed by a space and its URL.
        if (item.isLocationShown())
        {
          if (trackTitle.length() > 0)
          {
            trackTitle += " ";
          }
          trackTitle += item.getUrl();
        }
      }
    }
    else
    {
      trackTitle = "";
    }

    trackTitle = getString(R.string.listening_to, trackTitle);

    return trackTitle;
  }

  /**
   * Sets the selected audio item as a ringtone, notification sound, or alarm based on the specified
   * type.
   * 
   * @param positionInList
   *          the item position to set
   * @param type
   *          one of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION or
   *          RingtoneManager.TYPE_ALARM
   */
  private void setAsRingtone(int positionInList, int type)
  {
    // Checks run in order, and each failure ends in a long toast: external storage mounted, a
    // playlist present, a valid index with an item, a track that is not a live stream, and for
    // TYPE_RINGTONE a phone radio. Only then is SetRingtoneService started with the item, the
    // playlist folder and the type; its outcome comes back to Radio93653$SetRingtoneReceiver.
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        AudioItem item;
        if (playlist.isValidIndex(positionInList))
        {
          item = playlist.getItem(positionInList);
        }
        else
        {
          item = null;
        }
        if (item != null)
        {
          if (!item.getTrackType().isLiveStream())
          {
            // Notification and alarm sounds are allowed without a phone radio; only the ringtone
            // type is refused.
            if (!hasPhoneRadio() && type == RingtoneManager.TYPE_RINGTONE)
            {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else
            {
              // Create intent to run the ringtone manager
              Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
              ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
              ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
              ringtoneIntent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
              startService(ringtoneIntent);
            }
          }
          else
          {
            // The type name goes into the message; getRingtoneTypeName throws for any value other
            // than the three RingtoneManager types.
            String rtName = getRingtoneTypeName(type);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, rtName), Toast.LENGTH_LONG).show();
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
      String rtName = getRingtoneTypeName(type);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, rtName), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Starts loading the playlist through the playlist manager, passing the maximum age of a saved
   * copy in milliseconds.
   */
  private void loadPlaylist(long maxCacheAge)
  {
    // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver turns a
    // miss into expandPlaylist. onCreate and onRestart pass 86,400,000 ms (24 hours), or onCreate
    // passes 0 when track info is being resumed. The file name is the same one expandPlaylist and
    // savePlaylist use.
    Intent intent;
    intent = new Intent("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.LOAD", null, this, Radio93653_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93653_playlist.json");
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
    startService(intent);
  }

  /**
   * Updates the display after updating a playlist or changing playback parameters.
   */
  private void updateListAdapter(ListView listView)
  {
    // Puts the playlist into the list, creating the adapter on first use and otherwise swapping
    // the playlist into the existing adapter, then scrolls to the position saved by saveListState.
    // On the first load it also starts track 0 when the service is idle, or active on a different
    // playlist.
    if (listView != null)
    {
      if (this.getListAdapter() == null)
      {
        this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93653));
      }
      else
      {
        PlaylistAdapter pla = (PlaylistAdapter) this.getListAdapter();
        if (pla != null)
        {
          pla.setPlaylist(this.playlist);
        }
      }

      SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
      if (prefs != null)
      {
        int top, index;

        index = prefs.getInt("listIndex", 0);
        top = prefs.getInt("listTop", 0);

        // Scrolls the activity's own list view rather than the parameter. Index and top come from
        // listIndex and listTop, and default to the first row at offset 0.
        this.getListView().setSelectionFromTop(index, top);
      }

      if (firstLoad)
      {
        if (playlist != null)
        {
          if (audioService != null)
          {
            boolean showing = playlist.matches(audioService.getPlaylist());
            // For example, a service playing another playlist gives showing false and isActive
            // true, so track 0 of this playlist starts; a service already active on this playlist
            // is left alone.
            if (audioService.isIdle() || (audioService.isActive() && !showing))
            {
              playTrack(0);
            }
            // firstLoad is cleared only once a service was present to decide. With no playlist or
            // no service it stays true, so a later call can still auto-play.
            firstLoad = false;
          }
        }
      }
    }
  }

  /**
   * Gives the playlist receiver access to the private updateListAdapter.
   */
  static void refreshListAdapter(Radio93653 activity, ListView listView)
  {
    activity.updateListAdapter(listView);
  }

  /**
   * Sets the playlist mode, which is one of the PlaylistMode enums.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    // Applies the mode to the activity's playlist and to the service's playlist, which may be
    // separate objects. The mode name is then stored under PLAYLIST_MODE in the shared
    // AudioActivity preferences. A null or empty message suppresses the toast.
    if (this.playlist != null)
    {
      this.playlist.setPlaylistMode(mode);
    }
    Playlist svcPlaylist;
    if (this.audioService != null)
    {
      svcPlaylist = this.audioService.getPlaylist();
    }
    else
    {
      svcPlaylist = null;
    }
    if (svcPlaylist != null)
    {
      svcPlaylist.setPlaylistMode(mode);
    }
    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * Sets the repeat mode, which is one of the RepeatMode enums.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    // Unlike setPlaylistMode, the repeat mode goes to the service itself as well as to the
    // activity's playlist; the name is stored under REPEAT_MODE in the same preferences.
    if (this.audioService != null)
    {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null)
    {
      this.playlist.setRepeatMode(mode);
    }
    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }

    if (message != null && message.length() > 0)
    {
      showToast(message);
    }
  }

  /**
   * Shows a status message.
   */
  private void showToast(String message)
  {
    // One Toast is created lazily and reused, so each message replaces the text of the last one
    // instead of creating another toast. Empty or null messages are ignored.
    if (message != null && message.length() > 0)
    {
      if (this.statusToast == null)
      {
        this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }

      if (this.statusToast != null)
      {
        this.statusToast.setText(message);
        this.statusToast.show();
      }
    }
  }

  /**
   * Determines the correct state for play and pause buttons.
   */
  private void updatePlayPauseButtons(boolean isPlaying)
  {
    // When both buttons are found, exactly one is visible: pause while playing, play otherwise. A
    // true argument is downgraded to false unless the service is playing this playlist, so
    // playback of another playlist shows the play button here.
    if (isPlaying)
    {
      // only show as playing when the service plays this playlist
      isPlaying = this.isPlayingThisPlaylist();
    }

    // Looked up on first use; a button missing from the layout is skipped.
    if (this.playButton == null)
    {
      // getting the playButton for first time
      this.playButton = (ImageButton) this.findViewById(R.id.play);
    }

    if (this.playButton != null)
    {
      if (isPlaying)
      {
        this.playButton.setVisibility(View.GONE);
      }
      else
      {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }

    if (this.pauseButton == null)
    {
      // getting the pauseButton for first time
      this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }

    if (this.pauseButton != null)
    {
      if (isPlaying)
      {
        this.pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Fixed setting: artwork is not shown.
   */
  static boolean showsArtwork()
  {
    return false;
  }

  /**
   * True if the cache service has a file for the given source.
   */
  static boolean isCached(Radio93653 activity, String uri)
  {
    // True only when the cache service is bound, the URI is non-empty, and the path the cache
    // service stores for that URI exists as a file.
    return activity.cacheService != null && uri != null && uri.length() > 0
        && new File(activity.cacheService.getStringValue(uri)).exists();
  }

  /**
   * Plays the specified track.
   * 
   * @param trackIndex
   *          should be an index into the ListView that references a track
   */
  private void playTrack(int trackIndex)
  {
    // Makes trackIndex current and reads the track through the list adapter, which must already be
    // set. When the service is bound, it hands the service the playlist, turns off auto-resume and
    // starts the play action with TRACK_INDEX. Without a service, only the current index changes.
    if (playlist != null)
    {
      // update current index
      playlist.setCurrentIndex(trackIndex);
    }

    // get track user chose
    AudioItem track = (AudioItem) this.getListAdapter().getItem(trackIndex);

    if (track != null)
    {
      if (this.audioService != null)
      {
        // pass the playlist to the service
        this.audioService.setPlaylist(playlist);
        this.audioService.refreshPlaylist();
        this.audioService.setAutoResume(false);

        Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());

        intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", trackIndex);

        this.startService(intent);

        // Clearing the title view makes setTrackTitle look it up again. It also makes
        // refreshPlaybackUi write the now-playing text, because that method sets the title only
        // while this reference is null.
        trackTitleView = null;

        // bindPending stops onStart from issuing a second bind while this one is outstanding.
        if (!this.serviceBound)
        {
          this.bindPending = true;
          // need to bind as well
          this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }
        else
        {
          this.refreshPlaybackUi();
        }
      }
    }
  }

  /**
   * Hands a new playlist to the audio service. When the service's playlist is the same as the new
   * one, the new playlist keeps the track and state of the service.
   */
  static void syncPlaylist(Radio93653 activity, Playlist newPlaylist)
  {
    // Hands newPlaylist to the service and keeps the service's place when it can. If the service's
    // playlist matches the one on screen, only the playback state is copied. If it matches neither
    // that nor newPlaylist, the method returns and the service keeps its own playlist. Otherwise
    // the service's current item is located in newPlaylist. With no service playlist, newPlaylist
    // is handed over as it is.
    if (activity.audioService != null)
    {
      if (newPlaylist != null)
      {
        Playlist oldPlaylist;
        int newCurrentIndex;
        AudioItem newCurrentItem;

        oldPlaylist = activity.audioService.getPlaylist();
        if (oldPlaylist != null)
        {
          Playlist.checkState();

          // if this is the same playlist, then we don't need to sync up anything
          if (!oldPlaylist.matches(activity.playlist))
          {
            if (!oldPlaylist.matches(newPlaylist))
            {
              return;
            }
            // The old current index is kept when it still points at the service's current item,
            // and is reused as an index into newPlaylist. Otherwise the item is searched with
            // indexOf, then with indexOfUri on its URL; an item moved from position 3 to 5 is
            // found at 5.
            newCurrentIndex = oldPlaylist.getCurrentIndex();
            if (newCurrentIndex == -1
                || !AudioItem.isSame(oldPlaylist.getItem(newCurrentIndex), activity.audioService.getCurrentItem()))
            {
              newCurrentItem = activity.audioService.getCurrentItem();
              if (newCurrentItem != null)
              {
                newCurrentIndex = newPlaylist.indexOf(newCurrentItem);
                if (newCurrentIndex == -1)
                {
                  // not found by track, try media path
                  newCurrentIndex = newPlaylist.indexOfUri(newCurrentItem.getUrl());
                }
              }
              else
              {
                newCurrentIndex = -1;
              }
            }
            // An index of -1 or one out of range leaves newPlaylist's current index unchanged.
            if (newPlaylist.isValidIndex(newCurrentIndex))
            {
              newPlaylist.setCurrentIndex(newCurrentIndex);
            }
          }
          // The state is copied in both matching cases, so the list can show whether the current
          // track is playing or paused.
          newPlaylist.setPlaybackState(activity.audioService.getState());
        }
        activity.audioService.setPlaylist(newPlaylist);
        activity.audioService.refreshPlaylist();
      }
    }
  }

  static void showPlaying(Radio93653 activity, boolean playing)
  {
    activity.updatePlayPauseButtons(playing);
  }

  /**
   * Sets the text in the time display.
   */
  private void setTimeText(String text)
  {
    // The time view is looked up on first use and kept until onDestroy.
    if (currentTimeView == null)
    {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
    {
      currentTimeView.setText(text);
    }
  }

  static boolean showsElapsedTime()
  {
    return true;
  }

  /**
   * Gets the text for ringtone types.
   * 
   * @param type
   *          that is a valid RingtoneManager.TYPE_* value
   * @return the text name of the type
   */
  private String getRingtoneTypeName(int type)
  {
    // Any type other than the three RingtoneManager constants throws IllegalArgumentException.
    String name;

    switch (type)
    {
    case RingtoneManager.TYPE_RINGTONE:
      name = this.getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      name = this.getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      name = this.getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return name;
  }

  /**
   * Changes the text that is shown in the title line.
   * 
   * @param text
   *          will be set as the new title
   */
  private void setTrackTitle(String text)
  {
    // statusText is stored even when the view is missing. It is saved as StatusText, and the audio
    // receiver compares it with the no_track prompt.
    this.statusText = text;

    if (this.trackTitleView == null)
    {
      // get reference to new title
      this.trackTitleView = (TextView) findViewById(R.id.track_title);
    }

    if (this.trackTitleView != null)
    {
      this.trackTitleView.setText(text);
    }
  }

  static boolean showsNowPlayingText()
  {
    return true;
  }

  /**
   * Clears pendingTrack and returns null, the value just stored.
   */
  static AudioItem clearPendingTrack(Radio93653 activity)
  {
    activity.pendingTrack = null;
    return null;
  }

  /**
   * Fixed setting: cache status is not shown.
   */
  static boolean showsCacheStatus()
  {
    return false;
  }

  /**
   * Resets the saved track info scroll to the top and returns 0.
   */
  static int clearTrackInfoScroll(Radio93653 activity)
  {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  /**
   * The receiver gives every loaded or expanded playlist this repeat mode.
   */
  static RepeatMode defaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static Cancelable clearTrackInfoTask(Radio93653 activity)
  {
    activity.trackInfoTask = null;
    return null;
  }

  /**
   * Builds an empty playlist and asks the playlist manager to expand it from the track resources.
   */
  final void expandPlaylist()
  {
    // Builds an empty playlist with the fixed name, the current mode and repeat OFF, and registers
    // it as the manager's current playlist. It then starts EXPAND with the four track resource
    // arrays and asks the manager to save the result. The refresh indicator stays on until the
    // receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING status.
    PlaylistExpander expander;
    Playlist newPlaylist;
    Intent intent;

    intent = new Intent("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio93653_PlaylistManager.class);

    expander = new PlaylistExpander(this);
    newPlaylist = expander
        .setName("Radio93653/radio_playlist_462095_378700_93653")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(this.getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(this.getClass().getName())
        .build();

    if (newPlaylist != null)
    {
      // Registered before EXPAND is started; on PLAYLIST_EXPANDED the receiver reads the manager's
      // current playlist back.
      Radio93653_PlaylistManager.setCurrentPlaylist(newPlaylist);

      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93653_track_files);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93653_track_titles);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93653_track_descriptions);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93653_track_types);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93653_playlist.json");
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      this.showRefreshProgress();
    }
    else
    {
      // unable to create the playlist
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      // reset display to last loaded playlist, if any
      this.updateListAdapter(this.getListView());
    }
  }

  /**
   * Gets the active playlist mode or sequential if there is no active playlist.
   */
  final PlaylistMode getPlaylistMode()
  {
    // Precedence is the activity's playlist, then the bound service, then SEQUENTIAL; the
    // service's value is returned as it comes.
    PlaylistMode mode = null;

    if (mode == null)
    {
      if (this.playlist != null)
      {
        mode = this.playlist.getPlaylistMode();
      }
      else if (this.audioService != null)
      {
        mode = this.audioService.getPlaylistMode();
      }
      else
      {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Keeps track of the current scroll position to allow the user to return the bookmarked location
   * when the application is relaunched.
   */
  private void saveListState()
  {
    // Stores the first visible row and the pixel offset of its top, which updateListAdapter reads
    // back. Row 12 scrolled up by 30 pixels saves listIndex 12 and listTop -30, and
    // setSelectionFromTop(12, -30) restores the same view. An empty list saves top 0. The
    // playlist's playback state name and current index are stored as well.
    SharedPreferences prefs;
    int top, index;

    // remember our location for next restart
    index = this.getListView().getFirstVisiblePosition();
    // get the distance we have scrolled the first item
    final View row = this.getListView().getChildAt(0);
    if (row == null)
    {
      top = 0;
    }
    else
    {
      top = row.getTop();
    }

    prefs = this.getPreferences(Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor;

      editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);

        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlaybackState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }

        editor.commit();
      }
    }
  }

  static void showTrackTitle(Radio93653 activity, String text)
  {
    activity.setTrackTitle(text);
  }

  static void showTimeText(Radio93653 activity, String text)
  {
    activity.setTimeText(text);
  }

  /**
   * True if the activity is bound to the audio service and displaying information about a track.
   */
  final boolean isPlayingThisPlaylist()
  {
    // Needs a bound service, a playlist, and a match between the two; the audio receiver ignores
    // broadcasts unless this holds.
    return (this.audioService != null && this.playlist != null && this.playlist.matches(this.audioService.getPlaylist()));
  }

  /**
   * Stops the progress indicator and shows the time display.
   */
  static void stopProgressTimer(Radio93653 activity)
  {
    // Nothing happens until setTimeText or resetSeekBar has looked up the time view; after that,
    // stopping also leaves the time display visible.
    if (activity.progressTimer != null && activity.currentTimeView != null)
    {
      activity.progressTimer.stop();
      activity.currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Called to check if the device has a phone or not.
   * 
   * @return false if the device cannot phone another device
   */
  private boolean hasPhoneRadio()
  {
    // A missing telephony service counts as having a phone; only PHONE_TYPE_NONE returns false.
    TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  /**
   * Creates the intent to attach to the share menu item when playing or after selecting an item to
   * play.
   */
  private Intent createShareIntent()
  {
    // The share text comes from the first source that yields one. First is the service's
    // now-playing text, unless it is the no_track prompt, plus the URL when the item shows its
    // location. Next is the playlist's selected item through formatTrackTitle, and last the
    // application title. The text is sent as plain text with ACTION_SEND.
    String title = "";

    if (this.audioService != null && this.audioService.hasCurrentTrack())
    {
      String nowPlayingText = this.audioService.getNowPlayingText();

      // we have something, but if it is the start text, try to do without it
      if (nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(getString(R.string.no_track)))
      {
        title = getString(R.string.listening_to, nowPlayingText);
      }

      AudioItem item = this.audioService.getCurrentItem();
      if (item != null && item.isLocationShown())
      {
        if (title.length() > 0)
        {
          title += " ";
        }
        title += item.getUrl();
      }
    }
    else if (this.playlist != null && this.playlist.getCurrentIndex() != -1)
    {
      // get the text for the currently selected index
      AudioItem current = this.playlist.getCurrentItem();

      title = formatTrackTitle(current);
    }

    if (title.length() == 0)
    {
      // use the application name if we don't have a title...
      title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    }

    Intent intent = new Intent(Intent.ACTION_SEND);

    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, title);

    return intent;
  }

  /**
   * Shows the progress indicator on the refresh menu item, or remembers to show it once the menu
   * has been created.
   */
  private void showRefreshProgress()
  {
    // Before the menu exists, the request is kept in showProgress, which onCreateOptionsMenu
    // applies and instance state preserves.
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.showProgress = false;
    }
    else
    {
      this.showProgress = true;
    }
  }

  /**
   * Resets the seek bar and the time display.
   */
  static void resetSeekBar(Radio93653 activity)
  {
    // The seek bar is looked up again after onStop has cleared it.
    if (activity.seekBar == null)
    {
      activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
    }
    if (activity.seekBar != null)
    {
      activity.seekBar.setProgress(0);
    }
    activity.setTimeText("0:00");
  }

  /**
   * Hides the progress indicator on the refresh menu item, if the menu has been created. Otherwise,
   * it will be hidden later.
   */
  final void hideRefreshProgress()
  {
    // showProgress is cleared in every case, so a request made before the menu existed is dropped.
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(null);
    }
    this.showProgress = false;
  }

  /**
   * Updates the play button, the seek bar, and the time indicators when a player is bound to the
   * activity and associated with the current playlist.
   */
  final void refreshPlaybackUi()
  {
    // Refreshes the controls only while the bound service plays this playlist. The title is
    // written only when the title view reference is null, which playTrack and onStop arrange. A
    // position of -1 shows 0:00. While playing, progressRunnable is posted on the time view after
    // 1000 ms, but only once that view has been looked up.
    if (this.audioService != null && this.isPlayingThisPlaylist())
    {
      if (this.audioService.hasCurrentTrack())
      {
        // only try to change the title if it does not already contain a value
        if (this.trackTitleView == null)
        {
          String nowPlayingText = this.audioService.getNowPlayingText();
          // change the title to what the player is playing
          setTrackTitle(nowPlayingText);
        }
        // time display
        final int position = this.audioService.getPosition();
        if (position != -1)
        {
          this.setTimeText(TimeFormatter.format(position));
        }
        else
        {
          this.setTimeText("0:00");
        }
        // start time display update timer if the player is currently playing
        if (this.audioService.isPlaying())
        {
          if (this.currentTimeView != null)
          {
            this.currentTimeView.postDelayed(this.progressRunnable, 1000);
          }
        }
      }
      else
      {
        this.setTimeText("0:00");
      }
      // set play and pause buttons, if displayed
      this.updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Asks the playlist manager to save the current playlist.
   */
  final void savePlaylist()
  {
    // The playlist is registered with the manager before SAVE starts. The file name is shared with
    // loadPlaylist and expandPlaylist, and the receiver takes no action on PLAYLIST_SAVED.
    Intent intent;
    intent = new Intent("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.action.SAVE", null, this, Radio93653_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93653_playlist.json");
    Radio93653_PlaylistManager.setCurrentPlaylist(this.playlist);
    this.startService(intent);
  }

  static void startProgressTimer(Radio93653 activity)
  {
    if (activity.progressTimer != null)
    {
      activity.progressTimer.start();
    }
  }

  static void playFirstTrack(Radio93653 activity)
  {
    activity.playTrack(0);
  }

  static boolean clearFirstLoad(Radio93653 activity)
  {
    activity.firstLoad = false;
    return false;
  }

  static CacheStore clearPlaylistLoader(Radio93653 activity)
  {
    activity.playlistLoader = null;
    return null;
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Sets the initial UI state and starts loading or building the playlist.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.audio_list);

    // The controls stub is replaced with the radio controls layout; if inflation yields nothing,
    // the stub is hidden.
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null)
    {
      stub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated layout keeps its own root id instead of taking one from
      // the stub.
      stub.setInflatedId(-1);
      View view = stub.inflate();
      if (view == null)
      {
        stub.setVisibility(View.GONE);
      }
      else
      {
        TextView tv;
        tv = (TextView) view.findViewById(R.id.track_title);
        if (tv != null)
        {
          // A colour the parser rejects leaves the default text colour.
          try
          {
            tv.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
          }
        }
      }
    }

    // player controls
    if (this.playButton == null)
    {
      this.playButton = (ImageButton) this.findViewById(R.id.play);
    }
    if (this.playButton != null)
    {
      this.playButton.setOnClickListener(this);
    }

    if (this.pauseButton == null)
    {
      this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
    }
    if (this.pauseButton != null)
    {
      this.pauseButton.setOnClickListener(this);
    }

    if (this.stopButton == null)
    {
      this.stopButton = (ImageButton) this.findViewById(R.id.stop);
    }
    if (this.stopButton != null)
    {
      this.stopButton.setOnClickListener(this);
    }

    if (this.themeId == -1)
    {
      this.themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar bar = this.getSupportActionBar();
    if (bar != null)
    {
      ActionBarHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, bar, themeId);
    }

    ListView lv = this.getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    this.registerForContextMenu(lv);

    final boolean resumeTrackInfo;

    // After recreation, the track info fields, status text, progress flag and refresh flags come
    // back from the bundle. resumeTrackInfo is true when a track info request was pending or its
    // dialog was open.
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
      resumeTrackInfo = this.pendingTrack != null || this.showingTrackInfo;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
      {
        this.setTrackTitle(this.statusText);
      }
      this.showProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      resumeTrackInfo = false;
    }

    // Only a fresh start may auto-play track 0 through updateListAdapter.
    this.firstLoad = savedInstanceState == null;

    // While the manager is still loading or expanding, no new request is started. The receiver
    // applies the result when it arrives, and an expansion keeps the refresh indicator on.
    boolean playlistLoadingOrExpanding = Radio93653_PlaylistManager.isLoadingOrExpanding(this);

    if (!playlistLoadingOrExpanding)
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93653_track_types, R.array.Radio93653_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // 86,400,000 ms is 24 hours; 0 is passed instead when track info is being resumed.
        long maxAge = this.showingTrackInfo == false && resumeTrackInfo == false ? (60 * 60 * 24 * 1000) : 0L;
        this.loadPlaylist(maxAge);
      }
      else
      {
        // build the playlist directly from the track resources
        this.playlist = new PlaylistExpander(this).setName("Radio93653/radio_playlist_462095_378700_93653")
            .setTracks(this,
               R.array.Radio93653_track_files,
               R.array.Radio93653_track_titles,
               R.array.Radio93653_track_descriptions,
               R.array.Radio93653_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
        // A playlist that cannot expand is built from the resources and shown at once, with no
        // manager round trip and no refresh action.
        this.updateListAdapter(lv);
      }
    }
    else
    {
      // On a fresh start the flags are computed here; after recreation they come from the bundle.
      if (savedInstanceState == null)
      {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93653_track_types, R.array.Radio93653_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }
      if (Radio93653_PlaylistManager.isExpanding(this))
      {
        this.showRefreshProgress();
      }
    }

    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityLifecycleHelper.onCreate(this);
    AppInitializer.initialize(this);
    
    WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = windowMgr.getDefaultDisplay();
    
    if (display != null)
    {
      this.displayRotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    AudioItem item;

    // The list row plus listOffset gives the playlist index. The menu items keep the row position
    // as their id, and onContextItemSelected adds listOffset again.
    int position = info.position + this.listOffset;

    if (this.playlist != null && this.playlist.isValidIndex(position))
    {
      item = this.playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        // Group ids pick the action in onContextItemSelected: 6 track info, 1 ringtone, 2
        // notification sound, 3 alarm sound, 4 share. With the flags as declared, only track info
        // and share are added.
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // The ringtone entry needs a phone radio as well as its flag.
      if (this.ringtoneEnabled && this.hasPhoneRadio())
      {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled)
      {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled)
      {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled)
      {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Gets invoked when showDialog is called.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;

    switch (id)
    {
    case Radio93653.DIALOG_ID_ABOUT:
      dialog = AboutDialogFactory.create(this);
      break;
    case Radio93653.DIALOG_ID_TRACK_INFO: // create new dialog
    {
      LayoutInflater inflater = LayoutInflater.from(this);
      View view = inflater.inflate(R.layout.audio_track_info, null);
      // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
      // its scroll position.
      this.trackInfoView = view;

      dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(view)
          .setPositiveButton(android.R.string.ok, new DialogClickListener9(this))
          .setOnCancelListener(new DialogCancelListener10(this))
          .create();
    }
      break;
    case Radio93653.DIALOG_ID_PROGRESS:
    {
      ProgressDialog progress;
      progress = new ProgressDialog(this);
      dialog = progress;
      progress.setMessage(getString(R.string.getting_track_info));
      progress.setIndeterminate(true);
      // Cancelling the progress dialog is handed to CancelTaskDialogListener.
      progress.setOnCancelListener(new CancelTaskDialogListener(this));
    }
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Dialog ids matched by onCreateDialog and onPrepareDialog.
   */
  private static final int DIALOG_ID_ABOUT = 0;
  private static final int DIALOG_ID_TRACK_INFO = 2;
  private static final int DIALOG_ID_PROGRESS = 3;

  /**
   * Creates an options menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater mi;
    mi = this.getSupportMenuInflater();

    mi.inflate(R.menu.radio_list_options_menu, menu);

    // The share action item is kept only when shareMenuShown is true; it then gets
    // createShareIntent's intent and its own share history file.
    if (this.shareMenuShown)
    {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null)
      {
        ShareActionProvider sap = (ShareActionProvider) item.getActionProvider();
        if (sap != null)
        {
          sap.setShareHistoryFileName("share_history.xml");
          sap.setShareIntent(this.createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }

    mi.inflate(R.menu.default_options_menu, menu);

    // refresh menu available?
    if (this.needRefreshAction)
    {
      // refreshMenuItem is kept so that showRefreshProgress and hideRefreshProgress can change its
      // action view; a progress request made before the menu existed is applied now.
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.showProgress)
      {
        this.showRefreshProgress();
      }
    }
    else
    {
      // Without a refresh action the item is removed and the reference cleared, so progress
      // requests are only remembered.
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Performs any cleanup.
   */
  @Override
  protected void onDestroy()
  {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();
    
    AudioService service = this.audioService;

    // Cancels any running track info task, then drops the pending track, the service reference and
    // the artwork view's drawables.
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingTrack = null;

    this.audioService = null;

    if (this.artView != null)
    {
      // this should allow any generated drawable to reclaim it
      this.artView.setImageDrawable(null);
      this.artView.setBackgroundDrawable(null);
      this.artView = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Rows map to playlist indexes by adding listOffset; a negative result is ignored.
    int trackIndex = position + this.listOffset;
    if (trackIndex >= 0)
    {
      this.playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled;

    handled = true;

    switch (item.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
      {
        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      break;
    case R.id.refresh:
      this.saveListState();
      this.expandPlaylist();
      break;
    case R.id.share:
      this.startActivity(this.createShareIntent());
      break;
    case R.id.shuffle_mode_on:
      // Shuffle items change the mode but leave handled false, so ActionBarHelper and then the
      // superclass still see the event.
      this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off: // return to sequential
      this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off:
      // Repeat items need a playlist; without one they fall through to the shared handlers.
      if (this.playlist != null)
      {
        this.setRepeatMode(RepeatMode.OFF, null);
      }
      else
      {
        handled = false;
      }
      break;
    case R.id.repeat_mode_single:
      if (this.playlist != null)
      {
        this.setRepeatMode(RepeatMode.ONE_TRACK, null);
      }
      else
      {
        handled = false;
      }
      break;
    case R.id.repeat_mode_all:
      if (this.playlist != null)
      {
        this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
      }
      else
      {
        handled = false;
      }
      break;
    case R.id.goto_current_track:
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      break;
    default:
      handled = false;
      break;
    }

    // Items not claimed here go first to ActionBarHelper, then to the superclass.
    if (!handled)
    {
      if (ActionBarHelper.handleOptionsItem(this, item))
      {
        handled = true;
      }
      else
      {
        // check general menu items only if this is not one of ours
        handled = super.onOptionsItemSelected(item);
      }
    }

    return handled;
  }

  /**
   * Saves the list position when the activity is placed in the background.
   */
  @Override
  protected void onPause()
  {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    
    // The list position is stored on every pause, so it is in preferences even if the activity is
    // not resumed.
    this.saveListState();

    this.retainingConfig = false;
  }

  @SuppressWarnings("deprecation")
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == Radio93653.DIALOG_ID_TRACK_INFO)
    {
      // Each metadata row (artist, album, year, shoutcast, description) shows its heading, divider
      // line and text when the value is non-empty, and hides all three otherwise. A missing title
      // shows track_has_no_title.
      if (this.showingTrackInfo && this.trackInfoView != null)
      {
        TextView tv;
        View view;

        tv = (TextView) this.trackInfoView.findViewById(R.id.title_text);
        if (tv != null)
        {
          if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0)
          {
            tv.setText(this.trackInfoTitle);
          }
          else
          {
            tv.setText(this.getString(R.string.track_has_no_title));
          }
        }

        String text;

        text = this.trackInfoArtist;        
        view = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        tv = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
        if (text != null && text.length() > 0)
        {
          if (view != null)
          {
            view.setVisibility(View.VISIBLE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (view != null)
          {
            view.setVisibility(View.GONE);
          }
          if (artistLine != null)
          {
            artistLine.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        text = this.trackInfoAlbum;
        view = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        tv = (TextView) this.trackInfoView.findViewById(R.id.album_text);
        if (text != null && text.length() > 0)
        {
          if (view != null)
          {
            view.setVisibility(View.VISIBLE);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (view != null)
          {
            view.setVisibility(View.GONE);
          }
          if (albumLine != null)
          {
            albumLine.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        text = this.trackInfoYear;
        view = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        tv = (TextView) this.trackInfoView.findViewById(R.id.year_text);
        if (text != null && text.length() > 0)
        {
          if (view != null)
          {
            view.setVisibility(View.VISIBLE);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (view != null)
          {
            view.setVisibility(View.GONE);
          }
          if (yearLine != null)
          {
            yearLine.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        text = this.trackInfoShoutcast;
        view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        tv = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
        if (text != null && text.length() > 0)
        {
          if (view != null)
          {
            view.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (view != null)
          {
            view.setVisibility(View.GONE);
          }
          if (shoutcastLine != null)
          {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

        text = this.trackInfoDescription;
        view = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        tv = (TextView) this.trackInfoView.findViewById(R.id.description_text);
        if (text != null && text.length() > 0)
        {
          if (view != null)
          {
            view.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (tv != null)
          {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
            final ScrollView sv = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
            if (sv != null)
            {
              // Posted rather than run now, so ScrollToRunnable runs on the scroll view after this
              // preparation has finished.
              sv.post(new ScrollToRunnable(this, sv));
            }
          }
        }
        else
        {
          if (view != null)
          {
            view.setVisibility(View.GONE);
          }
          if (descriptionLine != null)
          {
            descriptionLine.setVisibility(View.GONE);
          }
          if (tv != null)
          {
            tv.setVisibility(View.GONE);
          }
        }

      }
    }
    else if (id == Radio93653.DIALOG_ID_PROGRESS)
    {
      // The progress dialog starts the metadata lookup for pendingTrack and keeps the task in
      // trackInfoTask so onDestroy can cancel it. Live streams use RemoteInfoTask on the URL,
      // assets open a file descriptor for MediaMetadataTask, and other items use FileLoadTask on
      // the URL.
      AudioItem item = this.pendingTrack;

      if (item != null)
      {
        if (item.getTrackType().isLiveStream())
        { // live radio stream
          this.pendingTrack = item;
          RadioMetadataCallback5 callback = new RadioMetadataCallback5(this, item);
          RemoteInfoTask radioTask = new RemoteInfoTask(callback);
          this.trackInfoTask = radioTask;
          radioTask.execute(item.getUrl());
        }
        else
        {
          this.pendingTrack = item;
          StreamDetailsCallback callback = new StreamDetailsCallback(this, item);
          if (item.isAsset())
          {
            MediaMetadataTask task;
            task = new MediaMetadataTask(callback);
            this.trackInfoTask = task;
            try
            {
              AssetFileDescriptor fd;
              String filepath;
              String temp;

              filepath = item.getUrl();

              // Asset paths are prefixed with the playlist folder when it is non-empty: folder
              // "radio" and URL "a.mp3" open "radio/a.mp3".
              temp = this.playlist != null ? this.playlist.getFolder() : null;
              if (temp != null && !"".equals(temp))
              {
                filepath = temp + "/" + filepath;
              }

              fd = this.getAssets().openFd(filepath);

              task.execute(fd);
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, the task and pending track are cleared, and the UI
              // reset is posted so it runs after onPrepareDialog returns.
              e.printStackTrace();
              // dismiss progress dialog
              this.trackInfoTask = null;
              this.pendingTrack = null;
              if (this.uiHandler != null)
              {
                this.uiHandler.post(new UiResetRunnable(this, item));
              }
            }
          }
          else
          {
            FileLoadTask fileTask = new FileLoadTask(callback);
            this.trackInfoTask = fileTask;
            fileTask.execute(item.getUrl());
          }
        }
      }
      else
      {
        // With no pending track there is nothing to look up, so the error runnable is posted
        // instead.
        if (this.uiHandler != null)
        {
          this.uiHandler.post(new TrackInfoErrorRunnable6(this));
        }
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

    // Only expandable playlists are refreshed, and the manager's stored status decides how.
    // EXPANDED expands again, and SAVED reloads with a 24-hour (86,400,000 ms) limit. Any other
    // status does nothing.
    if (this.playlistExpandable)
    {
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Radio93653_PlaylistManager.readStatus(this);

      if (status == PlaylistStatus.EXPANDED)
      {
        this.expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        long maxLifetime = 60 * 60 * 24 * 1000;
        this.loadPlaylist(maxLifetime);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // The list state is held until onResume, which applies it once and clears it so later resumes
    // do not jump back.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    // Marks a configuration change; onPause sets the flag back to false.
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // The keys written here are the ones onCreate and onRestoreInstanceState read back. The track
    // info scroll is captured only while that dialog is showing, and the list state is also kept
    // in listState.
    super.onSaveInstanceState(outState);
    this.listState = this.getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingTrack != null)
    {
      outState.putParcelable("GettingTrackInfo", this.pendingTrack);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if (this.showingTrackInfo && this.trackInfoView != null)
    {
      View view;
      view = this.trackInfoView.findViewById(R.id.scrollview);
      if (view != null)
      {
        this.trackInfoScrollY = view.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.showProgress);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds to the audio service, registers the broadcast receivers and updates the audio controls
   * each time the activity becomes visible.
   */
  @SuppressWarnings("deprecation")
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);
    
    ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeId);

    // The preferred play mode is read from PodcastPreferences on each start.
    this.playerType = PodcastPreferences.getPlayMode(this);

    // Binds only when neither bound nor already pending, so repeated starts and a bind from
    // playTrack do not stack connections.
    if (this.serviceBound == false && bindPending == false)
    {
      this.bindPending = true;
      Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
      this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only when its field is null. onStop unregisters and
    // clears all three, so every start registers fresh ones.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.audioServiceReceiver = new Radio93653$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
      {
        this.registerReceiver(this.audioServiceReceiver, filter);
      }
    }

    if (this.ringtoneReceiver == null)
    {
      // create and register a component to receive ringtone status
      IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.ringtoneReceiver = new Radio93653$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
      {
        this.registerReceiver(this.ringtoneReceiver, filter);
      }
    }

    if (this.playlistReceiver == null)
    {
      // create and register a component to receive playlist status
      IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93653.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      this.playlistReceiver = new Radio93653$PlaylistManagerReceiver(this);
      if (this.playlistReceiver != null)
      {
        this.registerReceiver(this.playlistReceiver, filter);
      }
    }

    // The controls are brought up to date at once instead of waiting for the next broadcast.
    this.refreshPlaybackUi();
  }

  /**
   * Unbind our activity from our audio service so it can be stopped when other activities no longer
   * need it active. Unregisters receivers for audio and ringtone services.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    
    // An expandable playlist is saved on stop unless the manager is already saving or expanding.
    if (this.playlistExpandable)
    {
      if (Radio93653_PlaylistManager.isSavingOrExpanding(this) == false)
      {
        this.savePlaylist();
      }
    }

    // clean up task
    if (this.infoLoadTask != null)
    {
      this.infoLoadTask.cancel(true);
      this.infoLoadTask = null;
    }

    // Unbinding clears both flags, so the next onStart binds again.
    if (this.serviceBound)
    {
      this.unbindService(this.audioConnection);
      this.serviceBound = false;
      this.bindPending = false;
    }

    if (this.audioServiceReceiver != null)
    {
      this.unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }

    if (this.ringtoneReceiver != null)
    {
      this.unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }

    if (this.playlistReceiver != null)
    {
      this.unregisterReceiver(this.playlistReceiver);
      this.playlistReceiver = null;
    }

    // Dropping these views makes the next start look them up again and lets refreshPlaybackUi
    // rewrite the title.
    this.trackTitleView = null;
    this.seekBar = null;

    this.hideRefreshProgress();
    
    ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    final AudioService service = this.audioService;
  }

  @Override
  public void onBackPressed()
  {
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  // -------------------------------------------------------------------------------------------------

  /**
   * Handles clicks on the player controls.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      final int id = view.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          // Play hands the activity's playlist to the service and starts its current index, or
          // index 0 when there is no playlist.
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
          this.startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (this.audioService != null)
        {
          this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (this.audioService != null)
        {
          this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        // When the service plays this playlist, previous and next go to the service. Otherwise
        // only the playlist's current index moves, and the rows are redrawn.
        if (this.isPlayingThisPlaylist())
        {
          this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        }
        else
        {
          if (this.playlist != null)
          {
            this.playlist.moveToPrevious();
            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.next)
      {
        if (this.isPlayingThisPlaylist())
        {
          this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        }
        else
        {
          if (this.playlist != null)
          {
            this.playlist.moveToNext(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // The shuffle box toggles between SEQUENTIAL and SHUFFLE and shows a toast for the new
        // mode.
        if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
        // there is no playlist.
        switch (playlist != null ? playlist.repeatMode : RepeatMode.OFF)
        {
        case OFF:
          // single repeat
          this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          // repeat all
          this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          // repeat off
          this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Processes context menu items.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled;

    handled = true;

    // The item id is the list row stored by onCreateContextMenu, and adding listOffset gives the
    // playlist index. The group id picks the action, and an id of -1 goes straight to the
    // superclass.
    final int index = item.getItemId();
    if (index != -1)
    {
      final int selected = index + this.listOffset;
      switch (item.getGroupId())
      {
      case 1:
        // The ringtone, notification and alarm groups check their flags again before calling
        // setAsRingtone.
        if (this.ringtoneEnabled)
        {
          this.setAsRingtone(selected, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2:
        if (this.notificationEnabled)
        {
          this.setAsRingtone(selected, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3:
        if (this.alarmEnabled)
        {
          this.setAsRingtone(selected, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4:
        if (this.shareEnabled)
        {
          // Share builds formatTrackTitle's text for the selected item and sends it as plain text.
          // A missing playlist or item shows a toast and sends nothing.
          Intent intent = null;
          AudioItem current;
          if (this.playlist != null)
          {
            current = this.playlist.getItem(selected);
            if (current != null)
            {
              String title = formatTrackTitle(current);
              if (title.length() == 0)
              {
                title = getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
              }
              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, title);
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
          if (intent != null)
          {
            this.startActivity(intent);
          }
        }
        break;
      case 6:
        if (this.playlist != null)
        {
          AudioItem item2;
          item2 = this.playlist.getItem(selected);
          if (item2 != null)
          {
            item2.getTrackType().isLiveStream();
            // Showing the progress dialog makes onPrepareDialog start the metadata lookup for
            // pendingTrack.
            this.pendingTrack = item2;
            this.showDialog(Radio93653.DIALOG_ID_PROGRESS);
          }
        }
        break;
      case 11: // download and play
        if (this.playlist != null)
        {
          AudioItem item2;
          item2 = this.playlist.getItem(selected);
          // Downloads apply only to cacheable items that are not live streams. A bound cache
          // service is called directly; otherwise a DOWNLOAD intent starts AudioCacheService. The
          // last startDownload argument and AUTOPLAY are true for download-and-play and false for
          // download only.
          if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream())
          {
            if (this.cacheService != null)
            {
              this.cacheService.startDownload(item2.getUrl(), false, true);
            }
            else
            {
              // start download using intent
              Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item2.getUrl());
              intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
              this.startService(intent);
            }
          }
        }
        break;
      case 12: // download only
        if (this.playlist != null)
        {
          AudioItem item2;
          item2 = this.playlist.getItem(selected);
          if (item2 != null && item2.isCacheable() && !item2.getTrackType().isLiveStream())
          {
            if (this.cacheService != null)
            {
              this.cacheService.startDownload(item2.getUrl(), false, false);
            }
            else
            {
              // start download using intent
              Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item2.getUrl());
              intent.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
              this.startService(intent);
            }
          }
        }
        break;
      case 13: // cancel download
        {
          AudioItem item2;

          // Cancelling needs a bound cache service; there is no intent route for it.
          if (this.playlist != null && this.cacheService != null)
          {
            item2 = this.playlist.getItem(selected);
            if (item2 != null)
            {
              this.cacheService.cancelDownload(item2.getUrl());
            }
          }
        }
        break;
      case 14:
        this.playTrack(selected);
        break;
      case 15:
        this.playTrack(selected);
        break;
      case 16: // pause
        // Pause and stop act only when the service holds this playlist and the selected row is its
        // current track.
        if (this.audioService != null && this.playlist != null)
        {
          // Pause and stop act only on this playlist, and only when the selected item is the current one.
          boolean same = this.playlist.matches(this.audioService.getPlaylist());
          if (same)
          {
            if (this.playlist.isCurrentIndex(selected))
            {
              this.audioService.refreshPlaylist();
              this.audioService.setAutoResume(false);
              Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
              this.startService(intent);
            }
          }
        }
        break;
      case 17: // stop
        if (this.audioService != null && this.playlist != null)
        {
          boolean same = this.playlist.matches(this.audioService.getPlaylist());
          if (same)
          {
            if (this.playlist.isCurrentIndex(selected))
            {
              this.audioService.refreshPlaylist();
              this.audioService.setAutoResume(false);
              Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
              this.startService(intent);
            }
          }
        }
        break;
      case 18:
        if (this.audioService != null && this.playlist != null)
        {
          boolean refresh;
          boolean same = this.playlist.matches(this.audioService.getPlaylist());
          // For the current track of this playlist, the service position is reset as well. The
          // value stored under the item key is set to 0 when the cache service is bound, and the
          // list redraws only if one of these happened.
          if (same && this.playlist.isCurrentIndex(selected))
          {
            this.audioService.refreshPlaylist();
            this.audioService.setAutoResume(false);
            this.audioService.resetPosition();
            if (this.cacheService != null)
            {
              cacheService.putInt(this.playlist.getItemKey(selected), 0);
            }
            refresh = true;
          }
          else if (this.cacheService != null)
          {
            cacheService.putInt(this.playlist.getItemKey(selected), 0);
            refresh = true;
          }
          else
          {
            refresh = false;
          }
          if (refresh)
          {
            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
            if (adapter != null)
            {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: // delete cached file
        if (this.playlist != null)
        {
          AudioItem item2;
          item2 = this.playlist.getItem(selected);
          if (item2 != null)
          {
            // Deleting a cached file uses the bound cache service or, when unbound, a DELETE
            // intent to AudioCacheService.
            if (this.cacheService != null)
            {
              cacheService.deleteCachedFile(item2.getUrl());
            }
            else
            {
              // delete using intent
              Intent intent = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", item2.getUrl());
              this.startService(intent);
            }
          }
        }
        break;
      default:
        handled = super.onContextItemSelected(item);
        break;
      }
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Handles the activity result from launching an activity (unused).
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }
}
