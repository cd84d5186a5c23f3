/*
 * Tests the playlist manager service's LOAD, SAVE and EXPAND commands under Robolectric by calling
 * onHandleIntent directly, so each command finishes before the assertions run. Each test then
 * checks the status from readStatus, the static current playlist and, where one is sent, the last
 * broadcast. reset clears both stations' static current playlists before each test, so no test
 * sees a playlist left by another. The feed test stands up a local HTTP server that serves a
 * one-item RSS feed for the expansion to fetch.
 */
package com.mivorio.dev378700.app462095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/**
	 * Package prefix with its trailing dot; actions, broadcasts and extra keys are all built by
	 * appending to it, e.g. P + "Radio93693.PlaylistManager.action.LOAD".
	 */
	private static final String P = "com.mivorio.dev378700.app462095.";
	private static final String EXTRA = P + "PlaylistManager.extra.";
	private static final String FILE = "Radio93693_playlist.json";
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Without this, a playlist set by an earlier test would still be current, and
		// saveWithoutPlaylistIsErrorSaving could save it.
		Radio93693_PlaylistManager.setCurrentPlaylist(null);
		Radio93636_PlaylistManager.setCurrentPlaylist(null);
	}

	private Intent intent(String station, String action, String filename) {
		// For example, intent("Radio93693", "LOAD", FILE) has the action P +
		// "Radio93693.PlaylistManager.action.LOAD". The FILENAME extra is always set, even when it
		// is empty.
		return new Intent(P + station + ".PlaylistManager.action." + action).putExtra(EXTRA + "FILENAME", filename);
	}

	private void run(Intent i) {
		// Always drives Radio93693_PlaylistManager, so the Radio93636 feed test builds its own
		// service.
		Robolectric.buildService(Radio93693_PlaylistManager.class, i).create().get().onHandleIntent(i);
	}

	private Intent lastBroadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Throws if nothing has been broadcast, so call it only after a command that broadcasts.
		return sent.get(sent.size() - 1);
	}

	private static Playlist base(String station) {
		// The name is the station plus a folder derived from its digits: "Radio93693" gives
		// "Radio93693/radio_playlist_462095_378700_93693", the same asset folder StartApp reads
		// its tone from.
		return new PlaylistExpander(RuntimeEnvironment.getApplication()).setName(station + "/radio_playlist_462095_378700_" + station.substring(5))
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setOwner(P + station).build();
	}

	private Intent expand(String station, String filename) {
		// Resource ids are looked up by name per station; getIdentifier returns 0 when no such
		// array exists.
		return intent(station, "EXPAND", filename).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true)
				.putExtra(EXTRA + "FILES_RES_ID", app.getResources().getIdentifier(station + "_track_files", "array", app.getPackageName()))
				.putExtra(EXTRA + "TITLES_RES_ID", app.getResources().getIdentifier(station + "_track_titles", "array", app.getPackageName()))
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", app.getResources().getIdentifier(station + "_track_descriptions", "array", app.getPackageName()))
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", app.getResources().getIdentifier(station + "_track_types", "array", app.getPackageName()));
	}

	@Test
	public void loadOfMissingFileIsNotFound() {
		// Removes any file an earlier test saved; otherwise LOAD would find it and report FRESH.
		app.deleteFile(FILE);
		run(intent("Radio93693", "LOAD", FILE));
		assertEquals(PlaylistStatus.NOT_FOUND, Radio93693_PlaylistManager.readStatus(app));
		assertEquals(P + "Radio93693.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
		// The STATUS extra carries the enum constant's name as a string.
		assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void expandSavesAndLaterLoadIsFreshWithSameTracks() {
		Radio93693_PlaylistManager.setCurrentPlaylist(base("Radio93693"));
		run(expand("Radio93693", FILE));
		assertEquals(PlaylistStatus.SAVED, Radio93693_PlaylistManager.readStatus(app));
		Playlist expanded = Radio93693_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, expanded.size());
		assertTrue(expanded.getItem(0).getTrackType().isLiveStream());
		assertTrue(expanded.getItem(2).isAsset());

		// Clearing the playlist makes the LOAD below rebuild it from the saved file rather than
		// keep the expanded one in memory.
		Radio93693_PlaylistManager.setCurrentPlaylist(null);
		run(intent("Radio93693", "LOAD", FILE));
		assertEquals(PlaylistStatus.FRESH, Radio93693_PlaylistManager.readStatus(app));
		Playlist loaded = Radio93693_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.matches(expanded));
		assertEquals(expanded.size(), loaded.size());
		for (int i = 0; i < loaded.size(); i++) {
			assertTrue(loaded.getItem(i).isSameAs(expanded.getItem(i)));
			assertEquals(expanded.getItem(i).getTitle(), loaded.getItem(i).getTitle());
		}
	}

	@Test
	public void oldFileIsStale() throws Exception {
		Radio93693_PlaylistManager.setCurrentPlaylist(base("Radio93693"));
		run(intent("Radio93693", "SAVE", FILE));
		assertEquals(PlaylistStatus.SAVED, Radio93693_PlaylistManager.readStatus(app));
		// Waits 20 ms so the file is older than the 10 ms maximum age passed below.
		Thread.sleep(20);
		run(intent("Radio93693", "LOAD", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
		assertEquals(PlaylistStatus.STALE, Radio93693_PlaylistManager.readStatus(app));
	}

	@Test
	public void emptyFilenameIsErrorLoading() {
		// An empty filename is expected to give the ERROR broadcast, not the PLAYLIST_NOT_LOADED
		// one a missing file gets.
		run(intent("Radio93693", "LOAD", ""));
		assertEquals(PlaylistStatus.ERROR_LOADING, Radio93693_PlaylistManager.readStatus(app));
		assertEquals(P + "Radio93693.PlaylistManager.broadcast.ERROR", lastBroadcast().getAction());
	}

	@Test
	public void corruptFileIsErrorLoading() throws Exception {
		try (OutputStream out = app.openFileOutput(FILE, 0)) {
			// Writes truncated JSON so that parsing fails, and no playlist should then be set.
			out.write("{\"tracks\":".getBytes());
		}
		run(intent("Radio93693", "LOAD", FILE));
		assertEquals(PlaylistStatus.ERROR_LOADING, Radio93693_PlaylistManager.readStatus(app));
		assertNull(Radio93693_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void saveWithoutPlaylistIsErrorSaving() {
		// reset left no current playlist, so there is nothing to save.
		run(intent("Radio93693", "SAVE", FILE));
		assertEquals(PlaylistStatus.ERROR_SAVING, Radio93693_PlaylistManager.readStatus(app));
	}

	@Test
	public void feedEntryExpandsIntoItsEpisodes() throws Exception {
		// Port 8765 is fixed and must be free; StartApp serves on the same address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
		server.createContext("/feed.xml", x -> {
			byte[] b = ("<rss><channel><title>Feed</title><item><title>Episode 1</title><description>First</description>"
					+ "<enclosure url=\"http://127.0.0.1:8765/e1.wav\" type=\"audio/wav\"/></item></channel></rss>").getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		server.start();
		try {
			// With an empty filename the expected status is EXPANDED rather than SAVED, even
			// though SAVE_AFTER_EXPANDING is set.
			Intent i = expand("Radio93636", "");
			Radio93636_PlaylistManager.setCurrentPlaylist(base("Radio93636"));
			Robolectric.buildService(Radio93636_PlaylistManager.class, i).create().get().onHandleIntent(i);
		} finally {
			// Stopped in finally so the port is released even if handling throws. Stopping happens
			// before the assertions, which only read state the call has already set.
			server.stop(0);
		}
		assertEquals(PlaylistStatus.EXPANDED, Radio93636_PlaylistManager.readStatus(app));
		Playlist p = Radio93636_PlaylistManager.getCurrentPlaylist();
		assertEquals(3, p.size());
		// The feed's single episode becomes the third item, taking its URL from the enclosure and
		// its title from the item.
		assertEquals("http://127.0.0.1:8765/e1.wav", p.getItem(2).getUrl());
		assertEquals("Episode 1", p.getItem(2).getTitle());
	}
}
