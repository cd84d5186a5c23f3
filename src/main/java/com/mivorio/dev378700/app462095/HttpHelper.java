/*
 * HTTP utilities. One opens a connection and treats any status of 300 or above as a failure.
 * Another checks a response's media type against a set. A third streams a body to a file, with
 * progress reports and cancellation through a DownloadListener.
 */
package com.mivorio.dev378700.app462095;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

final class HttpHelper {
    private HttpHelper() {
    }

    static HttpURLConnection openConnection(String uri, String accept, String userAgent, int connectMs, int readMs) throws IOException {
        URLConnection c = new URL(uri).openConnection();
        if (!(c instanceof HttpURLConnection)) throw new IOException("Not an http uri: " + uri);
        HttpURLConnection conn = (HttpURLConnection) c;
        if (accept != null) conn.setRequestProperty("Accept", accept);
        if (userAgent != null) conn.setRequestProperty("User-Agent", userAgent);
        conn.setConnectTimeout(connectMs);
        conn.setReadTimeout(readMs);
        // getResponseCode sends the request, so both timeouts apply from here. A redirect that was
        // not followed (3xx) is reported as an error.
        int code = conn.getResponseCode();
        if (code >= 300) {
            conn.disconnect();
            throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
        }
        return conn;
    }

    static boolean hasUnacceptableContentType(HttpURLConnection conn, Collection<String> types) {
        String type = conn.getContentType();
        // A response without a Content-Type is treated as acceptable.
        if (type == null) return false;
        int semi = type.indexOf(';');
        // Parameters are stripped and the type is lowercased: "Audio/MPEG; charset=x" is looked up
        // as "audio/mpeg". The set therefore needs lowercase entries.
        return types.contains((semi >= 0 ? type.substring(0, semi) : type).trim().toLowerCase(Locale.US));
    }

    /** Copies the body to the file; a failed or cancelled download leaves no file behind. */
    static void downloadToFile(HttpURLConnection conn, File file, DownloadListener listener) throws IOException {
        // This is -1 when the server sends no length, and it is passed to onProgress unchanged.
        long total = conn.getContentLength();
        long done = 0, reported = 0;
        boolean complete = false;
        byte[] buf = new byte[8192];
        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while (!listener.cancelled && (n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                done += n;
                // Progress is reported at most once per 64 KiB copied; with full 8192-byte reads
                // that is every eighth buffer.
                if (done - reported >= 65536) listener.onProgress(reported = done, total);
            }
            // After a cancel, complete stays false and the finally block deletes the partial file.
            // An exception has the same effect.
            complete = !listener.cancelled;
            if (complete) listener.onProgress(done, total);
        } finally {
            conn.disconnect();
            if (!complete) file.delete();
        }
    }
}
