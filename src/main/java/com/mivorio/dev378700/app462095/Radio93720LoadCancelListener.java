/*
 * Clears Radio93720's showingTrackInfo flag when the dialog it listens to is cancelled, for
 * example with the back key.
 */
package com.mivorio.dev378700.app462095;

import android.content.DialogInterface;

final class Radio93720LoadCancelListener implements DialogInterface.OnCancelListener {
	
	private final Radio93720 radio;
	
	Radio93720LoadCancelListener(Radio93720 radio) {
		this.radio = radio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
