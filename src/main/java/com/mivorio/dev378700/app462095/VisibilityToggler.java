/*
 * Performs one blink step for the time view: it shows or hides currentTimeView according to
 * blinkVisible, then flips the flag so the next run does the opposite.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class VisibilityToggler implements Runnable {
    final Radio93719 radio;

    VisibilityToggler(Radio93719 radioActivity) {
        this.radio = radioActivity;
    }

    @Override
    public final void run() {
        // A null view skips the step and leaves the flag unchanged.
        if (this.radio.currentTimeView != null) {
            if (this.radio.blinkVisible) {
                this.radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
