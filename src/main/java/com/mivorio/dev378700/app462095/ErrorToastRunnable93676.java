package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows the track-info error as a long toast.
 */
final class ErrorToastRunnable93676 implements Runnable {

	final Radio93676 radio;

	ErrorToastRunnable93676(final Radio93676 radio) {
		this.radio = radio;
	}

	/**
	 * Touches a dialog and shows a toast, so it has to run on the main thread.
	 */
	@Override
	public void run() {
		// Remove the progress dialog. 
		radio.removeDialog(3);

		// Show an error to the user. 
		Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
