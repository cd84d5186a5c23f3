/*
 * Holds three static int arrays indexed by the ordinals of PlaylistError, PlaybackState and
 * RepeatMode, mapping each listed constant to a case number starting at 1. A switch can index an
 * array with an enum value's ordinal() and branch on these fixed numbers instead of the ordinals
 * themselves. A constant not assigned here keeps the array default of 0.
 */
package com.mivorio.dev378700.app462095;

// Ordinal lookup tables for switches over these enums
final class PlayerStateSwitchMap3
{

    PlayerStateSwitchMap3()
    {
    }

    /**
     * Each array is sized to its enum's values() length so every ordinal is a valid index; for
     * example ERROR_LOADING maps to 2 whatever its ordinal is.
     */
    static final int $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[] = new int[PlaylistError.values().length];
    static final int $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[];

    static 
    {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves only
        // that slot at 0 while the others still fill.
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror1) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror2) { }
        // PlaybackState maps Preparing to 1, Stopped to 2, Playing to 3 and Paused to 4.
        $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror3) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror4) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror5) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError nosuchfielderror6) { }
        // RepeatMode maps OFF to 1, ONE_TRACK to 2 and ALL_TRACKS to 3.
        $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError nosuchfielderror7) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError nosuchfielderror8) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError nosuchfielderror9) { }
    }
}
