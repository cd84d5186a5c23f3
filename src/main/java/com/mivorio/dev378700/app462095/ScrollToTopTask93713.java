/*
 * When run, scrolls the given ScrollView to the saved vertical offset trackInfoScrollY, with
 * horizontal offset 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToTopTask93713 implements Runnable {
    final Radio93713 radio;
    final ScrollView scrollView;

    ScrollToTopTask93713 (Radio93713 r, ScrollView s){
        radio = r;
        scrollView = s;
    }


    @Override
    public final void run() {
        scrollView.scrollTo(0,radio.trackInfoScrollY);
    }
}
