/*
 * Scrolls the given ScrollView to x 0 and the activity's trackInfoScrollY, reading the field when
 * run rather than when created.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToBottomRunnable93699 implements Runnable {
    final Radio93699 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable93699(Radio93699 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }
}
