package com.mivorio.dev378700.app462095;

/**
 * Maps each enum ordinal to a switch case number starting at 1; 0 means unmapped.
 */
final class SwitchMaps2 {
	/**
	 * The arrays are sized from values(), so they follow the enums' length.
	 */
	static final int[] MAP_STORAGE_ERROR = new int[PlaylistError.values().length];
	static final int[] MAP_PLAYBACK_STATE;
	static final int[] MAP_REPEAT_MODE;
	static {
		// Each entry is in its own try so a constant missing at runtime leaves only its slot at 0
		// instead of failing the class load.
		try {
			MAP_STORAGE_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_STORAGE_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_STORAGE_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		MAP_PLAYBACK_STATE = new int[PlaybackState.values().length];
		try {
			MAP_PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		MAP_REPEAT_MODE = new int[RepeatMode.values().length];
		try {
			MAP_REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
		try {
			MAP_REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
			// nothing to do
		}
	}
}
