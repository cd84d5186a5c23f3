package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Lifecycle hooks shared by every activity, and the scheduler for launches from the dashboard.
 * onStart, onResume and onPause reach the ad banners through AdNetworkRotator.
 */
final class ActivityLifecycleHelper {
	private static Handler handler;
	private static Runnable pending;

	static void onCreate(Activity activity) {
	}

	static void onStart(Activity activity) {
		AdNetworkRotator.onActivityStart(activity);
	}

	static void onRestart() {
	}

	static void onResume(Activity activity) {
		AdNetworkRotator.onActivityResume(activity);
	}

	static void onPause(Activity activity) {
		AdNetworkRotator.onActivityPause(activity);
	}

	static void onStop(Activity activity) {
	}

	static void onDestroy(Activity activity) {
	}

	static void onBackPressed(Activity activity) {
	}

	/** Adds the chosen banner at the end of the screen's banner host; offline it slides down out of view. */
	static void setupRootView(Activity activity, LinearLayout rootView) {
		// chooseNetwork may return null, and then the screen gets no banner.
		SlideInBanner banner = new AdNetworkRotator().chooseNetwork();
		if (banner != null) banner.showAnimated(activity, rootView, ScrollDirection.DOWN);
	}

	/** Runs the task on the main thread once the current event is done. */
	static void schedule(Activity activity, Runnable task) {
		// Each call replaces the handler and the remembered task. clearPending cancels only the
		// latest task; earlier posts still run.
		handler = new Handler(Looper.getMainLooper());
		pending = task;
		handler.post(task);
	}

	static void clearPending() {
		// Before any call to schedule, handler is null. The pending check keeps it from being used
		// then.
		if (pending != null)
			handler.removeCallbacks(pending);
		pending = null;
	}
}
