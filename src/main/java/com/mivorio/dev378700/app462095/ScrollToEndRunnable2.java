/*
 * Scrolls the given ScrollView to x 0 and the vertical offset in Radio93704's trackInfoScrollY,
 * which is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToEndRunnable2
implements Runnable
{
    final ScrollView scrollView;
    final Radio93704 radio;

    ScrollToEndRunnable2(Radio93704 radio, ScrollView scrollView)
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
