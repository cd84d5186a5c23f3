/*
 * Toggles the current-time view of Radio93691 between visible and invisible on each run, keeping
 * the phase in blinkVisible.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnableAlt implements Runnable {

    final Radio93691 radio;

    BlinkRunnableAlt(Radio93691 radio)
    {
        super();
        this.radio = radio; }

    public final void run()
    {
        if (radio.currentTimeView != null) {
            // The old flag value sets the visibility and then the flag flips; a null view leaves
            // the flag unchanged.
            boolean val = radio.blinkVisible;
            int newVisibility =val ? View.VISIBLE : View.INVISIBLE;
            radio.currentTimeView.setVisibility(newVisibility);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
