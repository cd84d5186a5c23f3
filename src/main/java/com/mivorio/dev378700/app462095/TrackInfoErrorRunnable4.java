/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast. Unlike the
 * success callbacks, it leaves pendingTrack and infoLoader unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/* 
 * Runnable class for track information callback error handling
 */
final class TrackInfoErrorRunnable4 implements Runnable {
	final Radio93730 radio;
	
	TrackInfoErrorRunnable4(Radio93730 radio) {
		this.radio = radio;
	}
	
	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
