/*
 * An InterstitialAdLoader that only adds the ad unit id, fixed at construction.
 */
package com.mivorio.dev378700.app462095;

final class AdMobInterstitialHelper extends InterstitialAdLoader {
	final String adUnitId;

	AdMobInterstitialHelper(String adUnitId) {
		this.adUnitId = adUnitId;
	}
}
