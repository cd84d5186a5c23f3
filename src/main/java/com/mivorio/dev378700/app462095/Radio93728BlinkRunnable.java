/*
 * Toggles currentTimeView between visible and invisible on each run, which blinks it when posted
 * repeatedly. It does nothing while the view is null.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93728BlinkRunnable implements Runnable {

    final Radio93728 radio;

    Radio93728BlinkRunnable ( Radio93728 r ) {
        radio = r;
    }

    @Override
    public final void run () {
        if ( radio.currentTimeView != null ) {
            if ( radio.blinkVisible ) {
                radio.currentTimeView.setVisibility ( View.VISIBLE );
            } else {
                radio.currentTimeView.setVisibility ( View.INVISIBLE );
            }

            // The flag flips after it is applied, so the first run uses blinkVisible's starting
            // value.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
