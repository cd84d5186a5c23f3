/*
 * Robolectric tests that run the app's background loaders and check the results they hand back: a
 * live stream status read over HTTP, tags read from an asset descriptor, and tags read from a file
 * path. Each task gets a callback that adds to the shared list got. The run helper waits for the
 * task, then drains the main looper so the posted callback fires, and returns the first delivered
 * value. Failure cases expect the shared empty() instance, and a cancelled task must deliver
 * nothing.
 */
package com.mivorio.dev378700.app462095;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    /**
     * Every task's callback appends here, and run returns element 0 or null, so each test expects
     * at most one delivery.
     */
    private final List<Object> got = new ArrayList<>();
    private HttpServer server;

    /**
     * Stops the server that serve started, with no delay; tests that never call serve leave it
     * null.
     */
    @After public void stop() { if (server != null) server.stop(0); }

    private Object run(AsyncTask<?, ?, ?> task) throws Exception {
        // get blocks until the background work ends; a CancellationException is swallowed so a
        // cancelled task still reaches the looper drain and the null result.
        try { task.get(); } catch (java.util.concurrent.CancellationException e) { }
        // The result callback is posted to the main looper, and nothing in got changes until idle
        // runs those posted messages.
        shadowOf(Looper.getMainLooper()).idle();
        return got.isEmpty() ? null : got.get(0);
    }

    private String serve(String body) throws Exception {
        // Port 0 asks the system for a free port, which is read back through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /7.html is answered, while the returned URL names the stream path instead.
        server.createContext("/7.html", ex -> {
            // ISO-8859-1 maps one char to one byte, so b.length is the exact length given to
            // sendResponseHeaders.
            byte[] b = body.getBytes("ISO-8859-1");
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    @Test public void liveStreamStatusFromServer() throws Exception {
        // The fields are 12 current, 1 online, 40 peak, 100 max, 9 unique and 128 bitrate; the
        // title that follows contains a comma and must come back whole.
        String url = serve("<html><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>12,1,40,100,9,128,Artist - Song, Part 2</body></html>");
        StreamInfo s = (StreamInfo) run(new RemoteInfoTask(got::add).execute(url));
        assertEquals("Artist - Song, Part 2", s.getSongTitle());
        assertEquals(12, s.getCurrentListeners());
        assertTrue(s.isOnline());
        assertEquals(40, s.getPeakListeners());
        assertEquals(100, s.getMaxListeners());
        assertEquals(9, s.getUniqueListeners());
        assertEquals(128, s.getBitrate());
        assertEquals(url, s.getUrl());
    }

    @Test public void noServerGivesEmpty() throws Exception {
        int port;
        // Binding and closing at once yields a port with no listener, so the connection is
        // refused.
        try (ServerSocket ss = new ServerSocket(0)) { port = ss.getLocalPort(); }
        assertSame(StreamInfo.empty(), run(new RemoteInfoTask(got::add).execute("http://127.0.0.1:" + port + "/")));
    }

    @Test public void garbledStatusGivesEmpty() throws Exception {
        // A body with no comma-separated fields must also map to the empty singleton.
        assertSame(StreamInfo.empty(), run(new RemoteInfoTask(got::add).execute(serve("ICY 200 OK"))));
    }

    @Test public void assetTags() throws Exception {
        File f = File.createTempFile("asset", ".mp3");
        // The empty file only supplies a real descriptor; the shadow answers from the registered
        // tags.
        new FileOutputStream(f).close();
        AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY), 0, 0);
        // Built from the same descriptor, offset and length as afd, so the shadow's lookup key
        // matches.
        DataSource ds = DataSource.toDataSource(afd.getFileDescriptor(), 0, 0);
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        TrackInfo t = (TrackInfo) run(new MediaMetadataTask(got::add).execute(afd));
        assertEquals("Song", t.getTitle());
        assertEquals("Band", t.getArtist());
        assertEquals("Album", t.getAlbum());
        assertEquals("1999", t.getYear());
    }

    @Test public void fileTags() throws Exception {
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_TITLE, "T");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "A");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUM, "B");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");
        TrackInfo t = (TrackInfo) run(new FileLoadTask(got::add).execute("/sdcard/a.mp3"));
        assertEquals("T", t.getTitle());
        assertEquals("A", t.getArtist());
        assertEquals("B", t.getAlbum());
        assertEquals("2001", t.getYear());
    }

    @Test public void unreadableFileGivesEmpty() throws Exception {
        // Makes the retriever throw when given this path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"), new IllegalArgumentException());
        assertSame(TrackInfo.empty(), run(new FileLoadTask(got::add).execute("/sdcard/bad.mp3")));
    }

    @Test public void cancelledTaskDeliversNothing() throws Exception {
        FileLoadTask task = new FileLoadTask(got::add);
        task.execute("/sdcard/a.mp3");
        // The work is done, but its callback still waits unrun on the main looper.
        task.get();
        Cancelable pending = task;
        pending.cancel(true);
        // Cancelling before the looper is drained must leave got empty.
        assertNull(run(task));
    }
}
