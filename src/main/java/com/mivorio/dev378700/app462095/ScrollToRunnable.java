/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY, reading that value when it runs
 * rather than when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToRunnable
    implements Runnable
{

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio93653 radio;
    final ScrollView scrollView;

    ScrollToRunnable(Radio93653 activity, ScrollView scrollview)
    {
        radio = activity;
        scrollView = scrollview;
    }
}
