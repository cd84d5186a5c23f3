package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Notifies the user that the track info could not be retrieved.
 */
final class UnableToGetInfoRunnable93723 implements Runnable {
	/**
	 * This removes only the waiting dialog and leaves the track info fields and flag untouched.
	 */
	@Override
	public void run() {
		radio.removeDialog(3);

		// Alert the user that it failed to get the track info.
		Toast.makeText(radio, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	UnableToGetInfoRunnable93723(Radio93723 radio) {
		this.radio = radio;
	}
}
