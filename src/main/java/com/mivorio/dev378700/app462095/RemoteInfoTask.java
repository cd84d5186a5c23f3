/*
 * Takes the stream URL as its first param and fetches the status on a worker thread. The parsed
 * result, or StreamInfo.empty(), goes to the listener on the UI thread. Cancelling drops the
 * listener so that no result is delivered.
 */
package com.mivorio.dev378700.app462095;

import android.os.AsyncTask;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches a live stream's status from its SHOUTcast server: the 7.html page of the stream's host and port, whose body
 * is "current,status,peak,max,unique,bitrate,song title". Any failure gives StreamInfo.empty().
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, StreamInfo> implements PendingTask
{
    private MetadataListener3 callback;

    public RemoteInfoTask(MetadataListener3 callback)
    {
        this.callback = callback;
    }

    @Override
    protected final StreamInfo doInBackground(final String... params)
    {
        HttpURLConnection conn = null;
        try
        {
            final URL stream = new URL(params[0]);
            // Keeps the stream's protocol, host and port and replaces only the path; a port of -1
            // means the protocol's default.
            conn = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // Ten seconds each for connect and read, so a dead server cannot hold the task for
            // ever.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // The server sends the audio stream instead of the page unless the client looks like a browser.
            conn.setRequestProperty("User-Agent", "Mozilla/5.0");
            final InputStream in = conn.getInputStream();
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[1024];
            // The size check comes before each write, so the body can reach 8192 + 1023 bytes
            // before the loop stops.
            for (int n; (n = in.read(buf)) > 0 && out.size() < 8192; )
                out.write(buf, 0, n);
            in.close();
            // ISO-8859-1 maps each byte to one char and cannot fail; tags are stripped, e.g.
            // "<body>12,1,40,100,9,128,Song</body>" becomes "12,1,40,100,9,128,Song".
            final String body = out.toString("ISO-8859-1").replaceAll("<[^>]*>", "").trim();
            // The limit of 7 keeps commas inside the song title in f[6]; fewer than seven fields
            // throws and ends up in the catch below.
            final String[] f = body.split(",", 7);
            // The six numbers and the title are passed in the page's order, with the stream URL
            // last.
            return new StreamInfo(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                    Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), Integer.parseInt(f[4].trim()),
                    Integer.parseInt(f[5].trim()), f[6], params[0]);
        }
        catch (Exception e)
        {
            // Network errors, bad numbers, short bodies and a missing param all give the same
            // empty result.
            return StreamInfo.empty();
        }
        finally
        {
            // Runs on success and on failure alike.
            if (conn != null)
                conn.disconnect();
        }
    }

    @Override
    protected final void onCancelled()
    {
        // After this, a late onPostExecute cannot reach the listener.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(final StreamInfo result)
    {
        if (!this.isCancelled() && this.callback != null)
            this.callback.onMetadataReceived(result);
    }
}
