package com.mivorio.dev378700.app462095;

import android.content.Context;

/**
 * Shared state of an interstitial shown over playback: the context it was shown from and the
 * item to resume once it closes.
 */
abstract class InterstitialHelperBase {
	static Context activeContext;
	static boolean resumeAfterAd;
	static AudioItem resumeItem;
	static boolean resumePending;

	/**
	 * Only the resume flag is cleared; the context, item and pending flag keep their values.
	 */
	static void release(Context context) {
		resumeAfterAd = false;
	}
}
