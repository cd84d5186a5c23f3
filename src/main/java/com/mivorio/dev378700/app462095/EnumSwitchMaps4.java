/*
 * Holds three lookup tables, for PlaylistError, PlaybackState and RepeatMode, that turn an enum
 * constant's ordinal into a fixed case number starting at 1. All three are filled once, in the
 * static initializer. Indexing a table with ordinal() gives a number that does not change if the
 * enum's constants are reordered.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMaps4
{
  /**
   * Each array is sized to its enum's constant count, so every ordinal is a valid index; a
   * constant not listed keeps the value 0.
   */
  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError = new int[PlaylistError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode;

  static {
    // Each entry is set in its own try block, so a constant missing from the enum at run time
    // leaves only that entry at 0 instead of failing class initialization. For example,
    // ERROR_SAVING maps to 1 and ERROR_EXPANDING to 3.
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    // Allocated only after the PlaylistError entries are set; Preparing through Paused map to 1
    // through 4 in that order.
    $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {}
    // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3.
    $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {}
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {}
  }
}
