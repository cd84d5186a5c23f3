/*
 * Moves the ScrollView to x 0 and Radio93676's trackInfoScrollY at run time; the track-info
 * callbacks reset that offset to 0 before the dialog opens.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionSecondary implements Runnable {

	final Radio93676 radio;
	final ScrollView view;

	ScrollToPositionSecondary(final Radio93676 radio, final ScrollView view) {
		this.radio = radio;
		this.view = view;
	}

	@Override
	public void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
