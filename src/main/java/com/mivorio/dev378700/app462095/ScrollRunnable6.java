/*
 * Scrolls the given ScrollView to x 0 and the parent's stored trackInfoScrollY.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollRunnable6 implements Runnable {
	final Radio93701 radio;
	final ScrollView view;
	ScrollRunnable6(Radio93701 parent, ScrollView scroller) {
		radio = parent;
		view = scroller;
	}
	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
