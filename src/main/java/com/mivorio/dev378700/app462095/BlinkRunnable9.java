/*
 * Toggles the current time view between visible and invisible on each run. blinkVisible is the
 * phase and is flipped after every toggle; a null view leaves both unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

// Blink runnable, for blinking streaming audio indicator
final class BlinkRunnable9 implements Runnable {
	final Radio93730 radio;
	
	BlinkRunnable9(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
