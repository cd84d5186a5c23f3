/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info message, using the
 * activity as context.
 */
package com.mivorio.dev378700.app462095;

import android.widget.Toast;

final class Radio93639UnableToGetInfoToast implements Runnable {
	Radio93639UnableToGetInfoToast(final Radio93639 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		Toast.makeText(
			radio,
			R.string.unable_to_get_track_info,
			Toast.LENGTH_LONG
		).show();
	}

	private final Radio93639 radio;
}
