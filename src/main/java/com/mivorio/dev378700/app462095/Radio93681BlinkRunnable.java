package com.mivorio.dev378700.app462095;

import android.view.View;

/** Each run flips the current-time view between visible and invisible. */
final class Radio93681BlinkRunnable implements Runnable {
    private final Radio93681 radio;

    Radio93681BlinkRunnable(Radio93681 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.pendingRefresh ? View.VISIBLE : View.INVISIBLE);
            radio.pendingRefresh = !radio.pendingRefresh;
        }
    }
}
