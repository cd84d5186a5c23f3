package com.mivorio.dev378700.app462095;

import android.view.View;

/** Each run flips the current-time view between visible and invisible. */
final class Radio93693BlinkRunnable implements Runnable {
    private final Radio93693 radio;

    Radio93693BlinkRunnable(Radio93693 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView.setVisibility(radio.hasLoaded ? View.VISIBLE : View.INVISIBLE);
            radio.hasLoaded = !radio.hasLoaded;
        }
    }
}
