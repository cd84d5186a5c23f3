/*
 * Three repeat settings, saved and restored by constant name in playlist files.
 */
package com.mivorio.dev378700.app462095;

public enum RepeatMode {
   OFF,
   ONE_TRACK,
   ALL_TRACKS
}
