/*
 * Static lookup tables that turn the ordinal of a PlaylistError, PlaybackState or RepeatMode
 * constant into a case number starting at 1, so that a switch can branch on an int. Each table is
 * sized to its enum's values().length and is filled once when the class loads.
 */
package com.mivorio.dev378700.app462095;

/**
 * Enum switch maps for PlaylistError, PlaybackState and RepeatMode.
 */
final class EnumSwitchMaps7 {

  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError =
      new int[PlaylistError.values().length];

  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState;

  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode;

  static {
    // Each assignment sits in its own try block. A constant missing at run time throws
    // NoSuchFieldError, which is swallowed; its slot stays 0 and the other constants are still
    // mapped.
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {
    }

    // Unlike the first table, the next two are created inside the initializer, right before they
    // are filled.
    $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      // Example: a lookup at Playing.ordinal() yields 3. The numbers follow the order listed here,
      // whatever the ordinals are.
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    }
    catch (NoSuchFieldError ex) {
    }

    $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    }
    catch (NoSuchFieldError ex) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    }
    catch (NoSuchFieldError ex) {
    }
  }
}
