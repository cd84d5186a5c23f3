/*
 * Maps each constant's ordinal to a fixed case number starting at 1, so switches elsewhere can
 * branch through these int tables instead of on ordinals directly. Each table is sized from
 * values() when the class initializes. Every assignment sits in its own try, so a constant missing
 * at run time only leaves its slot at 0 instead of failing class initialization.
 */
package com.mivorio.dev378700.app462095;

/**
 * Ordinal lookup tables for switches over PlaylistError, PlaybackState and
 * RepeatMode values.
 */
final class LegacyEnumSwitchMap {
    static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError = new int[PlaylistError.values().length];
    static final int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode;

    static {
        try {
            // For example, if ERROR_SAVING has ordinal 0, slot 0 holds 1, and a switch reading
            // this table takes case 1 for it.
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Built after the PlaylistError table. Any constant not assigned below keeps slot value 0,
        // which matches none of the case numbers 1 to 4.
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
        // Same scheme for RepeatMode: OFF, ONE_TRACK and ALL_TRACKS map to cases 1, 2 and 3
        // regardless of their ordinals.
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
