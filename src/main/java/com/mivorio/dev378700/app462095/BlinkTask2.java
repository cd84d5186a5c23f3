/*
 * Toggles the current-time view between visible and invisible on each run, using radio.ready as
 * the phase flag. While the view is null, nothing changes and the flag is not flipped.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkTask2
    implements Runnable {

    final Radio93697 radio;

    BlinkTask2(Radio93697 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.ready)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            // Flipping ready after applying it makes runs alternate: true shows the view and
            // stores false, so the next run hides it.
            boolean flag;
            if (!radio.ready)
                flag = true;
            else
                flag = false;
            radio.ready = flag;
        }
    }
}
