/*
 * Each run sets timeCurrentView visible or invisible from blinkVisible, then flips the flag; with
 * no view, the flag is left unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93640VisibilityBlinker implements Runnable {
	Radio93640VisibilityBlinker(final Radio93640 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.timeCurrentView != null) {
			if (radio.blinkVisible) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.blinkVisible = !radio.blinkVisible;
		}
	}

	private final Radio93640 radio;
}
