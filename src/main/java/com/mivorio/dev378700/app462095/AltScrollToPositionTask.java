/*
 * Runnable that scrolls the given ScrollView to trackInfoScrollY with horizontal offset 0. It
 * reads the field when run, not when built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class AltScrollToPositionTask implements Runnable {
	final Radio93692 radio;
	final ScrollView scrollView;
	
	AltScrollToPositionTask(Radio93692 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		this.scrollView.scrollTo(0, this.radio.trackInfoScrollY);
	}
};
