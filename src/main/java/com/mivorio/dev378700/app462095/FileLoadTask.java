/*
 * Reads track tags from a file path or URL on a background thread and hands them to a
 * TrackInfoListener on the main thread. Cancelling drops the listener, so no result is delivered
 * afterwards.
 */
package com.mivorio.dev378700.app462095;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import java.util.HashMap;

/** Reads the tags of a file path or an http(s) URL off the main thread, as MediaMetadataTask does for assets. */
public final class FileLoadTask extends AsyncTask<String, Void, TrackInfo> implements PendingTask
{
    private TrackInfoListener callback;

    public FileLoadTask(TrackInfoListener callback)
    {
        this.callback = callback;
    }

    @Override
    protected final TrackInfo doInBackground(final String... params)
    {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try
        {
            final String uri = params[0];
            // Only http and https locations use the overload that takes headers, here with an
            // empty map; any other string is opened as a path.
            if (uri.startsWith("http://") || uri.startsWith("https://"))
                retriever.setDataSource(uri, new HashMap<String, String>());
            else
                retriever.setDataSource(uri);
            return MediaMetadataTask.readTags(retriever);
        }
        catch (RuntimeException e)
        {
            // A source that cannot be opened or read yields TrackInfo.empty() instead of an
            // exception reaching the caller.
            e.printStackTrace();
            return TrackInfo.empty();
        }
        finally
        {
            // The retriever is released on every path, and any IOException from release is
            // ignored.
            try { retriever.release(); } catch (java.io.IOException e) { }
        }
    }

    @Override
    protected final void onCancelled()
    {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(final TrackInfo result)
    {
        // No result reaches a callback that onCancelled has already cleared.
        if (!this.isCancelled() && this.callback != null)
            this.callback.onTrackInfo(result);
    }
}
