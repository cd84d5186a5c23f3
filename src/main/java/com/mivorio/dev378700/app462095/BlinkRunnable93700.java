/*
 * Blinks the elapsed-time view, using settingsVisible as the phase: when true the view is shown
 * and the flag turns false, otherwise it is hidden and the flag turns true.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable93700 implements Runnable {
    final Radio93700 radio;

    BlinkRunnable93700(Radio93700 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        boolean nextVisible = false;
        // Without the view, the phase flag keeps its value.
        if (this.radio.elapsedTimeView != null) {
            if (this.radio.settingsVisible) {
                this.radio.elapsedTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.elapsedTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.radio.settingsVisible) {
                nextVisible = true;
            }
            this.radio.settingsVisible = nextVisible;
        }
    }
}
