/*
 * Scrolls a track-info view back to the radio's saved vertical offset, with the horizontal offset
 * fixed at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable10 implements Runnable {
    final Radio93633 radio;
    final ScrollView scrollView;

    ScrollRunnable10(Radio93633 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        ScrollView view = this.scrollView;
        // The offset is read when the runnable runs, not when it is created, so a later change to
        // trackInfoScrollY is honoured.
        int scrollY = this.radio.trackInfoScrollY;
        view.scrollTo(0, scrollY);
    }
}
