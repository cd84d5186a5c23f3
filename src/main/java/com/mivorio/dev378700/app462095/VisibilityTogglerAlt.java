/*
 * Performs one blink step on a Radio93720 activity's time view, setting visibility from
 * blinkVisible and then inverting it for the next run.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class VisibilityTogglerAlt implements Runnable {
    final Radio93720 radio;

    VisibilityTogglerAlt(Radio93720 paramRadio93720) {
        radio = paramRadio93720;
    }

    @Override
    public final void run() {
        // When the view is null, neither visibility nor the flag changes.
        if (radio.currentTimeView != null) {
            if (radio.blinkVisible) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
