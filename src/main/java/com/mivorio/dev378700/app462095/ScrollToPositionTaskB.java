/*
 * A posted runnable that scrolls the track info ScrollView to the vertical offset held in scrollY
 * on Radio93635, with x at zero.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTaskB implements Runnable {

    final Radio93635 radio;
    final ScrollView scrollView;

    ScrollToPositionTaskB(Radio93635 anInstance, ScrollView aScrollView) {
        radio = anInstance;
        scrollView = aScrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.scrollY);
    }
}
