/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message, using
 * Radio93697 as the context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class RadioTrackInfoErrorToast implements Runnable {

	final Radio93697 radio;

	RadioTrackInfoErrorToast(Radio93697 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
