package com.mivorio.dev378700.app462095;

import android.view.View;

/** Each run flips the current-time view between visible and invisible. */
final class Radio93646BlinkRunnable implements Runnable {
    private final Radio93646 radio;

    Radio93646BlinkRunnable(Radio93646 radio) {
        this.radio = radio;
    }

    public final void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView.setVisibility(radio.albumArtVisible ? View.VISIBLE : View.INVISIBLE);
            radio.albumArtVisible = !radio.albumArtVisible;
        }
    }
}
