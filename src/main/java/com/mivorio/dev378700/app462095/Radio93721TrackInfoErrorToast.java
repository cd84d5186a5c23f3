/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text; pending item and
 * task fields stay as they were.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93721TrackInfoErrorToast implements Runnable {
	
	private final Radio93693 radio;
	
	Radio93721TrackInfoErrorToast(Radio93693 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
