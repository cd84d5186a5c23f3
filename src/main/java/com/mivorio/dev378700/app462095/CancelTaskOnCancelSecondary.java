package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancels the pending track info task when its progress dialog is cancelled; nothing happens if
 * there is no task.
 */
final class CancelTaskOnCancelSecondary implements DialogInterface.OnCancelListener {

	final Radio93676 radio;

	CancelTaskOnCancelSecondary(final Radio93676 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
		// Ensure a live task exists. 
		if (radio.trackInfoTask != null) {
			// Cancel track info task. 
			radio.trackInfoTask.cancel(true);

			// Prepare the track info dialog. 
			radio.trackInfoTask = null;
			// The reset comes after prepare here, the reverse of the order used when the dialog is
			// shown.
			radio.pendingTrack = null;

			// Remove the progress dialog. 
			radio.removeDialog(3);
		}
	}
}
