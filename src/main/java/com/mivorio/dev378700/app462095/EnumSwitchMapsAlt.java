/*
 * Built once at class initialisation, these arrays turn an ordinal of PlaylistError, PlaybackState
 * or RepeatMode into a number from 1 to 4, with 0 for anything not listed. Sizing each array from
 * values().length keeps every ordinal in bounds; for example, PlaylistError.ERROR_EXPANDING reads
 * 3 and PlaybackState.Preparing reads 1.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMapsAlt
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
            // A missing constant raises NoSuchFieldError only inside its own try, so only that
            // slot stays 0 while the later assignments still run.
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

        // The final arrays without initializers must be assigned in this block before their
        // entries are filled.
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
