package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/* 
 * Scrolls the track info view to the saved vertical position
 */
final class ScrollRunnable9 implements Runnable {
	final Radio93730 radio;
	final ScrollView scrollView;
	
	ScrollRunnable9(Radio93730 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	@Override
	public final void run() {
		// Only the vertical offset is restored; x is always 0.
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
