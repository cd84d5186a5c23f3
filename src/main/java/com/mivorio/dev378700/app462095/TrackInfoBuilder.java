/*
 * Mutable builder for TrackInfo: each setter stores one field and returns this, so calls chain.
 * build() passes the builder to the TrackInfo constructor, which copies all seven fields. Fields
 * that were never set stay null.
 */
package com.mivorio.dev378700.app462095;

public final class TrackInfoBuilder
{
    String title, artist, album, year, duration, genre, url;

    public TrackInfoBuilder setTitle(String v) { title = v; return this; }
    public TrackInfoBuilder setArtist(String v) { artist = v; return this; }
    public TrackInfoBuilder setAlbum(String v) { album = v; return this; }
    public TrackInfoBuilder setYear(String v) { year = v; return this; }
    public TrackInfoBuilder setDuration(String v) { duration = v; return this; }
    public TrackInfoBuilder setGenre(String v) { genre = v; return this; }
    public TrackInfoBuilder setUrl(String v) { url = v; return this; }
    public TrackInfo build() { return new TrackInfo(this); }
}
