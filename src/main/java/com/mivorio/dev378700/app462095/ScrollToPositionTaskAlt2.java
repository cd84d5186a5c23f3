/*
 * Scrolls the ScrollView to Radio93689's trackInfoScrollY at x 0, reading the value at run time.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt2 implements Runnable {
    final Radio93689 radio;

    final ScrollView scrollView;

    ScrollToPositionTaskAlt2(Radio93689 radio, ScrollView view) {
        this.radio = radio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
