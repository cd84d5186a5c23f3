/*
 * Cancelling the track info dialog clears showingTrackInfo, the flag that MetadataCallback93662
 * sets when it shows that dialog.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class DismissCancelListener93662 implements DialogInterface.OnCancelListener {
	final Radio93662 activity;

	DismissCancelListener93662(Radio93662 parent) {
		this.activity = parent;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
