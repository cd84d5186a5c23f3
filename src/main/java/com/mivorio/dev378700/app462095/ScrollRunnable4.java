/*
 * Scrolls the given ScrollView to the saved track info offset, keeping the horizontal position at
 * 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable4 implements Runnable
{

    ScrollRunnable4(Radio93690 radio1, ScrollView scrollview)
    {
        super();
        this.radio = radio1;
        this.scrollView = scrollview;
    }

    public final void run()
    {
        // The offset is read when run() executes, not when the runnable is created.
        this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
    }

    final Radio93690 radio;
    final ScrollView scrollView;
}
