package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run so that it
 * blinks.
 */
final class BlinkRunnable93725 implements Runnable {
	/**
	 * Each run flips blinkVisible, so repeated posts make the view alternate between visible and
	 * invisible. A null view leaves the flag unchanged.
	 */
	@Override
	public void run() {
		// The view may already be gone.
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.blinkVisible = !radio.blinkVisible;
		}
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93725 radio;

	BlinkRunnable93725(Radio93725 radio) {
		this.radio = radio;
	}
}
