/*
 * Makes the current-time view blink. Each run shows the view if pendingPlaylistOp is true and
 * hides it otherwise, then flips the flag, so runs alternate between visible and invisible. A null
 * view leaves the flag unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class SecondVisibilityBlinkRunnable
    implements Runnable {

    SecondVisibilityBlinkRunnable(Radio93637 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if (radio.timeCurrentView != null) {
            if (radio.pendingPlaylistOp)
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            boolean toggled;
            if (!radio.pendingPlaylistOp)
                toggled = true;
            else
                toggled = false;
            radio.pendingPlaylistOp = toggled;
        }
    }

    final Radio93637 radio;
}
