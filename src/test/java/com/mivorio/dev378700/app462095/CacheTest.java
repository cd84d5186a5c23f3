/*
 * Robolectric tests of AudioCacheService and its worker services, plus SetRingtoneService, against
 * an HttpServer on 127.0.0.1. Each test sends a command intent to the cache service and takes the
 * worker intent that service starts. It runs the worker's onHandleIntent directly on the test
 * thread, then idles the main looper and reads the newest matching broadcast. Covered cases are
 * download, repeat download and delete, refused type and HTTP error, save then load, load of an
 * unsaved file, and copying an asset into the media provider as a default sound.
 */
package com.mivorio.dev378700.app462095;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * X prefixes extra keys and A prefixes the cache service's action and broadcast names; cmd()
     * and sent() build full names from them.
     */
    static final String X = "com.mivorio.dev378700.app462095.extra.", A = "com.mivorio.dev378700.app462095.AudioCache.";
    /**
     * Every response carries these 100000 bytes, so a downloaded file can be compared byte for
     * byte.
     */
    static final byte[] BODY = new byte[100000];
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port; url() reads it back from the server address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            // Example: "/a.mp3" gets audio/mpeg with 200, "/page" gets text/html with 200, and
            // "/gone.mp3" gets audio/mpeg with 404; every response still sends the full body.
            ex.getResponseHeaders().add("Content-Type", p.endsWith(".mp3") ? "audio/mpeg" : "text/html; charset=utf-8");
            ex.sendResponseHeaders(p.startsWith("/gone") ? 404 : 200, BODY.length);
            ex.getResponseBody().write(BODY);
            ex.close();
        });
        server.start();
    }

    @After public void stop() { server.stop(0); }

    private String url(String path) { return "http://127.0.0.1:" + server.getAddress().getPort() + path; }

    private static Intent cmd(String action, String uri) {
        // The same string goes into both FROM_URI and FILENAME; save and load commands pass a file
        // name such as t_cache.dat here.
        return new Intent(A + "action." + action).putExtra(X + "FROM_URI", uri).putExtra(X + "FILENAME", uri);
    }

    private Intent started(Class<?> cls) {
        // Pops the oldest queued started-service intent and asserts which class it targets.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return i;
    }

    private Intent sent(String action) {
        // Idling first runs work posted to the main looper; the list is then scanned from the
        // newest, and null means nothing matched.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) if (action.equals(all.get(i).getAction())) return all.get(i);
        return null;
    }

    private ServiceController<AudioCacheService> download(String uri) {
        // Started with startId 1; the downloader then runs synchronously, so the download has
        // finished or failed when this returns.
        ServiceController<AudioCacheService> c = Robolectric.buildService(AudioCacheService.class, cmd("DOWNLOAD", uri)).create().startCommand(0, 1);
        Intent dl = started(FileDownloader.class);
        Robolectric.buildService(FileDownloader.class, dl).create().get().onHandleIntent(dl);
        return c;
    }

    @Test public void downloadIsCachedThenDeleted() throws Exception {
        String uri = url("/a.mp3");
        ServiceController<AudioCacheService> c = download(uri);
        // The DOWNLOADED broadcast names the cached file in TO_PATH.
        File f = new File(sent(A + "broadcast.DOWNLOADED").getStringExtra(X + "TO_PATH"));
        assertArrayEquals(BODY, Files.readAllBytes(f.toPath()));
        assertTrue(c.get().getItem(uri).isCached());

        // A second download of the same URI answers ALREADY_IN_CACHE with the same path and starts
        // no downloader.
        c.withIntent(cmd("DOWNLOAD", uri)).startCommand(0, 2);
        assertEquals(f.getPath(), sent(A + "broadcast.ALREADY_IN_CACHE").getStringExtra(X + "TO_PATH"));
        assertNull(shadowOf(app).getNextStartedService());

        c.withIntent(cmd("DELETE", uri)).startCommand(0, 3);
        // Deletion finishes off the test thread, so this polls up to 500 times at 10 ms, about 5
        // s, idling the looper on each try.
        for (int i = 0; i < 500 && sent(A + "broadcast.DELETED") == null; i++) Thread.sleep(10);
        assertFalse(f.exists());
        assertFalse(c.get().getItem(uri).isCached());
    }

    @Test public void refusedContentTypeAndHttpErrorLeaveNoFile() {
        for (String path : new String[] { "/page", "/gone.mp3" }) {
            String uri = url(path);
            ServiceController<AudioCacheService> c = download(uri);
            assertNotNull(sent(A + "broadcast.ERROR"));
            assertEquals(CacheState.ERROR, c.get().getItem(uri).getState());
            // The path stored for the URI must not exist after either failure.
            assertFalse(new File(c.get().getStringValue(uri)).exists());
            // Cleared so the second path's ERROR cannot be matched by the first one's broadcast.
            shadowOf(app).clearBroadcastIntents();
        }
    }

    @Test public void saveThenLoadGivesSameEntries() {
        ServiceController<AudioCacheService> c = Robolectric.buildService(AudioCacheService.class).create();
        // u1 gets a state, the cached flag and a path; u2 gets only a state, so its flag should
        // come back false.
        c.get().putItem("u1", CacheState.READY);
        c.get().putBoolean("u1", true);
        c.get().putString("u1", "/x/u1.mp3");
        c.get().putItem("u2", CacheState.QUEUED);
        c.withIntent(cmd("SAVE_CACHE", "t_cache.dat")).startCommand(0, 1);
        Intent save = started(AudioCacheSaver.class);
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        assertNotNull(sent(A + "broadcast.SAVED"));
        // Destroying this instance means the loaded values can only come from the saved file.
        c.destroy();

        ServiceController<AudioCacheService> d = Robolectric.buildService(AudioCacheService.class, cmd("LOAD_CACHE", "t_cache.dat")).create().startCommand(0, 1);
        Intent load = started(AudioCacheLoader.class);
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        assertNotNull(sent(A + "broadcast.LOADED"));
        CacheItem u1 = d.get().getItem("u1");
        assertEquals(CacheState.READY, u1.getState());
        assertTrue(u1.isCached());
        assertEquals("/x/u1.mp3", d.get().getStringValue("u1"));
        assertEquals(CacheState.QUEUED, d.get().getItem("u2").getState());
        assertFalse(d.get().getItem("u2").isCached());
    }

    @Test public void loadOfUnsavedFileGivesEmptyCache() {
        ServiceController<AudioCacheService> c = Robolectric.buildService(AudioCacheService.class, cmd("LOAD_CACHE", "none_cache.dat")).create().startCommand(0, 1);
        // Put after the load command but before the loader runs; its absence afterwards shows
        // loading replaces entries instead of merging them.
        c.get().putItem("u1", CacheState.READY);
        Intent load = started(AudioCacheLoader.class);
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        assertNotNull(sent(A + "broadcast.LOADED"));
        assertFalse(c.get().hasKey("u1"));
    }

    /** Stands in for the system media provider: every insert is row 7. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Always row 7, the same URI that setRingtone registers an output stream for.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, 7); }
        @Override public String getType(Uri uri) { return "audio/x-wav"; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
    }

    private static final String RS = "com.mivorio.dev378700.app462095.SetRingtoneService.", FOLDER = "Radio93693/radio_playlist_462095_378700_93693";

    private final ByteArrayOutputStream copied = new ByteArrayOutputStream();

    private void setRingtone(String asset, int type) {
        // Registered under the "media" authority that MediaStore URIs use, so resolver calls for
        // them reach Media.
        Robolectric.setupContentProvider(Media.class, "media");
        // Anything written to row 7 lands in copied.
        shadowOf(app.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 7), copied);
        Intent i = new Intent(app, SetRingtoneService.class).putExtra(RS + "AUDIO_ITEM", new AudioItem(asset, "Tone", "", "asset"))
                .putExtra(RS + "AUDIO_FOLDER", FOLDER).putExtra(RS + "RINGTONE_TYPE", type);
        // Runs the work synchronously on the test thread.
        Robolectric.buildService(SetRingtoneService.class, i).create().get().onHandleIntent(i);
    }

    @Test public void assetTrackBecomesNotificationSound() throws Exception {
        setRingtone("tone.wav", RingtoneManager.TYPE_NOTIFICATION);
        assertNotNull(sent(RS + "RINGTONE_SET"));
        // The default notification URI now points into the Media provider.
        assertEquals("media", RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION).getAuthority());
        try (InputStream in = app.getAssets().open(FOLDER + "/tone.wav")) {
            // The bytes written to row 7 must equal tone.wav in FOLDER.
            assertArrayEquals(in.readAllBytes(), copied.toByteArray());
        }
    }

    @Test public void missingTrackReportsError() {
        setRingtone("missing.wav", RingtoneManager.TYPE_ALARM);
        assertNotNull(sent(RS + "ERROR"));
        // A missing asset leaves the alarm default unset.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
