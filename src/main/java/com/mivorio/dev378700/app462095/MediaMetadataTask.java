/*
 * Reads track tags from an asset file descriptor on a background thread and delivers a TrackInfo
 * to a listener. doInBackground uses only the first descriptor: it gives the retriever that
 * descriptor's file, offset and length, then builds the result with readTags. A null descriptor or
 * a runtime failure yields TrackInfo.empty(). Cancelling clears the callback, and onPostExecute
 * also checks isCancelled, so a cancelled task does not report.
 */
package com.mivorio.dev378700.app462095;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MediaMetadataTask extends AsyncTask<AssetFileDescriptor, Void, TrackInfo> implements PendingTask
{
    private TrackInfoListener callback;

    public MediaMetadataTask(TrackInfoListener callback)
    {
        this.callback = callback;
    }

    /**
     * The retriever is released in the finally block on every path, including the successful
     * return.
     */
    private static TrackInfo extractMetadata(final AssetFileDescriptor... params)
    {

        final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try
        {
            if (params[0] != null)
            {
                AssetFileDescriptor afd = params[0];
                // Passing the start offset and length limits reading to the asset's own region,
                // because an asset descriptor can point into a larger file.
                metadataRetriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                        afd.getLength());
                return readTags(metadataRetriever);

            }
        }

        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // release the resources held by the MediaMetadataRetriever
            try { metadataRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
        }

        // Reached when params[0] is null or an exception was caught; an empty params array throws
        // ArrayIndexOutOfBoundsException, which the RuntimeException catch also turns into this
        // empty result.
        return TrackInfo.empty();
    }

    /** Tags of the source set on r; shared with FileLoadTask. */
    static TrackInfo readTags(final MediaMetadataRetriever r)
    {
        // extractMetadata returns null for any tag the source lacks, and those nulls go to the
        // builder unchanged.
        String title = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

        // Fall back to the "album artist" field when the regular artist field is missing
        String artist = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        if (artist == null)
            artist = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);

        String album = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String year = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        // The duration tag is a string of milliseconds.
        String duration = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String genre = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);

        TrackInfoBuilder trackInfoBuilder = new TrackInfoBuilder();
        return trackInfoBuilder.setTitle(title).setArtist(artist)
                .setAlbum(album).setYear(year).setDuration(duration)
                .setGenre(genre).build();
    }

    @Override
    protected final TrackInfo doInBackground(final AssetFileDescriptor... params)
    {
        return MediaMetadataTask.extractMetadata(params);
    }

    @Override
    protected final void onCancelled()
    {
        // Dropping the listener here means nothing is delivered if the task finishes after
        // cancellation.
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(final TrackInfo result)
    {
        // Runs on the main thread; both checks are needed because a cancelled task must not
        // report.
        if (!this.isCancelled() && this.callback != null)
            this.callback.onTrackInfo(result);
    }
}
