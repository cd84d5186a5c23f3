/*
 * Removes dialog 3, then shows a long toast on the Radio93682 saying track info could not be
 * retrieved.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93682ErrorRunnable implements Runnable {
	
	final Radio93682 radio;
	
	Radio93682ErrorRunnable(Radio93682 rd) {
		
		radio = rd;
	}
	
	@Override
	public void run() {
		
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
