package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable93657 implements Runnable {
	final Radio93657 radio;
	BlinkRunnable93657(final Radio93657 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView == null) return;
		// Each run flips blinkVisible, so repeated posts alternate the elapsed-time view; that
		// flag is used here as the blink phase.
		if (radio.blinkVisible) {
			radio.currentTimeView.setVisibility(View.VISIBLE);
		} else {
			radio.currentTimeView.setVisibility(View.INVISIBLE);
		}
		radio.blinkVisible = !radio.blinkVisible;
	}
}
