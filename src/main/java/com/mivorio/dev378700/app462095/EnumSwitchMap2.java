/*
 * Builds tables that map each PlaylistError, PlaybackState and RepeatMode ordinal to a case number
 * starting at 1, for switching on those enums. Each table is sized to its enum's length at load
 * time, and any constant not listed keeps 0.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMap2
{
	EnumSwitchMap2()
    {
    }

    /**
     * Indexed by PlaylistError ordinal: ERROR_SAVING gives 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
     */
    static final int PLAYLIST_ERROR[];
    /**
     * Indexed by PlaybackState ordinal: Preparing gives 1, Stopped 2, Playing 3, Paused 4.
     */
    static final int PLAYBACK_STATE[];
    /**
     * Indexed by RepeatMode ordinal: OFF gives 1, ONE_TRACK 2, ALL_TRACKS 3.
     */
    static final int REPEAT_MODE[];

    static 
    {
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        // Each entry has its own try block, so a constant missing at run time fails only that
        // entry with NoSuchFieldError. That slot stays 0 and the remaining entries still fill.
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try
        {
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try
        {
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
    }
}
