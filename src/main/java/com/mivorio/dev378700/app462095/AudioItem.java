/*
 * Holds one track's fields and can be sent in a Parcel; the Parcel constructor reads the fields in
 * exactly the order writeToParcel writes them, year included. The string constructor turns null
 * arguments into empty strings, uses the URL as the media id too, and stores the description in
 * artwork, so getDescription and getImage return the same value. Identity for isSame and isSameAs
 * is the URL and source type only.
 */
package com.mivorio.dev378700.app462095;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist: an asset (relative to the playlist folder), a file or a URL. */
public final class AudioItem implements Parcelable {
   public static final Parcelable.Creator CREATOR = new AudioItemCreator();
   private static final AudioItem EMPTY = new AudioItemBuilder().build();

   String mediaId;
   String url;
   String title;
   SourceType sourceType;
   String artist;
   String album;
   String artwork;
   int duration;
   /**
    * Only the Parcel constructor sets year; items made from a builder keep this default.
    */
   String year = "";

   AudioItem(final AudioItemBuilder builder) {
      mediaId = builder.mediaId;
      url = builder.url;
      title = builder.title;
      sourceType = builder.sourceType;
      artist = builder.artist;
      album = builder.album;
      artwork = builder.artwork;
      duration = builder.duration;
   }

   /** A playlist track; type is one of the track-type strings (see SourceType). */
   AudioItem(final String url, final String title, final String description, final String type) {
      this(new AudioItemBuilder());
      this.mediaId = this.url = url == null ? "" : url;
      this.title = title == null ? "" : title;
      this.artwork = description == null ? "" : description;
      this.sourceType = SourceType.parse(type);
   }

   AudioItem(final Parcel in) {
      mediaId = in.readString();
      url = in.readString();
      title = in.readString();
      // sourceType travels as its enum name; valueOf throws for a name it does not know.
      sourceType = SourceType.valueOf(in.readString());
      artist = in.readString();
      album = in.readString();
      artwork = in.readString();
      duration = in.readInt();
      year = in.readString();
   }

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(final Parcel out, final int flags) {
      out.writeString(mediaId);
      out.writeString(url);
      out.writeString(title);
      out.writeString(sourceType.name());
      out.writeString(artist);
      out.writeString(album);
      out.writeString(artwork);
      out.writeInt(duration);
      out.writeString(year);
   }

   public static AudioItem empty() {
      return EMPTY;
   }

   public static boolean isSame(final AudioItem a, final AudioItem b) {
      // Two nulls count as the same; a null and a non-null item do not.
      return a == b || a != null && a.isSameAs(b);
   }

   public boolean isSameAs(final AudioItem other) {
      // Title and other metadata are ignored: the same URL with the same type is a match.
      return other != null && url.equals(other.url) && sourceType == other.sourceType;
   }

   public String getMediaId() {
      return mediaId;
   }

   public String getUrl() {
      return url;
   }

   public String getTitle() {
      return title;
   }

   public SourceType getTrackType() {
      return sourceType;
   }

   public String getArtist() {
      return artist;
   }

   public String getAlbum() {
      return album;
   }

   public String getYear() {
      return year;
   }

   public String getDescription() {
      return artwork;
   }

   public String getImage() {
      return artwork;
   }

   public boolean isAsset() {
      return sourceType == SourceType.ASSET;
   }

   /** Only a network location is worth sharing. */
   public boolean isLocationShown() {
      return sourceType.isRemote();
   }

   /** A remote file can be downloaded to the cache; a live stream cannot. */
   public boolean isCacheable() {
      return sourceType == SourceType.URI;
   }
}
