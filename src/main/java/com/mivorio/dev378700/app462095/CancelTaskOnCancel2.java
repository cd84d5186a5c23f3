package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the pending track info task and undoes the dialog setup.
 */
final class CancelTaskOnCancel2 implements DialogInterface.OnCancelListener {

	final Radio93668 radio;

	CancelTaskOnCancel2(final Radio93668 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// Ensure a live task exists. 
		if (radio.trackInfoTask != null) {
			// Cancel track info task. 
			radio.trackInfoTask.cancel(true);

			// Prepare the track info dialog. 
			Radio93668.access$5000(radio);
			// Here the reset runs after prepare, which is the reverse of the order used when
			// showing.
			Radio93668.access$4200(radio);

			// Remove the progress dialog. 
			radio.removeDialog(3);
		}
	}
}
