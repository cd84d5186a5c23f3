/*
 * Scrolls the given view vertically to the owner's saved trackInfoScrollY with x fixed at 0; the
 * field is read when the task runs, so it uses the latest value.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTask4 implements Runnable {
    final ScrollView scrollView;
    final Radio93640 owner;

    ScrollToPositionTask4(final Radio93640 outerContext_p, final ScrollView scrollView_p) {
        owner = outerContext_p;
        scrollView = scrollView_p;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
