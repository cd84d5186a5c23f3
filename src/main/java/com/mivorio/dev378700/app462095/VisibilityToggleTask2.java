/*
 * Each run shows or hides currentTimeView according to blinkVisible and then flips the flag, so
 * running it repeatedly makes the time blink. If the view is null, neither the view nor the flag
 * changes.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class VisibilityToggleTask2 implements Runnable {
    public void run() {
        if (radio.currentTimeView != null) {
            if(radio.blinkVisible) {
            	radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
            	radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.blinkVisible  = !radio.blinkVisible;
        }
    }
    
    // Fields
    
    final Radio93738 radio;

    // Constructor

    VisibilityToggleTask2(final Radio93738 radio)
    {
    	this.radio = radio;
    }
}
