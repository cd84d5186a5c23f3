/*
 * Scrolls the given ScrollView to Radio93668's trackInfoScrollY, read when run executes, with the
 * horizontal offset kept at 0.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPosition implements Runnable {

	final Radio93668 radio;
	final ScrollView view;

	ScrollToPosition(final Radio93668 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
