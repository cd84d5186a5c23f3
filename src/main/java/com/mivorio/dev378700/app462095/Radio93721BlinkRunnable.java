/*
 * Each run flips timeCurrentView between visible and invisible, using hasLoaded as the toggle:
 * true shows the view and then becomes false. Nothing here reposts the runnable.
 */
package com.mivorio.dev378700.app462095;

import android.view.View;

final class Radio93721BlinkRunnable implements Runnable {
	
	private final Radio93693 radio;
	
	Radio93721BlinkRunnable(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		if (radio.timeCurrentView != null) {
			if (radio.hasLoaded) {
				radio.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				radio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			radio.hasLoaded = radio.hasLoaded ? false : true;
		}
	}
}
