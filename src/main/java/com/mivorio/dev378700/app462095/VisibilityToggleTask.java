/*
 * Each run sets the timeCurrent view visible or invisible according to blinkVisible and then
 * inverts the flag, so repeated runs make it blink. With no view nothing changes, including the
 * flag.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class VisibilityToggleTask implements Runnable {
    public void run() {
        if (radio.timeCurrent != null) {
            if(radio.blinkVisible) {
            	radio.timeCurrent.setVisibility(View.VISIBLE);
            } else {
            	radio.timeCurrent.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible  = !radio.blinkVisible;
        }
    }
    
    // Fields
    
    final Radio93735 radio;

    // Constructor

    VisibilityToggleTask(final Radio93735 radio)
    {
    	this.radio = radio;
    }
}
