/*
 * Runnable that moves the ScrollView to x 0 and Radio93694's trackInfoScrollY, read at run time.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class ScrollToPositionTask93694 implements Runnable {

	final Radio93694 radio;
	
	final ScrollView view;
	
	ScrollToPositionTask93694(Radio93694 radio, ScrollView view) {
		this.radio = radio;
		this.view = view;
	}
	
	@Override
	public final void run() {
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
