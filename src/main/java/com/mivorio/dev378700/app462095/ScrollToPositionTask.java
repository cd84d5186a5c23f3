/*
 * Runnable that scrolls the given ScrollView to trackInfoScrollY with horizontal offset 0. It
 * reads the field when run, not when built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
	final Radio93691 radio;
	final ScrollView scrollView;
	
	ScrollToPositionTask(Radio93691 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
};
