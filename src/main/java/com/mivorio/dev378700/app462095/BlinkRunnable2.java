/*
 * Toggles the current-time view between visible and invisible each time it runs, tracking the
 * phase in the activity's blinkVisible flag.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable2 implements Runnable
{

    final Radio93690 radio;

    BlinkRunnable2(Radio93690 radio1)
    {
        super();
        this.radio = radio1; }

    public final void run()
    {
        if (radio.timeCurrentView != null) {
            // The view takes the flag's old value and then the flag flips, giving visible,
            // invisible, visible over three runs; with no view the flag stays unchanged.
            boolean val = radio.blinkVisible;
            int newVisibility =val ? View.VISIBLE : View.INVISIBLE;
            radio.timeCurrentView.setVisibility(newVisibility);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
