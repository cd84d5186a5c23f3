package com.mivorio.dev378700.app462095;

import android.view.View;

// Blink runnable, for blinking streaming audio indicator
final class BlinkRunnableB2 implements Runnable {
	final Radio93732 radio;
	
	BlinkRunnableB2(Radio93732 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			// blinkVisible works here as the blink phase; each run shows or hides the view, then
			// flips it.
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			// The flag flips only while the view exists, so there is no blinking without a view.
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
