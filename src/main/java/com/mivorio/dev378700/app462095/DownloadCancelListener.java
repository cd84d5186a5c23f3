/*
 * Cancelling the dialog stops the parent's running info task, if any, and clears its pending track
 * item.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
	final Radio93701 radio;
	DownloadCancelListener(Radio93701 parent) {
		radio = parent;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		// With no task set, nothing changes and dialog 3 is left in place.
		if (radio.infoTask != null) {
			radio.infoTask.cancel(true);
			radio.infoTask = null;
			radio.pendingTrackItem = null;
			radio.removeDialog(3);
		}
	}
}
