/*
 * Each run flips the Radio93699 current-time view between visible and invisible, giving a blink
 * when run repeatedly.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {
    final Radio93699 activity;
    BlinkRunnableTwo(Radio93699 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            // blinkVisible is the state shown on this run and is then inverted for the next.
            // Nothing changes while timeCurrentView is null.
            if (this.activity.blinkVisible) {
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }

}
