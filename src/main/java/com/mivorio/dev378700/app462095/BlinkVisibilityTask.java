/*
 * Toggles currentTimeView between visible and invisible on each run, so posting it repeatedly
 * makes the time text blink. A null view makes a run do nothing.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkVisibilityTask implements Runnable {
    final Radio93689 radio;

    BlinkVisibilityTask(Radio93689 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // Flipping after applying makes the next run show the opposite state.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
