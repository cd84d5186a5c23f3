/*
 * Scrolls a ScrollView to the activity's trackInfoScrollY with x fixed at 0, reading the value
 * when run rather than when created.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable8 implements Runnable {
    final ScrollView scrollView;
    final Radio93719 radio;

    ScrollRunnable8(Radio93719 paramRadio93719, ScrollView paramScrollView) {
        radio = paramRadio93719;
        scrollView = paramScrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
