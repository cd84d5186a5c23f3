/*
 * Tables mapping each ordinal of PlaylistError, PlaybackState and RepeatMode to a small positive
 * number, built once when the class initialises. Each array is sized from values().length, so
 * every ordinal is in range, and any constant not assigned here reads as 0. For example,
 * PlaybackState.Paused maps to 4 and RepeatMode.OFF to 1.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMaps3
{
    // PlaylistError enum mappings
    static final int[] playlistErrorMap = new int[PlaylistError.values().length];
    // PlaybackState enum mappings
    static final int[] playbackStateMap;
    // RepeatMode enum mappings
    static final int[] repeatModeMap;

    static
    {
        try
        {
            // Each entry sits in its own try block, so a NoSuchFieldError for one missing constant
            // leaves only that entry at 0 and the rest are still filled.
            playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }

        // This final field has no initializer, so it has to be assigned here in the static block.
        playbackStateMap = new int[PlaybackState.values().length];

        try
        {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ignored) { }

        repeatModeMap = new int[RepeatMode.values().length];

        try
        {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ignored) { }

        try
        {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ignored) { }
    }
}
