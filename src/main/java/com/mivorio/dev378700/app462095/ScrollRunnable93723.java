package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

/**
 * Scrolls the given ScrollView to the saved track info scroll position.
 */
final class ScrollRunnable93723 implements Runnable {
	/**
	 * This scrolls only vertically, to the saved position, and always sets x to 0.
	 */
	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	/**
	 * The ScrollView to scroll.
	 */
	final ScrollView view;

	ScrollRunnable93723(Radio93723 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
}
