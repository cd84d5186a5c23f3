/*
 * Flips currentTimeView between visible and invisible on each run, so repeated scheduling makes it
 * blink. blinkVisible holds the state to apply next and inverts after each use. A null view skips
 * everything.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class ProgressTimerTask implements Runnable {
    final Radio93647 radio;

    ProgressTimerTask(Radio93647 radio) {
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
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
