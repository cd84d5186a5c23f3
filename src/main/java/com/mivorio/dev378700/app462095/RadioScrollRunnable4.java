/*
 * Scrolls the given ScrollView to the Radio93725's stored trackInfoScrollY with the horizontal
 * offset fixed at 0; the field is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class RadioScrollRunnable4 implements Runnable {

	final Radio93725 radio;
	final ScrollView scrollView;

	RadioScrollRunnable4(Radio93725 container, ScrollView view) {
		radio = container;
		scrollView = view;
	}

	@Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
