/*
 * Removes dialog 3 and shows a long toast on the Radio93681 saying track info was unavailable.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class RadioTrackErrorRunnable implements Runnable {
	
	final Radio93681 radio;
	
	RadioTrackErrorRunnable(Radio93681 rd) {
		
		radio = rd;
	}
	
	@Override
	public void run() {
		
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
