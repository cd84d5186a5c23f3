/*
 * Performs one blink step on the current-time view: it applies the visibility held in
 * blinkVisible, then flips the flag so the next run does the opposite. Nothing happens while the
 * view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable14 implements Runnable {
    BlinkRunnable14(Radio93655 helper) {
        radio = helper;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.blinkVisible) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

    private final Radio93655 radio;
}
