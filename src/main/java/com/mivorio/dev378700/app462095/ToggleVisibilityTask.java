/*
 * Runnable that shows or hides the current-time view according to blinkVisible, then flips the
 * flag so repeated runs make it blink. It does not repost itself.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class ToggleVisibilityTask implements Runnable {
	final Radio93692 radio;
	
	ToggleVisibilityTask(Radio93692 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		// While the view is null, the flag is not flipped either.
		if (this.radio.timeCurrentView != null) {
	        if (this.radio.blinkVisible) {
	        	this.radio.timeCurrentView.setVisibility(View.VISIBLE);
	        } else {
	        	this.radio.timeCurrentView.setVisibility(View.INVISIBLE);
	        }
	        this.radio.blinkVisible = !this.radio.blinkVisible;
		}
	}
};
