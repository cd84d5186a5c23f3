/*
 * Toggles the current-time view between visible and invisible on each run, using blinkVisible as
 * the phase; it does not repost itself, so the caller has to schedule each blink.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkTask4 implements Runnable {
    final Radio93641 owner;

    BlinkTask4(final Radio93641 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips only when the view exists, so a null view leaves the phase unchanged.
            owner.blinkVisible = !owner.blinkVisible;
        }
    }
}
