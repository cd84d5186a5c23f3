/*
 * Builds lookup tables that turn the ordinal of a PlaylistError, PlaybackState or RepeatMode
 * constant into a fixed case number, so code can branch on these values by number. Each table has
 * one slot per constant. The listed constants get 1, 2, 3 or 4 in the order shown, and any other
 * slot stays 0.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMaps
{

    static final int[] storageErrorSwitchMap = new int[PlaylistError.values().length];
    static final int[] playbackStateSwitchMap;
    static final int[] repeatModeSwitchMap;

    static {
        // Each store sits in its own try block, so a constant missing at run time leaves only its
        // slot at 0; for example, without ERROR_LOADING, ERROR_SAVING still maps to 1 and
        // ERROR_EXPANDING to 3.
        try {
            storageErrorSwitchMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            storageErrorSwitchMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            storageErrorSwitchMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}

        // The table is sized from values(), so it always has one slot per constant and cannot go
        // out of range.
        playbackStateSwitchMap = new int[PlaybackState.values().length];

        try {
            playbackStateSwitchMap[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            playbackStateSwitchMap[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            playbackStateSwitchMap[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}
        try {
            playbackStateSwitchMap[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError ignored) {}

        // A slot left at 0 matches no case number, so a RepeatMode constant not listed here falls
        // to a default branch.
        repeatModeSwitchMap = new int[RepeatMode.values().length];
        try {
            repeatModeSwitchMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError ignored) {}

        try {
            repeatModeSwitchMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError ignored) {}

        try {
            repeatModeSwitchMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError ignored) {}
    }
}
