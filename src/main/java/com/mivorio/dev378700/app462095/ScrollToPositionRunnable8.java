/*
 * Scrolls the given view to trackInfoScrollY with x at 0; the offset is read when the runnable
 * runs, not when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable8 implements Runnable {
    ScrollToPositionRunnable8(Radio93654 helper, ScrollView view) {
        radio = helper;
        scrollView = view;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    private final Radio93654 radio;
    private final ScrollView scrollView;
}
