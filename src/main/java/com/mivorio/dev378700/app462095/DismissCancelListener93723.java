package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the track info dialog is cancelled.
 */
final class DismissCancelListener93723 implements DialogInterface.OnCancelListener {
	/**
	 * Cancelling the track info dialog, for example with back, clears the flag just as a button
	 * click does.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	DismissCancelListener93723(Radio93723 radio) {
		this.radio = radio;
	}
}
