package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Toggles the time view between visible and invisible on each run, making it blink.
 */
final class BlinkTask3 implements Runnable {

    final Radio93635 radio;

    BlinkTask3(Radio93635 anInstance) {
        radio = anInstance;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            // The blinkVisible flag is used as the blink phase here and flips on every run.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
