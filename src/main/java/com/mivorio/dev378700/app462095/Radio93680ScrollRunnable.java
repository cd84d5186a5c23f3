package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/** Restores the saved scroll position of the track-info view. */
final class Radio93680ScrollRunnable implements Runnable {
    private final Radio93680 radio;
    private final ScrollView scrollView;

    Radio93680ScrollRunnable(Radio93680 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
