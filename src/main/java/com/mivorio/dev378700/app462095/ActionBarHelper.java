package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.Arrays;

/**
 * Action bar set-up shared by the screens. A screen's theme id is its index in
 * R.array.activity_000_classes, -1 for a screen not listed there.
 */
final class ActionBarHelper {
	/**
	 * The simple class name is what gets matched, so renaming an activity class gives it -1 (and
	 * the app-name title) until the array is changed to match.
	 */
	static int getThemeId(Context context) {
		return Arrays.asList(context.getResources().getStringArray(R.array.activity_000_classes))
				.indexOf(context.getClass().getSimpleName());
	}

	/** The screen's dashboard title, or the app name for an unlisted screen. */
	static String getTitle(Context context, int themeId) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		// The bounds check also covers a listed screen whose index has no title, because the
		// titles array is shorter; that screen gets the app name too.
		return themeId >= 0 && themeId < titles.length ? titles[themeId] : context.getString(R.string.app_name);
	}

	static void applyTheme(Activity activity, ActionBar actionBar, int themeId) {
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(getTitle(activity, themeId));
	}

	/**
	 * Unlike applyTheme and setupActionBar, this method accepts a null action bar and then does
	 * nothing.
	 */
	static void updateActionBar(ActionBar actionBar, int themeId) {
		if (actionBar != null)
			actionBar.setTitle(getTitle(actionBar.getThemedContext(), themeId));
	}

	/** Home goes back to the dashboard; the about item shows dialog 0, the about box. */
	static boolean handleOptionsItem(Activity activity, MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// Home starts the dashboard instead of finishing this activity.
			ActivityLauncher.startIntent(activity, Dashboard_000.createIntent(activity));
			return true;
		}
		if (id == R.id.about) {
			activity.showDialog(0);
			return true;
		}
		return false;
	}

	static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int iconResId) {
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		// 0 keeps the theme's icon. Resource ids are never 0, so 0 works as "no icon".
		if (iconResId != 0)
			actionBar.setIcon(iconResId);
	}

	static void setHomeOptions(ActionBar actionBar, boolean showHome, boolean homeAsUp) {
		actionBar.setDisplayShowHomeEnabled(showHome);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
	}

	static void setTitle(ActionBar actionBar, String title) {
		actionBar.setTitle(title);
	}
}
