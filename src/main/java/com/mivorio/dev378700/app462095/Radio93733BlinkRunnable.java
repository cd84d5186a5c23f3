/*
 * Toggles the current time view on each run. It shows the view when blinkVisible is set and hides
 * it otherwise, then flips the flag, so posting it repeatedly makes the view blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93733BlinkRunnable implements Runnable {

    final Radio93733 radio;

    Radio93733BlinkRunnable(final Radio93733 radio) {

        this.radio = radio;
    }

    @Override
    public void run() {

        if (radio.currentTimeView != null) {

            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
