/*
 * Each run shows or hides the parent's current-time view, then flips the shared blinkVisible flag
 * so the next run does the opposite.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable4 implements Runnable {
	final Radio93701 radio;
	BlinkRunnable4(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void run() {
		// A null view skips the flip too, so the flag keeps its value until a view exists.
		if (radio.currentTimeView != null) {
			if (radio.blinkVisible) radio.currentTimeView.setVisibility(View.VISIBLE);
			else radio.currentTimeView.setVisibility(View.INVISIBLE);
			radio.blinkVisible = !radio.blinkVisible;
		}
	}
}
