/*
 * Clears showingTrackInfo on Radio93691 when any button of the dialog is pressed; which is
 * ignored, so every button acts the same.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class RadioDialogClickListener implements DialogInterface.OnClickListener {
	final Radio93691 radio;
	
	RadioDialogClickListener(Radio93691 radio) {
		this.radio = radio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		this.radio.showingTrackInfo = false;
	}
};
