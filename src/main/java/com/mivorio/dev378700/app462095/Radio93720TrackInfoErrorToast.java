/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info text; the pending item
 * and task fields are left unchanged.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93720TrackInfoErrorToast implements Runnable {
	
	private final Radio93720 radio;
	
	Radio93720TrackInfoErrorToast(Radio93720 radio) {
		this.radio = radio;
	}
	
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
