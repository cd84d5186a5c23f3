/*
 * Moves the given ScrollView to Radio93647's saved trackInfoScrollY with horizontal offset 0. The
 * offset is read when the runnable executes, so later updates apply.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToBottomRunnable3 implements Runnable {
    final Radio93647 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable3(Radio93647 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
