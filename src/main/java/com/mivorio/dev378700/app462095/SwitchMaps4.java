/*
 * Holds lookup tables that map the ordinals of PlaylistError, PlaybackState and RepeatMode to
 * small case numbers starting at 1. A constant given no entry keeps the default 0. Each array is
 * sized from values(), so it has one slot per constant present at runtime. Example: if Paused has
 * ordinal 3, playbackStates[3] is 4.
 */
package com.mivorio.dev378700.app462095;

final class SwitchMaps4
{
    final static int errorTypes[];
    final static int playbackStates[];
    final static int repeatModes[];

    static 
    {
        errorTypes = new int[PlaylistError.values().length];
        // Each store sits in its own try block, so a constant missing from the enum at runtime
        // throws NoSuchFieldError only for that entry; the rest still fill in and class
        // initialization completes.
        try
        {
            errorTypes[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            errorTypes[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            errorTypes[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        playbackStates = new int[PlaybackState.values().length];
        try
        {
            playbackStates[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playbackStates[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playbackStates[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            playbackStates[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        repeatModes = new int[RepeatMode.values().length];
        try
        {
            repeatModes[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatModes[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            repeatModes[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
    
}
