package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.preference.PreferenceManager;

final class AppInitializer {
	/** Stores the preference defaults once, so every screen reads the same play mode. */
	static void initialize(Activity activity) {
		// With false, defaults are written only once, and values the user already set are never
		// overwritten.
		PreferenceManager.setDefaultValues(activity, R.xml.podcast_prefs, false);
	}
}
