package com.mivorio.dev378700.app462095;

/** Tags of a track, as read by MediaMetadataTask or FileLoadTask; empty() is the shared "no info" result. */
public final class TrackInfo
{
    /**
     * The builder starts with nothing set, so every field of EMPTY is null.
     */
    private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

    final String title, artist, album, year, duration, genre, url;

    TrackInfo(TrackInfoBuilder b)
    {
        title = b.title; artist = b.artist; album = b.album; year = b.year;
        // duration has no getter, so it can only be read from within this package.
        duration = b.duration; genre = b.genre; url = b.url;
    }

    public static TrackInfo empty() { return EMPTY; }
    public String getTitle() { return title; }
    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public String getYear() { return year; }
    public String getGenre() { return genre; }
    public String getUrl() { return url; }
}
