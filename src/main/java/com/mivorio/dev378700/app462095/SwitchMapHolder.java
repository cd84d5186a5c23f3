/*
 * Maps enum ordinals to case numbers starting at 1 for switches over PlaylistError, PlaybackState
 * and RepeatMode. Each array has one slot per constant, and unlisted constants keep 0.
 */
package com.mivorio.dev378700.app462095;

/* 
 * Ordinal lookup tables for switches over enums
 */
final class SwitchMapHolder {
	static final int[] errorType = new int[PlaylistError.values().length];
	static final int[] playbackState;
	static final int[] repeatMode;
	
	static {
		try {
			// Each store has its own try, so a constant missing at run time throws
			// NoSuchFieldError and leaves only that slot at 0.
			errorType[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			errorType[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			errorType[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		// Example: Paused maps to 4, so a switch on playbackState[state.ordinal()] reaches case 4
		// for PlaybackState.Paused.
		playbackState = new int[PlaybackState.values().length];
		try {
			playbackState[PlaybackState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackState[PlaybackState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackState[PlaybackState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
		try {
			playbackState[PlaybackState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError ex) {
		}
		// Example: RepeatMode.ONE_TRACK maps to case 2 and ALL_TRACKS to case 3.
		repeatMode = new int[RepeatMode.values().length];
		try {
			repeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError ex) {
		}
		try {
			repeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError ex) {
		}
	}
}
