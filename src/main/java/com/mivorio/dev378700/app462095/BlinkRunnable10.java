/*
 * Each run shows the current-time view when showHeader is true and hides it otherwise, then flips
 * showHeader, so repeated runs alternate: a run with true shows the view and sets false, and the
 * next run hides it and sets true.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable10 implements Runnable {
    final Radio93739 radio;

    BlinkRunnable10(final Radio93739 input_radio) {
        this.radio = input_radio;
    }

    @Override
    public final void run() {
        if (this.radio.timeCurrentView != null) {
            if (this.radio.showHeader) {
                this.radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // toggle flag
            this.radio.showHeader = this.radio.showHeader ? false : true;
        }

    }
}
