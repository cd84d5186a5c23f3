/*
 * Robolectric tests that open station activities and check their lists, dialogs, mode toggles and
 * playback through AudioService. setUp registers real AudioCacheService and AudioService instances
 * with the shadow application, so each bindService receives their binders, and makes
 * ShadowMediaPlayer treat any source as 60 s long. Started services are not run by Robolectric, so
 * runAudioCommands and runManager take the started intents and deliver them by hand, idling the
 * main looper after each. Assertions then read the bound service's state or the activity's views.
 */
package com.mivorio.dev378700.app462095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.app.Dialog;
import android.app.IntentService;
import java.lang.reflect.Method;
import java.time.Duration;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A station as the dashboard opens it: its list, its playback through AudioService and its receivers. */
@RunWith(RobolectricTestRunner.class)
public class StationTest {
    Application app;
    AudioService audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every source is 60000 ms long with a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Registered before AudioService is created, because its onCreate binds to the cache
        // service.
        bind(Robolectric.buildService(AudioCacheService.class).create().get());
        audio = Robolectric.buildService(AudioService.class).create().get();
        bind(audio);
    }

    void bind(Service service) {
        // Any later bindService for this component gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, service.getClass()), service.onBind(null));
    }

    /** The host's part: runs what the station started on the bound AudioService. */
    void runAudioCommands() {
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // Intents for other services are dropped.
            if (i.getComponent().getClassName().equals(AudioService.class.getName())) audio.onStartCommand(i, 0, 1);
            // Idling runs what the command posted, such as preparation callbacks and ticks.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void stationListsItsTracksAndPlaysTheTappedOne() {
        Radio93693 station = Robolectric.buildActivity(Radio93693.class).setup().get();
        ListView list = station.getListView();
        String[] titles = app.getResources().getStringArray(R.array.Radio93693_track_titles);
        assertEquals(titles.length, list.getAdapter().getCount());

        // Taps row 2, with position and id both 2.
        list.performItemClick(null, 2, 2);
        runAudioCommands();
        assertEquals(PlaybackState.Playing, audio.getState());
        assertTrue(audio.getPlaylist().matches(station.playlist));
        assertEquals(titles[2], audio.getCurrentItem().getTitle());
        TextView title = (TextView) station.findViewById(R.id.track_title);
        assertNotNull(title);
        assertEquals(audio.getNowPlayingText(), title.getText().toString());
    }

    @Test
    public void reopeningAPlayingStationKeepsItsTrack() {
        ActivityController<Radio93648> first = Robolectric.buildActivity(Radio93648.class).setup();
        first.get().getListView().performItemClick(null, 1, 1);
        runAudioCommands();
        // Tears down the first activity while the service keeps playing; the second one must
        // rejoin its track.
        first.pause().stop().destroy();
        Robolectric.buildActivity(Radio93648.class).setup();
        runAudioCommands();
        assertEquals(1, audio.getPlaylist().getCurrentIndex());
        assertEquals(PlaybackState.Playing, audio.getState());
    }

    @Test
    public void playAfterPauseContinuesTheTrack() {
        Radio93708 station = Robolectric.buildActivity(Radio93708.class).setup().get();
        station.getListView().performItemClick(null, 1, 1);
        runAudioCommands();
        // Advances the clock 5 s, so the shadow player's position reaches about 5000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        station.onClick(station.findViewById(R.id.pause));
        runAudioCommands();
        station.onClick(station.findViewById(R.id.play));
        runAudioCommands();
        assertEquals(PlaybackState.Playing, audio.getState());
        // A restart would put the position back near 0, so at least 5000 proves the track
        // continued.
        assertTrue(audio.getPosition() >= 5000);
    }

    /** Long press on a row, then Track info (group 6): the dialog that opens. */
    Dialog trackInfo(Activity station, int row) {
        // The row is passed as the item id.
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(6);
        station.onContextItemSelected(item);
        Dialog dialog = null;
        // Polls for up to 4 s of wall time, idling the main looper, until a dialog with a title
        // view appears, because the info may load in the background.
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.yield()) {
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.findViewById(R.id.title_text) != null) break;
        }
        return dialog;
    }

    void assertTrackInfo(String title, String description, Dialog dialog) {
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(description, ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void trackInfoOfAnAssetRowShowsItsTitleAndDescription() {
        Dialog dialog = trackInfo(Robolectric.buildActivity(Radio93693.class).setup().get(), 2);
        String[] titles = app.getResources().getStringArray(R.array.Radio93693_track_titles);
        String[] descriptions = app.getResources().getStringArray(R.array.Radio93693_track_descriptions);
        assertTrackInfo(titles[2], descriptions[2], dialog);
    }

    /** Radio93676's AudioInfoCallback fills the description from item.getImage(). */
    @Test
    public void trackInfoReadingTheImageShowsTheRowsDescription() {
        assertTrackInfo("Tone", "A short test tone", trackInfo(Robolectric.buildActivity(Radio93676.class).setup().get(), 1));
    }

    @Test
    public void radio93641TrackInfoShowsTheAskedRow() {
        assertTrackInfo("Tone", "A short test tone", trackInfo(Robolectric.buildActivity(Radio93641.class).setup().get(), 1));
    }

    /** The screen turns while an asset row's tags load, and the recreated station waits for its manager's playlist. */
    @Test
    public void trackInfoOfAnAssetSurvivesRotationBeforeThePlaylistIsBack() {
        // Tasks handed to the executor never run, so the lookup stays unfinished.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the tag lookup is still running
        ActivityController<Radio93693> controller = Robolectric.buildActivity(Radio93693.class).setup();
        RoboMenuItem item = new RoboMenuItem(2);
        item.setGroupId(6);
        controller.get().onContextItemSelected(item);
        // Its manager is still loading the playlist when the screen turns.
        app.getSharedPreferences("com.mivorio.dev378700.app462095.Radio93693.PlaylistManager", 0).edit().putString("STATUS", "LOADING").commit();
        controller.recreate();
        // Dialog id 3 is the one the recreated activity must prepare without its playlist.
        controller.get().showDialog(3); // the host's part: Android restores the open dialog and prepares it again
        shadowOf(Looper.getMainLooper()).idle();
        assertTrackInfo("Tone (offline)", "The test tone in the app", ShadowDialog.getLatestDialog());
    }

    /** The host's part: runs the intents the station started on its playlist manager. */
    void runManager(Class<? extends IntentService> manager) throws Exception {
        Method handle = manager.getDeclaredMethod("onHandleIntent", Intent.class);
        // onHandleIntent is protected, so it is called through reflection.
        handle.setAccessible(true);
        Intent i;
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            // A new service instance handles each intent, as IntentService would.
            if (i.getComponent().getClassName().equals(manager.getName())) handle.invoke(Robolectric.buildService(manager, i).create().get(), i);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void stationsShowThePlaylistTheirManagerExpanded() throws Exception {
        Radio93677 a = Robolectric.buildActivity(Radio93677.class).setup().get();
        a.expandPlaylist();
        runManager(Radio93677_PlaylistManager.class);
        // assertSame checks that the list shows the manager's own item object, not a copy.
        assertSame(Radio93677_PlaylistManager.getCurrentPlaylist().getItem(1), a.getListView().getAdapter().getItem(1));
        Radio93680 b = Robolectric.buildActivity(Radio93680.class).setup().get();
        b.expandPlaylist();
        runManager(Radio93680_PlaylistManager.class);
        assertSame(Radio93680_PlaylistManager.getCurrentPlaylist().getItem(1), b.getListView().getAdapter().getItem(1));
    }

    @Test
    public void stationWithAFeedExpandsItsPlaylistThroughItsManager() throws Exception {
        // A local server on port 8765 serves a feed with one episode; stopping it in finally frees
        // the port for other tests.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/feed.xml", x -> {
            byte[] b = ("<rss><channel><item><title>Episode 1</title><enclosure url=\"http://127.0.0.1:8765/e1.wav\" type=\"audio/wav\"/>"
                    + "</item></channel></rss>").getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        server.start();
        try {
            Radio93636 station = Robolectric.buildActivity(Radio93636.class).setup().get();
            runManager(Radio93636_PlaylistManager.class);
            ListView list = station.getListView();
            // Three rows are expected, with the feed's episode at position 2.
            assertEquals(3, list.getAdapter().getCount());
            assertEquals("Episode 1", ((AudioItem) list.getAdapter().getItem(2)).getTitle());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void shuffleBoxTurnsShuffleOnThenOff() {
        Radio93693 station = Robolectric.buildActivity(Radio93693.class).setup().get();
        // Each click on the box toggles between SHUFFLE and SEQUENTIAL.
        station.onClick(station.findViewById(R.id.indicator_shuffle_box));
        assertEquals(PlaylistMode.SHUFFLE, station.playlist.getPlaylistMode());
        station.onClick(station.findViewById(R.id.indicator_shuffle_box));
        assertEquals(PlaylistMode.SEQUENTIAL, station.playlist.getPlaylistMode());
    }

    @Test
    public void repeatBoxCyclesOneTrackAllTracksOff() {
        Radio93682 station = Robolectric.buildActivity(Radio93682.class).setup().get();
        // Each click moves OFF to ONE_TRACK, then ALL_TRACKS, then back to OFF.
        station.onClick(station.findViewById(R.id.indicator_repeat_box));
        assertEquals(RepeatMode.ONE_TRACK, station.playlist.repeatMode);
        station.onClick(station.findViewById(R.id.indicator_repeat_box));
        assertEquals(RepeatMode.ALL_TRACKS, station.playlist.repeatMode);
        station.onClick(station.findViewById(R.id.indicator_repeat_box));
        assertEquals(RepeatMode.OFF, station.playlist.repeatMode);
    }
}
