/*
 * Scrolls the track-info ScrollView to the vertical offset stored on Radio93652.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt3
    implements Runnable
{

    ScrollToPositionTaskAlt3(Radio93652 radio, ScrollView scrollview)
    {
        this.radio = radio;
        scrollView = scrollview;
    }

    @Override
    public final void run()
    {
        // The offset is read at run time, so it reflects any change made after construction; x is
        // fixed at 0.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

    final Radio93652 radio;
    final ScrollView scrollView;
}
