package com.mivorio.dev378700.app462095;

import android.view.View;

/** Each run flips the current-time view between visible and invisible. */
final class Radio93689BlinkRunnable implements Runnable {
    private final Radio93689 radio;

    Radio93689BlinkRunnable(Radio93689 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.hideNowPlaying ? View.INVISIBLE : View.VISIBLE);
            radio.hideNowPlaying = !radio.hideNowPlaying;
        }
    }
}
