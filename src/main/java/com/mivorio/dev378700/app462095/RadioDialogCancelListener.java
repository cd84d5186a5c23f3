/*
 * Clears showingTrackInfo on Radio93691 when the dialog this listener is set on is cancelled, for
 * example by the back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioDialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio93691 radio;
	
	RadioDialogCancelListener(Radio93691 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		this.radio.showingTrackInfo = false;
	}
};
