package com.mivorio.dev378700.app462095;

/**
 * Gives each constant of PlaylistError, PlaybackState and RepeatMode a case number counting from
 * 1, so that switch code can branch on a fixed int looked up by ordinal. Each table is sized to
 * its enum's values().length and filled once in the static initializer. Any slot not set stays 0.
 * Each store is wrapped to catch NoSuchFieldError, so a missing constant leaves its slot at 0 and
 * the remaining entries still fill.
 */
final /* synthetic */ class EnumSwitchMaps8 {
    /**
     * Indexed by PlaylistError ordinal. For example, the slot for ERROR_LOADING holds 2.
     */
    static final /* synthetic */ int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError = new int[PlaylistError.values().length];
    static final /* synthetic */ int[] $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState;
    static final /* synthetic */ int[] $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode;

    static {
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
        // Sizing by values().length keeps every ordinal in range.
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
        // Same scheme: OFF maps to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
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

    /**
     * Holds no instance state; only the static tables are read.
     */
    EnumSwitchMaps8() {
    }
}
