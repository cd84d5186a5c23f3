/*
 * Builds lookup tables that map enum constants to small case numbers, indexed by ordinal, so that
 * a switch on an int can replace a switch on the enum. Constants not listed keep the value 0. Each
 * store catches NoSuchFieldError, so class initialization still succeeds if a constant is absent
 * from the enum loaded at run time; that entry is then simply left at 0.
 */
package com.mivorio.dev378700.app462095;

final class Radio93733EnumSwitchMap {

    /**
     * Sized from values(), so every ordinal is a valid index; for example, Paused maps to 4
     * whatever its ordinal is.
     */
    static final int[] playlistError = new int[PlaylistError.values().length];
    static final int[] playbackState;
    static final int[] repeatMode;

    static {

        try {
            playlistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            playlistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            playlistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        playbackState = new int[PlaybackState.values().length];

        try {
            playbackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            playbackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            playbackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            playbackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
            ;
        }

        repeatMode = new int[RepeatMode.values().length];

        try {
            repeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            ;
        }

        try {
            repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            ;
        }
    }
}
