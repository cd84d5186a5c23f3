package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track-info view. */
final class Radio93645ScrollRunnable implements Runnable {
    private final Radio93645 radio;
    private final ScrollView scrollView;

    Radio93645ScrollRunnable(Radio93645 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
