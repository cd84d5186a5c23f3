/*
 * Three static tables map the ordinals of PlaylistError, PlaybackState and RepeatMode to fixed
 * case numbers starting at 1, built once when the class initializes. A switch indexes a table with
 * a constant's ordinal and branches on the stored number, so the case numbers do not depend on the
 * order the constants are declared in. Any slot that is never assigned keeps the default 0, which
 * matches no case.
 */
package com.mivorio.dev378700.app462095;

// Ordinal lookup tables for switches over these enums.
final class RadioEnumSwitchMap3 {

    /**
     * Sized with values().length, so every ordinal is a valid index; ERROR_LOADING, for example,
     * maps to 2 whatever its ordinal is.
     */
    static final int[] playlistErrorMap = new int[PlaylistError.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Each assignment has its own try, so a NoSuchFieldError for a constant missing at run
        // time leaves only that slot at 0 and the rest still filled.
        try {
            playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }

        try {
            playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }

        try {
            playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }

        // Built in the static block after the first table is filled; Preparing maps to 1 and
        // Paused to 4.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }

        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }

        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }

        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }

        // Same scheme for repeat modes: OFF is 1, ONE_TRACK 2, ALL_TRACKS 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }

        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }

        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
    }
}
