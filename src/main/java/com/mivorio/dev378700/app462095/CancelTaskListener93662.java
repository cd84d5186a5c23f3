/*
 * Cancelling the wait dialog stops the info task, drops the pending track and removes dialog 3.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class CancelTaskListener93662 implements DialogInterface.OnCancelListener {
	final Radio93662 activity;

	CancelTaskListener93662(Radio93662 parent) {
		this.activity = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// Skipped once the task has finished, since its callback clears infoTask.
		if (activity.infoTask != null) {
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingTrack = null;
			activity.removeDialog(3);
		}
	}
}
