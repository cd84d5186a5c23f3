/*
 * Two playback orders, saved and restored by constant name in playlist files.
 */
package com.mivorio.dev378700.app462095;

public enum PlaylistMode {
   SEQUENTIAL,
   SHUFFLE
}
