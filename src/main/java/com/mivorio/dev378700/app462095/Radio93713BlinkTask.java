/*
 * Each run flips the current-time view between visible and invisible, so repeated runs make it
 * blink. It never reschedules itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93713BlinkTask implements Runnable {

    final Radio93713 radio;

    Radio93713BlinkTask(Radio93713 r) {
        radio = r;
    }


    @Override
    public final void run() {
        // With no time view, nothing changes, and that includes blinkVisible.
        if (radio.timeCurrentView != null){
           // alternates the time view between visible and invisible on each run
           if (radio.blinkVisible){
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
              
            // The flag flips after it is used, so a run with blinkVisible true shows the view and
            // leaves false for the next run.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
