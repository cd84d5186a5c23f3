/*
 * A posted runnable that scrolls the track info ScrollView to the vertical offset held in
 * trackInfoScrollY on Radio93645, with x at zero.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable {

    final Radio93645 radio;
    final ScrollView scrollView;

    ScrollToPositionTask3(Radio93645 anInstance, ScrollView aScrollView) {
        radio = anInstance;
        scrollView = aScrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
