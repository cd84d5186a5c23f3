package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Toggles the visibility of the current time view on each run.
 */
final class LoadingBlinkRunnable implements Runnable {
    final Radio93664 radio;

    LoadingBlinkRunnable(Radio93664 radio) {
        this.radio = radio;
    }

    @Override
    public void run() {
        // Without a time view nothing is toggled, and the blinkVisible flag keeps its value.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping the flag each run makes repeated posts blink the time view on and off.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
