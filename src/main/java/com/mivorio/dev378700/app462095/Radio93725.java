/*
 * Runs the radio playlist screen: a list of tracks with play, pause, stop, seek and next or
 * previous controls that drive a bound audio service through start-service intents. On create it
 * either builds the playlist straight from resource arrays or, when the tracks are expandable,
 * asks the playlist manager service to load a saved JSON copy or expand and save a new one, with
 * results arriving through the playlist receiver. While started it binds the audio service and
 * registers three receivers, all undone in onStop, and playback broadcasts keep title, time,
 * buttons and list in step.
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

public class Radio93725 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * -1 means not yet resolved; onCreate fills it once and it is reused for action bar theming and
    * share titles.
    */
   private int themeId = -1;
   private PlayerType playerType = PlayerType.STREAM;
   Cancelable serviceAdapter;
   private Toast toast = null;
   private View trackInfoView;
   /**
    * True while the track-info dialog is open; restored in onCreate, where it makes the playlist
    * load use a max age of 0.
    */
   boolean showingTrackInfo;
   /**
    * Background task fetching info for dialog 3; cancelled and dropped in onDestroy.
    */
   Cancelable fetchTask;
   /**
    * serviceBinding marks a bind request in flight so onStart and playTrack do not bind twice;
    * onStop clears both flags when it unbinds.
    */
   boolean serviceBound = false;
   private boolean serviceBinding = false;
   private static boolean defaultEnabled = true;
   /**
    * The ringtone, notification and alarm entries are added to the context menu and acted on only
    * when their flag is true; share starts enabled.
    */
   private boolean ringtoneEnabled = false;
   private boolean notificationEnabled = false;
   private boolean alarmEnabled = false;
   private boolean shareEnabled = true;
   /**
    * When false the share action is removed from the options menu.
    */
   private boolean shareAvailable = false;
   private static ThemeHelper themeHelper = new ThemeHelper();
   /**
    * Null until the playback connection supplies it and again after onDestroy, so nearly every
    * control checks it first.
    */
   AudioService audioService;
   AudioCacheService audioCacheService;
   private Radio93725$AudioServiceReceiver audioReceiver;
   private Radio93725$PlaylistManagerReceiver playlistReceiver;
   private Radio93725$SetRingtoneReceiver ringtoneReceiver;
   private MenuItem refreshMenuItem;
   private boolean showRefreshProgress;
   /**
    * Item whose info dialog 3 is fetching; saved as a parcelable so a recreated screen can resume
    * the fetch.
    */
   AudioItem pendingTrack;
   /**
    * The screen's own playlist; compared with the service's playlist through matches to decide
    * whether current playback belongs to this screen.
    */
   Playlist playlist;
   /**
    * Whether the options menu keeps its refresh item; set true only when the tracks are
    * expandable.
    */
   private boolean needRefreshAction;
   private boolean playlistExpandable;
   /**
    * True only on a fresh create; the first refreshList with a bound service may then start track
    * 0, and clears it.
    */
   boolean needsListRefresh;
   /**
    * List scroll state taken in onRestoreInstanceState and applied once in onResume.
    */
   private Parcelable listState;
   /**
    * Group ids for context menu entries; groups 6 and 11 to 19 are handled by number in
    * onContextItemSelected.
    */
   private static final int CONTEXT_GROUP_SET_RINGTONE = 1;
   private static final int CONTEXT_GROUP_SET_NOTIFICATION = 2;
   private static final int CONTEXT_GROUP_SET_ALARM = 3;
   private static final int CONTEXT_GROUP_SHARE = 4;
   private ImageView artView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   private ImageButton stopButton;
   SeekBar seekBar;
   TextView timeCurrentView;
   private final Handler handler = new Handler();
   private int rotation = -1;
   /**
    * Last text passed to setTrackTitle; saved and restored with instance state and compared with
    * the no-track string by the receivers.
    */
   String statusText;
   private ServiceConnection playbackConnection = new PlayerServiceConnection93725(this);
   boolean blinkVisible = false;
   private ServiceConnection cacheConnection = new CacheServiceConnection93725(this);
   /**
    * Started only when playback pauses and stopped on play, prepare and stop; stopping also forces
    * the time view visible.
    */
   RepeatingTask progressTimer = new RepeatingTask(new BlinkRunnable93725(this));
   /**
    * Posted one second ahead by updateNowPlaying while the service is playing.
    */
   Runnable timeUpdater = new ProgressUpdater93725(this);
   boolean pendingStart;
   /**
    * Added to adapter positions to get playlist indices; it is never assigned, so it stays 0 and
    * positions map one to one.
    */
   private int listOffset;
   int trackInfoScrollY;
   /**
    * Set while the activity is being retained across a configuration change and cleared again in
    * onPause.
    */
   private boolean retainingConfig;
   private RadioRefreshTask loadTask;
   /**
    * Texts shown by the track-info dialog; saved with instance state, and a null or empty value
    * hides its row.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;

   /**
    * Builds share text for an item: the title, then artist, album and year in parentheses,
    * comma-joined and skipping empty ones, plus the URL when the item shows its location. An
    * untitled item falls back to its URL, and a null item or empty URL to an empty string.
    * Example: title Song, artist A, no album, year 1999 gives Song (A, 1999). The result is always
    * wrapped in the listening_to string.
    */
   private String nowPlayingText(AudioItem paramAudioItem)
   {
      String str1;
      if (paramAudioItem != null)
      {
         str1 = paramAudioItem.getTitle();
         if ((str1 != null) && (str1.length() > 0))
         {
            String str3 = paramAudioItem.getArtist();
            String str4 = paramAudioItem.getAlbum();
            String str5 = paramAudioItem.getYear();
            boolean bool1 = (str3 != null) && (str3.length() > 0);
            boolean bool2 = (str4 != null) && (str4.length() > 0);
            boolean bool3 = (str5 != null) && (str5.length() > 0);
            // Parentheses appear only when at least one of artist, album and year is non-empty.
            if ((bool1) || (bool2) || (bool3))
            {
               String str2 = str1 + " (";
               if (bool1)
               {
                  str2 = str2 + str3;
                  if (bool2)
                     str2 = str2 + ", " + str4;
                  if (bool3)
                     str2 = str2 + ", " + str5;
               }
               else if (bool2)
               {
                  str2 = str2 + str4;
                  if (bool3)
                     str2 = str2 + ", " + str5;
               }
               else if (bool3)
               {
                  str2 = str2 + str5;
               }
               str1 = str2 + ")";
            }
            // The location is appended only to titled items, since an untitled item already shows
            // its URL.
            if (paramAudioItem.isLocationShown())
            {
               if (str1.length() > 0)
                  str1 = str1 + " ";
               str1 = str1 + paramAudioItem.getUrl();
            }
         }
         else
         {
            String str2 = paramAudioItem.getUrl();
            if ((str2 != null) && (str2.length() > 0))
               str1 = paramAudioItem.getUrl();
            else
               str1 = "";
         }
      }
      else
      {
         str1 = "";
      }
      return getString(R.string.listening_to, str1);
   }

   /**
    * Hands the item at playlist index paramInt1 to SetRingtoneService along with type code
    * paramInt2 (1 ringtone, 2 notification, 4 alarm). Before that it requires mounted external
    * storage, a playlist, a valid item that is not a live stream, and telephony when the type is
    * 1; each failed check shows a long toast instead of starting the service.
    */
   private void setAsRingtone(int paramInt1, int paramInt2)
   {
      if ("mounted".equals(Environment.getExternalStorageState()))
      {
         if (this.playlist != null)
         {
            AudioItem localAudioItem;
            if (this.playlist.isValidIndex(paramInt1))
               localAudioItem = this.playlist.getItem(paramInt1);
            else
               localAudioItem = null;
            if (localAudioItem != null)
            {
               if (localAudioItem.getTrackType().isLiveStream())
               {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(paramInt2)), Toast.LENGTH_LONG).show();
               }
               else if ((!hasTelephony()) && (paramInt2 == 1))
               {
                  // Only the ringtone type needs telephony; notification and alarm sounds go ahead
                  // on devices without it.
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else
               {
                  Intent localIntent1 = new Intent(this, SetRingtoneService.class);
                  localIntent1.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_ITEM", localAudioItem);
                  // The playlist folder travels with the item so the service can resolve the
                  // track's location.
                  localIntent1.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                  localIntent1.putExtra("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_TYPE", paramInt2);
                  startService(localIntent1);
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
         // getRingtoneTypeName throws for any code other than 1, 2 and 4, so callers must pass one
         // of those.
         Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(paramInt2)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the saved JSON playlist, with paramLong as the maximum age
    * in milliseconds: 86400000 (one day) on normal starts, 0 when a track-info dialog is involved.
    * The outcome arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
    */
   private void startPlaylistLoad(long paramLong)
   {
      Intent localIntent = new Intent("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.LOAD", null, this, Radio93725_PlaylistManager.class);
      localIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93725_playlist.json");
      localIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.MAX_AGE_MILLISECS", paramLong);
      startService(localIntent);
   }

   /**
    * Shows the current playlist, creating the adapter on first use and otherwise swapping its
    * playlist, then restores the scroll position that saveListPosition stored (row 0, offset 0 by
    * default). On a fresh create with a bound service it starts track 0 when the service is idle
    * or active on another playlist, and clears needsListRefresh so this happens once. A null list
    * view does nothing.
    */
   void refreshList(ListView paramListView)
   {
      if (paramListView != null)
      {
         if (getListAdapter() == null)
         {
            setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio93725));
         }
         else
         {
            PlaylistAdapter localAdapter = (PlaylistAdapter)getListAdapter();
            if (localAdapter != null)
               localAdapter.setPlaylist(this.playlist);
         }
         SharedPreferences localSharedPreferences = getPreferences(0);
         if (localSharedPreferences != null)
         {
            int i = localSharedPreferences.getInt("listIndex", 0);
            int j = localSharedPreferences.getInt("listTop", 0);
            // Puts the saved first visible row back at its saved pixel offset from the top.
            getListView().setSelectionFromTop(i, j);
         }
         if ((this.needsListRefresh) && (this.playlist != null) && (this.audioService != null))
         {
            boolean bool = this.playlist.matches(this.audioService.getPlaylist());
            // A service already busy with this same playlist is left alone, so reopening the
            // screen does not restart playback.
            if ((this.audioService.isIdle()) || ((this.audioService.isActive()) && (!bool)))
               playTrack(0);
            this.needsListRefresh = false;
         }
      }
   }

   /**
    * Applies the mode to the screen's playlist and to the service's playlist, persists it, and
    * toasts the message when one is given; a null or empty message shows nothing.
    */
   private void setPlaylistMode(PlaylistMode paramPlaylistMode, String paramString)
   {
      if (this.playlist != null)
         this.playlist.setPlaylistMode(paramPlaylistMode);
      Playlist localPlaylist;
      if (this.audioService != null)
         localPlaylist = this.audioService.getPlaylist();
      else
         localPlaylist = null;
      if (localPlaylist != null)
         localPlaylist.setPlaylistMode(paramPlaylistMode);
      // A named preferences file is used here, separate from getPreferences, which holds the list
      // position.
      SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
      if (localSharedPreferences != null)
      {
         SharedPreferences.Editor localEditor = localSharedPreferences.edit();
         if (localEditor != null)
         {
            // The enum name is stored so it can be read back with valueOf.
            localEditor.putString("PLAYLIST_MODE", paramPlaylistMode.name());
            localEditor.commit();
         }
      }
      if ((paramString != null) && (paramString.length() > 0))
         showToast(paramString);
   }

   /**
    * Same flow as setPlaylistMode, except the service receives the mode directly through
    * setRepeatMode.
    */
   private void setRepeatMode(RepeatMode paramRepeatMode, String paramString)
   {
      if (this.audioService != null)
         this.audioService.setRepeatMode(paramRepeatMode);
      if (this.playlist != null)
         this.playlist.setRepeatMode(paramRepeatMode);
      SharedPreferences localSharedPreferences = getSharedPreferences("com.mivorio.dev378700.app462095.AudioActivity", 0);
      if (localSharedPreferences != null)
      {
         SharedPreferences.Editor localEditor = localSharedPreferences.edit();
         if (localEditor != null)
         {
            localEditor.putString("REPEAT_MODE", paramRepeatMode.name());
            localEditor.commit();
         }
      }
      if ((paramString != null) && (paramString.length() > 0))
         showToast(paramString);
   }

   /**
    * Reuses a single Toast, so quick successive messages replace the shown text rather than
    * queueing new toasts; empty messages are skipped.
    */
   private void showToast(String paramString)
   {
      if ((paramString != null) && (paramString.length() > 0))
      {
         if (this.toast == null)
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         if (this.toast != null)
         {
            this.toast.setText(paramString);
            this.toast.show();
         }
      }
   }

   /**
    * Shows exactly one of play and pause: pause only when the caller reports playing and the
    * service holds this screen's playlist. Example: a playing service on another playlist still
    * shows play. Each button is looked up the first time it is needed.
    */
   void updatePlayButtons(boolean paramBoolean)
   {
      boolean j = (paramBoolean) && (isPlayingThisPlaylist());
      if (this.playButton == null)
         this.playButton = ((ImageButton)findViewById(R.id.play));
      if (this.playButton != null)
      {
         if (j)
            this.playButton.setVisibility(View.GONE);
         else
            this.playButton.setVisibility(View.VISIBLE);
      }
      if (this.pauseButton == null)
         this.pauseButton = ((ImageButton)findViewById(R.id.pause));
      if (this.pauseButton != null)
      {
         if (j)
            this.pauseButton.setVisibility(View.VISIBLE);
         else
            this.pauseButton.setVisibility(View.GONE);
      }
   }

   boolean isCached(String paramString)
   {
      // True only with a bound cache service, a non-empty key, and a file existing at the path the
      // cache service returns for that key.
      return (this.audioCacheService != null) && (paramString != null) && (paramString.length() > 0) && (new File(this.audioCacheService.getStringValue(paramString)).exists());
   }

   /**
    * Selects paramInt in the playlist, hands the playlist to the service and starts it with a play
    * intent carrying TRACK_INDEX. The service is bound afterwards if not yet bound; otherwise the
    * now-playing views update at once. Nothing is sent when the service is unbound or the adapter
    * returns no item at that position.
    */
   void playTrack(int paramInt)
   {
      if (this.playlist != null)
         this.playlist.setCurrentIndex(paramInt);
      if ((((AudioItem)getListAdapter().getItem(paramInt)) != null) && (this.audioService != null))
      {
         this.audioService.setPlaylist(this.playlist);
         this.audioService.refreshPlaylist();
         this.audioService.setAutoResume(false);
         Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
         localIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", paramInt);
         startService(localIntent);
         // Drops the cached title view because updateNowPlaying only writes the title when that
         // field is null, so this forces the new title through.
         this.trackTitleView = null;
         if (!this.serviceBound)
         {
            this.serviceBinding = true;
            // Flag 1 is Context.BIND_AUTO_CREATE, creating the service if it is not running.
            bindService(localIntent, this.playbackConnection, 1);
         }
         else
         {
            updateNowPlaying();
         }
      }
   }

   // Brings the service's playlist in line with a newly loaded copy of the same playlist.
   void syncService(Playlist paramPlaylist)
   {
      if ((this.audioService != null) && (paramPlaylist != null))
      {
         Playlist localPlaylist = this.audioService.getPlaylist();
         if (localPlaylist != null)
         {
            Playlist.checkState();
            // When the service already holds this very playlist object there is no index to remap,
            // only the state below.
            if (!localPlaylist.isSameInstance(this.playlist))
            {
               // A service playlist that does not match the new one is left alone and nothing is
               // handed over.
               if (!localPlaylist.matches(paramPlaylist))
                  return;
               // Keeps the service's current index when it still points at the item the service is
               // playing; otherwise looks that item up in the new playlist, first by item then by
               // URL, giving -1 when absent.
               int j = localPlaylist.getCurrentIndex();
               if ((j == -1) || (!AudioItem.isSame(localPlaylist.getItem(j), this.audioService.getCurrentItem())))
               {
                  AudioItem localAudioItem = this.audioService.getCurrentItem();
                  if (localAudioItem != null)
                  {
                     j = paramPlaylist.indexOf(localAudioItem);
                     if (j == -1)
                        j = paramPlaylist.indexOfUri(localAudioItem.getUrl());
                  }
                  else
                  {
                     j = -1;
                  }
               }
               // An index of -1 or out of range leaves the new playlist's current index as it was.
               if (paramPlaylist.isValidIndex(j))
                  paramPlaylist.setCurrentIndex(j);
            }
            // Copies the service's playback state so list rows show the right state for the
            // current track.
            paramPlaylist.setPlaybackState(this.audioService.getState());
         }
         this.audioService.setPlaylist(paramPlaylist);
         this.audioService.refreshPlaylist();
      }
   }

   /**
    * The time view is looked up on first use; without one in the layout the call does nothing.
    */
   void setCurrentTime(String paramString)
   {
      if (this.timeCurrentView == null)
         this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
      if (this.timeCurrentView != null)
         this.timeCurrentView.setText(paramString);
   }

   /**
    * Maps the type codes used by setAsRingtone to display names; 3 and any other value throw
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int paramInt)
   {
      switch (paramInt)
      {
      case 1:
         return getString(R.string.ringtone);
      case 2:
         return getString(R.string.notification_sound);
      case 4:
         return getString(R.string.alarm_sound);
      default:
         throw new IllegalArgumentException("Invalid type: " + paramInt);
      }
   }

   /**
    * statusText is updated even when the layout has no title view, so it is still saved and
    * restored.
    */
   void setTrackTitle(String paramString)
   {
      this.statusText = paramString;
      if (this.trackTitleView == null)
         this.trackTitleView = ((TextView)findViewById(R.id.track_title));
      if (this.trackTitleView != null)
         this.trackTitleView.setText(paramString);
   }

   // Repeat stays off for this screen.
   RepeatMode getRepeatMode()
   {
      return RepeatMode.OFF;
   }

   /**
    * Builds an empty playlist shell with shared name, source, current playlist mode and repeat
    * off, publishes it as the manager's current playlist and asks the manager to fill it from the
    * four resource arrays and save it to the JSON file, showing the refresh spinner meanwhile. The
    * PLAYLIST_EXPANDED broadcast finishes the work. If the builder returns null the user gets a
    * toast and the list redraws with the playlist it already has.
    */
   final void expandPlaylist()
   {
      Intent localIntent1 = new Intent("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio93725_PlaylistManager.class);
      Playlist localPlaylist = new PlaylistExpander(this).setName("Radio93725/radio_playlist_462095_378700_93725").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
      if (localPlaylist != null)
      {
         Radio93725_PlaylistManager.setCurrentPlaylist(localPlaylist);
         // The manager receives resource ids of the files, titles, descriptions and track types
         // arrays, not their contents.
         localIntent1.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio93725_track_files);
         localIntent1.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio93725_track_titles);
         localIntent1.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio93725_track_descriptions);
         localIntent1.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio93725_track_types);
         localIntent1.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93725_playlist.json");
         localIntent1.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(localIntent1);
         showRefreshProgress();
      }
      else
      {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * Prefers the screen's playlist, then the service, and falls back to SEQUENTIAL when neither
    * exists.
    */
   final PlaylistMode getPlaylistMode()
   {
      PlaylistMode localPlaylistMode = null;
      if (localPlaylistMode == null)
      {
         if (this.playlist != null)
            localPlaylistMode = this.playlist.getPlaylistMode();
         else if (this.audioService != null)
            localPlaylistMode = this.audioService.getPlaylistMode();
         else
            localPlaylistMode = PlaylistMode.SEQUENTIAL;
      }
      return localPlaylistMode;
   }

   /**
    * Stores the first visible row and its top offset (0 when the list has no children) in this
    * activity's preferences for refreshList, plus the playlist's state name and current index when
    * a playlist exists.
    */
   private void saveListPosition()
   {
      int i = this.getListView().getFirstVisiblePosition();
      View localView = getListView().getChildAt(0);
      int j = 0;
      if (localView != null)
         j = localView.getTop();

      SharedPreferences localSharedPreferences = getPreferences(0);
      if (localSharedPreferences != null)
      {
         SharedPreferences.Editor localEditor = localSharedPreferences.edit();
         if (localEditor != null)
         {
            localEditor.putInt("listIndex", i);
            localEditor.putInt("listTop", j);
            if (this.playlist != null)
            {
               localEditor.putString("playerState", this.playlist.getPlaybackState().name());
               localEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
            }
            localEditor.commit();
         }
      }
   }

   /**
    * Central test used by the receivers and controls: the service must be bound and its playlist
    * must match this screen's.
    */
   final boolean isPlayingThisPlaylist()
   {
      return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
   }

   /**
    * Acts only once the time view has been looked up; after stopping the timer it makes that view
    * visible.
    */
   void stopProgressTimer()
   {
      if ((this.progressTimer != null) && (this.timeCurrentView != null))
      {
         this.progressTimer.stop();
         this.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   void startProgressTimer()
   {
      if (this.progressTimer != null)
         this.progressTimer.start();
   }

   /**
    * Rewinds the seek bar to 0 when present and always resets the time text to 0:00.
    */
   void resetSeekBar()
   {
      if (this.seekBar == null)
         this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
      if (this.seekBar != null)
         this.seekBar.setProgress(0);
      setCurrentTime("0:00");
   }

   /**
    * A missing telephony manager counts as having telephony; only a reported PHONE_TYPE_NONE
    * counts as none.
    */
   private boolean hasTelephony()
   {
      TelephonyManager localTelephonyManager = (TelephonyManager)getSystemService("phone");
      return (localTelephonyManager == null) || (localTelephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
   }

   /**
    * Sets up the layout, controls and action bar, restores track-info and refresh state from the
    * bundle, then obtains a playlist one of three ways: load or expand through the manager when
    * the tracks are expandable, build it directly from resources otherwise, or wait for the
    * manager's broadcasts when it is already loading or expanding. It ends by routing volume keys
    * to music and recording the display rotation.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.audio_list);

      // Inflate the radio controls
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      if (stub != null)
      {
         stub.setLayoutResource(R.layout.radio_controls);
         // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
         stub.setInflatedId(-1);

         View view = stub.inflate();
         if (view == null) {
            stub.setVisibility(View.GONE);
         } else {
            TextView textView = (TextView)view.findViewById(R.id.track_title);
            if (textView != null)
            {
               try
               {
                  // A bad color string throws IllegalArgumentException and the default color
                  // stays.
                  textView.setTextColor(ColorParser.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException localIllegalArgumentException)
               {
                  // keep the default text color
               }
            }
         }
      }

      // Hook up the play button
      if (this.playButton == null)
         this.playButton = ((ImageButton)findViewById(R.id.play));
      if (this.playButton != null)
         this.playButton.setOnClickListener(this);

      // Hook up the pause button
      if (this.pauseButton == null)
         this.pauseButton = ((ImageButton)findViewById(R.id.pause));
      if (this.pauseButton != null)
         this.pauseButton.setOnClickListener(this);

      // Hook up the stop button
      if (this.stopButton == null)
         this.stopButton = ((ImageButton)findViewById(R.id.stop));
      if (this.stopButton != null)
         this.stopButton.setOnClickListener(this);

      if (this.themeId == -1)
         this.themeId = ActionBarHelper.getThemeId(this);
      ActionBar localActionBar = getSupportActionBar();
      if (localActionBar != null)
      {
         // The action bar icon comes from the current theme by resource name.
         ActionBarHelper.setupActionBar(localActionBar, false, themeHelper.getResourceId(this, "button_grid"));
         ActionBarHelper.applyTheme(this, localActionBar, this.themeId);
      }
      ListView localListView = getListView();
      // Registers the list so long presses reach onCreateContextMenu.
      registerForContextMenu(localListView);
      boolean bool;
      if (savedInstanceState != null)
      {
         this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         this.pendingTrack = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
         // True when a track-info fetch or dialog was active, which forces a max age of 0 on the
         // load below.
         bool = (this.pendingTrack != null) || (this.showingTrackInfo);
         this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
         this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
         this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
         this.statusText = savedInstanceState.getString("StatusText");
         if (this.statusText != null)
            setTrackTitle(this.statusText);
         // A spinner requested before recreation is shown again once the options menu provides the
         // refresh item.
         this.showRefreshProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
         this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
         this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
      }
      else
      {
         bool = false;
      }
      // Only a fresh create lets refreshList start playback automatically.
      this.needsListRefresh = (savedInstanceState == null);
      if (!Radio93725_PlaylistManager.isLoadingOrExpanding(this))
      {
         // Decided from the track types and files arrays; expandable playlists go through the
         // manager, others are built right here.
         this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93725_track_types, R.array.Radio93725_track_files);
         if (this.playlistExpandable)
         {
            this.needRefreshAction = true;
            // Example: no open dialog and no pending fetch give a max age of 86400000 ms (one
            // day); either one gives 0.
            startPlaylistLoad(((!this.showingTrackInfo) && (!bool)) ? 86400000L : 0L);
         }
         else
         {
            // Non-expandable tracks are read straight from the resource arrays with repeat off and
            // the current playlist mode.
            this.playlist = new PlaylistExpander(this).setName("Radio93725/radio_playlist_462095_378700_93725").setTracks(this, R.array.Radio93725_track_files, R.array.Radio93725_track_titles, R.array.Radio93725_track_descriptions, R.array.Radio93725_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
            refreshList(localListView);
         }
      }
      else
      {
         // While the manager is busy, a fresh create still has to work out whether the refresh
         // item belongs in the menu; a recreated screen already restored it from the bundle.
         if (savedInstanceState == null)
            this.needRefreshAction = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio93725_track_types, R.array.Radio93725_track_files));
         if (Radio93725_PlaylistManager.isExpanding(this))
            this.showRefreshProgress();
      }
      // 3 is AudioManager.STREAM_MUSIC, so hardware volume keys change music volume on this
      // screen.
      this.setVolumeControlStream(3);
      ActivityLifecycleHelper.onCreate(this);
      AppInitializer.initialize(this);
      Display localDisplay = ((WindowManager)getSystemService("window")).getDefaultDisplay();
      if (localDisplay != null)
         this.rotation = localDisplay.getRotation();
   }

   /**
    * Builds the menu for a long-pressed row only when the row maps to a valid playlist index. Item
    * ids carry the adapter position, and onContextItemSelected adds listOffset back to reach the
    * playlist index. The track-info entry (group 6) appears only for a non-null item.
    */
   @Override
   public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView, ContextMenu.ContextMenuInfo paramContextMenuInfo)
   {
      super.onCreateContextMenu(paramContextMenu, paramView, paramContextMenuInfo);
      AdapterView.AdapterContextMenuInfo localAdapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)paramContextMenuInfo;
      int position = localAdapterContextMenuInfo.position + this.listOffset;
      if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
      {
         AudioItem localAudioItem = this.playlist.getItem(position);
         if (localAudioItem != null)
         {
            paramContextMenu.setHeaderTitle(localAudioItem.getTitle());
            paramContextMenu.add(6, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
         }
         else
         {
            paramContextMenu.setHeaderTitle(R.string.audio_context_menu_title);
         }
         // The ringtone entry is also hidden on devices without telephony, matching the check in
         // setAsRingtone.
         if ((this.ringtoneEnabled) && (hasTelephony()))
            paramContextMenu.add(CONTEXT_GROUP_SET_RINGTONE, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
         if (this.notificationEnabled)
            paramContextMenu.add(CONTEXT_GROUP_SET_NOTIFICATION, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
         if (this.alarmEnabled)
            paramContextMenu.add(CONTEXT_GROUP_SET_ALARM, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
         if (this.shareEnabled)
            paramContextMenu.add(CONTEXT_GROUP_SHARE, localAdapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
      }
   }

   /**
    * Dialog 0 is the about box, 2 the track-info view filled in onPrepareDialog, and 3 an
    * indeterminate progress dialog whose preparation starts the info fetch; any other id goes to
    * the superclass.
    */
   @Override
   protected Dialog onCreateDialog(int paramInt)
   {
      Dialog localObject;
      switch (paramInt)
      {
      case 0:
         localObject = AboutDialogFactory.create(this);
         break;
      case 2:
         // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its text
         // fields and scroll view.
         this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
         localObject = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new RadioStopClickListener(this)).setOnCancelListener(new RadioStopCancelListener(this)).create();
         break;
      case 3:
         ProgressDialog localProgressDialog = new ProgressDialog(this);
         localObject = localProgressDialog;
         localProgressDialog.setMessage(getString(R.string.getting_track_info));
         localProgressDialog.setIndeterminate(true);
         localProgressDialog.setOnCancelListener(new RadioPlaybackCancelListener(this));
         break;
      default:
         localObject = super.onCreateDialog(paramInt);
         break;
      }
      return localObject;
   }

   /**
    * Inflates the radio menu then the default menu, removing share unless shareAvailable and
    * refresh unless needRefreshAction. A spinner requested before the menu existed is applied now
    * that the refresh item is known.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu paramMenu)
   {
      MenuInflater localMenuInflater = getSupportMenuInflater();
      localMenuInflater.inflate(R.menu.radio_list_options_menu, paramMenu);
      if (this.shareAvailable)
      {
         MenuItem localMenuItem2 = paramMenu.findItem(R.id.share);
         if (localMenuItem2 != null)
         {
            // The share provider keeps its history in share_history.xml and starts with the share
            // text as it stands now.
            ShareActionProvider localShareActionProvider = (ShareActionProvider)localMenuItem2.getActionProvider();
            if (localShareActionProvider != null)
            {
               localShareActionProvider.setShareHistoryFileName("share_history.xml");
               localShareActionProvider.setShareIntent(this.createShareIntent());
            }
         }
      }
      else
      {
         paramMenu.removeItem(R.id.share);
      }
      localMenuInflater.inflate(R.menu.default_options_menu, paramMenu);
      if (this.needRefreshAction)
      {
         this.refreshMenuItem = paramMenu.findItem(R.id.refresh);
         if (this.showRefreshProgress)
            showRefreshProgress();
      }
      else
      {
         this.refreshMenuItem = null;
         paramMenu.removeItem(R.id.refresh);
      }
      return super.onCreateOptionsMenu(paramMenu);
   }

   /**
    * Builds a plain-text SEND intent. With a current service track it uses the service's
    * now-playing text, unless that is the no-track string, plus the URL when the item shows its
    * location; otherwise it uses the playlist's current item through nowPlayingText.
    */
   private Intent createShareIntent()
   {
      String str1 = "";
      if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
      {
         String str3 = this.audioService.getNowPlayingText();
         if ((str3 != null) && (str3.length() > 0) && (!str3.equals(getString(R.string.no_track))))
            str1 = getString(R.string.listening_to, str3);
         AudioItem localAudioItem = this.audioService.getCurrentItem();
         if ((localAudioItem != null) && (localAudioItem.isLocationShown()))
         {
            if (str1.length() > 0)
               str1 = str1 + " ";
            str1 = str1 + localAudioItem.getUrl();
         }
      }
      else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
      {
         str1 = nowPlayingText(this.playlist.getCurrentItem());
      }
      // With no text from either source, the share falls back to listening_to with the screen's
      // title.
      String str2 = str1.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId)) : str1;
      Intent localIntent = new Intent("android.intent.action.SEND");
      localIntent.setType("text/plain");
      localIntent.putExtra("android.intent.extra.TEXT", str2);
      return localIntent;
   }

   /**
    * Puts the spinner on the refresh item when it exists; otherwise records the request so
    * onCreateOptionsMenu applies it later. The flag is cleared once the spinner is shown.
    */
   private void showRefreshProgress()
   {
      if (this.refreshMenuItem != null)
      {
         this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
         this.showRefreshProgress = false;
         return;
      }
      this.showRefreshProgress = true;
   }

   /**
    * Also clears any pending request, so a menu created later shows no spinner.
    */
   final void hideRefreshProgress()
   {
      if (this.refreshMenuItem != null)
         this.refreshMenuItem.setActionView(null);
      this.showRefreshProgress = false;
   }

   /**
    * Refreshes elapsed time and buttons from the service, and the title when its view is not
    * cached, but only while the service holds this screen's playlist. A position of -1 shows 0:00,
    * and so does having no current track.
    */
   final void updateNowPlaying()
   {
      if ((this.audioService != null) && (isPlayingThisPlaylist()))
      {
         if (this.audioService.hasCurrentTrack())
         {
            if (this.trackTitleView == null)
               setTrackTitle(this.audioService.getNowPlayingText());
            int i = this.audioService.getPosition();
            if (i != -1)
               setCurrentTime(TimeFormatter.format(i));
            else
               setCurrentTime("0:00");
            // While playing, timeUpdater is scheduled on the time view one second later.
            if ((this.audioService.isPlaying()) && (this.timeCurrentView != null))
               this.timeCurrentView.postDelayed(this.timeUpdater, 1000L);
         }
         else
         {
            setCurrentTime("0:00");
         }
         updatePlayButtons(this.audioService.isPlaying());
      }
   }

   /**
    * Handled items return true; others fall through to ActionBarHelper and then the superclass.
    * Shuffle items return false after switching, so they are still passed on, and repeat items do
    * nothing and return false without a playlist.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem paramMenuItem)
   {
      boolean bool;
      switch (paramMenuItem.getItemId())
      {
      case R.id.stop:
         if (this.audioService != null)
            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         bool = true;
         break;
      case R.id.refresh:
         // Position is saved first so refreshList can restore it when the expanded playlist
         // arrives.
         saveListPosition();
         expandPlaylist();
         bool = true;
         break;
      case R.id.share:
         startActivity(createShareIntent());
         bool = true;
         break;
      case R.id.shuffle_mode_on:
         setPlaylistMode(PlaylistMode.SHUFFLE, null);
         bool = false;
         break;
      case R.id.shuffle_mode_off:
         setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
         bool = false;
         break;
      case R.id.repeat_mode_off:
         if (this.playlist != null)
         {
            setRepeatMode(RepeatMode.OFF, null);
            bool = true;
         }
         else
            bool = false;
         break;
      case R.id.repeat_mode_single:
         if (this.playlist != null)
         {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            bool = true;
         }
         else
            bool = false;
         break;
      case R.id.repeat_mode_all:
         if (this.playlist != null)
         {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            bool = true;
         }
         else
            bool = false;
         break;
      case R.id.goto_current_track:
         // This screen always reports that there is no current track to go to.
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         bool = true;
         break;
      default:
         bool = false;
         break;
      }
      return (bool) || (ActionBarHelper.handleOptionsItem(this, paramMenuItem)) || (super.onOptionsItemSelected(paramMenuItem));
   }

   @Override
   protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent)
   {
      super.onActivityResult(paramInt1, paramInt2, paramIntent);
   }

   /**
    * For expandable playlists, acts on the manager's last status: an EXPANDED status expands
    * again, a SAVED status reloads with a one-day max age, and any other status does nothing.
    */
   @Override
   protected void onRestart()
   {
      super.onRestart();
      if (this.playlistExpandable)
      {
         ActivityLifecycleHelper.onRestart();
         PlaylistStatus localPlaylistStatus = Radio93725_PlaylistManager.readStatus(this);
         if (localPlaylistStatus == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (localPlaylistStatus == PlaylistStatus.SAVED)
            startPlaylistLoad(86400000L);
      }
   }

   /**
    * The list state is kept and applied later in onResume.
    */
   @Override
   protected void onRestoreInstanceState(Bundle paramBundle)
   {
      super.onRestoreInstanceState(paramBundle);
      this.listState = paramBundle.getParcelable("listState");
   }

   /**
    * For dialog 2 it fills the title, or a no-title message, and shows each artist, album, year,
    * shoutcast and description row only when its text is non-empty. For dialog 3 it starts the
    * fetch for pendingTrack: a remote info task for live streams, a metadata task on an asset file
    * descriptor for assets, or a file load task for other URLs, with results passed to the
    * listeners.
    */
   @Override
   protected void onPrepareDialog(int paramInt, Dialog paramDialog)
   {
      super.onPrepareDialog(paramInt, paramDialog);
      if (paramInt == 2)
      {
         if ((this.showingTrackInfo) && (this.trackInfoView != null))
         {
            TextView localTextView1 = (TextView)this.trackInfoView.findViewById(R.id.title_text);
            if (localTextView1 != null)
            {
               if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
                  localTextView1.setText(this.trackInfoTitle);
               else
                  localTextView1.setText(getString(R.string.track_has_no_title));
            }

            // Each row has a heading, a divider line and a text view that share one visibility, so
            // empty fields leave no gap.
            View localView2 = this.trackInfoView.findViewById(R.id.artist_heading);
            View localView3 = this.trackInfoView.findViewById(R.id.artist_line);
            TextView localTextView2 = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
            if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
            {
               if (localView2 != null)
                  localView2.setVisibility(View.VISIBLE);
               if (localView3 != null)
                  localView3.setVisibility(View.VISIBLE);
               if (localTextView2 != null)
               {
                  localTextView2.setText(this.trackInfoArtist);
                  localTextView2.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (localView2 != null)
                  localView2.setVisibility(View.GONE);
               if (localView3 != null)
                  localView3.setVisibility(View.GONE);
               if (localTextView2 != null)
                  localTextView2.setVisibility(View.GONE);
            }

            View localView4 = this.trackInfoView.findViewById(R.id.album_heading);
            View localView5 = this.trackInfoView.findViewById(R.id.album_line);
            TextView localTextView3 = (TextView)this.trackInfoView.findViewById(R.id.album_text);
            if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
            {
               if (localView4 != null)
                  localView4.setVisibility(View.VISIBLE);
               if (localView5 != null)
                  localView5.setVisibility(View.VISIBLE);
               if (localTextView3 != null)
               {
                  localTextView3.setText(this.trackInfoAlbum);
                  localTextView3.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (localView4 != null)
                  localView4.setVisibility(View.GONE);
               if (localView5 != null)
                  localView5.setVisibility(View.GONE);
               if (localTextView3 != null)
                  localTextView3.setVisibility(View.GONE);
            }

            View localView6 = this.trackInfoView.findViewById(R.id.year_heading);
            View localView7 = this.trackInfoView.findViewById(R.id.year_line);
            TextView localTextView4 = (TextView)this.trackInfoView.findViewById(R.id.year_text);
            if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
            {
               if (localView6 != null)
                  localView6.setVisibility(View.VISIBLE);
               if (localView7 != null)
                  localView7.setVisibility(View.VISIBLE);
               if (localTextView4 != null)
               {
                  localTextView4.setText(this.trackInfoYear);
                  localTextView4.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (localView6 != null)
                  localView6.setVisibility(View.GONE);
               if (localView7 != null)
                  localView7.setVisibility(View.GONE);
               if (localTextView4 != null)
                  localTextView4.setVisibility(View.GONE);
            }

            View localView8 = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            View localView9 = this.trackInfoView.findViewById(R.id.shoutcast_line);
            TextView localTextView5 = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
            if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
            {
               if (localView8 != null)
                  localView8.setVisibility(View.VISIBLE);
               if (localView9 != null)
                  localView9.setVisibility(View.VISIBLE);
               if (localTextView5 != null)
               {
                  localTextView5.setText(this.trackInfoShoutcast);
                  localTextView5.setVisibility(View.VISIBLE);
               }
            }
            else
            {
               if (localView8 != null)
                  localView8.setVisibility(View.GONE);
               if (localView9 != null)
                  localView9.setVisibility(View.GONE);
               if (localTextView5 != null)
                  localTextView5.setVisibility(View.GONE);
            }

            View localView10 = this.trackInfoView.findViewById(R.id.description_heading);
            View localView11 = this.trackInfoView.findViewById(R.id.description_line);
            TextView localTextView6 = (TextView)this.trackInfoView.findViewById(R.id.description_text);
            if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
            {
               if (localView10 != null)
                  localView10.setVisibility(View.VISIBLE);
               if (localView11 != null)
                  localView11.setVisibility(View.VISIBLE);
               if (localTextView6 != null)
               {
                  localTextView6.setText(this.trackInfoDescription);
                  localTextView6.setVisibility(View.VISIBLE);
                  // Posted to the scroll view's queue so it runs after the dialog content has been
                  // laid out.
                  ScrollView localScrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                  if (localScrollView != null)
                     localScrollView.post(new RadioScrollRunnable4(this, localScrollView));
               }
            }
            else
            {
               if (localView10 != null)
                  localView10.setVisibility(View.GONE);
               if (localView11 != null)
                  localView11.setVisibility(View.GONE);
               if (localTextView6 != null)
                  localTextView6.setVisibility(View.GONE);
            }
         }
      }
      else if (paramInt == 3)
      {
         AudioItem localAudioItem = this.pendingTrack;
         if (localAudioItem != null)
         {
            if (localAudioItem.getTrackType().isLiveStream())
            {
               this.pendingTrack = localAudioItem;
               RemoteInfoTask localStreamInfoTask = new RemoteInfoTask(new StreamInfoListener93725(this, localAudioItem));
               // Kept in fetchTask so onDestroy can cancel it.
               this.fetchTask = localStreamInfoTask;
               localStreamInfoTask.execute(new String[] { localAudioItem.getUrl() });
            }
            else
            {
               this.pendingTrack = localAudioItem;
               TrackInfoListener localTrackInfoListener = new TrackInfoListener93725(this, localAudioItem);
               if (localAudioItem.isAsset())
               {
                  MediaMetadataTask localAssetTrackInfoTask = new MediaMetadataTask(localTrackInfoListener);
                  this.fetchTask = localAssetTrackInfoTask;
                  try
                  {
                     String str1 = localAudioItem.getUrl();
                     String str2 = this.playlist != null ? this.playlist.getFolder() : null;
                     // Example: folder radio and URL a.mp3 give radio/a.mp3; a null or empty
                     // folder uses the URL alone.
                     String str3 = (str2 != null) && (!"".equals(str2)) ? str2 + "/" + str1 : str1;
                     localAssetTrackInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(str3) });
                  }
                  catch (IOException localIOException)
                  {
                     // On an open failure the fetch state is cleared and the info runnable is
                     // posted for the item anyway.
                     localIOException.printStackTrace();
                     this.fetchTask = null;
                     this.pendingTrack = null;
                     if (this.handler != null)
                        this.handler.post(new ShowTrackInfoRunnable93725(this, localAudioItem));
                  }
               }
               else
               {
                  FileLoadTask localUrlTrackInfoTask = new FileLoadTask(localTrackInfoListener);
                  this.fetchTask = localUrlTrackInfoTask;
                  localUrlTrackInfoTask.execute(new String[] { localAudioItem.getUrl() });
               }
            }
         }
         else if (this.handler != null)
         {
            // No pending track, so the error task is posted instead of any fetch.
            this.handler.post(new RadioTrackInfoErrorTask(this));
         }
      }
   }

   @Override
   public boolean onPrepareOptionsMenu(Menu menu)
   {
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Applies the saved list state once, then drops it so later resumes keep the user's scrolling.
    */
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
      this.retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   /**
    * Saves list state, every track-info field, the open dialog's scroll offset, the refresh flags
    * and the status text; onCreate reads all of these back except listState, which
    * onRestoreInstanceState takes.
    */
   @Override
   public void onSaveInstanceState(Bundle paramBundle)
   {
      super.onSaveInstanceState(paramBundle);
      this.listState = getListView().onSaveInstanceState();
      paramBundle.putParcelable("listState", this.listState);
      if (this.pendingTrack != null)
         paramBundle.putParcelable("GettingTrackInfo", this.pendingTrack);
      paramBundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
         View localView = this.trackInfoView.findViewById(R.id.scrollview);
         if (localView != null)
         {
            this.trackInfoScrollY = localView.getScrollY();
            paramBundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
         }
      }
      paramBundle.putString("TrackInfoTitle", this.trackInfoTitle);
      paramBundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
      paramBundle.putString("TrackInfoArtist", this.trackInfoArtist);
      paramBundle.putString("TrackInfoYear", this.trackInfoYear);
      paramBundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
      paramBundle.putString("TrackInfoDescription", this.trackInfoDescription);
      paramBundle.putBoolean("StartProgressWhenActionReady", this.showRefreshProgress);
      paramBundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
      paramBundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
      paramBundle.putString("StatusText", this.statusText);
   }

   /**
    * Binds the audio service unless bound or already binding, then registers the audio, ringtone
    * and playlist receivers once each and refreshes the now-playing views. onStop undoes the
    * binding and all three registrations, so the two methods must stay paired.
    */
   @Override
   protected void onStart()
   {
      super.onStart();
      ActivityLifecycleHelper.onStart(this);
      ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
      this.playerType = PodcastPreferences.getPlayMode(this);
      if ((!this.serviceBound) && (!this.serviceBinding))
      {
         this.serviceBinding = true;
         Intent localIntent2 = new Intent("com.mivorio.dev378700.app462095.audio.action.START", null, this, AudioService.class);
         // Player type 3 is sent on bind here and with each play button intent.
         localIntent2.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
         bindService(localIntent2, this.playbackConnection, 1);
      }
      if (this.audioReceiver == null)
      {
         IntentFilter localIntentFilter3 = new IntentFilter("com.mivorio.dev378700.app462095.broadcast.STATE_CHANGED");
         localIntentFilter3.addAction("com.mivorio.dev378700.app462095.broadcast.NOW_PLAYING_TEXT_CHANGED");
         localIntentFilter3.addAction("com.mivorio.dev378700.app462095.broadcast.POSITION_CHANGED");
         localIntentFilter3.addAction("com.mivorio.dev378700.app462095.broadcast.TRACK_CHANGED");
         localIntentFilter3.addAction("com.mivorio.dev378700.app462095.broadcast.ERROR");
         localIntentFilter3.addCategory("android.intent.category.DEFAULT");
         this.audioReceiver = new Radio93725$AudioServiceReceiver(this);
         if (this.audioReceiver != null)
            registerReceiver(this.audioReceiver, localIntentFilter3);
      }
      if (this.ringtoneReceiver == null)
      {
         IntentFilter localIntentFilter2 = new IntentFilter("com.mivorio.dev378700.app462095.SetRingtoneService.RINGTONE_SET");
         localIntentFilter2.addAction("com.mivorio.dev378700.app462095.SetRingtoneService.ERROR");
         localIntentFilter2.addCategory("android.intent.category.DEFAULT");
         this.ringtoneReceiver = new Radio93725$SetRingtoneReceiver(this);
         if (this.ringtoneReceiver != null)
            registerReceiver(this.ringtoneReceiver, localIntentFilter2);
      }
      if (this.playlistReceiver == null)
      {
         IntentFilter localIntentFilter1 = new IntentFilter("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_LOADED");
         localIntentFilter1.addAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         localIntentFilter1.addAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_SAVED");
         localIntentFilter1.addAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         localIntentFilter1.addAction("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.broadcast.ERROR");
         localIntentFilter1.addCategory("android.intent.category.DEFAULT");
         this.playlistReceiver = new Radio93725$PlaylistManagerReceiver(this);
         if (this.playlistReceiver != null)
            registerReceiver(this.playlistReceiver, localIntentFilter1);
      }
      updateNowPlaying();
   }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * load task, unbinds the service and unregisters all receivers. Cached title and seek bar views
    * are dropped so they are looked up again after a restart, and the spinner is hidden.
    */
   @Override
   protected void onStop()
   {
      super.onStop();
      if ((this.playlistExpandable) && (!Radio93725_PlaylistManager.isSavingOrExpanding(this)))
         savePlaylist();
      if (this.loadTask != null)
      {
         this.loadTask.cancel(true);
         this.loadTask = null;
      }
      if (this.serviceBound)
      {
         unbindService(this.playbackConnection);
         this.serviceBound = false;
         this.serviceBinding = false;
      }
      if (this.audioReceiver != null)
      {
         unregisterReceiver(this.audioReceiver);
         this.audioReceiver = null;
      }
      if (this.ringtoneReceiver != null)
      {
         unregisterReceiver(this.ringtoneReceiver);
         this.ringtoneReceiver = null;
      }
      if (this.playlistReceiver != null)
      {
         unregisterReceiver(this.playlistReceiver);
         this.playlistReceiver = null;
      }
      this.trackTitleView = null;
      this.seekBar = null;
      hideRefreshProgress();
      ActivityLifecycleHelper.onStop(this);
   }

   /**
    * Saves list position on every pause so refreshList can restore it.
    */
   @Override
   protected void onPause()
   {
      ActivityLifecycleHelper.onPause(this);
      super.onPause();
      saveListPosition();
      this.retainingConfig = false;
   }

   /**
    * Publishes the screen's playlist as the manager's current one, then asks the manager to save
    * it to the JSON file.
    */
   final void savePlaylist()
   {
      Intent localIntent = new Intent("com.mivorio.dev378700.app462095.Radio93725.PlaylistManager.action.SAVE", null, this, Radio93725_PlaylistManager.class);
      localIntent.putExtra("com.mivorio.dev378700.app462095.PlaylistManager.extra.FILENAME", "Radio93725_playlist.json");
      Radio93725_PlaylistManager.setCurrentPlaylist(this.playlist);
      startService(localIntent);
   }

   /**
    * Cancels any running info fetch and releases the service reference and artwork drawables.
    */
   @Override
   protected void onDestroy()
   {
      ActivityLifecycleHelper.onDestroy(this);
      super.onDestroy();
      if (this.fetchTask != null)
      {
         this.fetchTask.cancel(true);
         this.fetchTask = null;
      }
      this.pendingTrack = null;
      this.audioService = null;
      if (this.artView != null)
      {
         this.artView.setImageDrawable(null);
         this.artView.setBackgroundDrawable(null);
         this.artView = null;
      }
   }

   @Override
   protected void onUserLeaveHint()
   {
   }

   /**
    * Play hands the screen's playlist to the service and plays its current index, or 0 without a
    * playlist. Prev and next go through the service when it plays this playlist; otherwise they
    * only move the playlist's cursor and redraw the list. The shuffle box toggles between shuffle
    * and sequential and the repeat box cycles repeat modes, each with a toast.
    */
   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int i = view.getId();
         if (i == R.id.play)
         {
            if (this.audioService != null)
            {
               this.audioService.setPlaylist(this.playlist);
               this.audioService.refreshPlaylist();
               Intent localIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
               localIntent.putExtra("com.mivorio.dev378700.app462095.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
               // Player type 3 matches the value used when binding in onStart.
               localIntent.putExtra("com.mivorio.dev378700.app462095.extra.PLAYER_TYPE", 3);
               startService(localIntent);
            }
         }
         else if (i == R.id.pause)
         {
            if (this.audioService != null)
               startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
         }
         else if (i == R.id.stop)
         {
            if (this.audioService != null)
               startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
         }
         else if (i == R.id.prev)
         {
            if (isPlayingThisPlaylist())
            {
               startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null)
            {
               this.playlist.moveToPrevious();
               BaseAdapter localBaseAdapter1 = (BaseAdapter)getListAdapter();
               if (localBaseAdapter1 != null)
                  localBaseAdapter1.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (i == R.id.next)
         {
            if (isPlayingThisPlaylist())
            {
               startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
            }
            else if (this.playlist != null)
            {
               this.playlist.moveToNext(AdvanceReason.MANUAL);
               BaseAdapter localBaseAdapter2 = (BaseAdapter)getListAdapter();
               if (localBaseAdapter2 != null)
                  localBaseAdapter2.notifyDataSetChanged();
            }
            else
            {
               Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
         }
         else if (i == R.id.indicator_shuffle_box)
         {
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
         }
         else if (i == R.id.indicator_repeat_box)
         {
            // Example: OFF becomes ONE_TRACK, ONE_TRACK becomes ALL_TRACKS, and ALL_TRACKS becomes
            // OFF.
            RepeatMode localRepeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
            switch (localRepeatMode)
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

   @Override
   public void onBackPressed()
   {
      ActivityLifecycleHelper.onBackPressed(this);
      super.onBackPressed();
   }

   /**
    * Item ids are adapter positions, and adding listOffset gives the playlist index. Groups 1 to 4
    * set a ringtone, notification or alarm sound or share, each only if enabled; 6 opens dialog 3
    * for track info; 11 and 12 download a cacheable non-stream item with or without autoplay; 13
    * cancels a download; 14 and 15 play; 16 and 17 pause or stop only this playlist's current
    * track; 18 resets the saved position; 19 deletes the cached file.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem paramMenuItem)
   {
      int itemId = paramMenuItem.getItemId();
      boolean bool;
      // An item id of -1 carries no row position, so the superclass handles it.
      if (itemId == -1)
         bool = super.onContextItemSelected(paramMenuItem);
      else
      {
         int i = itemId + this.listOffset;
         switch (paramMenuItem.getGroupId())
         {
         case CONTEXT_GROUP_SET_RINGTONE:
            if (this.ringtoneEnabled)
               setAsRingtone(i, 1);
            break;

         case CONTEXT_GROUP_SET_NOTIFICATION:
            if (this.notificationEnabled)
               setAsRingtone(i, 2);
            break;

         case CONTEXT_GROUP_SET_ALARM:
            if (this.alarmEnabled)
               setAsRingtone(i, 4);
            break;

         case CONTEXT_GROUP_SHARE:
            if (this.shareEnabled)
            {
               Intent localIntent;
               if (this.playlist != null)
               {
                  AudioItem localAudioItem = this.playlist.getItem(i);
                  if (localAudioItem != null)
                  {
                     String nowPlayingText = this.nowPlayingText(localAudioItem);
                     String shareText;
                     // A zero-length text falls back to listening_to with the screen title, as in
                     // createShareIntent.
                     if (nowPlayingText.length() == 0)
                        shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
                     else
                        shareText = nowPlayingText;
                     localIntent = new Intent("android.intent.action.SEND");
                     localIntent.setType("text/plain");
                     localIntent.putExtra("android.intent.extra.TEXT", shareText);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                     localIntent = null;
                  }
               }
               else
               {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                  localIntent = null;
               }

               if (localIntent != null)
                  this.startActivity(localIntent);
            }
            break;

         case 6:
            if (this.playlist != null)
            {
               AudioItem localAudioItem = this.playlist.getItem(i);
               if (localAudioItem != null)
               {
                  localAudioItem.getTrackType().isLiveStream();
                  this.pendingTrack = localAudioItem;
                  this.showDialog(3);
               }
            }
            break;
         case 11:
            if (this.playlist != null)
            {
               AudioItem localAudioItem = this.playlist.getItem(i);
               if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getTrackType().isLiveStream()))
               {
                  if (this.audioCacheService != null)
                  {
                     this.audioCacheService.startDownload(localAudioItem.getUrl(), false, true);
                     // break leaves the switch, skipping the DOWNLOAD intent that is used only
                     // when no cache service is bound.
                     break;
                  }
                  Intent localIntent3 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  localIntent3.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", localAudioItem.getUrl());
                  localIntent3.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", true);
                  startService(localIntent3);
               }
            }
            break;
         case 12:
            if (this.playlist != null)
            {
               AudioItem localAudioItem = this.playlist.getItem(i);
               if ((localAudioItem != null) && (localAudioItem.isCacheable()) && (!localAudioItem.getTrackType().isLiveStream()))
               {
                  if (this.audioCacheService != null)
                  {
                     this.audioCacheService.startDownload(localAudioItem.getUrl(), false, false);
                     break;
                  }
                  Intent localIntent2 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                  localIntent2.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", localAudioItem.getUrl());
                  localIntent2.putExtra("com.mivorio.dev378700.app462095.extra.AUTOPLAY", false);
                  startService(localIntent2);
               }
            }
            break;
         case 13:
            if ((this.playlist != null) && (this.audioCacheService != null))
            {
               AudioItem localAudioItem = this.playlist.getItem(i);
               if (localAudioItem != null)
                  this.audioCacheService.cancelDownload(localAudioItem.getUrl());
            }
            break;
         case 14:
            this.playTrack(i);
            break;
         case 15:
            this.playTrack(i);
            break;
         case 16:
            // Acts only when the service plays this playlist and the row is its current track;
            // other rows are ignored.
            if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
            {
               this.audioService.refreshPlaylist();
               this.audioService.setAutoResume(false);
               startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 17:
            if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
            {
               this.audioService.refreshPlaylist();
               this.audioService.setAutoResume(false);
               startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            break;
         case 18:
            if ((this.audioService != null) && (this.playlist != null))
            {
               boolean bool2;
               if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(i)))
               {
                  this.audioService.refreshPlaylist();
                  this.audioService.setAutoResume(false);
                  // The service position and the cache's stored value for the item key both go to
                  // 0, so the track starts from the beginning.
                  this.audioService.resetPosition();
                  if (this.audioCacheService != null)
                     this.audioCacheService.putInt(this.playlist.getItemKey(i), 0);
                  bool2 = true;
               }
               else if (this.audioCacheService != null)
               {
                  this.audioCacheService.putInt(this.playlist.getItemKey(i), 0);
                  bool2 = true;
               }
               else
               {
                  bool2 = false;
               }
               // The list is redrawn only when a stored position was actually reset; unknown
               // groups already returned through the superclass.
               if (bool2)
               {
                  BaseAdapter localBaseAdapter = (BaseAdapter)this.getListAdapter();
                  if (localBaseAdapter != null)
                     localBaseAdapter.notifyDataSetChanged();
               }
            }
            break;
         case 19:
            if (this.playlist != null)
            {
               AudioItem localAudioItem = this.playlist.getItem(i);
               if (localAudioItem != null)
               {
                  if (this.audioCacheService != null)
                  {
                     this.audioCacheService.deleteCachedFile(localAudioItem.getUrl());
                     break;
                  }
                  Intent localIntent6 = new Intent("com.mivorio.dev378700.app462095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                  localIntent6.putExtra("com.mivorio.dev378700.app462095.extra.FROM_URI", localAudioItem.getUrl());
                  startService(localIntent6);
               }
            }
            break;
         default:
            return super.onContextItemSelected(paramMenuItem);
         }
         bool = true;
      }
      return bool;
   }

   /**
    * Maps the tapped row to a playlist index and plays it; a negative index is ignored.
    */
   @Override
   protected void onListItemClick(ListView paramListView, View paramView, int paramInt, long paramLong)
   {
      int i = this.listOffset + paramInt;
      if (i >= 0)
         this.playTrack(i);
      super.onListItemClick(paramListView, paramView, paramInt, paramLong);
   }
}
