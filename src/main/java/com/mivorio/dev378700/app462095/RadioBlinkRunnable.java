/*
 * Each run shows or hides currentTimeView according to blinkVisible and then flips the flag, so
 * repeated posts make it blink. With no view, nothing changes, including the flag.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class RadioBlinkRunnable implements Runnable {
    
	final Radio93682 radio;

	RadioBlinkRunnable(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void run() {
	
        if (radio.currentTimeView != null) {
            
        	if (radio.blinkVisible) {
        		
        		radio.currentTimeView.setVisibility(View.VISIBLE);
        	}
    		else {
        		
        		radio.currentTimeView.setVisibility(View.INVISIBLE);
        	}
        	
    		radio.blinkVisible = !radio.blinkVisible;
    	}
	}
}
