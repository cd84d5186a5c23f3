package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Restores the saved scroll position of the track info view.
 */
final class ScrollRunnable93664 implements Runnable {
    final Radio93664 radio;
    final ScrollView view;

    ScrollRunnable93664(Radio93664 radio, ScrollView view) {
        this.radio = radio;
        this.view = view;
    }

    /**
     * trackInfoScrollY is read when this runs, not when it is posted, so a later update to it
     * still applies.
     */
    @Override
    public void run() {
        // Only the vertical offset is restored; the horizontal offset always goes back to zero.
        view.scrollTo(0, radio.trackInfoScrollY);
    }
}
