package com.mivorio.dev378700.app462095;

/** Default play mode of the stations; the names are the values of R.xml.podcast_prefs. */
public enum PlayerType {
	/**
	 * Renaming a constant breaks matching against stored preference values.
	 */
	STREAM, DOWNLOAD
}
