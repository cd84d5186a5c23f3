/*
 * Moves the given ScrollView vertically to Radio93656.trackInfoScrollY, with x fixed at 0; the
 * offset is read when run, not when constructed.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

// Restore the track info scroll position
final class ScrollPositionRunnable implements Runnable {
	final Radio93656 radio;
	final ScrollView scrollView;
	ScrollPositionRunnable(final Radio93656 radio, final ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
