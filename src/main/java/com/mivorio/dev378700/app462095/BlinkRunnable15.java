/*
 * Each run shows or hides Radio93656's timeCurrentView according to blinkVisible and then flips
 * that flag, so repeated posts make the view blink; it does nothing while the view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable15 implements Runnable {
	final Radio93656 radio;
	BlinkRunnable15(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.timeCurrentView == null) return;
		if (radio.blinkVisible) {
			radio.timeCurrentView.setVisibility(View.VISIBLE);
		} else {
			radio.timeCurrentView.setVisibility(View.INVISIBLE);
		}
		radio.blinkVisible = !radio.blinkVisible;
	}
}
