/*
 * Scrolls the given ScrollView to Radio93649's trackInfoScrollY with x at 0; the offset is read
 * when run, not when built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTask6 implements Runnable {
    final Radio93649 radio;

    final ScrollView scrollView;

    ScrollToPositionTask6(Radio93649 radio, ScrollView view) {
        this.radio = radio;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
