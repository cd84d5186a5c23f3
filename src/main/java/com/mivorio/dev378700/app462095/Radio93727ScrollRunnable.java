/*
 * Scrolls the given view to x 0 and to the vertical offset kept in radio's trackInfoScrollY.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class Radio93727ScrollRunnable implements Runnable {

    final Radio93727 radio;
    final ScrollView scrollView;

    Radio93727ScrollRunnable ( Radio93727 r, ScrollView sv ) {
        radio = r;
        scrollView = sv;
    }

    @Override
    public final void run () {
        scrollView.scrollTo ( 0, radio.trackInfoScrollY );
    }

}
