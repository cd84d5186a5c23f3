/*
 * Toggles the current-time view of Radio93698 between visible and invisible on each run, so
 * repeated runs make it blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
    final Radio93698 activity;
    BlinkRunnable3(Radio93698 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            // blinkVisible names the state to apply now. With no view the flag is not flipped, so
            // the phase waits until the view exists.
            if (this.activity.blinkVisible) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }

}
