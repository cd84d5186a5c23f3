/*
 * Plays the items of a Playlist, or a single URL, in a MediaPlayer subclass, driven by intents
 * sent to onStartCommand and by calls on the bound instance. A command picks an item through
 * setSource, then startPlayback takes audio focus, releases the previous player, broadcasts
 * TRACK_CHANGED and prepares asynchronously from an asset under the playlist folder, a cached file
 * path or the URL. onPrepared then starts the player, the foreground notification and the
 * one-second position tick. Every state change goes through setPlaybackState, which mirrors it
 * into the playlist and broadcasts it. Completion advances the playlist or stops, live-stream
 * errors go through remote lookups and timed retries, and focus changes duck, pause or resume.
 */
package com.mivorio.dev378700.app462095;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import java.io.File;
import java.io.IOException;

/**
 * Plays the tracks of a playlist (assets relative to the playlist folder, files and URLs) and
 * reports its state through broadcasts. Callers set the playlist on the bound instance, then send
 * the get...Action() intents.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
      MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusListener {
   /**
    * Prefixes joined with a suffix to form the intent actions matched in onStartCommand, the
    * broadcast actions and the extra keys.
    */
   static final String ACTION = "com.mivorio.dev378700.app462095.audio.action.";
   static final String BROADCAST = "com.mivorio.dev378700.app462095.broadcast.";
   static final String EXTRA = "com.mivorio.dev378700.app462095.extra.";
   /**
    * Milliseconds before onPrepared's live-stream info refresh runs: 15 s on Wi-Fi, 30 s
    * otherwise.
    */
   static final long METADATA_DELAY_WIFI = 15000, METADATA_DELAY_MOBILE = 30000;
   static final long WIFI_INITIAL_DELAY = 10000, MOBILE_INITIAL_DELAY = 20000;
   static final long WIFI_MAX_DELAY = 30000, MOBILE_MAX_DELAY = 60000;
   /**
    * Retry limits checked by onRetryComplete: 10 on Wi-Fi, 5 otherwise.
    */
   static final int WIFI_MAX_RETRIES = 10, MOBILE_MAX_RETRIES = 5;
   /**
    * Volume set on both channels while focus is lost but ducking is allowed.
    */
   private static final float DUCK_VOLUME = 0.1f;

   enum PlayerCommand { SEEK_TO }

   /** The media player; it can seek once prepared. */
   final class AudioPlayer extends MediaPlayer {
      /**
       * The command is not consulted: a player counts as prepared only in Playing or Paused, so
       * this is false while Preparing and after a stop.
       */
      boolean isCommandAvailable(final PlayerCommand command) {
         return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused;
      }
   }

   /**
    * Replaced by createPlayer on each preparation and set to null by releaseStream.
    */
   AudioPlayer player;
   AudioFocusHelper focusHelper;
   AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
   PlaybackState playbackState = PlaybackState.Stopped;
   Playlist playlist;
   AudioItem currentItem;
   /**
    * Only read when a live stream fails; its URL, or null, goes to RetryCallback.
    */
   AudioItem fallback;
   RepeatMode repeatMode = RepeatMode.OFF;
   String nowPlayingText = "";
   /**
    * Starts true; pause sets it again, and the bound activity's connection may clear it.
    */
   boolean autoResume = true;
   /**
    * Set by stop and cleared by restartPlayback; onTrackSwitched restarts nothing while it is set.
    */
   boolean stopRequested;
   /**
    * Runs the tick, retry and refresh tasks on the main thread, where the player callbacks are
    * also handled.
    */
   final Handler handler = new Handler(Looper.getMainLooper());
   final Runnable tickTask = new ServiceTickTask(this);
   /**
    * Replaced in onError and scheduleRetry; stop removes whichever one is posted.
    */
   Runnable retryTask;
   Runnable refreshTask;
   RemoteInfoTask refreshLookup;
   /**
    * Reset to 0 by playCurrent and compared with the limits in onRetryComplete.
    */
   int retryCount;
   WifiManager.WifiLock wifiLock;
   AudioCacheService cacheService;
   /**
    * startPlayback asks cacheService for a cached path only while this is true.
    */
   boolean cacheBound;
   /**
    * True when the prepared source starts with "http"; cleared by releaseStream.
    */
   boolean streaming;
   final ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);

   @Override
   public void onCreate() {
      super.onCreate();
      focusHelper = new AudioFocusHelper(getApplicationContext(), this);
      // One Wi-Fi lock, acquired only while streaming and released in releaseStream.
      wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE))
            .createWifiLock(WifiManager.WIFI_MODE_FULL, "AudioService");
      // BIND_AUTO_CREATE creates the cache service if it is not running; cacheConnection fills
      // cacheService and cacheBound.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
   }

   @Override
   public void onDestroy() {
      // stop releases the player, the Wi-Fi lock and the focus before the cache binding goes away.
      stop();
      unbindService(cacheConnection);
      super.onDestroy();
   }

   @Override
   public IBinder onBind(final Intent intent) {
      return new ServiceBinder<AudioService>(this);
   }

   @Override
   public int onStartCommand(final Intent intent, final int flags, final int startId) {
      // A null intent does nothing.
      if (intent != null) {
         final String action = intent.getAction();
         if (getPlayAction().equals(action)) play(intent);
         else if (getPauseAction().equals(action)) pause(true);
         else if (getStopAction().equals(action)) stop();
         else if (getNextAction().equals(action) || getSkipAction().equals(action)) skip();
         else if (getPreviousAction().equals(action)) previous();
         else if (getRewindAction().equals(action)) rewind();
         else if ((ACTION + "URL").equals(action)) playUrl(intent);
         else if ((ACTION + "PAUSE_IF_PLAYING").equals(action)) pauseIfPlaying();
         else if ((ACTION + "PLAY_IF_PAUSED").equals(action)) playIfPaused(intent);
      }
      // The system does not recreate the service after killing it unless start intents are
      // pending.
      return START_NOT_STICKY;
   }

   public String getPlayAction() {
      return ACTION + "PLAY";
   }

   public String getPauseAction() {
      return ACTION + "PAUSE";
   }

   public String getStopAction() {
      return ACTION + "STOP";
   }

   public String getPreviousAction() {
      return ACTION + "PREVIOUS";
   }

   public String getNextAction() {
      return ACTION + "NEXT";
   }

   public String getSkipAction() {
      return ACTION + "SKIP";
   }

   public String getRewindAction() {
      return ACTION + "REWIND";
   }

   /** The player's audio stream. */
   int getSoundType() {
      return AudioManager.STREAM_MUSIC;
   }

   /** Sent with STATE_CHANGED as extra.PLAYER_TYPE. */
   int getPlayerType() {
      return 3;
   }

   public Playlist getPlaylist() {
      return playlist;
   }

   public void setPlaylist(final Playlist playlist) {
      this.playlist = playlist;
   }

   /** Adopts the playlist just set: it gets the repeat mode, and the track playing becomes its current one. */
   public void refreshPlaylist() {
      if (playlist == null) return;
      playlist.setRepeatMode(repeatMode);
      final int index = currentItem == null || playbackState == PlaybackState.Stopped ? -1 : playlist.indexOf(currentItem);
      playlist.setCurrentIndex(index);
      playlist.setPlaybackState(index < 0 ? PlaybackState.Stopped : playbackState);
   }

   /** When true, PLAY of the paused (or playing) current track continues it instead of starting it again; pausing sets it. */
   public void setAutoResume(final boolean autoResume) {
      this.autoResume = autoResume;
   }

   public PlaylistMode getPlaylistMode() {
      return playlist == null ? PlaylistMode.SEQUENTIAL : playlist.getPlaylistMode();
   }

   public void setPlaylistMode(final PlaylistMode mode) {
      if (playlist != null) playlist.setPlaylistMode(mode);
   }

   public void setRepeatMode(final RepeatMode mode) {
      // Kept on the service as well, so refreshPlaylist can give it to a playlist set later.
      repeatMode = mode;
      if (playlist != null) playlist.setRepeatMode(mode);
   }

   public PlaybackState getState() {
      return playbackState;
   }

   /** Playing, or preparing to play. */
   public boolean isPlaying() {
      // Includes Preparing, so it is true before any sound starts.
      return playbackState == PlaybackState.Playing || playbackState == PlaybackState.Preparing;
   }

   public boolean isPaused() {
      return playbackState == PlaybackState.Paused;
   }

   public boolean isIdle() {
      return playbackState == PlaybackState.Stopped;
   }

   public boolean isActive() {
      return playbackState != PlaybackState.Stopped;
   }

   public boolean hasCurrentTrack() {
      return currentItem != null;
   }

   public AudioItem getCurrentItem() {
      return currentItem;
   }

   /** Playing from the network rather than from an asset, a file or the cache. */
   public boolean isStreaming() {
      // The flag is also checked against Stopped, because showError leaves the item but ends the
      // stream.
      return streaming && playbackState != PlaybackState.Stopped;
   }

   /** Position in milliseconds, -1 when nothing is loaded. */
   public int getPosition() {
      // Also -1 while Preparing, since isCommandAvailable needs Playing or Paused.
      return player != null && player.isCommandAvailable(PlayerCommand.SEEK_TO) ? player.getCurrentPosition() : -1;
   }

   public String getNowPlayingText() {
      return nowPlayingText;
   }

   String getTrackTitle() {
      return currentItem == null ? "" : currentItem.getTitle();
   }

   /** Starts the current track again from its beginning in a new player, so the old file is no longer used. */
   public void resetPosition() {
      // Unlike restartPlayback, this does not clear stopRequested.
      if (playbackState != PlaybackState.Stopped) startPlayback();
   }

   void play(final Intent intent) {
      if (playlist == null) return;
      // TRACK_INDEX defaults to the playlist's current index.
      final int index = intent.getIntExtra(EXTRA + "TRACK_INDEX", playlist.getCurrentIndex());
      // Example: paused on track 1, PLAY with index 1 resumes at the paused position; index 2, or
      // autoResume false, starts track 2 from its beginning in a new player.
      if (autoResume && player != null && player.isCommandAvailable(PlayerCommand.SEEK_TO)
            && AudioItem.isSame(currentItem, playlist.getItem(index))) {
         resume();
         return;
      }
      playlist.setCurrentIndex(index);
      playCurrent();
   }

   void pause(final boolean abandonFocus) {
      // Only a Playing player is paused; other states return unchanged.
      if (playbackState != PlaybackState.Playing || player == null) return;
      player.pause();
      // onFocusLost passes false, so the focus request stays and onFocusGained can resume.
      if (abandonFocus) {
         focusHelper.abandonFocus();
         focusState = AudioFocusState.NoFocusNoDuck;
      }
      // Removes the notification together with the foreground status.
      stopForeground(true);
      handler.removeCallbacks(tickTask);
      // Makes the next PLAY of the same track continue it.
      autoResume = true;
      setPlaybackState(PlaybackState.Paused);
      onPaused();
   }

   void stop() {
      // Set first, so a retry or track switch already under way does not restart playback.
      stopRequested = true;
      handler.removeCallbacks(retryTask);
      // A pending refreshTask stays posted, but its run finds Stopped and starts nothing.
      if (refreshLookup != null) refreshLookup.cancel(true);
      releaseStream();
      focusHelper.abandonFocus();
      focusState = AudioFocusState.NoFocusNoDuck;
      // Unlike showError, stop also forgets the item and its text.
      currentItem = null;
      nowPlayingText = "";
      setPlaybackState(PlaybackState.Stopped);
      onStopped();
   }

   /** Next track (NEXT and SKIP). */
   void skip() {
      // When moveToNext returns false nothing changes.
      if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL)) playCurrent();
   }

   void previous() {
      if (playlist != null && playlist.moveToPrevious()) playCurrent();
   }

   void rewind() {
      // Only a prepared player seeks; the state stays as it is.
      if (player != null && player.isCommandAvailable(PlayerCommand.SEEK_TO)) player.seekTo(0);
   }

   void playUrl(final Intent intent) {
      playUrl(intent.getDataString());
   }

   /** Plays a URL: the current item again if it is the current one's, else a new item. */
   void playUrl(final String url) {
      // Example: the same URL as the current item replays it from the start; another URL becomes a
      // new item whose media id, url and title are all that URL.
      if (currentItem == null || !currentItem.getUrl().equals(url)) {
         final AudioItemBuilder builder = new AudioItemBuilder();
         builder.mediaId = builder.url = builder.title = url;
         setSource(builder.build());
      }
      // Unlike playCurrent, this keeps retryCount.
      restartPlayback();
   }

   void pauseIfPlaying() {
      if (playbackState == PlaybackState.Playing) pause(true);
   }

   /** Resumes after an interruption (an ad), if the item paused then is still the current one. */
   void playIfPaused(final Intent intent) {
      final AudioItem item = intent.getParcelableExtra(EXTRA + "AUDIO_ITEM");
      // A null item resumes whatever is paused.
      if (playbackState == PlaybackState.Paused && (item == null || item.isSameAs(currentItem))) resume();
   }

   private void resume() {
      // Focus is requested before onPrepared raises the volume and starts the player.
      onAudioFocusGained();
      // A paused player is already prepared.
      onPrepared(player);
   }

   private void playCurrent() {
      // A new track starts with no retries counted.
      retryCount = 0;
      // If the playlist has no current item, startPlayback returns and nothing starts.
      setSource(playlist.getCurrentItem());
      restartPlayback();
   }

   void setSource(final AudioItem item) {
      currentItem = item;
      nowPlayingText = item == null ? "" : item.getTitle();
   }

   AudioItem getSource() {
      return currentItem;
   }

   void restartPlayback() {
      stopRequested = false;
      startPlayback();
   }

   /** Prepares the current item; onPrepared starts it. */
   void startPlayback() {
      if (currentItem == null) return;
      // Focus is requested before the old player goes, so it is held when the new one starts.
      onAudioFocusGained();
      releaseStream();
      // Preparing is broadcast before TRACK_CHANGED and the now-playing text.
      setPlaybackState(PlaybackState.Preparing);
      sendBroadcast(new Intent(BROADCAST + "TRACK_CHANGED"));
      onTrackChanged(currentItem.getTitle());
      refreshNowPlaying();
      if (!currentItem.isAsset()) {
         final String cached = cacheBound ? cacheService.getStringValue(currentItem.getUrl()) : null;
         // A cached path is used only when it is non-empty and the file exists; otherwise the
         // item's URL is prepared.
         prepareUrl(cached != null && cached.length() > 0 && new File(cached).exists() ? cached : currentItem.getUrl());
         return;
      }
      String fileName = currentItem.getUrl();
      final String folder = playlist == null ? null : playlist.getFolder();
      // Example: folder "radio" and URL "a.mp3" open the asset "radio/a.mp3"; a null or empty
      // folder opens "a.mp3".
      if (folder != null && !"".equals(folder)) fileName = folder + "/" + fileName;
      try {
         final AssetFileDescriptor afd = getAssets().openFd(fileName);
         createPlayer();
         player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
         // The descriptor can be closed once setDataSource has returned.
         afd.close();
         player.prepareAsync();
      } catch (IOException e) {
         // showError's releaseStream also frees a player created before the failure.
         showError(getString(R.string.error_accessing_audio_file));
      }
   }

   /** Prepares a file path or URL in a new player. */
   void prepareUrl(final String url) {
      try {
         createPlayer();
         player.setDataSource(url);
         // Any source starting with "http", including https, counts as a stream and holds the
         // Wi-Fi lock until releaseStream.
         streaming = url.startsWith("http");
         if (streaming) wifiLock.acquire();
         player.prepareAsync();
      } catch (IOException e) {
         showError(getString(R.string.error_accessing_audio_file));
      }
   }

   private void createPlayer() {
      // Only one player exists at a time; the previous one is released here.
      if (player != null) player.release();
      player = new AudioPlayer();
      player.setAudioStreamType(getSoundType());
      // Keeps the CPU awake during playback; this needs the WAKE_LOCK permission.
      player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
      player.setOnPreparedListener(this);
      player.setOnCompletionListener(this);
      player.setOnErrorListener(this);
   }

   /** Releases the player, the Wi-Fi lock and the foreground notification. */
   void releaseStream() {
      stopForeground(true);
      handler.removeCallbacks(tickTask);
      if (player != null) {
         player.release();
         player = null;
      }
      // The lock is released only when held, so releasing twice does not fail.
      if (wifiLock.isHeld()) wifiLock.release();
      streaming = false;
   }

   @Override
   public void onPrepared(final MediaPlayer mediaPlayer) {
      setPlaybackState(PlaybackState.Playing);
      showNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
      onPlaybackStarted();
      // Only live streams get the delayed info refresh.
      if (currentItem.getTrackType().isLiveStream()) {
         scheduleRefresh(currentItem.getMediaId(), ConnectionType.isOnWifi(this) ? METADATA_DELAY_WIFI : METADATA_DELAY_MOBILE);
      }
   }

   /** Starts the prepared player at the volume the audio focus allows, and the position ticks. */
   void onPlaybackStarted() {
      final float volume = focusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
      player.setVolume(volume, volume);
      // A resumed player that is still playing is not started again.
      if (!player.isPlaying()) player.start();
      // Removing before posting keeps a single tick chain running.
      handler.removeCallbacks(tickTask);
      handler.post(tickTask);
   }

   @Override
   public void onCompletion(final MediaPlayer mediaPlayer) {
      // The hook runs before the playlist advances.
      onCompleted();
      // When moveToNext with AUTOMATIC returns false, the service stops.
      if (playlist != null && playlist.moveToNext(AdvanceReason.AUTOMATIC)) playCurrent();
      else stop();
   }

   @Override
   public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
      // The retry task is only built here; it is not posted by this method.
      if (currentItem != null && currentItem.getTrackType().isLiveStream()) {
         // The stream's server tells whether it is offline; if it is online, the retry below runs.
         retryTask = new Runnable() {
            @Override
            public void run() {
               new RetryCallback(AudioService.this).onRetry(currentItem.getUrl(), fallback == null ? null : fallback.getUrl());
            }
         };
         new RemoteInfoTask(new AudioServiceErrorCallback(this)).execute(currentItem.getUrl());
      } else {
         showError(getString(R.string.error_accessing_audio_file));
      }
      // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
      return true;
   }

   /** Stops and sends the ERROR broadcast with the message. */
   void showError(final String message) {
      // Unlike stop, currentItem and stopRequested are left as they are.
      releaseStream();
      setPlaybackState(PlaybackState.Stopped);
      sendBroadcast(new Intent(BROADCAST + "ERROR").putExtra(EXTRA + "ERROR_MESSAGE", message));
      onError();
   }

   void setPlaybackState(final PlaybackState state) {
      playbackState = state;
      if (playlist != null) playlist.setPlaybackState(state);
      // Every change is broadcast with the state's name and the player type.
      sendBroadcast(new Intent(BROADCAST + "STATE_CHANGED").putExtra(EXTRA + "STATE", state.name())
            .putExtra(EXTRA + "PLAYER_TYPE", getPlayerType()));
   }

   void refreshNowPlaying() {
      sendBroadcast(new Intent(BROADCAST + "NOW_PLAYING_TEXT_CHANGED").putExtra(EXTRA + "NOW_PLAYING_TEXT", nowPlayingText));
   }

   /** Sends the position every second while playing. */
   void tick() {
      // Once the state leaves Playing nothing is reposted, which ends the chain.
      if (playbackState != PlaybackState.Playing || player == null) return;
      final int position = player.getCurrentPosition();
      sendBroadcast(new Intent(BROADCAST + "POSITION_CHANGED").putExtra(EXTRA + "SEEK_POSITION", position));
      onTrackPositionChanged(getTrackTitle(), position);
      handler.postDelayed(tickTask, 1000);
   }

   void showNotification(final String text) {
      final Notification.Builder builder;
      // From API 26 a notification needs a channel; creating the same id again on each call is
      // allowed.
      if (Build.VERSION.SDK_INT >= 26) {
         ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
               new NotificationChannel("playback", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
         builder = new Notification.Builder(this, "playback");
      } else {
         builder = new Notification.Builder(this);
      }
      // Id 1 each time, so a new text replaces the previous notification.
      startForeground(1, builder.setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(true).build());
   }

   /** Takes audio focus if it is not held. */
   void onAudioFocusGained() {
      // Focus is requested only when not already held; a refused request leaves the state
      // unchanged.
      if (focusState != AudioFocusState.Focused && focusHelper != null && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
         focusState = AudioFocusState.Focused;
      }
   }

   @Override
   public void onFocusGained() {
      focusState = AudioFocusState.Focused;
      // A user pause abandons focus, so only a focus-loss pause is resumed here.
      if (playbackState == PlaybackState.Paused) resume();
      else if (player != null && playbackState == PlaybackState.Playing) player.setVolume(1.0f, 1.0f);
   }

   /** Ducks, or pauses keeping the focus request so that the focus coming back resumes. */
   @Override
   public void onFocusLost(final boolean canDuck) {
      focusState = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
      // A loss without ducking pauses but keeps the focus request.
      if (!canDuck) pause(false);
      else if (player != null && playbackState == PlaybackState.Playing) player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
   }

   /** Fetches the live stream's info after the delay, if the item is still the current one. */
   void scheduleRefresh(final String mediaId, final long delayMillis) {
      // Only one refresh is pending at a time.
      handler.removeCallbacks(refreshTask);
      refreshTask = new Runnable() {
         @Override
         public void run() {
            // The captured mediaId lets a refresh for an earlier item do nothing.
            if (currentItem != null && currentItem.getMediaId().equals(mediaId) && playbackState != PlaybackState.Stopped) {
               refreshLookup = new RemoteInfoTask(new AudioServiceStreamCallback(AudioService.this));
               refreshLookup.execute(currentItem.getUrl());
            }
         }
      };
      handler.postDelayed(refreshTask, delayMillis);
   }

   void scheduleRetry(final String mediaId, final long delayMillis) {
      handler.removeCallbacks(retryTask);
      // The task replays the current item's URL after the delay.
      retryTask = new PlayUrlTask(this, currentItem.getUrl());
      handler.postDelayed(retryTask, delayMillis);
   }

   /** Once the retries are used up, the stream counts as offline. */
   void onRetryComplete() {
      // Example: on mobile, a retryCount of 5 shows the offline error; on Wi-Fi, 10 are needed.
      if (retryCount >= (ConnectionType.isOnWifi(this) ? WIFI_MAX_RETRIES : MOBILE_MAX_RETRIES)) {
         showError(getString(R.string.shoutcast_stream_offline));
      }
   }

   void onTrackSwitched() {
      // Restarts the current item unless stop has run since the last restart.
      if (!stopRequested) restartPlayback();
   }

   /**
    * Empty hooks for subclasses, called from startPlayback, tick, stop, pause, onCompletion and
    * showError.
    */
   protected void onTrackChanged(final String title) {
   }

   protected void onTrackPositionChanged(final String title, final long position) {
   }

   protected void onStopped() {
   }

   protected void onPaused() {
   }

   protected void onCompleted() {
   }

   protected void onError() {
   }
}
