package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Closes the progress dialog and then reports that the track info could not be loaded.
 */
final class TrackInfoErrorToast5 implements Runnable {

	final Radio93668 radio;

	TrackInfoErrorToast5(final Radio93668 radio) {
		this.radio = radio;
	}

	@Override
	public void run() {
		// Remove the progress dialog. 
		radio.removeDialog(3);

		// Show an error to the user. 
		Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
