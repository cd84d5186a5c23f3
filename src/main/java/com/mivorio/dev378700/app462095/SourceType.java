package com.mivorio.dev378700.app462095;

/** Track type, parsed from the strings of R.array.RadioNNNNN_track_types. */
public enum SourceType {
   ASSET("asset"),
   FILE("file"),
   URI("url"),
   STREAM("stream"),
   FEED("feed");

   final String key;

   SourceType(final String key) {
      this.key = key;
   }

   /** Unknown or empty strings give URI. */
   static SourceType parse(final String text) {
      for (SourceType type : values()) {
         // Case and surrounding spaces are ignored; null is treated as empty, which matches no key
         // and falls through to URI.
         if (type.key.equalsIgnoreCase(text == null ? "" : text.trim())) return type;
      }
      return URI;
   }

   public boolean isLiveStream() {
      return this == STREAM;
   }

   /** Played from the network rather than from an asset or a file. */
   boolean isRemote() {
      return this == URI || this == STREAM || this == FEED;
   }
}
