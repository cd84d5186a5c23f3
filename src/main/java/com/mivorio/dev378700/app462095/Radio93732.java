/*
 * Shows a list of radio tracks backed by a Playlist and controls playback through a bound
 * AudioService. onCreate either builds the playlist straight from resource arrays or, when the
 * tracks must be expanded, asks Radio93732_PlaylistManager to load or expand it. That result
 * returns as a broadcast to the playlist receiver, which installs the playlist and calls
 * refreshList. onStart binds the service and registers three receivers, and onStop unbinds and
 * unregisters them, so broadcast-driven UI updates only happen between the two. Buttons, options
 * and context menu items send command intents to the service, while playlist mode and repeat mode
 * are kept in step between activity, service and stored preferences.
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

public class Radio93732 extends SherlockListActivity implements View.OnClickListener {

  private static boolean keepScreenOn = true;
  private static ThemeHelper themeHelper = new ThemeHelper();
  /**
   * Used by onPrepareDialog to post the track-info result or error runnables back to the UI
   * thread.
   */
  private final Handler handler = new Handler();
  /**
   * Null until onCreateOptionsMenu finds the refresh action. Until then showRefreshProgress can
   * only record the request in progressPending.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before the refresh menu item existed. onCreateOptionsMenu
   * applies it, and it is also saved across recreation.
   */
  private boolean progressPending;
  /**
   * True when the tracks have to be produced by the playlist manager. It decides between loading
   * and building in onCreate, saving in onStop, and reloading or re-expanding in onRestart.
   */
  private boolean playlistExpandable;
  private Radio93732$AudioServiceReceiver audioServiceReceiver;
  private Radio93732$SetRingtoneReceiver ringtoneReceiver;
  private Radio93732$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * The player type.
   */
  private PlayerType mediaType = PlayerType.STREAM;
  TextView currentTimeView;
  private TextView trackTitleView;
  SeekBar seekBar;
  private ImageView albumArtView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private Toast toast = null;
  /**
   * Replaced by the playlist receiver when a load or expansion finishes, so every reader must
   * allow it to be null before then.
   */
  Playlist playlist;
  Cancelable backgroundTask;
  /**
   * Stays null until the service connection supplies it and is cleared in onDestroy. Every command
   * path checks it first.
   */
  AudioService audioService;
  /**
   * Works with bindRequested so that onStart and playTrack never bind twice. onStop clears both so
   * the next onStart binds again.
   */
  boolean serviceBound = false;
  private boolean bindRequested = false;
  AudioCacheService audioCacheService;
  boolean cacheBound;
  private Radio93732CacheSyncTask loadTask;
  private boolean ringtoneAllowed = false;
  private boolean notificationAllowed = false;
  private boolean alarmAllowed = false;
  private boolean shareAllowed = true;
  private boolean shareVisible = false;
  private boolean needRefreshAction;
  boolean blinkVisible = false;
  private boolean configRetained;
  /**
   * Added to list positions before they index the playlist. For example, with an offset of 0 a tap
   * on row 3 plays track 3.
   */
  private int listOffset;
  private Parcelable listState;
  /**
   * Last text passed to setTrackTitle. The service receiver compares it with the "no track"
   * string, and it survives recreation through onSaveInstanceState.
   */
  String statusText;
  private int displayRotation = -1;
  /**
   * True only after a fresh onCreate without saved state. refreshList uses it to start track 0
   * once, then clears it.
   */
  boolean initialLoad;

  /**
   * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper.
   */
  int themeId = -1;

  /**
   * Service connection.
   */
  private ServiceConnection audioConnection = new AudioServiceConnectionB(this);
  private ServiceConnection cacheConnection = new CacheServiceConnectionB2(this);

  /**
   * Started by the service receiver when playback pauses and stopped on Playing, Preparing and
   * Stopped.
   */
  RepeatingTask progressUpdater = new RepeatingTask(new BlinkRunnableB2(this));

  /**
   * Posted one second ahead by updateNowPlaying while the service is playing.
   */
  Runnable progressRunnable = new Radio93732ProgressUpdater(this);


  /**
   * Builds share text for an item. A title is followed by whichever of artist, album and year are
   * present, inside parentheses and joined by commas, and the item's URL is appended when it asks
   * for its location to be shown. An item without a title falls back to its URL.
   */
  private String buildTrackText(AudioItem item) {
    String trackText = "";
    if (item != null) {
      trackText = item.getTitle();
      if (trackText != null && trackText.length() > 0) {
        String station = item.getArtist();
        String city = item.getAlbum();
        String state = item.getYear();
        boolean hasStation = station != null && station.length() > 0;
        boolean hasCity = city != null && city.length() > 0;
        boolean hasState = state != null && state.length() > 0;

        // For example, with all three parts present the text reads "Title (Station, City, State)".
        // With only album and year it reads "Title (City, State)", and with only year "Title
        // (State)". With none of them the title stands alone.
        if (hasStation || hasCity || hasState) {
          trackText += " (";
          if (hasStation) {
            trackText += station;
            if (hasCity) {
              trackText += ", " + city;
            }
            if (hasState) {
              trackText += ", " + state;
            }
          } else if (hasCity) {
            trackText += city;
            if (hasState) {
              trackText += ", " + state;
            }
          } else if (hasState) {
            trackText += state;
          }
          trackText += ")";
        }
        if (item.isLocationShown()) {
          // The space separator is added only when there is text before the URL.
          if (trackText.length() > 0) {
            trackText += " ";
          }
          trackText += item.getUrl();
        }
      } else {
        String sourceUri = item.getUrl();
        if (sourceUri != null && sourceUri.length() > 0) {
          trackText = item.getUrl();
        } else {
          trackText = "";
        }
      }
    }

    // The result always goes through the listening_to format, so a null item still gives the
    // formatted string with empty track text.
    return getString(R.string.listening_to, trackText);
  }

  /**
   * Installs the current playlist in the list, restores the saved scroll position and, on a fresh
   * start, may start playback. A null list view makes the call do nothing.
   */
  void refreshList(ListView listView) {
    if (listView != null) {

      // Create a list adapter if needed
      if (getListAdapter() == null) {
        // The adapter is created once and then only given the new playlist, so the list view keeps
        // the same adapter across reloads.
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio93732));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          // Update the list adapter
          adapter.setPlaylist(playlist);
        }
      }

      // Uses the "listIndex" and "listTop" values that savePlayerState writes in onPause,
      // defaulting to the top of the list.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      // Runs once, when the service is bound and either idle or active on a different playlist.
      // Then track 0 is started. If the service is not yet bound, initialLoad stays true and a
      // later call can still start playback.
      if (initialLoad && playlist != null && audioService != null) {
        boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
        if (audioService.isIdle() || (audioService.isActive() && !isSamePlaylist)) {
          playTrack(0);
        }
        initialLoad = false;
      }
    }
  }

  /**
   * Applies the mode to both the activity's playlist and the service's playlist, which may be
   * separate objects. It stores the mode name under "PLAYLIST_MODE" and shows the toast only for
   * non-empty text, so menu calls passing null stay silent.
   */
  private void setShuffleMode(PlaylistMode playlistMode, String notificationText) {

    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
    }

    Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(playlistMode);
    }

    // This shared preferences file is separate from the activity-private file used for the scroll
    // position and player state.
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        String mode = playlistMode.name();
        editor.putString("PLAYLIST_MODE", mode);
        editor.commit();
      }
    }

    if (notificationText != null && notificationText.length() > 0) {
      showToast(notificationText);
    }
  }

  /**
   * Sets the service before the local playlist, stores the mode name under "REPEAT_MODE", and
   * shows a toast only for non-empty text.
   */
  private void setRepeatMode(RepeatMode repeatMode, String notificationText) {

    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        String mode = repeatMode.name();
        editor.putString("REPEAT_MODE", mode);
        editor.commit();
      }
    }

    if (notificationText != null && notificationText.length() > 0) {
      showToast(notificationText);
    }
  }

  /**
   * One Toast is created lazily and reused, so repeated taps replace its text instead of queueing
   * several toasts.
   */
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
   * The pause button shows only when playback is reported and the service is on this activity's
   * playlist; in every other case the play button shows. Both buttons are looked up lazily because
   * onStop and layout changes may leave the fields null.
   */
  void updatePlayPauseButtons(boolean playing) {
    boolean servicePlaying = playing && isServicePlayingPlaylist();

    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (servicePlaying) {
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
      if (servicePlaying) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True only when the cache service is bound, the URI is non-empty, and the file path the cache
   * service stores for that URI exists on disk.
   */
  boolean isCached(String uri) {
    return audioCacheService != null && uri != null && uri.length() > 0
      && new File(audioCacheService.getStringValue(uri)).exists();
  }

  void setCurrentTime(String timeText) {
    if (currentTimeView == null) {
      currentTimeView = (TextView)findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(timeText);
    }
  }

  /**
   * Hands the given playlist to the audio service, keeping the service's current track selected in it.
   */
  void syncServicePlaylist(Playlist newPlaylist) {
    // When the service holds a different playlist object, newPlaylist is handed over only if its
    // contents match the service's list. Its current index is then moved onto the track the
    // service is on. If the service has no playlist yet, newPlaylist is handed over without any
    // index or state changes.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      if (servicePlaylist != null) {
        Playlist.checkState();
        // The check is against the activity's playlist field, not newPlaylist. When the service
        // already holds that object, the index search is skipped and only the playback state is
        // copied.
        if (!servicePlaylist.isSameInstance(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // For example, if the service's index is 4 and its item 4 is the service's current item,
          // 4 is kept. If the index is -1 or points at another item, the current item is looked up
          // in newPlaylist, first as an item and then by URL. The index found is applied only if
          // isValidIndex accepts it.
          int index = servicePlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUrl());
              }
            } else {
              index = -1;
            }
          }
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copying the service state lets the list render the current track as playing or paused
        // before any new broadcast arrives.
        newPlaylist.setPlaybackState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refreshPlaylist();
    }
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      final int id = v.getId();
      // Play hands the activity's playlist to the service first, so the TRACK_INDEX sent with the
      // play intent refers to that list. The index is 0 when there is no playlist.
      if (id == R.id.play) {
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.refreshPlaylist();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      } else if (id == R.id.pause) {
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      } else if (id == R.id.prev) {
        // Previous and next go to the service only when it is on this playlist. Otherwise only the
        // local cursor moves and the list is redrawn to show it, without starting playback.
        if (isServicePlayingPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        if (isServicePlayingPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL switches back to SEQUENTIAL, so the button toggles
        // between the two modes.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. With no playlist
        // the mode counts as OFF, so the first tap selects ONE_TRACK.
        RepeatMode reason;
        reason = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
        switch (reason) {
          case OFF : setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
          case ONE_TRACK : setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
          case ALL_TRACKS : setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
          default : break;
        }
      }
    }
  }

  /**
   * Hands a playlist item to SetRingtoneService as a ringtone, notification or alarm sound. It
   * requires mounted external storage, a valid position, and an item that is not a live stream,
   * and shows a specific toast for each failed condition.
   */
  private void setAsSound(int position, int type) {
    // Get the selected item
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
      final Playlist source = playlist;
      AudioItem item = null;
      if (source != null) {
        if (source.isValidIndex(position)) {
          item = source.getItem(position);
        }
        // Check that the item isn't null.
        if (item != null) {

          final boolean useLiveStream = item.getTrackType().isLiveStream();
          if (!useLiveStream) {
            // Let the background service set the sound.
            if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
              Intent intent = new Intent(this, SetRingtoneService.class);
              intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
              intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", source.getFolder());
              intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", type);
              startService(intent);
            } else {
              Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
          }
          else {
           Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
             getSoundTypeLabel(type)), Toast.LENGTH_LONG).show();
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
      String typeStr = getSoundTypeLabel(type);
      Toast.makeText(this,
        getString(R.string.unable_to_set_no_external_storage, typeStr),
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Moves the playlist cursor to the position, then asks the service to play that index. The item
   * comes from the list adapter at the same position, so a null adapter item skips playback
   * entirely.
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
        // Auto-resume is turned off so that the explicit play request decides what the service
        // does next.
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
        startService(intent);

        // Clearing the cached title view makes updateNowPlaying, which sets the title only while
        // this field is null, show the new track's text.
        trackTitleView = null;
        // If the service is not bound yet, the same play intent is used to bind. Setting
        // bindRequested first keeps onStart from binding a second time.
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

  /**
   * Records the text in statusText even when the title view cannot be found, so receivers and
   * saved state still see the latest title.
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
   * Maps the three RingtoneManager sound types to their labels and throws IllegalArgumentException
   * for any other type. setAsSound only passes those three.
   */
  private String getSoundTypeLabel(int type) {
    String label = "";
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE: label = getString(R.string.ringtone); break;
      case RingtoneManager.TYPE_NOTIFICATION: label = getString(R.string.notification_sound); break;
      case RingtoneManager.TYPE_ALARM: label = getString(R.string.alarm_sound); break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  /**
   * Starts a manager expansion of the resource track arrays. It builds an empty named playlist
   * carrying the current playlist mode and repeat mode OFF, and shows the refresh spinner. The
   * expanded list returns through the PLAYLIST_EXPANDED broadcast, and SAVE_AFTER_EXPANDING asks
   * the manager to store it under the same file name that loadPlaylist reads.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.EXPAND", null,
      this.getApplicationContext(), Radio93732_PlaylistManager.class);
    Playlist playlist = new PlaylistExpander(this)
      .setName("Radio93732/radio_playlist_462095_378700_93732")
      .setSource(PlaylistSource.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(RepeatMode.OFF)
      .setOwner(getClass().getName())
      .build();
    if (playlist != null) {

      // The playlist travels to the manager through its static current slot rather than the
      // intent. The receiver later reads the result from the same slot.
      Radio93732_PlaylistManager.setCurrentPlaylist(playlist);

      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID",
        R.array.Radio93732_track_files);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Radio93732_track_titles);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Radio93732_track_descriptions);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Radio93732_track_types);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93732_playlist.json");
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      showRefreshProgress();

    }
    else {
      // If no playlist could be built, the list is redrawn with whatever playlist the activity
      // already has.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * The mode comes from the activity's playlist first, then from the service, and is SEQUENTIAL
   * when neither exists.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode playlistMode = null;
    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null) {
        playlistMode = audioService.getPlaylistMode();
      }
      else {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }



  /**
   * Stores the list scroll position, plus the playback state and current index when a playlist
   * exists, in the activity-private preferences that refreshList reads back.
   */
  private void savePlayerState() {

    // Save the scroll position
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    // The top offset keeps a partly scrolled first row. For example, index 12 with top -30 is
    // restored by setSelectionFromTop(12, -30), so row 12 sits 30 pixels above the list's top
    // edge.
    int top = view == null ? 0 : view.getTop();

    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        // Save the list scroll position.
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        // Save the player information.
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlaybackState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }


  }

  /**
   * Cancels any running track-info task, forgets the pending item and the service reference, and
   * releases the album art drawables.
   */
  @Override
  protected void onDestroy() {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();

    AudioService service = audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;

    audioService = null;

    if (albumArtView != null) {
      albumArtView.setImageDrawable(null);
      albumArtView.setBackgroundDrawable(null);
      albumArtView = null;
    }

  }

  /**
   * True only when the service is bound and holds a playlist that matches this activity's. Button
   * visibility, previous/next routing and every broadcast in the service receiver depend on it.
   */
  final boolean isServicePlayingPlaylist() {
    return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
  }

  /**
   * Does nothing while the time view is null, for example after onStop; otherwise it stops the
   * updater and leaves the time view visible.
   */
  void stopProgressUpdater() {
    if (progressUpdater != null && currentTimeView != null) {
      progressUpdater.stop();
      currentTimeView.setVisibility(View.VISIBLE);
    }
  }

  void startProgressUpdater() {
    if (progressUpdater != null) {
      progressUpdater.start();
    }
  }

  /**
   * The list offset is added before playing, and negative results are ignored.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int index = position + listOffset;
    if (index >= 0) {
      playTrack(index);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Reports true when no TelephonyManager is available, and otherwise true only if the phone type
   * is not PHONE_TYPE_NONE.
   */
  private boolean hasTelephony() {
    boolean phone = true;
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (tm != null) {
      phone = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    return phone;
  }

  @Override
  public void onBackPressed() {

    ActivityLifecycleHelper.onBackPressed(this);

    super.onBackPressed();
  }

  /**
   * Builds the menu from two resources. The share item is kept only when shareVisible is true, and
   * the refresh item only when needRefreshAction is true.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the options menu from XML

    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (shareVisible) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          Intent intent = buildShareIntent();
          actionProvider.setShareIntent(intent);
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);

    // A spinner requested before the menu existed is shown as soon as the refresh item is found
    // here.
    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showRefreshProgress();
      }
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Handles the activity's own items first, then offers unhandled items to ActionBarHelper and
   * finally to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = false;
    // Handle item selection
    switch (item.getItemId()) {
      case R.id.share: {
        Intent intent = buildShareIntent();
        startActivity(intent);
        handled = true;
        break;
      }
      case R.id.stop: {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      }
      // The scroll position and player state are saved before the playlist is rebuilt, so
      // refreshList can restore them when the expanded list arrives.
      case R.id.refresh: {
        savePlayerState();
        expandPlaylist();
        handled = true;
        break;
      }
      case R.id.shuffle_mode_on: setShuffleMode(PlaylistMode.SHUFFLE, null); break;
      case R.id.shuffle_mode_off: setShuffleMode(PlaylistMode.SEQUENTIAL, null); break;

      // Repeat items count as handled only when a playlist exists. Without one they pass on to
      // ActionBarHelper and super.
      case R.id.repeat_mode_off: if (playlist != null) { setRepeatMode(RepeatMode.OFF, null); handled = true; } break;
      case R.id.repeat_mode_single: if (playlist != null) { setRepeatMode(RepeatMode.ONE_TRACK, null); handled = true; } break;
      case R.id.repeat_mode_all: if (playlist != null) { setRepeatMode(RepeatMode.ALL_TRACKS, null); handled = true; } break;

      case R.id.goto_current_track: {
        if (playlist != null) {
          AudioService service = audioService;
        }
        // This toast is shown whenever the item is selected, with or without a playlist.
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }
      default:
        break;
    }
    if (!handled && ActionBarHelper.handleOptionsItem(this, item)) {
      handled = true;
    }
    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Asks the manager to read the saved playlist file, passing a maximum age in milliseconds. The
   * result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver
   * start an expansion.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.LOAD", null,
      Radio93732.this, Radio93732_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93732_playlist.json");
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Chooses share text in this order: the service's now-playing text with an optional URL, then
   * the local playlist's current item, then "listening to" with the app title.
   */
  private Intent buildShareIntent() {
    String text = "";
    if (audioService != null && audioService.hasCurrentTrack()) {
      String title = audioService.getNowPlayingText();
      // Now-playing text equal to the "no track" string is not shared, so only the URL, if any,
      // remains.
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        text = getString(R.string.listening_to, title);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.isLocationShown()) {
        if (text.length() > 0) {
          text += " ";
        }
        text += item.getUrl();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      AudioItem item = playlist.getCurrentItem();
      text = buildTrackText(item);
    }
    // An empty text falls back to the action bar title, so the share intent always carries some
    // text.
    if (text.length() == 0) {
      text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
    }
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    return intent;
  }

  /**
   * With no refresh item yet, only progressPending is set, and onCreateOptionsMenu shows the
   * spinner later.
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
   * Looks up the seek bar lazily, since onStop clears it, then zeroes it and shows "0:00".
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
   * The pending flag is cleared even without a menu item, so a spinner hidden before the menu
   * exists is never shown later.
   */
  final void hideRefreshProgress() {
    if (refreshMenuItem != null) {
      refreshMenuItem.setActionView(null);
    }
    progressPending = false;
  }

  /**
   * State is saved on every pause, and configRetained is reset. onRetainNonConfigurationInstance
   * sets it again on a configuration change.
   */
  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    savePlayerState();
    configRetained = false;
  }

  /**
   * Managed dialogs are created once, but this runs before every display. The track-info dialog is
   * refilled from the trackInfo fields, and the progress dialog starts the task that fetches those
   * fields for pendingItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    switch (id) {
      case DLG_TRACKINFO_ID : {
        if (showingTrackInfo && trackInfoView != null) {
          TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
          if (titleText != null) {
            // An empty or missing title shows the "track has no title" text instead.
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              titleText.setText(trackInfoTitle);
            }
            else {
              titleText.setText(getString(R.string.track_has_no_title));
            }
          }

          // Artist, album, year, shoutcast and description each have a heading, line and text
          // view. All three are shown only when that field is non-empty and are otherwise hidden
          // together.
          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          TextView text = (TextView)trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (text != null) {
              text.setText(trackInfoArtist);
              text.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (text != null) {
              text.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          text = (TextView)trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (text != null) {
              text.setText(trackInfoAlbum);
              text.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (text != null) {
              text.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          text = (TextView)trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (text != null) {
              text.setText(trackInfoYear);
              text.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (text != null) {
              text.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (text != null) {
              text.setText(trackInfoShoutcast);
              text.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (text != null) {
              text.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          text = (TextView)trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (text != null) {
              text.setText(trackInfoDescription);
              text.setVisibility(View.VISIBLE);

              // The scroll runnable is posted so it runs on a later pass of the UI thread, after
              // the description text has been set.
              ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                scrollView.post(new Radio93732ScrollRunnable(this, scrollView));
              }
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (text != null) {
              text.setVisibility(View.GONE);
            }
          }
        }
        break;
      }
      // Each run stores its task in trackInfoTask so that onDestroy and the progress dialog's
      // cancel listener can cancel it.
      case DLG_PROGRESS_ID : {
        AudioItem selectedItem = pendingItem;
        if (selectedItem != null) {
          // Live streams get remote metadata fetched from their URL. Other items are read from a
          // bundled asset or from a file.
          if (selectedItem.getTrackType().isLiveStream()) {
            pendingItem = selectedItem;
            RemoteInfoTask task = new RemoteInfoTask(new MetadataCallbackB(this, selectedItem));
            trackInfoTask = task;
            task.execute(selectedItem.getUrl());
          }
          else {
            pendingItem = selectedItem;
            Radio93732ItemLoadCallback callback = new Radio93732ItemLoadCallback(this, selectedItem);

            // build and run the worker asynchronously.
            if (selectedItem.isAsset()) {
              MediaMetadataTask task = new MediaMetadataTask(callback);
              trackInfoTask = task;
              try {
                String audioFileName = selectedItem.getUrl();
                // Asset paths are prefixed with the playlist folder when it is non-empty. For
                // example, folder "audio" and URL "a.mp3" open "audio/a.mp3".
                String audioFolder = playlist != null ? playlist.getFolder() : null;
                if (audioFolder != null && !"".equals(audioFolder)) {
                  audioFileName = audioFolder + "/" + audioFileName;
                }
                task.execute(getAssets().openFd(audioFileName));
              } catch (IOException e) {
                // If the asset cannot be opened, the task and pending item are cleared and the
                // info runnable is posted for the item instead.
                e.printStackTrace();
                trackInfoTask = null;
                pendingItem = null;
                if (handler != null) {
                  handler.post(new Radio93732ShowInfoRunnable(this, selectedItem));
                }
              }
            } else {
              FileLoadTask task = new FileLoadTask(callback);
              trackInfoTask = task;
              task.execute(selectedItem.getUrl());
            }
          }
        }
        else if (handler != null) {
          // Without a pending item, the error runnable is posted instead of starting a task.
          handler.post(new Radio93732InfoErrorRunnable(this));
        }
        break;
      }
      default:
        break;
    }
  }

  /**
   * Track details shown by the track-info dialog. They are saved and restored across recreation
   * with the PREF_ keys below.
   */
  int trackInfoScrollY;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /** Used to reference the track data for which we're displaying information. */
  AudioItem pendingItem;
  /** Worker task for getting track information. */
  Cancelable trackInfoTask;

  /**
   * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
   */
  private static final int DLG_ABOUT_ID = 0;
  private static final int DLG_TRACKINFO_ID = 2;
  private static final int DLG_PROGRESS_ID = 3;

  /**
   * Context menu group ids. The group picks the action in onContextItemSelected, and the item id
   * carries the list row.
   */
  private static final int AUDIO_RINGTONE_ITEM_ID = 1;
  private static final int AUDIO_NOTIFICATION_ITEM_ID = 2;
  private static final int AUDIO_ALARM_ITEM_ID = 3;
  private static final int AUDIO_SHARE_ITEM_ID = 4;
  private static final int AUDIO_INFO_ITEM_ID = 6;
  private static final int AUDIO_DOWNLOAD_AND_PLAY_ITEM_ID = 11;
  private static final int AUDIO_DOWNLOAD_ITEM_ID = 12;
  private static final int AUDIO_CANCEL_DOWNLOAD_ITEM_ID = 13;
  private static final int AUDIO_PLAY_ITEM_ID = 14;
  private static final int AUDIO_PLAY_ALL_ITEM_ID = 15;
  private static final int AUDIO_PAUSE_ITEM_ID = 16;
  private static final int AUDIO_STOP_ITEM_ID = 17;
  private static final int AUDIO_RESET_ITEM_ID = 18;
  private static final int AUDIO_DELETE_ITEM_ID = 19;

  /**
   * Saved across recreation. onPrepareDialog fills the track-info view only while this flag is
   * true.
   */
  boolean showingTrackInfo;
  private View trackInfoView;

  /**
   * Runs once per dialog id. Content that changes per display is filled in by onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog = null;
    switch (id) {
      case DLG_ABOUT_ID: {
        // Create the about dialog.
        dialog = AboutDialogFactory.create(this);
        break;
      }
      case DLG_TRACKINFO_ID : {
        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        // read its scroll position.
        trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new Radio93732ClickListener(this))
          .setOnCancelListener(new Radio93732CancelListener(this))
          .create();
        break;
      }
      case DLG_PROGRESS_ID : {

        ProgressDialog progress = new ProgressDialog(this);
        dialog = progress;
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new Radio93732TaskCancelListener(this));
        break;
      }
      default : {
        dialog = super.onCreateDialog(id);
        break;
      }
    }

    return dialog;
  }

  /**
   * Sets up the controls and action bar and restores saved dialog and refresh state. It then
   * either asks the playlist manager for the playlist or builds it directly from resource arrays.
   * The order matters: saved state is read before deciding how to load, because a pending
   * track-info request changes the maximum age passed to loadPlaylist.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub audioControlsStub = (ViewStub) findViewById(R.id.music_controls);
    if (audioControlsStub != null) {
      audioControlsStub.setLayoutResource(R.layout.radio_controls);
      // With NO_ID the inflated controls keep the id from their own layout instead of taking a
      // stub-assigned id.
      audioControlsStub.setInflatedId(View.NO_ID);
      View audioControlsView = audioControlsStub.inflate();
      if (audioControlsView == null) {
        audioControlsStub.setVisibility(View.GONE);
      } else {
        TextView textView = (TextView) audioControlsView.findViewById(R.id.track_title);
        if (textView != null) {
          // If the colour string cannot be parsed, the title keeps its default colour.
          try {
            textView.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException ignored) {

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

    // A null bundle means a fresh start, which is the only case where refreshList may start track
    // 0 on its own.
    initialLoad = savedInstanceState == null;

    if (themeId == -1) {
      themeId = ActionBarHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getResourceId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, actionBar, themeId);
    }

    // Use the default list view
    ListView listView = getListView();
    registerForContextMenu(listView);

    // Restores the track-info dialog fields, the title text and the refresh-action flags written
    // by onSaveInstanceState.
    if (savedInstanceState != null) {
      // Restore track info dialog
      showingTrackInfo = savedInstanceState.getBoolean(PREF_SHOWING_TRACK_INFO);
      pendingItem = savedInstanceState.getParcelable(PREF_GETTING_TRACK_INFO);
      trackInfoTitle = savedInstanceState.getString(PREF_TITLE);
      trackInfoAlbum = savedInstanceState.getString(PREF_ALBUM);
      trackInfoArtist = savedInstanceState.getString(PREF_ARTIST);
      trackInfoYear = savedInstanceState.getString(PREF_YEAR);
      trackInfoShoutcast = savedInstanceState.getString(PREF_SHOUTCAST);
      trackInfoDescription = savedInstanceState.getString(PREF_DESCRIPTION);
      trackInfoScrollY = savedInstanceState.getInt(PREF_SCROLLY, 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      // Restore refresh action progress
      if (savedInstanceState.getBoolean(REFRESH_PENDING_PROGRESS)) {
        progressPending = true;
      }
      needRefreshAction = savedInstanceState.getBoolean(REFRESH_PENDING_ACTION);
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // When isLoadingOrExpanding returns false, this activity starts the work itself. When it
    // returns true, a result broadcast is already on its way to the playlist receiver.
    if (!Radio93732_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Radio93732_track_types, R.array.Radio93732_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // A maximum age of 0 is passed while track info is showing or being fetched. Otherwise
        // 86400000 ms, that is 24 hours, is passed.
        loadPlaylist(showingTrackInfo || pendingItem != null ? 0 : 86400000L);
      }
      else {
        // Non-expandable tracks are built in place and shown at once, without a manager round
        // trip.
        playlist = new PlaylistExpander(this)
          .setName("Radio93732/radio_playlist_462095_378700_93732")
          .setTracks(this,
            R.array.Radio93732_track_files,
            R.array.Radio93732_track_titles,
            R.array.Radio93732_track_descriptions,
            R.array.Radio93732_track_types)
          .setSource(PlaylistSource.AUTOMATIC)
          .setPlaylistMode(getPlaylistMode())
          .setRepeatMode(RepeatMode.OFF)
          .setOwner(getClass().getName())
          .build();
        refreshList(listView);
      }
    }
    else {
     // Expandability is recomputed only on a fresh start; after recreation the restored value is
     // kept. The spinner is shown only while an expansion is running.
     if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this,
          R.array.Radio93732_track_types, R.array.Radio93732_track_files);
        needRefreshAction = playlistExpandable;
      }
      if (Radio93732_PlaylistManager.isExpanding(Radio93732.this)) {
        showRefreshProgress();
      }
    }

    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    ActivityLifecycleHelper.onCreate(this);

    AppInitializer.initialize(this);

    // The current display rotation is stored in displayRotation.
    WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Builds the menu for a long-pressed row. The title comes from the item at the row plus
   * listOffset, and only the actions whose allow flags are set are added.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int position = info.position;
    position += listOffset;

    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // Each menu item's id is the raw row position; onContextItemSelected adds listOffset to it
        // again.
        menu.add(AUDIO_INFO_ITEM_ID, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also requires telephony, matching the check setAsSound makes.
      if (ringtoneAllowed && hasTelephony()) {
        menu.add(AUDIO_RINGTONE_ITEM_ID, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationAllowed) {
        menu.add(AUDIO_NOTIFICATION_ITEM_ID, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmAllowed) {
        menu.add(AUDIO_ALARM_ITEM_ID, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareAllowed) {
        menu.add(AUDIO_SHARE_ITEM_ID, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * The item id holds the row position and the group id the action. An id of -1 is passed to the
   * superclass, and unknown groups fall through to it as well.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    int position = item.getItemId();
    if (position != -1) {
      handled = true;

      // For example, with an offset of 0 and row 5, every action below works on playlist item 5.
      position += listOffset;
      switch (item.getGroupId()) {
        case AUDIO_INFO_ITEM_ID : {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
              selectedItem.getTrackType().isLiveStream();
              // The item is remembered, and the progress dialog's onPrepareDialog starts fetching
              // its details.
              pendingItem = selectedItem;
              showDialog(DLG_PROGRESS_ID);
            }
          }
          break;
        }
        case AUDIO_RINGTONE_ITEM_ID : {
          if (ringtoneAllowed) {
            setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        }
        case AUDIO_ALARM_ITEM_ID : {
          if (alarmAllowed) {
            setAsSound(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        }
        case AUDIO_NOTIFICATION_ITEM_ID : {
          if (notificationAllowed) {
            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        }
        case AUDIO_SHARE_ITEM_ID : {
          if (shareAllowed) {
            // Get the selected item
            Intent intent = null;
            if (playlist != null) {
              AudioItem selectedItem = playlist.getItem(position);
              if (selectedItem != null) {
                String text = buildTrackText(selectedItem);
                if (text.length() == 0) {
                  text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, text);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null) {
              startActivity(intent);
            }
          }
          break;
        }
        // Download only queues cacheable, non-live items. It uses the bound cache service when
        // available, and otherwise a DOWNLOAD intent to AudioCacheService. The two download
        // actions differ only in the autoplay flag.
        case AUDIO_DOWNLOAD_ITEM_ID : {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null && selectedItem.isCacheable()) {
              boolean autoPlay = false;
              // Only cacheable items that aren't live streams can be downloaded.
              final boolean useLiveStream = selectedItem.getTrackType().isLiveStream();
              if (!useLiveStream) {
                if (audioCacheService != null) {
                  audioCacheService.startDownload(selectedItem.getUrl(), false, autoPlay);
                } else {
                  Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                  intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                  intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoPlay);
                  startService(intent2);
                }
              }
            }
          }
          break;
        }
        case AUDIO_DOWNLOAD_AND_PLAY_ITEM_ID : {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null && selectedItem.isCacheable()) {
              boolean autoPlay = true;
              // Only cacheable items that aren't live streams can be downloaded.
              final boolean useLiveStream = selectedItem.getTrackType().isLiveStream();
              if (!useLiveStream) {
                if (audioCacheService != null) {
                  audioCacheService.startDownload(selectedItem.getUrl(), false, autoPlay);
                } else {
                  Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                    getApplicationContext(), AudioCacheService.class);
                  intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                  intent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", autoPlay);
                  startService(intent2);
                }
              }
            }
          }
          break;
        }
        case AUDIO_CANCEL_DOWNLOAD_ITEM_ID : {
          if (playlist != null && audioCacheService != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
              audioCacheService.cancelDownload(selectedItem.getUrl());
            }
          }
          break;
        }
        case AUDIO_PLAY_ITEM_ID : {
          int index = position;
          playTrack(index);
          break;
        }
        case AUDIO_PLAY_ALL_ITEM_ID : {
          playTrack(position);
          break;
        }
        // Pause and stop affect the service only when the row is the current track of the playlist
        // the service holds. Other rows are ignored.
        case AUDIO_PAUSE_ITEM_ID : {
          if (audioService != null) {
            boolean updateService = false;
            if (playlist != null) {
              if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                updateService = true;
              }
            }
            if (updateService) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }
        case AUDIO_STOP_ITEM_ID : {
          if (audioService != null) {
            boolean updateService = false;
            if (playlist != null) {
              if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                updateService = true;
              }
            }
            if (updateService) {
              audioService.refreshPlaylist();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }
        // Resetting zeroes the stored position under the item's key whenever the cache service is
        // bound. If the row is the service's current track, the service's own position is also
        // reset, even when the cache service is not bound.
        case AUDIO_RESET_ITEM_ID : {
          if (audioService != null) {
            if (playlist != null) {
              boolean updateList = false;
              if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                audioService.refreshPlaylist();
                audioService.setAutoResume(false);
                audioService.resetPosition();
                if (audioCacheService != null) {
                  audioCacheService.putInt(playlist.getItemKey(position), 0);
                }
                updateList = true;
              } else if (audioCacheService != null) {
                audioCacheService.putInt(playlist.getItemKey(position), 0);
                updateList = true;
              }
              if (updateList) {
                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                if (adapter != null) {
                  adapter.notifyDataSetChanged();
                }
              }
            }
          }
          break;
        }
        // Deletion uses the bound cache service when available and otherwise sends a DELETE intent
        // with the item's URL.
        case AUDIO_DELETE_ITEM_ID : {
          if (playlist != null) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(selectedItem.getUrl());
              } else {
                Intent intent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                  getApplicationContext(), AudioCacheService.class);
                intent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", selectedItem.getUrl());
                startService(intent2);
              }
            }
          }
          break;
        }
        default : {
          handled = super.onContextItemSelected(item);
          break;
        }
      }
    }
    else {

      // Forward the event to the superclass.
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * After a restart, the stored status decides the next step. EXPANDED re-expands the playlist,
   * SAVED reloads it with a one-day maximum age, and any other status does nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      ActivityLifecycleHelper.onRestart();

      PlaylistStatus status = Radio93732_PlaylistManager.readStatus(this);

      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  /**
   * The list state is held until onResume, which runs after this, when the list view applies it.
   */
  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    listState = savedInstanceState.getParcelable("listState");
  }

  /**
   * The restored list state is applied once, then cleared so a later resume does not jump back to
   * it.
   */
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
   * Marks that the instance is being kept across a configuration change. onPause resets the flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    configRetained = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Bundle keys for the track-info dialog state.
   */
  private static final String PREF_GETTING_TRACK_INFO = "GettingTrackInfo";
  private static final String PREF_SHOWING_TRACK_INFO = "ShowingTrackInfo";

  private static final String PREF_TITLE = "TrackInfoTitle";
  private static final String PREF_ALBUM = "TrackInfoAlbum";
  private static final String PREF_ARTIST = "TrackInfoArtist";
  private static final String PREF_YEAR = "TrackInfoYear";
  private static final String PREF_SHOUTCAST = "TrackInfoShoutcast";
  private static final String PREF_DESCRIPTION = "TrackInfoDescription";
  private static final String PREF_SCROLLY = "TrackInfoScrollY";

  /**
   * Bundle keys for the pending spinner and whether the refresh action is offered.
   */
  private static final String REFRESH_PENDING_PROGRESS = "StartProgressWhenActionReady";
  private static final String REFRESH_PENDING_ACTION = "NeedRefreshAction";

  /**
   * Saves list state, track-info dialog state, refresh flags, expandability and the title for
   * onCreate and onRestoreInstanceState.
   */
  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Save UI state changes to the savedInstanceState.
    // This bundle will be passed to onCreate if the process is
    // killed and restarted.
    super.onSaveInstanceState(savedInstanceState);

    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    if (pendingItem != null) {
      savedInstanceState.putParcelable(PREF_GETTING_TRACK_INFO, pendingItem);
    }
      // The dialog's scroll offset is captured only while it is showing. Otherwise the last stored
      // value is not saved again.
      savedInstanceState.putBoolean(PREF_SHOWING_TRACK_INFO, showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
        View view = trackInfoView.findViewById(R.id.scrollview);
        if (view != null) {
          trackInfoScrollY = view.getScrollY();
          savedInstanceState.putInt(PREF_SCROLLY, trackInfoScrollY);
        }
      }
      savedInstanceState.putString(PREF_TITLE, trackInfoTitle);
      savedInstanceState.putString(PREF_ALBUM, trackInfoAlbum);
      savedInstanceState.putString(PREF_ARTIST, trackInfoArtist);
      savedInstanceState.putString(PREF_YEAR, trackInfoYear);
      savedInstanceState.putString(PREF_SHOUTCAST, trackInfoShoutcast);
      savedInstanceState.putString(PREF_DESCRIPTION, trackInfoDescription);

      // Record whether the refresh progress should be shown once the action is ready
      savedInstanceState.putBoolean(REFRESH_PENDING_PROGRESS, progressPending);
      savedInstanceState.putBoolean(REFRESH_PENDING_ACTION, needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }

  /**
   * Called when the activity is started.
   */
  @Override
  protected void onStart() {
    super.onStart();

    ActivityLifecycleHelper.onStart(this);

    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

    mediaType = PodcastPreferences.getPlayMode(this);

    // Binds only if neither a bind nor a bound connection exists. playTrack may already have
    // requested one.
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // Each receiver is created and registered only if it is null. onStop unregisters and nulls it,
    // so registrations stay paired.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Radio93732$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Radio93732$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Radio93732$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // The now-playing display is refreshed right away, so the screen does not wait for the next
    // service broadcast.
    updateNowPlaying();
  }

  /**
   * Called when the activity is stopped.
   */
  @Override
  protected void onStop() {
    super.onStop();

    // Saves an expandable playlist only when the manager is not already saving or expanding.
    if (playlistExpandable && !Radio93732_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    if (loadTask != null) {
      loadTask.cancel(true);
      loadTask = null;
    }

    // Clearing both flags lets the next onStart bind again.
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

    // Cached views are dropped so they are looked up again. Clearing the title view also makes the
    // next updateNowPlaying rewrite the title.
    trackTitleView = null;
    seekBar = null;

    hideRefreshProgress();

    ActivityLifecycleHelper.onStop(this);
  }

  /**
   * Only acts when the service is on this playlist. It shows the time text, "0:00" when the
   * position is -1 or there is no track, schedules the progress runnable while playing, and sets
   * the play and pause buttons.
   */
  final void updateNowPlaying() {

    if (audioService != null && isServicePlayingPlaylist()) {
      if (audioService.hasCurrentTrack()) {
        // The title is rewritten only when the cached view is null, as after playTrack or onStop.
        if (trackTitleView == null) {
          setTrackTitle(audioService.getNowPlayingText());
        }
        int position = audioService.getPosition();
        if (position != -1) {
          setCurrentTime(TimeFormatter.format(position));
        }
        else {
          setCurrentTime("0:00");
        }
        // The first progress update is posted one second ahead through the time view, so it needs
        // that view to exist.
        if (audioService.isPlaying()) {
          if (currentTimeView != null) {
            currentTimeView.postDelayed(progressRunnable, 1000);
          }
        }
      }
      else {
        setCurrentTime("0:00");
      }
      updatePlayPauseButtons(audioService.isPlaying());
    }
  }

  /**
   * The playlist is passed through the manager's static slot. The resulting PLAYLIST_SAVED
   * broadcast needs no handling in the receiver.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93732.PlaylistManager.action.SAVE", null,
      Radio93732.this, Radio93732_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME",
      "Radio93732_playlist.json");
    Radio93732_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onUserLeaveHint() {

    final AudioService service = audioService;
  }

}
