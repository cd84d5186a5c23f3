/*
 * Scrolls the given ScrollView to x 0 and the vertical offset held in Radio93706's
 * trackInfoScrollY, read at run time, not at construction.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable10
implements Runnable
{
    final ScrollView scrollView;
    final Radio93706 radio;

    ScrollToPositionRunnable10(Radio93706 radio, ScrollView scrollView)
    {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
