/*
 * Restores the Radio93641 track-info scroll offset on the given ScrollView at run time, always at
 * horizontal position 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTaskAlt implements Runnable {
    final ScrollView scrollView;
    final Radio93641 owner;

    ScrollToPositionTaskAlt(final Radio93641 outerContext_p, final ScrollView scrollView_p) {
        owner = outerContext_p;
        scrollView = scrollView_p;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, owner.trackInfoScrollY);
    }
}
