// Stands in for Google Play services' com.google.android.gms.ads.AdListener (old int error-code form); callbacks do nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
