package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the activity's showingTrackInfo flag when any button of the dialog is clicked.
 */
final class ClickDismissListener implements DialogInterface.OnClickListener {
	final Radio93662 activity;

	ClickDismissListener(Radio93662 parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
