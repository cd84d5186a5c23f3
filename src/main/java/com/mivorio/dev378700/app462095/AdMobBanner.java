package com.mivorio.dev378700.app462095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * AdMob banner: puts an AdView into the inflated layout and reports the result to its listener,
 * attach on failure (the failed view is hidden first) and release once an ad has loaded.
 */
public class AdMobBanner extends SlideInBanner {
	private AdView adView;

	@Override
	protected int getStubId() {
		return 0;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ads_admob_banner;
	}

	@Override
	protected boolean isEnabled() {
		return true;
	}

	@Override
	protected boolean onViewInflated(final Activity activity, final View adsView) {
		final AdView view = new AdView(activity);
		view.setAdSize(AdSize.BANNER);
		view.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		view.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				listener.release();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				// The failed view is hidden before it is handed to the listener's attach, so it
				// takes no space.
				adsView.setVisibility(View.GONE);
				listener.attach(activity, adsView);
			}
		});
		((ViewGroup) adsView).addView(view);
		// The view is kept for onResume and onPause. It stays null until inflation, hence their
		// null checks.
		adView = view;
		// Offline there is nothing to request; showAnimated slides the blank banner out instead.
		if (NetworkChecker.isConnected(activity)) view.loadAd(new AdRequest.Builder().build());
		// This returns true even offline, when no ad is requested.
		return true;
	}

	@Override
	protected void onResume(Activity activity) {
		if (adView != null) adView.resume();
	}

	@Override
	protected void onPause(Activity activity) {
		if (adView != null) adView.pause();
	}
}
