package com.mivorio.dev378700.app462095;

import android.view.View;

/** Each run flips the current-time view between visible and invisible. */
final class Radio93645BlinkRunnable implements Runnable {
    private final Radio93645 radio;

    Radio93645BlinkRunnable(Radio93645 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.resumed ? View.VISIBLE : View.INVISIBLE);
            radio.resumed = !radio.resumed;
        }
    }
}
