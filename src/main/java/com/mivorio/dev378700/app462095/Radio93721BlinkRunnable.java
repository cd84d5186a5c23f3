package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Each run flips the current-time view between visible and invisible.
 */
final class Radio93721BlinkRunnable implements Runnable {
	
	private final Radio93721 radio;
	
	Radio93721BlinkRunnable(Radio93721 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			// The flag is toggled after use, so the next run sets the other visibility.
			radio.blinkVisible = radio.blinkVisible ? false : true;
		}
	}
}
