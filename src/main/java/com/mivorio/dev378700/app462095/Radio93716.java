/*
 * Shows the radio playlist as a list and controls playback through a bound AudioService, with
 * downloads through AudioCacheService and playlist load, expand and save requests through the
 * Radio93716_PlaylistManager service. Results from those services arrive as broadcasts, handled by
 * three receivers registered in onStart and removed in onStop. Buttons, list clicks and menus
 * become intents started on the service, and isPlayingFromPlaylist, which checks that the
 * activity's playlist matches the service's, gates most screen updates. List scroll, playback
 * state and the playlist and repeat modes go to SharedPreferences; track-info dialog state goes to
 * the instance-state Bundle.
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

public class Radio93716
  extends SherlockListActivity
  implements View.OnClickListener
{
  private static boolean debugEnabled = true;

  /**
   * Holds -1 until onCreate fills it from ActionBarHelper.getThemeId; it is then passed to the
   * ActionBarHelper theme and title calls.
   */
  int contextMenuBase = -1;

  /**
   * Refreshed from PodcastPreferences each time the activity starts.
   */
  private PlayerType playbackType = PlayerType.STREAM;

  /**
   * One Toast is reused by showToast, so successive messages update the same toast.
   */
  private Toast toast = null;
  boolean blinkVisible = false;

  private final Handler handler = new Handler();

  /**
   * Display rotation read at the end of onCreate; it stays -1 when no display is returned.
   */
  private int displayRotation = -1;

  /**
   * Binds the AudioService; playTrack and onStart bind with it and onStop unbinds it.
   */
  private ServiceConnection serviceConnection = new AudioServiceConnection22(this);
  /**
   * Set before each bindService call so that onStart skips binding while a bind is outstanding;
   * onStop clears it together with serviceBound after unbinding.
   */
  private boolean bindPending = false;
  boolean serviceBound = false;

  private static ThemeHelper themeHelper = new ThemeHelper();

  private ImageButton playButton = null;
  private ImageButton pauseButton = null;
  private ImageButton stopButton = null;
  private TextView trackTitleView = null;
  private ImageView albumArtView = null;
  /**
   * Package-visible so the receivers can reach these views; they are looked up lazily, and seekBar
   * is cleared in onStop.
   */
  TextView timeCurrentView = null;
  SeekBar seekBar = null;

  private CacheSyncTask6 playlistTask;

  /**
   * Last text passed to setTrackTitle, kept even without a title view; it is saved as StatusText
   * and compared with no_track by the audio receiver.
   */
  String statusText;

  AudioService audioService;

  private Radio93716$AudioServiceReceiver audioServiceReceiver;

  private Radio93716$SetRingtoneReceiver setRingtoneReceiver;

  /**
   * The audio receiver starts this when playback pauses and stops it when playback plays, prepares
   * or stops.
   */
  RepeatingTask progressPoller = new RepeatingTask(new PlayingBlinkTask2(this));

  /**
   * Posted one second ahead by updateNowPlaying while the service plays.
   */
  Runnable progressUpdater = new ProgressUpdater7(this);

  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  private boolean shareEnabled = true;
  private boolean shareActionEnabled = false;

  /**
   * True only when onCreate had no saved state; refreshList uses it to start track 0 once.
   */
  boolean firstResume;

  private boolean retainingConfig;

  /**
   * List scroll state from onRestoreInstanceState, applied in onResume and then cleared.
   */
  private Parcelable savedListState;

  /**
   * The action-bar refresh item while the menu has one, otherwise null; it carries the progress
   * view while a refresh runs.
   */
  private MenuItem refreshMenuItem;

  /**
   * Remembers a refresh started before the menu existed, so onCreateOptionsMenu can show the
   * indicator later; saved as StartProgressWhenActionReady.
   */
  private boolean progressStarted;

  /**
   * The running track-info task, cancelled in onDestroy.
   */
  Cancelable trackInfoTask;

  /**
   * Content of dialog 2, inflated in onCreateDialog and filled in onPrepareDialog.
   */
  private View trackInfoView;

  boolean showingTrackInfo;

  String trackInfoTitle;

  String trackInfoDescription;

  /**
   * Item whose info dialog 3 is fetching; saved as GettingTrackInfo so a recreated activity knows
   * a fetch was under way.
   */
  AudioItem pendingTrackInfoItem;

  String trackInfoShoutcast;

  String trackInfoYear;

  String trackInfoArtist;

  String trackInfoAlbum;

  private Radio93716$PlaylistManagerReceiver playlistManagerReceiver;

  /**
   * Result of Playlist.isExpandable on the track arrays. When true, the list comes from the
   * manager, and onRestart and onStop talk to it; saved as PlaylistIsExpandable.
   */
  private boolean playlistExpandable;

  /**
   * Keeps the refresh menu item; when false, onCreateOptionsMenu removes it.
   */
  private boolean needRefreshAction;

  /**
   * Added to list-view positions to turn them into playlist indices.
   */
  private int listOffset;

  boolean trackCacheWanted;

  AudioCacheService audioCacheService;

  int trackInfoScrollY;

  private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection22(this);

  /**
   * Shared with the audio service through setServicePlaylist and playTrack; null until built or
   * loaded.
   */
  Playlist playlist = null;

  CacheStore loadingPlaylistTask;

  /**
   * Checks, in order: external storage, the playlist, a valid item, that the item is not a live
   * stream, and telephony for kind 1. The first failure shows a long toast; otherwise
   * SetRingtoneService receives the item, the playlist folder and the kind. Kinds 1, 2 and 4 are
   * the ringtone, notification and alarm kinds from onContextItemSelected. getRingtoneTypeName
   * throws IllegalArgumentException for any other kind on the two paths that name the type.
   */
  private void setAsRingtone(int position, int kind) {
    // "mounted" is the value of Environment.MEDIA_MOUNTED.
    boolean externalStorageAvailable = "mounted".equals(Environment.getExternalStorageState());
    if (externalStorageAvailable) {
      if (this.playlist != null) {

        AudioItem item = (this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null);
        if (item != null) {
          boolean isStream = item.getTrackType().isLiveStream();
          if (isStream) {
            Toast.makeText(this,
                getString(R.string.unable_to_set_live_stream, new Object[] {
                    getRingtoneTypeName(kind)
                  }), Toast.LENGTH_LONG)
              .show();
          } else if (!hasTelephony() && kind == 1) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist
                .getFolder());
            intent.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", kind);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this,
          getString(R.string.unable_to_set_no_external_storage, new Object[] {
              getRingtoneTypeName(kind)
            }), Toast.LENGTH_LONG)
        .show();
    }
  }

  /**
   * Asks the manager to load the saved Radio93716_playlist.json. maxAge is in milliseconds, and
   * callers pass 86400000 (24 hours) or 0. The playlist receiver handles the outcome as
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAge) {
    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.LOAD", null, this, Radio93716_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93716_playlist.json");
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * Builds the text placed inside the listening_to string: the title, then in parentheses the
   * non-empty getYear, album and artist values joined by ", ", then the URL if the item shows its
   * location. Example: title Song, year 1999, no album and artist Band give "Song (1999, Band)".
   * An item without a title uses just its URL, or an empty string when that is empty too. A null
   * item formats listening_to with an empty string.
   */
  private String trackLabel(AudioItem item) {
    String message = "";
    if (item != null) {
      message = item.getTitle();
      if (message != null && message.length() > 0) {
        String title = item.getYear();
        String album = item.getAlbum();
        String artist = item.getArtist();
        boolean haveTitle = (title != null && title.length() > 0);
        boolean haveAlbum = (album != null && album.length() > 0);
        boolean haveArtist = (artist != null && artist.length() > 0);
        if (haveTitle || haveAlbum || haveArtist) {
          message = message + " (";
          if (haveTitle) {
            message = message + title;
            if (haveAlbum)
              message = message + ", " + album;
            if (haveArtist)
              message = message + ", " + artist;
          } else if (haveAlbum) {
            message = message + album;
            if (haveArtist)
              message = message + ", " + artist;
          } else if (haveArtist) {
            message = message + artist;
          }
          message = message + ")";
        }
        if (item.isLocationShown()) {
          if (message.length() > 0) message = message + " ";
          message = message + item.getUrl();
        }
      } else {
        message = item.getUrl();
        if (message == null || message.length() <= 0) message = "";
      }
    }
    return getString(R.string.listening_to, new Object[] { message });
  }

  /**
   * The first call installs a PlaylistAdapter; later calls only swap its playlist. The scroll
   * position saved by savePlaybackPosition is restored from listIndex and listTop. On a fresh
   * launch, track 0 starts when the service is idle or busy with another list. firstResume is
   * cleared only once both the playlist and the service exist, so a call made before the service
   * connects leaves that check for a later call.
   */
  void refreshList(ListView list) {
    if (list != null) {
      if (getListAdapter() == null) {
        PlaylistAdapter listAdapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93716);
        setListAdapter(listAdapter);
      } else {
        PlaylistAdapter listAdapter = (PlaylistAdapter)getListAdapter();
        if (listAdapter != null) listAdapter.setPlaylist(this.playlist);
      }
      SharedPreferences settings = getPreferences(0);
      if (settings != null) {
        int index = settings.getInt("listIndex", 0);
        int top = settings.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }

      if (this.firstResume && this.playlist != null && this.audioService != null) {
        boolean playlistPlaying = this.playlist.matches(this.audioService.getPlaylist());
        if (this.audioService.isIdle() || (this.audioService.isActive() && !playlistPlaying)) {
          playTrack(0);
        }
        this.firstResume = false;
      }
    }
  }

  /**
   * Mode changes go to both the local and the service playlist and are stored under PLAYLIST_MODE.
   */
  private void setPlaylistMode(PlaylistMode mode, String toastMessage) {
    if (this.playlist != null) this.playlist.setPlaylistMode(mode);

    Playlist servicePlaylist = (this.audioService != null) ? this.audioService.getPlaylist() : null;
    if (servicePlaylist != null) servicePlaylist.setPlaylistMode(mode);

    // Uses the same preferences file and commit pattern as setRepeatMode; commit writes
    // synchronously before returning.
    SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
    if (settings != null) {
      SharedPreferences.Editor ed = settings.edit();
      if (ed != null) {
        ed.putString("PLAYLIST_MODE", mode.name());
        ed.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
  }

  /**
   * Unlike setPlaylistMode, the mode goes to the service itself rather than to the service's
   * playlist; it is stored in the AudioActivity preferences and announced with an optional toast.
   */
  private void setRepeatMode(RepeatMode mode, String toastMessage) {
    if (this.audioService != null) this.audioService.setRepeatMode(mode);
    if (this.playlist != null) this.playlist.setRepeatMode(mode);

    SharedPreferences settings = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
    if (settings != null) {
      SharedPreferences.Editor ed = settings.edit();
      if (ed != null) {
        ed.putString("REPEAT_MODE", mode.name());
        ed.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) showToast(toastMessage);
  }

  private void showToast(String message) {
    if (message != null && message.length() > 0) {
      if (this.toast == null) this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

      if (this.toast != null) {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * The visible flag means playing. The pause button shows only when it is true and this list is
   * the service's playlist; the play button shows in every other case. Example: with the service
   * playing a different list, updatePlayButtons(true) still shows play.
   */
  void updatePlayButtons(boolean visible) {
    boolean isPlayingThisList = (visible && isPlayingFromPlaylist());
    if (this.playButton == null) this.playButton = (ImageButton)findViewById(R.id.play);
    if (this.playButton != null) {
      if (isPlayingThisList) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) this.pauseButton = (ImageButton)findViewById(R.id.pause);
    if (this.pauseButton != null) {
      if (isPlayingThisList) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Requires a list adapter, since its item at position is read without a null check. With no
   * service or no item, only the selection changes. Otherwise the playlist goes to the service
   * with auto-resume off and the play action starts with TRACK_INDEX. Clearing trackTitleView
   * makes updateNowPlaying, which sets the title only when that view is null, show the new title.
   * When serviceBound is false, it binds with the same intent, flag 1 being
   * Context.BIND_AUTO_CREATE.
   */
  void playTrack(int position) {
    if (this.playlist != null) this.playlist.setCurrentIndex(position);

    AudioItem track = (AudioItem)getListAdapter().getItem(position);
    if (track != null && this.audioService != null) {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refreshPlaylist();
      this.audioService.setAutoResume(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", position);
      startService(intent);
      this.trackTitleView = null;

      if (this.serviceBound) {
        updateNowPlaying();
      } else {
        this.bindPending = true;

        bindService(intent, this.serviceConnection, 1);
      }
    }
  }

  /**
   * Installs the playlist in the service unless the service holds a different playlist instance
   * that does not match it; in that case nothing changes. When the instances differ but match, the
   * selection follows the track the service is on. The service list's own index is reused while it
   * still points at the current item; otherwise the item is found in the new list by indexOf, then
   * by URL. Example: if item X has left its old index and sits at 5 in the new list, the index
   * becomes 5. The service's playback state is copied onto the list before it is installed.
   */
  void setServicePlaylist(Playlist playlist) {
    if (this.audioService != null && playlist != null) {
      Playlist currentServicePlaylist = this.audioService.getPlaylist();
      if (currentServicePlaylist != null) {
        Playlist.checkState();
        if (!currentServicePlaylist.isSameInstance(this.playlist)) {
          if (!currentServicePlaylist.matches(playlist)) {
            return;
          }

          // Keep the track the service is on selected in the new list.
          int i = currentServicePlaylist.getCurrentIndex();
          if (i == -1 || !AudioItem.isSame(currentServicePlaylist
              .getItem(i), this.audioService
              .getCurrentItem())) {
            AudioItem ai = this.audioService.getCurrentItem();
            if (ai != null) {
              i = playlist.indexOf(ai);
              if (i == -1) {
                i = playlist.indexOfUri(ai.getUrl());
              }
            } else {
              i = -1;
            }
          }
          // An index of -1 or out of range leaves the new list's selection as it was.
          if (playlist.isValidIndex(i)) {
            playlist.setCurrentIndex(i);
          }
        }

        playlist.setPlaybackState(this.audioService.getState());
      }

      this.audioService.setPlaylist(playlist);
      this.audioService.refreshPlaylist();
    }
  }

  /**
   * True only with a bound cache service and a non-empty URI whose cached path, as returned by
   * getStringValue, names an existing file.
   */
  boolean isCached(String uri) {
    return this.audioCacheService != null && uri != null && uri.length() > 0
        && new File(this.audioCacheService.getStringValue(uri)).exists();
  }

  void setElapsedText(String time) {
    // Looked up on first use; the text is dropped if the layout has no time_current view.
    if (this.timeCurrentView == null) this.timeCurrentView = (TextView)findViewById(R.id.time_current);
    if (this.timeCurrentView != null) {
      this.timeCurrentView.setText(time);
    }
  }

  /**
   * Maps the kinds used by onContextItemSelected to display names: group 1 uses kind 1, group 2
   * uses kind 2 and group 3 uses kind 4. Any other value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String result;
    switch (ringtoneType) {
      case 1:
        result = getString(R.string.ringtone);
        break;

      case 2:
        result = getString(R.string.notification_sound);
        break;

      case 4:
        result = getString(R.string.alarm_sound);
        break;

      default:
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return result;
  }

  /**
   * statusText is stored even when no view exists, so onSaveInstanceState still keeps the text.
   */
  void setTrackTitle(String message) {
    this.statusText = message;
    if (this.trackTitleView == null) this.trackTitleView = (TextView)findViewById(R.id.track_title);
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(message);
    }
  }

  /**
   * Builds a playlist shell with the name, source, current playlist mode and repeat OFF, but
   * unlike onCreate without tracks. It becomes the manager's static current playlist. The EXPAND
   * intent carries the four resource array IDs, the file name and a request to save afterwards.
   * The refresh indicator stays on until the playlist receiver sees PLAYLIST_EXPANDED or an ERROR
   * with ERROR_EXPANDING. If build returns null, a toast appears and the list is redrawn with the
   * existing playlist.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Radio93716_PlaylistManager.class);
    Playlist playlist = (new PlaylistExpander(this))
      .setName("Radio93716/radio_playlist_462095_378700_93716")
      .setSource(PlaylistSource.AUTOMATIC)
      .setPlaylistMode(getPlaylistMode())
      .setRepeatMode(RepeatMode.OFF)
      .setOwner(getClass().getName())
      .build();
    if (playlist != null) {
      Radio93716_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93716_track_files);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93716_track_titles);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93716_track_descriptions);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93716_track_types);
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93716_playlist.json");
      intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshing();
    } else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      refreshList(getListView());
    }
  }

  /**
   * Takes the mode from the activity's playlist first, then from the service, and falls back to
   * SEQUENTIAL when neither exists.
   */
  final PlaylistMode getPlaylistMode() {
    PlaylistMode result = null;
    if (result == null) {
      if (this.playlist != null) {
        result = this.playlist.getPlaylistMode();
      } else if (this.audioService != null) {
        result = this.audioService.getPlaylistMode();
      } else {
        result = PlaylistMode.SEQUENTIAL;
      }
    }
    return result;
  }

  /**
   * Stores the first visible row and its top offset for refreshList. Example: row 7 first visible
   * with its top 12 px above the list edge gives listIndex 7 and listTop -12. When a playlist
   * exists, its playback state and current index are stored too.
   */
  private void savePlaybackPosition() {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int top = (v == null) ? 0 : v.getTop();

    SharedPreferences settings = getPreferences(0);
    if (settings != null) {
      SharedPreferences.Editor ed = settings.edit();
      if (ed != null) {
        ed.putInt("listIndex", index);
        ed.putInt("listTop", top);
        if (this.playlist != null) {
          ed.putString("playerState", this.playlist.getPlaybackState().name());
          ed.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        ed.commit();
      }
    }
  }

  /**
   * Both sides must exist, and the activity's playlist is compared with the service's playlist
   * using matches.
   */
  final boolean isPlayingFromPlaylist() {
    return (this.audioService != null && this.playlist != null && this.playlist
      .matches(this.audioService
        .getPlaylist()));
  }

  /**
   * Assumes telephony when no TelephonyManager is returned; only a phone type of PHONE_TYPE_NONE
   * gives false. "phone" is Context.TELEPHONY_SERVICE.
   */
  private boolean hasTelephony() {
    boolean result = true;
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    if (telephonyManager != null) {

      int phoneType = telephonyManager.getPhoneType();
      result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
    }
    return result;
  }

  /**
   * Share text comes from the first source that has one. That is the service's now-playing text
   * inside listening_to (skipped when empty or equal to no_track), plus the URL when the item
   * shows its location. Otherwise it is the playlist's current item through trackLabel, and
   * failing that, listening_to with the action-bar title. The result is a plain-text SEND intent.
   */
  private Intent createShareIntent() {
    String shareText;
    String nowPlayingText = "";
    if (this.audioService != null && this.audioService.hasCurrentTrack()) {
      nowPlayingText = this.audioService.getNowPlayingText();
      if (nowPlayingText == null || nowPlayingText.length() <= 0 || nowPlayingText
        .equals(getString(R.string.no_track))) {
        nowPlayingText = "";
      } else {
        nowPlayingText = getString(R.string.listening_to, new Object[] { nowPlayingText });
      }
      AudioItem item = this.audioService.getCurrentItem();
      if (item != null &&
        item.isLocationShown()) {
        if (nowPlayingText.length() > 0) nowPlayingText = nowPlayingText + " ";
        nowPlayingText = nowPlayingText + item.getUrl();
      }

    } else if (this.playlist != null && this.playlist
      .getCurrentIndex() != -1) {
      nowPlayingText = trackLabel(this.playlist.getCurrentItem());
    }
    if (nowPlayingText.length() == 0) {
      shareText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.contextMenuBase) });
    } else {
      shareText = nowPlayingText;
    }

    Intent shareIntent = new Intent("android.intent.action.SEND");
    shareIntent.setType("text/plain");
    shareIntent.putExtra("android.intent.extra.TEXT", shareText);
    return shareIntent;
  }

  /**
   * Replaces the refresh item's view with the indeterminate progress layout; progressStarted then
   * goes false because no request is left pending.
   */
  private void showRefreshing() {
    if (this.refreshMenuItem != null) {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressStarted = false;
    } else {
      // The menu is not built yet; show the progress once it is.
      this.progressStarted = true;
    }
  }

  /**
   * Restores the normal refresh item and drops any pending request; called from onStop and from
   * the playlist receiver.
   */
  final void hideRefreshing() {
    if (this.refreshMenuItem != null) this.refreshMenuItem.setActionView(null);
    this.progressStarted = false;
  }

  /**
   * Acts only while the service plays this list. The title is set only when trackTitleView is
   * null, which playTrack and onStop arrange, and a position of -1 shows 0:00. While playing,
   * progressUpdater is posted 1000 ms later on the time view that setElapsedText has just looked
   * up. The buttons then follow isPlaying.
   */
  final void updateNowPlaying() {
    if (this.audioService != null && isPlayingFromPlaylist()) {
      if (this.audioService.hasCurrentTrack()) {
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();
        if (position != -1) {
          setElapsedText(TimeFormatter.format(position));
        } else {
          setElapsedText("0:00");
        }
        if (this.audioService.isPlaying() && this.timeCurrentView != null) {
          this.timeCurrentView.postDelayed(this.progressUpdater, 1000L);
        }
      } else {
        setElapsedText("0:00");
      }
      updatePlayButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The playlist reaches the manager through its static current playlist, set just before the SAVE
   * request. expandPlaylist uses the same hand-over, and the playlist receiver reads it back.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.action.SAVE", null, this, Radio93716_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93716_playlist.json");
    Radio93716_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The helper runs before the default back handling finishes the activity.
    ActivityLifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    if (v != null) {
      int id = v.getId();
      // Pushes the playlist and starts the play action at the current index, or at 0 without a
      // playlist; PLAYER_TYPE 3 matches the value onStart binds with.
      if (id == R.id.play) {
        if (this.audioService != null) {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refreshPlaylist();

          Intent iSvc = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          iSvc.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
          iSvc.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
          startService(iSvc);
        }
      } else if (id == R.id.pause) {
        if (this.audioService != null) {
          Intent iSvc = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
          startService(iSvc);
        }
      } else if (id == R.id.stop) {
        if (this.audioService != null) {
          Intent iSvc = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(iSvc); return;
        }
      } else if (id == R.id.prev) {
        // When the service plays this list, previous goes to the service. Otherwise only the local
        // selection moves and the list is redrawn, without starting playback.
        if (isPlayingFromPlaylist()) {
          Intent iSvc = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
          startService(iSvc);
        } else if (this.playlist != null) {
          this.playlist.moveToPrevious();
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) listAdapter.notifyDataSetChanged();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      } else if (id == R.id.next) {
        // Follows the same rule as previous, with moveToNext marked as a manual advance.
        if (isPlayingFromPlaylist()) {
          Intent iSvc = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
          startService(iSvc);
        } else if (this.playlist != null) {
          this.playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
          if (listAdapter != null) listAdapter.notifyDataSetChanged();
        } else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }

      }
      else if (id == R.id.indicator_shuffle_box) {
        // Any mode other than SEQUENTIAL counts as shuffle and switches back to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE,
              getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL,
              getString(R.string.audio_shuffle_is_off));
        }
      } else if (id == R.id.indicator_repeat_box) {
        // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the
        // playlist's repeatMode field; without a playlist it starts from OFF.
        RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
        switch (repeatMode) {
          case OFF:
            setRepeatMode(RepeatMode.ONE_TRACK,
                getString(R.string.repeating_current_song));
            break;

          case ONE_TRACK:
            setRepeatMode(RepeatMode.ALL_TRACKS,
                getString(R.string.repeating_all_songs));
            break;

          case ALL_TRACKS:
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  /**
   * The item ID is the raw list position that onCreateContextMenu stored, so listOffset is added
   * to reach the playlist index, and the group ID picks the action. Unhandled groups and an ID of
   * -1 go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean processed = false;

    int pos = item.getItemId();
    if (pos != -1) {
      pos += this.listOffset;
      processed = true;
      switch (item.getGroupId()) {
        // Groups 1, 2 and 3 set the ringtone, notification and alarm kinds 1, 2 and 4, each only
        // while its feature flag is on.
        case 1:
          if (this.ringtoneEnabled) {
            setAsRingtone(pos, 1);
          }
          break;
        case 2:
          if (this.notificationEnabled) {
            setAsRingtone(pos, 2);
          }
          break;
        case 3:
          if (this.alarmEnabled) {
            setAsRingtone(pos, 4);
          }
          break;
        // Shares the text that trackLabel builds, falling back to the action-bar title only for an
        // empty label.
        case 4:
          Intent sendIntent;
          if (this.shareEnabled) {
            sendIntent = null;
            if (this.playlist != null) {
              AudioItem audioItem = this.playlist.getItem(pos);
              if (audioItem != null) {
                String text = trackLabel(audioItem);
                String shareText = null;
                if (text.length() == 0) {
                  shareText = getString(R.string.listening_to, new Object[] { ActionBarHelper.getTitle(this, this.contextMenuBase) });
                } else {
                  shareText = text;
                }
                sendIntent = new Intent("android.intent.action.SEND");
                sendIntent.setType("text/plain");
                sendIntent.putExtra("android.intent.extra.TEXT", shareText);
              } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              }
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (sendIntent != null) {
              startActivity(sendIntent);
            }
          }
          break;

        // Opens the progress dialog 3, whose onPrepareDialog starts fetching this item's info.
        case 6:
          if (this.playlist != null) {
            AudioItem track = this.playlist.getItem(pos);
            if (track != null) {
              track.getTrackType().isLiveStream();
              this.pendingTrackInfoItem = track;
              showDialog(3);
            }
          }
          break;

        // Pause (group 16) and stop (group 17) reach the service only when the item is the current
        // track of the list the service plays.
        case 16:
          if (this.audioService != null && this.playlist != null) {
            if (this.playlist.matches(this.audioService.getPlaylist()) &&
              this.playlist.isCurrentIndex(pos)) {
              this.audioService.refreshPlaylist();
              this.audioService.setAutoResume(false);
              Intent iSvc = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
              startService(iSvc);
            }
          }
          break;

        case 17:
          if (this.audioService != null && this.playlist != null) {
            if (this.playlist.matches(this.audioService.getPlaylist()) &&
              this.playlist.isCurrentIndex(pos)) {
              this.audioService.refreshPlaylist();
              this.audioService.setAutoResume(false);
              Intent iSvc = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
              startService(iSvc);
            }
          }
          break;

        // Deletes the cached copy directly through a bound cache service, or through a DELETE
        // intent when none is bound.
        case 19:
          if (this.playlist != null) {
            AudioItem track = this.playlist.getItem(pos);
            if (track != null) {
              if (this.audioCacheService != null) {
                this.audioCacheService.deleteCachedFile(track.getUrl());
              } else {
                Intent iSvc = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                iSvc.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", track.getUrl());
                startService(iSvc);
              }
            }
          }
          break;

        // Cancelling a download needs the bound cache service; without it nothing happens.
        case 13:
          if (this.playlist != null && this.audioCacheService != null) {
            AudioItem track = this.playlist.getItem(pos);
            if (track != null) {
              this.audioCacheService.cancelDownload(track.getUrl());
            }
          }
          break;

        // Groups 11 and 12 download cacheable tracks that are not live streams, with AUTOPLAY true
        // and false respectively; the intent path is used when the cache service is not bound.
        case 11:
          if (this.playlist != null) {
            AudioItem track = this.playlist.getItem(pos);
            if (track != null && track.isCacheable()) {
              boolean isStream = track.getTrackType().isLiveStream();
              if (!isStream) {
                if (this.audioCacheService != null) {
                  this.audioCacheService.startDownload(track.getUrl(), false, true);
                } else {
                  Intent iSvc = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  iSvc.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", track.getUrl());
                  iSvc.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                  startService(iSvc);
                }
              }
            }
          }
          break;

        case 12:
          if (this.playlist != null) {
            AudioItem track = this.playlist.getItem(pos);
            if (track != null && track.isCacheable()) {
              boolean isStream = track.getTrackType().isLiveStream();
              if (!isStream) {
                if (this.audioCacheService != null) {
                  this.audioCacheService.startDownload(track.getUrl(), false, false);
                } else {
                  Intent iSvc = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  iSvc.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", track.getUrl());
                  iSvc.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                  startService(iSvc);
                }
              }
            }
          }
          break;
        case 14:
          playTrack(pos);
          break;
        case 15:
          playTrack(pos);
          break;
        // Resets a track's saved position to 0 under its item key. For the service's current track
        // in this list, the service's own position is reset too, and the list is redrawn whenever
        // anything changed. Without a cache service, only the current-track case has an effect.
        case 18:
          if (this.audioService != null && this.playlist != null) {
            boolean playlistChanged = false;

            boolean isSameList = (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(pos));
            if (isSameList) {
              this.audioService.refreshPlaylist();
              this.audioService.setAutoResume(false);
              this.audioService.resetPosition();
              playlistChanged = true;
              if (this.audioCacheService != null) this.audioCacheService.putInt(this.playlist.getItemKey(pos), 0);

            }
            else if (this.audioCacheService != null) {
              this.audioCacheService.putInt(this.playlist.getItemKey(pos), 0);
              playlistChanged = true;
            }
            if (playlistChanged) {
              BaseAdapter paStatus = (BaseAdapter)getListAdapter();
              if (paStatus != null) paStatus.notifyDataSetChanged();

            }
          }
          break;
        default:
          processed = false;
          break;
      }
    }
    if (!processed) processed = super.onContextItemSelected(item);
    return processed;
  }

  /**
   * Inflates the controls and wires the buttons, restores track-info and refresh state from the
   * Bundle, then obtains the playlist. If the manager is idle, an expandable playlist is loaded
   * from the saved file and a fixed one is built from the resource arrays. If the manager is
   * already loading or expanding, no second request starts; its result still reaches the receiver
   * registered in onStart, and only an expansion shows the refresh indicator.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    ViewStub mcStub = (ViewStub)findViewById(R.id.music_controls);
    if (mcStub != null) {
      mcStub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated view keeps the ID from its own layout.
      mcStub.setInflatedId(-1);
      View v = mcStub.inflate();
      if (v == null) {
        mcStub.setVisibility(View.GONE);
      } else {
        TextView titleText = (TextView)v.findViewById(R.id.track_title);
        if (titleText != null) {
          try {
            titleText.setTextColor(ColorParser.parseColor("#bebebe"));
          } catch (IllegalArgumentException e) {
            // keep the default text color
          }
        }
      }
    }

    if (this.playButton == null) this.playButton = (ImageButton)findViewById(R.id.play);
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }

    if (this.pauseButton == null) this.pauseButton = (ImageButton)findViewById(R.id.pause);
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }

    if (this.stopButton == null) this.stopButton = (ImageButton)findViewById(R.id.stop);
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }

    if (this.contextMenuBase == -1) this.contextMenuBase = ActionBarHelper.getThemeId(this);
    ActionBar bar = getSupportActionBar();
    if (bar != null) {
      ActionBarHelper.setupActionBar(bar, false, themeHelper.getResourceId(this, "button_grid"));
      ActionBarHelper.applyTheme(this, bar, this.contextMenuBase);
    }

    ListView list = getListView();
    registerForContextMenu(list);

    // Set when a track-info fetch was under way before recreation; it makes the load below use a
    // max age of 0 instead of a day.
    boolean getTrackInfo = false;

    if (savedInstanceState != null) {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
      if (this.pendingTrackInfoItem != null) getTrackInfo = true;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }

      this.progressStarted = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Only a fresh start may auto-play track 0 in refreshList.
    this.firstResume = (savedInstanceState == null);

    if (!Radio93716_PlaylistManager.isLoadingOrExpanding(this)) {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93716_track_types, R.array.Radio93716_track_files);
      if (this.playlistExpandable) {
        this.needRefreshAction = true;
        // 86400000 ms is 24 hours; the age drops to 0 while the track info is shown or being
        // fetched.
        loadPlaylist(!this.showingTrackInfo && !getTrackInfo ? 86400000L : 0L);

      }
      else {
        // A fixed playlist is built directly from the four track arrays and shown at once.
        this.playlist = (new PlaylistExpander(this)).setName("Radio93716/radio_playlist_462095_378700_93716").setTracks(this, R.array.Radio93716_track_files, R.array.Radio93716_track_titles, R.array.Radio93716_track_descriptions, R.array.Radio93716_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        refreshList(list);
      }

    }
    else {
      // After recreation the saved flags are kept; only a fresh start recomputes them while the
      // manager is busy.
      if (savedInstanceState == null) {
        this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93716_track_types, R.array.Radio93716_track_files);
        this.needRefreshAction = this.playlistExpandable;
      }

      if (Radio93716_PlaylistManager.isExpanding(this)) showRefreshing();
    }

    // Stream 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust music volume on
    // this screen.
    setVolumeControlStream(3);
    ActivityLifecycleHelper.onCreate(this);
    AppInitializer.initialize(this);

    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null) this.displayRotation = display.getRotation();
  }

  /**
   * Item IDs are raw list positions without listOffset, which onContextItemSelected adds. Entries
   * appear only for a valid playlist index, and the ringtone entry also needs telephony. A null
   * item still gets the ringtone, notification, alarm and share entries under a generic header,
   * but no track-info entry.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int pos = info.position;
    pos += this.listOffset;
    if (this.playlist != null && this.playlist.isValidIndex(pos)) {
      AudioItem audioItem = this.playlist.getItem(pos);
      if (audioItem != null) {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {

        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (this.ringtoneEnabled && hasTelephony())
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and onSaveInstanceState;
   * dialog 3 is an indeterminate progress dialog whose cancel listener gets the activity.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    ProgressDialog progress;
    Dialog dialog = null;
    switch (id) {
      case 0:
        dialog = AboutDialogFactory.create(this);
        break;

      case 2:
        LayoutInflater factory = LayoutInflater.from(this);
        this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = (new AlertDialog.Builder(this))
          .setTitle(R.string.track_info_dialog_title)
          .setView(this.trackInfoView)
          .setPositiveButton(android.R.string.ok, new OnClickResetListener(this)).setOnCancelListener(new OnCancelResetListener(this)).create();
        break;

      case 3:
        progress = new ProgressDialog(this);
        progress.setMessage(getString(R.string.getting_track_info));
        progress.setIndeterminate(true);
        progress.setOnCancelListener(new CancelTaskListener6(this));
        dialog = progress;
        break;

      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The share action provider gets an intent built at this moment, so it reflects the track when
   * the menu is created. The refresh item is kept only when needRefreshAction is set, and a
   * refresh requested before the menu existed is shown now.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.shareActionEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(createShareIntent());
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction) {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      if (this.progressStarted) {
        showRefreshing();
      }
    } else {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any track-info task, drops the pending item, and releases the album-art drawables and
   * view reference.
   */
  @Override
  protected void onDestroy() {
    ActivityLifecycleHelper.onDestroy(this);
    super.onDestroy();

    final AudioService svc = this.audioService;
    if (this.trackInfoTask != null) {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingTrackInfoItem = null;

    this.audioService = null;
    if (this.albumArtView != null) {
      this.albumArtView.setImageDrawable(null);
      this.albumArtView.setBackgroundDrawable(null);
      this.albumArtView = null;
    }
  }

  /**
   * Negative indices after the offset are ignored; any other position starts that track.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int track = position + this.listOffset;
    if (track >= 0) playTrack(track);
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Refresh saves the scroll position first, so refreshList can restore it when the expanded list
   * arrives. The result chains a handled item, then ActionBarHelper, then the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean processed = false;
    switch (item.getItemId()) {
      case R.id.refresh:
        savePlaybackPosition();
        expandPlaylist();
        processed = true;
        break;

      case R.id.stop:
        if (this.audioService != null) {
          Intent iSvc = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
          startService(iSvc);
        }
        processed = true;
        break;

      case R.id.goto_current_track:
        if (this.playlist != null) {
          AudioService audioSvc = this.audioService;
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        processed = true;
        break;

      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;

      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;

      case R.id.repeat_mode_off:
        if (this.playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          processed = true;
        }
        break;

      case R.id.repeat_mode_single:
        if (this.playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          processed = true;
        }
        break;

      case R.id.repeat_mode_all:
        if (this.playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          processed = true;
        }
        break;
      case R.id.share:
        startActivity(createShareIntent());
        processed = true;
        break;
    }

    return processed || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
  }

  /**
   * Saving on every pause keeps listIndex and listTop current for refreshList.
   */
  @Override
  protected void onPause() {
    ActivityLifecycleHelper.onPause(this);
    super.onPause();
    savePlaybackPosition();
    this.retainingConfig = false;
  }

  /**
   * For dialog 2, each optional field shows its heading, line view and text when non-empty and
   * hides all three otherwise; a missing title shows track_has_no_title. For dialog 3, it starts
   * the fetch for pendingTrackInfoItem: RemoteInfoTask for live streams, MediaMetadataTask on an
   * asset file descriptor for assets, and FileLoadTask for anything else.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (this.showingTrackInfo && this.trackInfoView != null) {

        TextView text = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (text != null) {
          if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
            text.setText(this.trackInfoTitle);
          } else {
            text.setText(getString(R.string.track_has_no_title));
          }
        }

        View heading = this.trackInfoView.findViewById(R.id.artist_heading);
        View line = this.trackInfoView.findViewById(R.id.artist_line);
        text = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (text != null) {
            text.setText(this.trackInfoArtist);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (text != null) text.setVisibility(View.GONE);
        }

        heading = this.trackInfoView.findViewById(R.id.album_heading);
        line = this.trackInfoView.findViewById(R.id.album_line);
        text = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (text != null) {
            text.setText(this.trackInfoAlbum);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (text != null) text.setVisibility(View.GONE);
        }

        heading = this.trackInfoView.findViewById(R.id.year_heading);
        line = this.trackInfoView.findViewById(R.id.year_line);
        text = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (text != null) {
            text.setText(this.trackInfoYear);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (text != null) text.setVisibility(View.GONE);
        }

        heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        line = this.trackInfoView.findViewById(R.id.shoutcast_line);
        text = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (text != null) {
            text.setText(this.trackInfoShoutcast);
            text.setVisibility(View.VISIBLE);
          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (text != null) text.setVisibility(View.GONE);
        }

        heading = this.trackInfoView.findViewById(R.id.description_heading);
        line = this.trackInfoView.findViewById(R.id.description_line);
        text = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
          if (heading != null) heading.setVisibility(View.VISIBLE);
          if (line != null) line.setVisibility(View.VISIBLE);
          if (text != null) {
            text.setText(this.trackInfoDescription);
            text.setVisibility(View.VISIBLE);
            ScrollView scroller = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) scroller.post(new ScrollToPositionRunnable3(this, scroller));

          }
        } else {
          if (heading != null) heading.setVisibility(View.GONE);
          if (line != null) line.setVisibility(View.GONE);
          if (text != null) text.setVisibility(View.GONE);
        }
      }
    } else if (id == 3) {
      AudioItem playingItem = this.pendingTrackInfoItem;
      if (playingItem != null) {
        boolean isStream = playingItem.getTrackType().isLiveStream();

        if (isStream) {
          this.pendingTrackInfoItem = playingItem;
          MetadataUpdateListener2 listener = new MetadataUpdateListener2(this, playingItem);
          RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
          this.trackInfoTask = remoteTask;
          remoteTask.execute(new String[] { playingItem.getUrl() });
        } else {
          this.pendingTrackInfoItem = playingItem;
          ItemInfoListener task = new ItemInfoListener(this, playingItem);
          if (playingItem.isAsset()) {
            MediaMetadataTask metadataTask = new MediaMetadataTask(task);
            this.trackInfoTask = metadataTask;

            try {
              String filename = playingItem.getUrl();
              // Asset paths are relative to the playlist folder unless the folder is empty. This
              // uses no folder while the playlist is not loaded yet.
              String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
              if (folder != null && !"".equals(folder)) {
                // Example: folder music and URL a.mp3 open the asset music/a.mp3.
                filename = folder + "/" + filename;
              }
              metadataTask.execute(new AssetFileDescriptor[] { getAssets().openFd(filename) });
            } catch (IOException ex) {
              ex.printStackTrace();
              this.trackInfoTask = null;
              this.pendingTrackInfoItem = null;
              if (this.handler != null) this.handler.post(new ShowTrackRunnable(this, playingItem));

            }

          } else {

            FileLoadTask fileTask = new FileLoadTask(task);
            this.trackInfoTask = fileTask;
            fileTask.execute(new String[] { playingItem.getUrl() });
          }
        }
      } else {
        // Without a pending item, ToastTrackError93716 is posted instead of starting a task.
        if (this.handler != null) this.handler.post(new ToastTrackError93716(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    boolean show = super.onPrepareOptionsMenu(menu);

    return show;
  }

  /**
   * Acts only for expandable playlists. After an EXPANDED status the list is expanded again, and
   * after SAVED it is reloaded with a one-day max age; other statuses change nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    if (this.playlistExpandable) {
      ActivityLifecycleHelper.onRestart();
      PlaylistStatus status = Radio93716_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  /**
   * The list state is only stored here; onResume applies it.
   */
  @Override
  protected void onRestoreInstanceState(Bundle state) {
    super.onRestoreInstanceState(state);
    this.savedListState = state.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (this.savedListState != null) {
      getListView().onRestoreInstanceState(this.savedListState);
      this.savedListState = null;
    }
    ActivityLifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    this.retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * The keys here match those that onCreate reads back. The track-info dialog's scroll offset is
   * captured from the live view only while that dialog is showing.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    this.savedListState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.savedListState);
    if (this.pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if (this.showingTrackInfo && this.trackInfoView != null) {
      View scroller = this.trackInfoView.findViewById(R.id.scrollview);
      if (scroller != null) {
        this.trackInfoScrollY = scroller.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);

    outState.putBoolean("StartProgressWhenActionReady", this.progressStarted);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the service unless it is bound or a bind is pending, then registers each of the three
   * receivers once, and finally refreshes the now-playing display. The null checks make a repeated
   * onStart harmless, and onStop clears the receiver fields.
   */
  @Override
  protected void onStart() {
    super.onStart();
    ActivityLifecycleHelper.onStart(this);

    ActionBar bar = getSupportActionBar();
    ActionBarHelper.updateActionBar(bar, this.contextMenuBase);

    this.playbackType = PodcastPreferences.getPlayMode(this);

    if (!this.serviceBound &&
      !this.bindPending) {
      this.bindPending = true;
      // The START action with PLAYER_TYPE 3 is used only for binding here; bindService does not
      // deliver the intent as a start command.
      Intent svcIntent = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
      svcIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);

      bindService(svcIntent, this.serviceConnection, 1);
    }

    if (this.audioServiceReceiver == null) {
      IntentFilter audioListFilter = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
      audioListFilter.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
      audioListFilter.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
      audioListFilter.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
      audioListFilter.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
      audioListFilter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio93716$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, audioListFilter);
    }
    if (this.setRingtoneReceiver == null) {
      IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
      setRingtoneFilter.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
      setRingtoneFilter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Radio93716$SetRingtoneReceiver(this);
      if (this.setRingtoneReceiver != null)
        registerReceiver(this.setRingtoneReceiver, setRingtoneFilter);
    }
    if (this.playlistManagerReceiver == null) {
      IntentFilter playlistManagerFilter = new IntentFilter("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_LOADED");
      playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_SAVED");
      playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      playlistManagerFilter.addAction("com.mivorio.dev378700.app462095.Radio93716.PlaylistManager.broadcast.ERROR");
      playlistManagerFilter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio93716$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, playlistManagerFilter);
      }
    }
    updateNowPlaying();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding. It then
   * cancels playlistTask, unbinds, unregisters the receivers and clears cached views, so the next
   * start looks them up again.
   */
  @Override
  protected void onStop() {
    super.onStop();

    if (this.playlistExpandable &&
      !Radio93716_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();

    if (this.playlistTask != null) {
      this.playlistTask.cancel(true);
      this.playlistTask = null;
    }

    if (this.serviceBound) {

      unbindService(this.serviceConnection);
      this.serviceBound = false;
      this.bindPending = false;
    }

    if (this.audioServiceReceiver != null) {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null) {
      unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null) {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // trackTitleView is cleared so that updateNowPlaying sets the title again after the next
    // start.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshing();
    ActivityLifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    final AudioService svc = this.audioService;
  }
}
