/*
 * Each run toggles the current-time view between visible and invisible, one step of a blink;
 * nothing is reposted here.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    BlinkRunnable5(Radio93703 radio) {
        this.radio = radio;
    }

    @Override
	public final void run() {
        if (radio.currentTimeView != null) {
	  		if (radio.blinkVisible) {
	  			radio.currentTimeView.setVisibility(View.VISIBLE);
	  		} else {
	  			radio.currentTimeView.setVisibility(View.INVISIBLE);
	  		}
	  		// The flag is flipped after it is applied, so it always holds what the next run will
	  		// do.
	  		radio.blinkVisible = !radio.blinkVisible;
        }
    }

    final Radio93703 radio;
}
