/*
 * Builds three int tables, for PlaylistError, PlaybackState and RepeatMode, that map a constant's
 * ordinal to a case number. The numbers are 1, 2, 3 in the order assigned below, with Paused
 * getting 4.
 */
package com.mivorio.dev378700.app462095;

// Ordinal lookup tables for switches over these enums.
final class PlayerEnumSwitchMap
{
    /**
     * Each array is sized by its enum's values() when the class loads, so every ordinal has a
     * slot. Slots not assigned below stay 0.
     */
    static final int[] playlistError = new int[PlaylistError.values().length];
    static final int[] playbackState;
    static final int[] repeatMode;
    
    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its slot at 0. Example: if ERROR_LOADING were absent, ERROR_SAVING still
        // maps to 1 and ERROR_EXPANDING to 3.
        try {
            PlayerEnumSwitchMap.playlistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {}
        try {
            PlayerEnumSwitchMap.playlistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex2) {}
        try {
            PlayerEnumSwitchMap.playlistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex3) {}
        playbackState = new int[PlaybackState.values().length];
        try {
            PlayerEnumSwitchMap.playbackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex4) {}
        try {
            PlayerEnumSwitchMap.playbackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex5) {}
        try {
            PlayerEnumSwitchMap.playbackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex6) {}
        try {
            PlayerEnumSwitchMap.playbackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex7) {}
        repeatMode = new int[RepeatMode.values().length];
        try {
            PlayerEnumSwitchMap.repeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex8) {}
        try {
            PlayerEnumSwitchMap.repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex9) {}
        try {
            PlayerEnumSwitchMap.repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex10) {}
    }
}
