package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to Radio93655's trackInfoScrollY, with x fixed at 0, so it can be
 * posted to the view and applied later.
 */
final class ScrollLastRunnable implements Runnable {
	final Radio93655 radio;
	final ScrollView scrollView;
	ScrollLastRunnable(final Radio93655 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
