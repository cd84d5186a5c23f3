package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Deferred scroll operation that restores the scroll view to Radio93637's
 * saved vertical position.
 */
final class ScrollToPositionRunnable6 implements Runnable {

    final Radio93637 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable6(Radio93637 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    /**
     * Posted instead of run directly so the scroll happens after layout, when the content height
     * allows the saved offset.
     */
    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
