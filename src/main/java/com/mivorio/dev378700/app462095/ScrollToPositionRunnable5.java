/*
 * Scrolls the given scroll view vertically to the activity's saved trackInfoScrollY, with a
 * horizontal offset of zero.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable5
    implements Runnable {

    ScrollToPositionRunnable5(Radio93636 activity, ScrollView scrollview) {
        radio = activity;
        scrollView = scrollview;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio93636 radio;
    final ScrollView scrollView;
}
