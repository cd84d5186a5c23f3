/*
 * Each run swaps the current-time view between visible and invisible, so repeated runs make it
 * blink; it never reposts itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93714BlinkTask implements Runnable {

    final Radio93714 radio;

    Radio93714BlinkTask(Radio93714 r){
        radio = r;
    }


    @Override
    public final void run() {
        // If currentTimeView is null, the run leaves everything unchanged, including blinkVisible.
        if (radio.currentTimeView != null){
           // alternates the time view between visible and invisible on each run
           if (radio.blinkVisible){
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
              
            // A run that finds blinkVisible true shows the view and leaves the flag false, so the
            // next run hides it.
            radio.blinkVisible = !radio.blinkVisible;
        }
    }
}
