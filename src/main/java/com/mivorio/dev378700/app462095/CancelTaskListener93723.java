package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * This class is used to cancel the running load task when its dialog is
 * cancelled.
 */
final class CancelTaskListener93723 implements DialogInterface.OnCancelListener {
	/**
	 * Nothing happens when no load task exists, so dialog 3 stays up in that case. Otherwise both
	 * info updates stop, so no listener shows results after the cancel.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);

			radio.loadTask = null;

			radio.gettingTrackItem = null;

			// Remove the saved dialog.
			radio.removeDialog(3);
		}
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	CancelTaskListener93723(Radio93723 radio) {
		this.radio = radio;
	}
}
