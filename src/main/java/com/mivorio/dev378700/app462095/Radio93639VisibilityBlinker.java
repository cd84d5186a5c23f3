/*
 * Each run sets the time view visible or invisible from blinkVisible, then flips the flag; with no
 * view, the flag is left unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93639VisibilityBlinker implements Runnable {
	Radio93639VisibilityBlinker(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}

			radio.blinkVisible = !radio.blinkVisible;
		}
	}

	private final Radio93639 radio;
}
