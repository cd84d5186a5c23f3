/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackErrorToast implements Runnable {
	final Radio93701 radio;
	TrackErrorToast(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
