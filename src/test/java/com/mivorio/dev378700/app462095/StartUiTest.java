/*
 * UI tests for the dashboard grid, its About and Share menu items, the play-mode preference,
 * launching by class name and the share chooser's history file. dashboard() sets up a new activity
 * for each test. menu() fills a standalone MenuBuilder through onCreateOptionsMenu, so items can
 * be found by id without going through an action bar. Work the activity posts to the main thread
 * only happens once a test idles the main looper or polls with sleeps.
 */
package com.mivorio.dev378700.app462095;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartUiTest {
	private Dashboard_000 dashboard() {
		return Robolectric.buildActivity(Dashboard_000.class).setup().get();
	}

	private MenuBuilder menu(Dashboard_000 dashboard) {
		// A standalone builder lets items be found by id and passed straight to
		// onOptionsItemSelected.
		MenuBuilder menu = new MenuBuilder(dashboard);
		dashboard.onCreateOptionsMenu(menu);
		return menu;
	}

	@Test
	public void dashboardShowsGridOfTitlesAndActionBar() throws InterruptedException {
		Dashboard_000 dashboard = dashboard();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// 74 entries are expected, with "Radio 93633" at position 0.
		assertEquals(74, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Radio 93633", ((TextView) cell.findViewById(R.id.button_title)).getText().toString());
		ImageView icon = (ImageView) cell.findViewById(R.id.button_icon);
		// The icon arrives asynchronously; this polls up to 100 times at 20 ms, about two seconds,
		// and idles the looper each time so posted results are applied.
		for (int i = 0; i < 100 && icon.getDrawable() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertNotNull(icon.getDrawable());
		assertEquals("Radio", dashboard.getSupportActionBar().getTitle());
	}

	@Test
	public void tapOnEntryOpensTheActivityItNames() {
		Dashboard_000 dashboard = dashboard();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// Position 73 is the last of the 74 entries; no view is passed.
		grid.performItemClick(null, 73, 73);
		// Nothing is started before the looper runs, so the launch is posted rather than done
		// during the click.
		assertNull(shadowOf(dashboard).peekNextStartedActivity());
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), started.getComponent().getClassName());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void aboutItemOpensAboutDialog() {
		Dashboard_000 dashboard = dashboard();
		assertTrue(dashboard.onOptionsItemSelected(menu(dashboard).findItem(R.id.about)));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Build 4.5.1/329", ((TextView) dialog.findViewById(R.id.build_version)).getText().toString());
	}

	@Test
	public void shareItemOffersChooserWithShareText() {
		Application app = RuntimeEnvironment.getApplication();
		// A fake share target is registered for the share intent, so the chooser lists exactly one
		// entry.
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = "org.example.mail";
		target.activityInfo.name = "org.example.mail.Send";
		target.activityInfo.applicationInfo = app.getApplicationInfo();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(ShareIntentHelper.createShareIntent(app), target);
		Dashboard_000 dashboard = dashboard();
		ShareActionProvider provider = (ShareActionProvider) menu(dashboard).findItem(R.id.share).getActionProvider();
		ActivityChooserView chooser = (ActivityChooserView) provider.onCreateActionView();
		// Adds the chooser view to the window so it is attached before its button is clicked.
		dashboard.addContentView(chooser, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		chooser.expandActivityOverflowButton.performClick();
		ListView list = chooser.getPopupWindow().getListView();
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		// Choosing the one entry starts the send activity with the share intent, whose text is
		// expected to contain the package name.
		Intent shared = shadowOf(app).getNextStartedActivity();
		assertEquals("org.example.mail.Send", shared.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, shared.getAction());
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(app.getPackageName()));
	}

	@Test
	public void preferencesShowDefaultPlayModeAndKeepChange() {
		PodcastPreferences prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		ListPreference mode = (ListPreference) prefs.findPreference("DEFAULT_PLAY_MODE");
		// The summary shows the label of the stored value, "Stream" by default.
		assertEquals("Stream", mode.getSummary().toString());
		mode.setValue("DOWNLOAD");
		assertEquals(PlayerType.DOWNLOAD, PodcastPreferences.getPlayMode(RuntimeEnvironment.getApplication()));
		// A new activity shows "Download first", which proves the choice was stored and not only
		// held in the old screen.
		prefs = Robolectric.buildActivity(PodcastPreferences.class).setup().get();
		assertEquals("Download first", prefs.findPreference("DEFAULT_PLAY_MODE").getSummary().toString());
	}
	@Test
	public void unknownClassNameStartsNothing() {
		Dashboard_000 dashboard = dashboard();
		// An unknown class name is expected to start nothing, even after the looper runs.
		ActivityLauncher.launchActivity(dashboard, "NoSuchStation", "none");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(dashboard).getNextStartedActivity());
	}

	@Test
	public void shareHistoryWrittenIsReadBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ChooserModel written = ChooserModel.getInstance(app, "w.xml");
		written.historicalRecords.add(new ActivityRecord(new ComponentName("org.example", "org.example.Send"), 5L, 1f));
		// Writes the history synchronously on the test thread.
		new HistoryWriter(written, (byte) 0).run();
		// The written file is copied under a second name, so the read model is built from a
		// different file name than the one written.
		FileOutputStream copy = app.openFileOutput("r.xml", 0);
		copy.write(Files.readAllBytes(app.getFileStreamPath("w.xml").toPath()));
		copy.close();
		ChooserModel read = ChooserModel.getInstance(app, "r.xml");
		// The history is read back asynchronously; this polls up to 100 times at 20 ms until
		// records appear, then compares the two lists with equals.
		for (int i = 0; i < 100 && read.historicalRecords.isEmpty(); i++)
			Thread.sleep(20);
		assertEquals(written.historicalRecords, read.historicalRecords);
	}
}
