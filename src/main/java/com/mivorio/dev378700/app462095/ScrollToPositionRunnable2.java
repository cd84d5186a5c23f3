/*
 * When run, scrolls the given scroll view to horizontal 0 and to the vertical offset stored in the
 * activity's trackInfoScrollY.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable
{
    final Radio93708 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable2(Radio93708 radio, ScrollView scrollView)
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
