/*
 * Moves the stored ScrollView to x 0 and the saved trackInfoScrollY offset each time it is run.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToTopTask93714 implements Runnable {
    final Radio93714 radio;
    final ScrollView scrollView;

    ScrollToTopTask93714 (Radio93714 r, ScrollView s){
       radio = r;
       scrollView = s;
    }

    @Override
    public final void run() {
       scrollView.scrollTo(0,radio.trackInfoScrollY);
    }
}
