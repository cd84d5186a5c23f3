package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible to make it blink.
 */
final class BlinkVisibilityTask2 implements Runnable {

	final Radio93676 radio;

	BlinkVisibilityTask2(final Radio93676 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Ensure the view reference isn't empty. 
		if (radio.currentTimeView != null) {
			// Update the view's visibility to toggle. 
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag is flipped only when the view exists, so the blink phase is kept while the
			// view is missing.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
