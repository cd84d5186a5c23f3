package com.mivorio.dev378700.app462095;

import android.view.View;

/**
 * Runnable responsible for the blinking effect in Radio93638.
 * It toggles visibility of the current time view on and off.
 */
final class BlinkRunnable12 implements Runnable {

    final Radio93638 radio;

    BlinkRunnable12(Radio93638 radio) {
        this.radio = radio;
    }

    /**
     * Each run flips the flag, so the view alternates between shown and hidden; the flag's state
     * before the run decides which comes first.
     */
    @Override
    public void run() {
        // Nothing happens, not even the toggle, when the time view is absent.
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
