package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a button of the track info dialog is
 * clicked.
 */
final class ResetFlagClickListener93723 implements DialogInterface.OnClickListener {
	/**
	 * This runs for any button, since which is ignored.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		radio.showingTrackInfo = false;
	}

	/**
	 * The outer Radio instance.
	 */
	final Radio93723 radio;

	ResetFlagClickListener93723(Radio93723 radio) {
		this.radio = radio;
	}
}
