/*
 * Fills three static tables that turn ordinals of PlaylistError, PlaybackState and RepeatMode into
 * fixed case numbers starting at 1, so that switches over these enums can branch on those numbers.
 */
package com.mivorio.dev378700.app462095;

// Ordinal lookup tables used by switch statements over these enums.
final class EnumSwitchMaps5
{
  /**
   * Each table is sized to its enum's constant count, so every ordinal is in range; a slot left
   * unassigned holds 0, which no case uses.
   */
  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError = new int[PlaylistError.values().length];
  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState;
  static final int[] $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode;
  
  static
  {
    // One try per constant means a constant missing at run time costs only its own slot, because
    // the NoSuchFieldError is caught and the next entry is still written.
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    // For example, Stopped always yields 2 however the PlaybackState constants are ordered.
    $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState = new int[PlaybackState.values().length];
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }
    // RepeatMode gets 1 for OFF, 2 for ONE_TRACK and 3 for ALL_TRACKS.
    $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode = new int[RepeatMode.values().length];
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }
    try {
      $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }
  }
}
