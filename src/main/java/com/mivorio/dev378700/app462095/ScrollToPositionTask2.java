package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the stored trackInfoScrollY, keeping the horizontal offset at 0.
 */
final class ScrollToPositionTask2
    implements Runnable
{

    ScrollToPositionTask2(Radio93715 radio93715, ScrollView scrollview)
    {
        radio = radio93715;
        view = scrollview;
    }

    public final void run()
    {
        view.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio93715 radio;
    final ScrollView view;
}
