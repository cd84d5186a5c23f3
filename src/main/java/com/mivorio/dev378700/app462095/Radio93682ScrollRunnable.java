/*
 * Scrolls the given ScrollView to x zero and the radio's trackInfoScrollY. The value is read when
 * the runnable runs, not when it is built.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class Radio93682ScrollRunnable implements Runnable {
    
	final Radio93682 radio;
	final ScrollView view;
	
	Radio93682ScrollRunnable(Radio93682 rd, ScrollView sv) {
		
		radio = rd;
		view = sv;
	}
	
	@Override
	public void run() {
	
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
