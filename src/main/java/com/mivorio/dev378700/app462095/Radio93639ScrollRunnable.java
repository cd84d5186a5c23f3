/*
 * Scrolls the view vertically to trackInfoScrollY; the value is read when run, so changes made
 * after posting are used.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class Radio93639ScrollRunnable implements Runnable {
	Radio93639ScrollRunnable(
		final Radio93639 radio,
		final ScrollView scrollView
	) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

	private final Radio93639 radio;
	private final ScrollView scrollView;
}
