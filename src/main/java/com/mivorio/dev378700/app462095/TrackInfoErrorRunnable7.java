package com.mivorio.dev378700.app462095;

import android.widget.Toast;

/**
 * Removes dialog 3 and shows a long toast saying the track info could not be obtained, using
 * Radio93656 as the context.
 */
final class TrackInfoErrorRunnable7 implements Runnable {
	final Radio93656 radio;
	TrackInfoErrorRunnable7(final Radio93656 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
