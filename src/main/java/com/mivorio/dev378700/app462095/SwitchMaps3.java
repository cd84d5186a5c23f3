/*
 * Builds three lookup tables that map constants of PlaylistError, PlaybackState and RepeatMode to
 * case numbers starting at 1, indexed by ordinal. Each table is sized to its enum's value count
 * when the class loads. Any constant not listed here keeps 0.
 */
package com.mivorio.dev378700.app462095;

@SuppressWarnings("unused")
final class SwitchMaps3
{
  static final int[] errorTypeMap = new int[PlaylistError.values().length];
  static final int[] playbackStateMap;
  static final int[] repeatModeMap;

  static
  {
    // Each entry has its own try, so a NoSuchFieldError for a constant missing at run time skips
    // only that entry. That entry stays 0 and the rest still load.
    try {
    	errorTypeMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError) {
    }
    try {
    	errorTypeMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError1) {
    }
    try {
    	errorTypeMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError2) {
    }

    // For example, Paused is stored as 4 at index Paused.ordinal(); a constant added to the enum
    // later reads 0.
    playbackStateMap = new int[PlaybackState.values().length];
    try {
    	playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError3) {
    }
    try {
    	playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError4) {
    }
    try {
    	playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError5) {
    }
    try {
    	playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError localNoSuchFieldError6) {
    }

    // Same pattern: OFF is 1, ONE_TRACK is 2 and ALL_TRACKS is 3.
    repeatModeMap = new int[RepeatMode.values().length];
    try {
    	repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError localNoSuchFieldError7) {
    }
    try {
    	repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError localNoSuchFieldError8) {
    }
    try {
    	repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError localNoSuchFieldError9) {
    }
  }
}
