package com.mivorio.dev378700.app462095;

/** Receives the tags read by MediaMetadataTask or FileLoadTask. */
public interface TrackInfoListener
{
    /**
     * info may be null; the implementations then fall back to empty artist, album and year.
     */
    void onTrackInfo(TrackInfo info);
}
