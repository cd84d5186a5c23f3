/*
 * Holds three lookup tables that are filled once in the static initializer. They map an enum
 * constant's ordinal to a fixed case number, so code can switch on these numbers rather than on
 * the ordinals.
 */
package com.mivorio.dev378700.app462095;

final class EnumSwitchMap {

	/**
	 * Sized by the enum's value count, so every ordinal has a slot; a constant that is not
	 * assigned below keeps 0, which matches no case.
	 */
	static final int $SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[] = new int[PlaylistError
			.values().length];
	static final int $SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[];
	static final int $SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[];

	static {
		// Each assignment is wrapped on its own, so a constant missing at run time
		// (NoSuchFieldError) leaves only its own slot at 0 and does not stop the class from
		// initialising.
		try {
			// ERROR_SAVING, ERROR_LOADING and ERROR_EXPANDING become cases 1, 2 and 3.
			$SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_SAVING
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex3) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_LOADING
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex2) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$PlaylistError[PlaylistError.ERROR_EXPANDING
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex1) {
		}
		// PlaybackState cases are Preparing 1, Stopped 2, Playing 3 and Paused 4.
		$SwitchMap$com$mivorio$dev378700$app462095$PlaybackState = new int[PlaybackState
				.values().length];
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Preparing
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex4) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Stopped
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex3) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Playing
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex2) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$PlaybackState[PlaybackState.Paused
					.ordinal()] = 4;
		} catch (NoSuchFieldError ex1) {
		}
		$SwitchMap$com$mivorio$dev378700$app462095$RepeatMode = new int[RepeatMode
				.values().length];
		try {
			// OFF, ONE_TRACK and ALL_TRACKS become cases 1, 2 and 3, whatever their ordinals are.
			$SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.OFF
					.ordinal()] = 1;
		} catch (NoSuchFieldError ex3) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ONE_TRACK
					.ordinal()] = 2;
		} catch (NoSuchFieldError ex2) {
		}
		try {
			$SwitchMap$com$mivorio$dev378700$app462095$RepeatMode[RepeatMode.ALL_TRACKS
					.ordinal()] = 3;
		} catch (NoSuchFieldError ex1) {
		}
	}

}
