/*
 * Clears Radio93676's showingTrackInfo flag when the dialog is cancelled; the track-info callbacks
 * set it true before showDialog(2).
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class ResetFlagOnCancelSecondary implements DialogInterface.OnCancelListener {

	final Radio93676 radio;

	ResetFlagOnCancelSecondary(final Radio93676 radio) {
		this.radio = radio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
