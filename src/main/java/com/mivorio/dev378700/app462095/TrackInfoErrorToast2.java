/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message, using
 * Radio93694 as the context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class TrackInfoErrorToast2 implements Runnable {

	final Radio93694 radio;

	TrackInfoErrorToast2(Radio93694 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
