/*
 * Scrolls the given ScrollView to the Radio93726's stored trackInfoScrollY with the horizontal
 * offset fixed at 0; the field is read when the runnable runs, not when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class RadioScrollRunnableB implements Runnable {

	final Radio93726 radio;
	final ScrollView scrollView;
	
    RadioScrollRunnableB(Radio93726 container, ScrollView view) {
		radio = container;
		scrollView = view;
	}

	@Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
