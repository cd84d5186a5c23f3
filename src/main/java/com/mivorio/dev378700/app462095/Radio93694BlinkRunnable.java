package com.mivorio.dev378700.app462095;

import android.view.View;

/** Each run flips the current-time view between visible and invisible. */
final class Radio93694BlinkRunnable implements Runnable {
    private final Radio93694 radio;

    Radio93694BlinkRunnable(Radio93694 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.pendingFlag ? View.VISIBLE : View.INVISIBLE);
            radio.pendingFlag = !radio.pendingFlag;
        }
    }
}
