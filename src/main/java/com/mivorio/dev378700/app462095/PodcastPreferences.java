/*
 * Shows the app's preference screen from an XML resource and keeps each list preference's summary
 * showing its chosen entry. The static getPlayMode lets other code read the stored play mode
 * without opening the screen, using STREAM when none is stored. onCreate finds the play-mode list,
 * and onResume seeds its summary and registers the activity for preference changes. Each change
 * then refreshes the summary of the changed list preference.
 */
package com.mivorio.dev378700.app462095;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Reads DEFAULT_PLAY_MODE from the default preferences and turns the stored name back into a
	 * PlayerType with valueOf.
	 */
	public static PlayerType getPlayMode(Context context) {
		PlayerType result = PlayerType.STREAM;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		if (prefs != null) {
			result = PlayerType.valueOf(prefs.getString("DEFAULT_PLAY_MODE",
					PlayerType.STREAM.name()));
		}
		return result;
	}

	private ListPreference playModePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeOptions(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			actionBar.setHomeButtonEnabled(false);
		}
		playModePreference = (ListPreference) getPreferenceScreen()
				.findPreference("DEFAULT_PLAY_MODE");
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Relies on onCreate having set playModePreference; the summary is reset on every resume
		// so it matches the saved value.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		if (prefs != null) {
			prefs.registerOnSharedPreferenceChangeListener(this);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		Preference pref = findPreference(key);
		// Only list preferences get a new summary, and keys with no preference on this screen are
		// ignored.
		if ((pref != null) && (pref instanceof ListPreference)) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
        ActivityLifecycleHelper.onStop(this);
	}

}
