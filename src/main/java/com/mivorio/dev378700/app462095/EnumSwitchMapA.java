/*
 * Holds lookup tables that turn an enum constant's ordinal into a fixed case number, for
 * PlaylistError, PlaybackState and RepeatMode. A switch indexes a table with ordinal() and
 * branches on the stored number, which does not change if the constants are reordered. Each table
 * is sized to its enum's constant count, and a slot that is never assigned keeps the default 0.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMapA {

    /**
     * Sized from values().length so every ordinal has a slot; ERROR_SAVING maps to 1,
     * ERROR_LOADING to 2 and ERROR_EXPANDING to 3.
     */
    static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode;

    static {
        // Each store has its own try, so if a constant is absent from the enum at run time,
        // NoSuchFieldError is swallowed and the remaining entries are still filled.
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
        // Preparing, Stopped, Playing and Paused get 1 to 4, in that order.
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
        // OFF, ONE_TRACK and ALL_TRACKS get 1 to 3.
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
