/*
 * Makes Radio93642's current-time view blink by switching it between visible and invisible on each
 * run. It never reschedules itself, so the caller must keep posting it.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93642ProgressTickTask implements Runnable {
    final Radio93642 radio;

    Radio93642ProgressTickTask(Radio93642 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(this.radio.timeCurrentView != null) {
            this.radio.timeCurrentView.setVisibility(this.radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            // Flipped after use, so the next run applies the opposite visibility.
            this.radio.blinkVisible = !this.radio.blinkVisible;
        }
    }
}
