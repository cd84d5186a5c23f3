/*
 * Scrolls the ScrollView to the vertical offset saved in trackInfoScrollY on Radio93702, keeping
 * the horizontal offset at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class RadioScrollRunnable2 implements Runnable {
    RadioScrollRunnable2(Radio93702 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio93702 radio;
    final ScrollView scrollView;
}
