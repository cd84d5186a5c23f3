/*
 * Scrolls the given ScrollView to the activity's trackInfoScrollY with a horizontal offset of
 * zero. The callbacks set that value to 0 before showing the dialog.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable5 implements Runnable {
    final Radio93698 activity;
    final ScrollView scrollView;
    ScrollRunnable5(Radio93698 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }

}
