/*
 * Robolectric tests of how Dashboard_000 shows banner ads and how the interstitial close callback
 * resumes audio. setUp swaps a recording Probe into the static adMobHelper field of
 * AdNetworkRotator, so each banner the dashboard inflates and the lifecycle calls on it can be
 * checked. The main looper's fake clock is advanced to drive the hide and fallback timers.
 */
package com.mivorio.dev378700.app462095;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	/**
	 * Records lifecycle calls and inflated views, then defers to AdMobBanner, except onStart,
	 * which is only recorded.
	 */
	static class Probe extends AdMobBanner {
		final List<String> calls = new ArrayList<>();
		final List<View> views = new ArrayList<>();
		@Override protected void onStart(Activity a) { calls.add("start"); }
		@Override protected void onResume(Activity a) { calls.add("resume"); super.onResume(a); }
		@Override protected void onPause(Activity a) { calls.add("pause"); super.onPause(a); }
		@Override protected boolean onViewInflated(Activity a, View v) { views.add(v); return super.onViewInflated(a, v); }
	}

	/**
	 * JUnit makes a new test instance for each test, so each test gets a fresh Probe with empty
	 * lists.
	 */
	Probe probe = new Probe();
	LinearLayout root;

	@Before
	public void setUp() throws Exception {
		Field f = AdNetworkRotator.class.getDeclaredField("adMobHelper");
		f.setAccessible(true);
		f.set(null, probe);
	}

	private ActivityController<Dashboard_000> openDashboard() {
		ActivityController<Dashboard_000> controller = Robolectric.buildActivity(Dashboard_000.class).setup();
		root = (LinearLayout) controller.get().findViewById(R.id.RootView);
		return controller;
	}

	private void goOffline() {
		// With no active network info the app sees no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void dashboardShowsChosenBannerInRootView() {
		goOffline();
		openDashboard();
		assertEquals(1, probe.views.size());
		// The banner is appended as the last child of RootView.
		assertSame(probe.views.get(0), root.getChildAt(root.getChildCount() - 1));
		assertEquals(View.VISIBLE, probe.views.get(0).getVisibility());
	}

	@Test
	public void offlineBannerSlidesOutAndHides() {
		goOffline();
		openDashboard();
		View banner = probe.views.get(0);
		// Still visible at 19 s but gone at 21 s, so the hide finishes between those two marks.
		idleFor(19);
		assertEquals(View.VISIBLE, banner.getVisibility());
		idleFor(2);
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void failedLoadIsReplacedByFallbackThenNoneShown() {
		// Without goOffline, one second is enough for the first banner to be detached and a
		// second, hidden banner to take its place.
		openDashboard();
		idleFor(1);
		assertEquals(2, probe.views.size());
		assertNull(probe.views.get(0).getParent());
		assertSame(probe.views.get(1), root.getChildAt(root.getChildCount() - 1));
		assertEquals(View.GONE, probe.views.get(1).getVisibility());
	}

	@Test
	public void lifecycleReachesLiveBanner() {
		// setup() drives create, start and resume; pause() adds the third recorded call.
		openDashboard().pause();
		assertEquals(List.of("start", "resume", "pause"), probe.calls);
	}

	@Test
	public void newScreenRestartsFallbackOrder() {
		openDashboard();
		idleFor(1);
		openDashboard();
		idleFor(1);
		// Each dashboard inflates two views in turn, so two screens give four views, not three.
		assertEquals(4, probe.views.size());
	}

	@Test
	public void closedInterstitialResumesSavedItemOnce() {
		// Built directly, with no activity, from an AdMobEntry helper cast to
		// InterstitialAdLoader.
		InterstitialAdCallback callback = new InterstitialAdCallback((InterstitialAdLoader) new AdMobEntry(1, "id").createHelper());
		InterstitialHelperBase.activeContext = RuntimeEnvironment.getApplication();
		InterstitialHelperBase.resumeAfterAd = true;
		InterstitialHelperBase.resumeItem = new AudioItem("http://127.0.0.1/a.mp3", "a", "", "stream");
		// Two closes in a row must start the service only once, which the final null checks.
		callback.onAdClosed();
		callback.onAdClosed();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("com.mivorio.dev378700.app462095.audio.action.PLAY_IF_PAUSED", started.getAction());
		assertNotNull(started.getParcelableExtra("com.mivorio.dev378700.app462095.extra.AUDIO_ITEM"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
	}
}
