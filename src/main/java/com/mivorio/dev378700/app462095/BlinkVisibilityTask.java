package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    final Radio93650 radio;

    BlinkVisibilityTask(Radio93650 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.timeView != null) {
            // Each run flips the time view between shown and hidden, so repeated posting makes it
            // blink.
            if (radio.blinkVisible) {
                radio.timeView.setVisibility(View.VISIBLE);
            } else {
                radio.timeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
