/*
 * Scrolls a ScrollView to x 0 and the vertical offset held in Radio93646's trackInfoScrollY,
 * reading that field at run time rather than at construction.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {
    final Radio93646 radio;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Radio93646 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
