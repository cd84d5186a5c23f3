/*
 * Scrolls to x 0 and to radio.trackInfoScrollY, which is read when run() executes rather than at
 * construction.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Restores the Radio93638 scroll view to the saved y-position.
 */
final class SecondaryScrollRunnable implements Runnable {

    final Radio93638 radio;
    final ScrollView scrollView;

    SecondaryScrollRunnable(Radio93638 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
