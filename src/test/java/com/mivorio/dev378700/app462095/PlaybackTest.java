/*
 * Robolectric tests of AudioService playback through its intent actions, with MediaPlayer replaced
 * by Robolectric's ShadowMediaPlayer. setUp makes every data source report a 60000 ms duration
 * with no preparation delay. It also binds a real AudioCacheService so the playback service can
 * reach it, and gives the service a three-track playlist. Each test sends actions through
 * onStartCommand, idles the main looper, and checks state, broadcasts and the shadow player;
 * live-stream tests add a local HTTP status server. Further tests cover SoundboardService,
 * PlaylistAdapter rows, asset playback and TimeFormatter.
 */
package com.mivorio.dev378700.app462095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import android.view.View;
import android.widget.TextView;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
   static final String ACTION = "com.mivorio.dev378700.app462095.audio.action.";
   static final String EXTRA = "com.mivorio.dev378700.app462095.extra.";
   Application app;
   AudioService service;
   Playlist playlist;
   HttpServer server;
   final AtomicInteger statusRequests = new AtomicInteger();

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      // MediaInfo(duration, preparationDelay): 60000 ms long and prepared at once, so Preparing
      // becomes Playing within a single idle.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
      final AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
      // Any bindService for AudioCacheService gets this instance's binder.
      shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioCacheService.class), cache.onBind(null));
      service = Robolectric.buildService(AudioService.class).create().get();
      playlist = playlist(3);
      service.setPlaylist(playlist);
      service.refreshPlaylist();
   }

   @After
   public void stopServer() {
      if (server != null) server.stop(0);
   }

   /** A live stream whose SHOUTcast server on this machine reports it online or offline; no server when online is null. */
   void playLiveStream(final Boolean online) throws IOException {
      int port;
      // Binding port 0 and closing the socket finds a free port; when online is null nothing
      // listens on it, so any status request fails.
      try (ServerSocket free = new ServerSocket(0)) { port = free.getLocalPort(); }
      if (online != null) {
         server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
         server.createContext("/7.html", x -> {
            statusRequests.incrementAndGet();
            // The two bodies differ only in the second comma-separated value, 1 when online and 0
            // when offline.
            final byte[] b = ("<body>3," + (online ? 1 : 0) + ",5,100,3,128,Song</body>").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
         });
         server.start();
      }
      // An hour-long duration for the stream entry.
      ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
      // The stream URL, "/;stream" on the chosen port, shares host and port with the /7.html
      // status page.
      service.setPlaylist(new Playlist("Radio1/live", "", "Radio1/live", "Radio1", new ArrayList<AudioItem>(Arrays.asList(
            new AudioItem("http://127.0.0.1:" + port + "/;stream", "Live", "", "stream")))));
      send(service, service.getPlayAction(), 0);
   }

   /** Runs the main looper until the service's status lookup has come back. */
   void await(final java.util.function.BooleanSupplier done) {
      // Gives up after 5 s without failing, so the assertions that follow report the timeout;
      // Thread.yield lets the HTTP and background threads run between idles.
      for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.yield()) {
         shadowOf(Looper.getMainLooper()).idle();
      }
   }

   static Playlist playlist(final int size) {
      final List<AudioItem> items = new ArrayList<AudioItem>();
      // Example: playlist(3) gives "Track 0" to "Track 2" at t0.mp3 to t2.mp3, all of type "url".
      for (int i = 0; i < size; i++) items.add(new AudioItem("http://127.0.0.1/t" + i + ".mp3", "Track " + i, "", "url"));
      return new Playlist("Radio1/list", "List", "Radio1/list", "Radio1", items);
   }

   void send(final AudioService svc, final String action, final int index) {
      final Intent intent = new Intent(action);
      // A negative index leaves TRACK_INDEX out, which is how pause, next, previous and stop are
      // sent.
      if (index >= 0) intent.putExtra(EXTRA + "TRACK_INDEX", index);
      svc.onStartCommand(intent, 0, 1);
      // Idling runs whatever the command posted to the main looper before the test inspects state.
      shadowOf(Looper.getMainLooper()).idle();
   }

   List<String> broadcasts(final String name, final String extra) {
      final List<String> out = new ArrayList<String>();
      for (Intent i : shadowOf(app).getBroadcastIntents()) {
         // Matches by suffix, so any action prefix works; values come out in send order.
         if (i.getAction().endsWith("broadcast." + name)) out.add(i.getStringExtra(EXTRA + extra));
      }
      // Clearing means the next call sees only broadcasts sent after this one.
      shadowOf(app).clearBroadcastIntents();
      return out;
   }

   @Test
   public void playsChosenTrackPreparingThenPlaying() {
      send(service, service.getPlayAction(), 1);
      assertEquals(Arrays.asList("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
      assertEquals("Track 1", service.getNowPlayingText());
      assertEquals(1, playlist.getCurrentIndex());
      assertEquals(DataSource.toDataSource("http://127.0.0.1/t1.mp3"), shadowOf(service.player).getDataSource());
      assertTrue(shadowOf(service.player).isReallyPlaying());
   }

   @Test
   public void pauseResumeNextPreviousStop() {
      send(service, service.getPlayAction(), 0);
      send(service, service.getPauseAction(), -1);
      assertEquals(PlaybackState.Paused, service.getState());
      assertFalse(shadowOf(service.player).isReallyPlaying());
      broadcasts("STATE_CHANGED", "STATE");
      // Play on a paused track resumes it: only Playing is broadcast, with no new Preparing.
      send(service, service.getPlayAction(), 0);
      assertEquals(Arrays.asList("Playing"), broadcasts("STATE_CHANGED", "STATE"));
      // Trace: from Track 0, next gives Track 1, previous gives Track 0, and a second previous
      // wraps to Track 2.
      send(service, service.getNextAction(), -1);
      assertEquals("Track 1", service.getCurrentItem().getTitle());
      send(service, service.getPreviousAction(), -1);
      send(service, service.getPreviousAction(), -1);
      assertEquals("Track 2", service.getCurrentItem().getTitle());
      assertTrue(service.isPlaying());
      send(service, service.getStopAction(), -1);
      assertEquals(PlaybackState.Stopped, service.getState());
      // Stop releases the player and forgets the current track.
      assertNull(service.player);
      assertFalse(service.hasCurrentTrack());
   }

   @Test
   public void listTapWithoutAutoResumeRestartsPausedTrack() {
      send(service, service.getPlayAction(), 0);
      send(service, service.getPauseAction(), -1);
      broadcasts("STATE_CHANGED", "STATE");
      // With auto-resume off, playing the paused track starts it again from Preparing.
      service.setAutoResume(false);
      send(service, service.getPlayAction(), 0);
      assertEquals(Arrays.asList("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
   }

   void complete() {
      // Fires the player's completion listener as if the track had ended.
      shadowOf(service.player).invokeCompletionListener();
      shadowOf(Looper.getMainLooper()).idle();
   }

   @Test
   public void repeatModesOnCompletion() {
      send(service, service.getPlayAction(), 2);
      // Default repeat mode: completing the last track, index 2, stops playback.
      complete();
      assertEquals(PlaybackState.Stopped, service.getState());

      service.setRepeatMode(RepeatMode.ONE_TRACK);
      send(service, service.getPlayAction(), 1);
      // ONE_TRACK replays index 1 and keeps playing.
      complete();
      assertEquals(1, playlist.getCurrentIndex());
      assertEquals(PlaybackState.Playing, service.getState());

      service.setRepeatMode(RepeatMode.ALL_TRACKS);
      send(service, service.getPlayAction(), 2);
      // ALL_TRACKS wraps from index 2 to Track 0.
      complete();
      assertEquals("Track 0", service.getCurrentItem().getTitle());

      service.setRepeatMode(RepeatMode.OFF);
      // OFF on a track that is not the last still advances, here from Track 0 to Track 1.
      complete();
      assertEquals("Track 1", service.getCurrentItem().getTitle());
   }

   @Test
   public void shuffleNextPicksAnotherTrack() {
      service.setPlaylistMode(PlaylistMode.SHUFFLE);
      send(service, service.getPlayAction(), 1);
      // Five steps in a row, each of which must land on an item that isSameAs does not match with
      // the one before.
      for (int i = 0; i < 5; i++) {
         final AudioItem before = service.getCurrentItem();
         send(service, service.getNextAction(), -1);
         assertFalse(before.isSameAs(service.getCurrentItem()));
      }
   }

   @Test
   public void failingDataSourceSendsError() {
      // Makes setting this data source throw IOException("gone").
      ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/t0.mp3"), new IOException("gone"));
      send(service, service.getPlayAction(), 0);
      // Exactly one ERROR broadcast, carrying the generic access message, and playback ends
      // stopped.
      assertEquals(Arrays.asList(app.getString(R.string.error_accessing_audio_file)), broadcasts("ERROR", "ERROR_MESSAGE"));
      assertEquals(PlaybackState.Stopped, service.getState());
   }

   @Test
   public void liveStreamErrorAsksItsServer() throws IOException {
      final String offline = app.getString(R.string.shoutcast_stream_offline);
      playLiveStream(false);
      // Drops broadcasts from starting the stream so only the error's message is checked.
      broadcasts("ERROR", "ERROR_MESSAGE");
      // A player error on a live stream makes the service query the stream's status page.
      shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      await(() -> service.getState() == PlaybackState.Stopped);
      // An offline status turns the error into shoutcast_stream_offline.
      assertEquals(Arrays.asList(offline), broadcasts("ERROR", "ERROR_MESSAGE"));
      // Stopped here; the second case runs with no server at all.
      server.stop(0);

      playLiveStream(null);
      shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      await(() -> service.getState() == PlaybackState.Stopped);
      // With no status page to ask, the generic access error is sent.
      assertEquals(Arrays.asList(app.getString(R.string.error_accessing_audio_file)), broadcasts("ERROR", "ERROR_MESSAGE"));
   }

   @Test
   public void liveStreamOnlineAfterErrorIsRetriedAndPlays() throws IOException {
      playLiveStream(true);
      shadowOf(service.player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
      // Waits until the status page was asked, a retry is scheduled and the state is back to
      // Playing.
      await(() -> statusRequests.get() > 0 && service.retryTask != null && service.getState() == PlaybackState.Playing);
      // Advances the clock by MOBILE_MAX_DELAY; afterwards the stream must still be playing with
      // no error sent.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.MOBILE_MAX_DELAY));
      assertEquals(PlaybackState.Playing, service.getState());
      assertTrue(shadowOf(service.player).isReallyPlaying());
      assertTrue(broadcasts("ERROR", "ERROR_MESSAGE").isEmpty());
   }

   @Test
   public void playingLiveStreamStatusIsFetchedUntilStopped() throws IOException {
      playLiveStream(true);
      // After one METADATA_DELAY_MOBILE the first status request goes out; the await also waits
      // for refreshLookup to finish before the clock moves again.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.METADATA_DELAY_MOBILE));
      await(() -> statusRequests.get() == 1 && service.refreshLookup.getStatus() == android.os.AsyncTask.Status.FINISHED);
      // A second delay brings a second request, so lookups repeat while playing.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.METADATA_DELAY_MOBILE));
      await(() -> statusRequests.get() == 2);
      assertEquals(2, statusRequests.get());
      send(service, service.getStopAction(), -1);
      // After stop, one more delay brings no third request.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.METADATA_DELAY_MOBILE));
      assertEquals(2, statusRequests.get());
   }

   @Test
   public void focusLossPausesAndGainResumes() {
      send(service, service.getPlayAction(), 0);
      // A can-duck loss keeps playing, a transient loss pauses, and a gain resumes.
      service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
      assertEquals(PlaybackState.Playing, service.getState());
      service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
      assertEquals(PlaybackState.Paused, service.getState());
      assertFalse(shadowOf(service.player).isReallyPlaying());
      service.focusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
      assertEquals(PlaybackState.Playing, service.getState());
      assertTrue(shadowOf(service.player).isReallyPlaying());
   }

   @Test
   public void playIfPausedResumesTheSameItemOnly() {
      send(service, service.getPlayAction(), 0);
      send(service, ACTION + "PAUSE_IF_PLAYING", -1);
      final Intent other = new Intent(ACTION + "PLAY_IF_PAUSED").putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(1));
      // Sent without idling: a different item leaves the paused track paused, while the same item
      // resumes it.
      service.onStartCommand(other, 0, 1);
      assertEquals(PlaybackState.Paused, service.getState());
      service.onStartCommand(new Intent(ACTION + "PLAY_IF_PAUSED").putExtra(EXTRA + "AUDIO_ITEM", playlist.getItem(0)), 0, 1);
      assertEquals(PlaybackState.Playing, service.getState());
   }

   @Test
   public void soundboardPlaysThroughBaseClass() {
      final SoundboardService board = Robolectric.buildService(SoundboardService.class).create().get();
      board.setPlaylist(playlist);
      // SoundboardService answers its own action prefix and plays index 2 through the same
      // base-class path.
      send(board, "com.mivorio.dev378700.app462095.soundboard.action.PLAY", 2);
      assertEquals(Arrays.asList("Preparing", "Playing"), broadcasts("STATE_CHANGED", "STATE"));
      assertTrue(shadowOf(board.player).isReallyPlaying());
   }

   @Test
   public void adoptedPlaylistMarksTrackPlaying() {
      send(service, service.getPlayAction(), 2);
      final Playlist reopened = playlist(3);
      // A freshly built playlist with the same folder and items matches the service's current one.
      assertTrue(reopened.matches(service.getPlaylist()));
      service.setPlaylist(reopened);
      service.refreshPlaylist();
      // Adopting it carries over the playing position, index 2.
      assertEquals(2, reopened.getCurrentIndex());
   }

   @Test
   public void adapterBindsStationRows() {
      final android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
      playlist.setCurrentIndex(1);
      final PlaylistAdapter adapter = new PlaylistAdapter(activity, playlist, R.layout.audio_list_row_radio93693);
      final View row = adapter.getView(1, null, null);
      assertEquals("Track 1", ((TextView) row.findViewById(R.id.row_title)).getText().toString());
      // The title is bound, and the description view is hidden for these items.
      assertEquals(View.GONE, row.findViewById(R.id.row_description).getVisibility());
   }

   @Test
   public void playsAssetFromPlaylistFolder() {
      final String folder = "Radio93693/radio_playlist_462095_378700_93693";
      // Asset tracks are looked up under the playlist folder; tone.wav plays from there and
      // none.wav fails.
      service.setPlaylist(new Playlist(folder, "", folder, "Radio93693",
            new ArrayList<AudioItem>(Arrays.asList(new AudioItem("tone.wav", "Tone", "", "asset"), new AudioItem("none.wav", "None", "", "asset")))));
      send(service, service.getPlayAction(), 0);
      assertEquals(PlaybackState.Playing, service.getState());
      // An asset is played locally, not as a stream.
      assertFalse(service.isStreaming());
      send(service, service.getNextAction(), -1);
      assertEquals(Arrays.asList(app.getString(R.string.error_accessing_audio_file)), broadcasts("ERROR", "ERROR_MESSAGE"));
   }

   @Test
   public void timeFormatterShowsHoursFromOneHour() {
      // Trace: 125000 ms is 125 s, so 0 h, 2 min, 5 s gives "2:05"; 3601000 ms is 3601 s, so 1 h,
      // 0 min, 1 s gives "1:00:01".
      assertEquals("2:05", TimeFormatter.format(125000));
      assertEquals("1:00:01", TimeFormatter.format(3601000));
   }
}
