/*
 * Mutable builder for AudioItem: callers set its package-visible fields directly, then call
 * build(), which hands the builder to AudioItem's constructor.
 */
package com.mivorio.dev378700.app462095;

public final class AudioItemBuilder {
   String mediaId;
   String url;
   String title;
   SourceType sourceType;
   String artist;
   String album;
   String artwork;
   int duration;

   /**
    * Starts with empty strings, a URI source and zero duration, so build() never receives null
    * fields from this path.
    */
   public AudioItemBuilder() {
      mediaId = "";
      url = "";
      title = "";
      sourceType = SourceType.URI;
      artist = "";
      album = "";
      artwork = "";
      duration = 0;
   }

   /**
    * Copies every field so a caller can change one of them, such as url, and build a new item;
    * item must not be null, because reading its fields would throw.
    */
   public AudioItemBuilder(final AudioItem item) {
      this.mediaId = item.mediaId;
      this.url = item.url;
      this.title = item.title;
      this.sourceType = item.sourceType;
      this.artist = item.artist;
      this.album = item.album;
      this.artwork = item.artwork;
      this.duration = item.duration;
   }

   public final AudioItem build() {
      return new AudioItem(this);
   }
}
