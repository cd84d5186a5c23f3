/*
 * Scrolls the given ScrollView to x zero and the Radio93681's trackInfoScrollY, read when run.
 */
package com.mivorio.dev378700.app462095;

import android.widget.ScrollView;

final class RadioScrollRunnable implements Runnable {
    
	final Radio93681 radio;
	final ScrollView view;
	
	RadioScrollRunnable(Radio93681 rd, ScrollView sv) {
		
		radio = rd;
		view = sv;
	}
	
	@Override
	public void run() {
	
		view.scrollTo(0, radio.trackInfoScrollY);
	}
}
