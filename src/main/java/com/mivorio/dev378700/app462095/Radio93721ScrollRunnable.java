/*
 * Scrolls the given ScrollView to Radio93693's trackInfoScrollY, read when run rather than when
 * built, with the horizontal offset at zero.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class Radio93721ScrollRunnable implements Runnable {
	
	private final Radio93693 radio;
	private final ScrollView scrollView;
	
	Radio93721ScrollRunnable(Radio93693 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
