/*
 * Keeps the interstitial ad and a loading flag that finishLoading clears; the close and failure
 * hooks are empty.
 */
package com.mivorio.dev378700.app462095;

import com.google.android.gms.ads.InterstitialAd;

abstract class InterstitialAdLoader extends InterstitialHelperBase {
	InterstitialAd interstitialAd;
	boolean loading;

	void finishLoading() {
		loading = false;
	}

	void handleClosed() {
	}

	void handleLoadFailed() {
	}
}
