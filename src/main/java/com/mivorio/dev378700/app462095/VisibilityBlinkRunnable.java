/*
 * Makes the current-time view blink. Each run shows the view when dialogShown is true and hides it
 * when false, then inverts the flag, so runs alternate. With a null view nothing changes.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class VisibilityBlinkRunnable
    implements Runnable {

    VisibilityBlinkRunnable(Radio93636 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.dialogShown)
                radio.currentTimeView.setVisibility(View.VISIBLE);
            else
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            boolean toggled;
            if (!radio.dialogShown)
                toggled = true;
            else
                toggled = false;
            radio.dialogShown = toggled;
        }
    }

    final Radio93636 radio;
}
