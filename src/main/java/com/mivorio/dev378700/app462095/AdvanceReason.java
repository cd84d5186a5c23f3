package com.mivorio.dev378700.app462095;

/** MANUAL: the user asked for the next track; AUTOMATIC: the track completed. */
public enum AdvanceReason {
   /**
    * Used with Playlist.moveToNext: skip passes MANUAL, and track completion passes AUTOMATIC.
    */
   MANUAL,
   AUTOMATIC
}
