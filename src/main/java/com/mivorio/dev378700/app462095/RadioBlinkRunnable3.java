/*
 * Runnable that flips the Radio93726 time view between visible and invisible on each run, using
 * the container's blinkVisible flag as the phase. It does not re-post itself, so any blinking
 * depends on the caller scheduling it again.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class RadioBlinkRunnable3 implements Runnable {

	final Radio93726 radio;

    RadioBlinkRunnable3(Radio93726 container) {
		radio = container;
	}

	// Toggles the time view's visibility so that it blinks.
	@Override
    public final void run() {
        // A null view skips the toggle and also leaves blinkVisible unchanged.
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag is flipped after it is applied, so it holds the state for the next run:
            // true shows the view now and sets up a hide next time.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
