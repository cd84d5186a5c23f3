package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Cancelling the wait dialog interrupts the info task.
 */
final class CancelTaskListener implements DialogInterface.OnCancelListener {
	final Radio93662 activity;

	CancelTaskListener(Radio93662 parent) {
		this.activity = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task running, the dialog is not removed here.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			Radio93662.access$5000(activity);
			Radio93662.access$4200(activity);
			activity.removeDialog(3);
		}
	}
}
