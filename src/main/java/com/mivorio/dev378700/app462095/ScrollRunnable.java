package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollRunnable implements Runnable {
    final Radio93680 radio;
    final ScrollView view;

    ScrollRunnable(Radio93680 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    @Override
    public void run() {
        // Only the vertical offset is restored; the horizontal offset always goes back to zero.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
