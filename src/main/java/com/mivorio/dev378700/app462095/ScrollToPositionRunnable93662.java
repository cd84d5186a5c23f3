/*
 * Runnable that scrolls the given ScrollView vertically to Radio93662's trackInfoScrollY as it
 * stands at run time.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionRunnable93662 implements Runnable {
	final Radio93662 radio;
	final ScrollView scrollView;

	ScrollToPositionRunnable93662(Radio93662 parent, ScrollView target) {
		this.radio = parent;
		this.scrollView = target;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}

}
