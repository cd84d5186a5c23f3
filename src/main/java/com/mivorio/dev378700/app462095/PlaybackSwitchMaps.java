/*
 * Holds three tables, indexed by enum ordinal, that map constants of PlaylistError, PlaybackState
 * and RepeatMode to case numbers. The numbers are 1 to 3, 1 to 4 and 1 to 3, in the order listed.
 * Each table is sized from values(), so every constant has a slot, and a slot never assigned stays
 * 0. Each store is wrapped in a catch of NoSuchFieldError, so if a named constant is absent at run
 * time the table is still built and only that slot stays 0.
 */
package com.mivorio.dev378700.app462095;

final class PlaybackSwitchMaps
{
    /**
     * Example: if ERROR_LOADING has ordinal 0, slot 0 holds 2 after the static block runs.
     */
    static final int $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[] = new int[PlaylistError.values().length];
    static final int $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[];

    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        // The PlaybackState and RepeatMode tables are allocated inside the static block, each
        // before its own stores.
        $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch(NoSuchFieldError _ex) { }
        $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch(NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch(NoSuchFieldError _ex) { }
    }
}
